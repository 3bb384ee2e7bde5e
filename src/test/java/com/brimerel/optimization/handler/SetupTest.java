/*
 * Checks how the handler loads its setups: a refused licence loads nothing; the nine shipped
 * setups load with their classes and parameters; they are listed by name and found by key; and a
 * missing file, an unknown class or a file that breaks the schema each give a specific error.
 * Broken configurations are written into a temporary folder, and the config path property is
 * pointed at that folder. The property is cleared after each test so that the next one loads the
 * shipped setups.
 */
package com.brimerel.optimization.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brimerel.optimization.assessment.BestFitLoadAssessment;
import com.brimerel.optimization.base.Configuration;
import com.brimerel.optimization.configuration.BestFit;
import com.brimerel.optimization.i18n.OptimizationException;
import com.brimerel.optimization.query.OptimizationConfigurationQuery;
import com.brimerel.optimization.query.OptimizationSetupKeysQuery;
import com.brimerel.optimization.query.OptimizationSetupKeysQuery.OptimizationKeyNamePair;
import com.brimerel.optimization.query.comparator.ByNameConfigurationComparator;
import com.brimerel.optimization.strategy.ByOrderComparator;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.parameter.IntegerParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Start, loading, listing and looking up the optimization setups.
 */
public class SetupTest
{
    /**
     * Together with the two constants after it, a valid trio of classes; the unknown-class test
     * replaces one of them at a time.
     */
    private static final String STRATEGY = "com.brimerel.optimization.strategy.ByIdOrder";
    private static final String ASSESSMENT = "com.brimerel.optimization.assessment.LoadAssessment";
    private static final String CONFIGURATION = "com.brimerel.optimization.configuration.FirstFit";

    /**
     * JUnit creates a new, empty folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearConfigPath()
    {
        // Without this, the temporary folder would stay the config path for tests run later in the
        // same JVM.
        System.clearProperty(RSPContainerHelper.CONFIG_PATH_PROPERTY);
    }

    @Test
    public void refusedLicenceLoadsNothing()
    {
        // a missing configuration would throw, were it read
        System.setProperty(RSPContainerHelper.CONFIG_PATH_PROPERTY, new File(folder.getRoot(), "none").getPath());
        // Returning false here, with the path pointing at a folder that does not exist, shows that
        // initialization stops before the setups are read.
        assertFalse(new DefaultOptimizationHandler().initializeRSP());
    }

    @Test
    public void shippedSetupsLoadWithTheirClassesAndParameters()
    {
        DefaultOptimizationHandler handler = TestPlatform.loadHandler();
        assertEquals(9, handler.getSetupMap().size());
        Configuration setup = handler.getSetupBy("BestFit");
        assertEquals("Load balancing: best fit", setup.getName());
        // BestFit's strategy is ByOrderComparator rather than the ByIdOrder used in the broken
        // files.
        assertEquals(ByOrderComparator.class, setup.getStrategyClass());
        assertEquals(BestFitLoadAssessment.class, setup.getAssessmentClass());
        assertEquals(BestFit.class, setup.getConfigurationClass());
        // The shipped run count is 1; ControlTest raises it to make runs long.
        assertEquals(Integer.valueOf(1), setup.getStrategyParameters()
                .<IntegerParameter, Integer> getParameterBy("numberOfRuns").getValue());
    }

    @Test
    public void setupsAreListedByName()
    {
        TestPlatform.loadHandler();
        OptimizationSetupKeysQuery query = new OptimizationSetupKeysQuery();
        // The comparator has to be set before doQuery, which sorts the pairs with it.
        query.setComparator(new ByNameConfigurationComparator());
        List<String> names = new ArrayList<String>();
        for (OptimizationKeyNamePair pair : query.doQuery())
        {
            names.add(pair.name);
        }
        assertEquals(9, names.size());
        List<String> sorted = new ArrayList<String>(names);
        // A null comparator sorts by natural String order, so equality with the sorted copy proves
        // the query returned the names in that order.
        sorted.sort(null);
        assertEquals(sorted, names);
        assertEquals("Load balancing: best fit", names.get(0));
    }

    @Test
    public void lookupFindsASetupAndRefusesAnUnknownKey()
    {
        TestPlatform.loadHandler();
        assertEquals("FirstFit", new OptimizationConfigurationQuery("FirstFit").doQuery().get(0).getId());
        try
        {
            new OptimizationConfigurationQuery("Unknown").doQuery();
            fail();
        }
        catch (RSPException e)
        {
            // An unknown key throws instead of returning an empty list.
            assertEquals("No optimization setup with the key Unknown is loaded.", e.getLocalizedMessage());
        }
    }

    @Test
    public void missingConfigurationFileGivesItsMessage()
    {
        // The folder is empty, so load looks for this file and does not find it.
        File missing = new File(folder.getRoot(), "optimizationConfig.xml");
        try
        {
            load();
            fail();
        }
        catch (OptimizationException e)
        {
            // The message carries the absolute path of the file that was expected.
            assertEquals("The optimization configuration file " + missing.getAbsolutePath()
                    + " could not be found.", e.getLocalizedMessage());
        }
    }

    @Test
    public void unknownClassGivesTheMessageOfItsKind() throws Exception
    {
        // Each kind matches, by index, the class that gets replaced in the same pass.
        String[] kinds = { "OptimizationStrategy", "OptimizationAssessment", "OptimizationConfiguration" };
        for (int i = 0; i < kinds.length; i++)
        {
            // The array is rebuilt on every pass so only one class is missing at a time; for
            // example, when i is 1 only the assessment is replaced and the message names
            // OptimizationAssessment.
            String[] classes = { STRATEGY, ASSESSMENT, CONFIGURATION };
            classes[i] = "com.brimerel.optimization.Missing";
            // Overwrites the file from the previous pass.
            writeConfig(classes[0], classes[1], classes[2]);
            try
            {
                load();
                fail();
            }
            catch (OptimizationException e)
            {
                // Broken is the setup id that writeConfig writes.
                assertEquals("The " + kinds[i] + " class com.brimerel.optimization.Missing of the optimization"
                        + " setup Broken was not found.", e.getLocalizedMessage());
            }
        }
    }

    @Test
    public void configurationAgainstTheSchemaIsRefused() throws Exception
    {
        writeConfig(STRATEGY, ASSESSMENT, CONFIGURATION);
        // This first load succeeds, which proves the file is valid, so the later failure comes
        // only from the renamed element.
        load();
        String valid = new String(Files.readAllBytes(new File(folder.getRoot(), "optimizationConfig.xml").toPath()));
        Files.write(new File(folder.getRoot(), "optimizationConfig.xml").toPath(),
                valid.replace("<Strategy", "<Plan").replace("</Strategy>", "</Plan>").getBytes());
        try
        {
            load();
            fail();
        }
        catch (RSPException e)
        {
            // Only checks that the message names the offending element.
            assertTrue(e.getLocalizedMessage(), e.getLocalizedMessage().contains("Plan"));
        }
    }

    /**
     * Writes a configuration with one setup, Broken, using the given classes and an empty
     * workflowIDList, and refers to the schema file by name.
     */
    private void writeConfig(String strategy, String assessment, String configuration) throws Exception
    {
        String xml = "<OptimizationConfig xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:noNamespaceSchemaLocation=\"OptimizationConfigSchema.xsd\">"
                + "<Optimization Id=\"Broken\" Name=\"Broken\">"
                + "<Strategy class=\"" + strategy + "\"><StringListParameter Id=\"workflowIDList\"/></Strategy>"
                + "<Assessment class=\"" + assessment + "\"/>"
                + "<Configuration class=\"" + configuration + "\"/>"
                + "</Optimization></OptimizationConfig>";
        Files.write(new File(folder.getRoot(), "optimizationConfig.xml").toPath(), xml.getBytes());
    }

    /**
     * Points the config path at the temporary folder and loads it with a new handler that is not
     * registered in the container.
     */
    private void load()
    {
        System.setProperty(RSPContainerHelper.CONFIG_PATH_PROPERTY, folder.getRoot().getPath());
        new DefaultOptimizationHandler().loadOptimizationSetups();
    }
}
