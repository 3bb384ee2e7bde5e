/*
 * Loads named optimization setups from an XML file in the container's configuration path and holds
 * at most one scheduled optimization task at a time. initializeRSP verifies the license first,
 * then loadOptimizationSetups turns each Optimization element into a Configuration keyed by its
 * Id. A caller must set an OptimizationState before addOptimizationTask, which schedules the task
 * on a new Timer. stopOptimization only interrupts that state. finishOptimization cancels the task
 * and the timer and clears the slot, so a new task can then be added. The container's stop and
 * shutdown calls both go through stopOptimization.
 */
package com.brimerel.optimization.handler;

import com.brimerel.optimization.assessment.OptimizationAssessment;
import com.brimerel.optimization.base.Configuration;
import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.base.OptimizationTask;
import com.brimerel.optimization.configuration.OptimizationConfiguration;
import com.brimerel.optimization.i18n.OptimizationException;
import com.brimerel.optimization.strategy.OptimizationStrategy;
import com.rsp.core.base.RSPComponentLifecycle;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.helper.ClassLoadingHelper;
import com.rsp.core.i18n.RSPMessages;
import com.rsp.core.xmlio.XMLImport;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

import xmlschema.OptimizationSchemaResolver;

/**
 * Default implementation for the {@link OptimizationHandler}. Loads the
 * <code>optimizationConfig.xml</code> from the configuration path. 
 */
public class DefaultOptimizationHandler implements OptimizationHandler, RSPComponentLifecycle
{
    private static final Logger logger = Logger
            .getLogger(DefaultOptimizationHandler.class);

    private static final long serialVersionUID = 1L;

    /** Constant file name containing the configuration of the optimization */
    private static final String OPTIMIZATION_CONFIG_XML = "optimizationConfig.xml";

    /** Map containing the {@link Configuration} for each setup.*/
    private Map<String, Configuration> optimizationSetupMap;

    /**
     * Created in addOptimizationTask for each task, then cancelled and set back to null in
     * finishOptimization; it is null whenever no task is held.
     */
    private Timer optimizationTimer;

    /**
     * A non-null value marks the slot as occupied. It stays set after the timer has run the task,
     * until finishOptimization clears it, so every further task is refused until then.
     */
    private OptimizationTask optimizationTask;

    /**
     * Interrupted by stopOptimization. setOptimizationState may replace it only while no task is
     * held.
     */
    private OptimizationState optimizationState;

    /**
     * Default constructor
     */
    public DefaultOptimizationHandler()
    {

    }

    /**
     * Returns null for an unknown id. The map is created only in loadOptimizationSetups, so
     * calling this before the setups are loaded throws NullPointerException.
     */
    @Override
    public Configuration getSetupBy(String id)
    {
        return optimizationSetupMap.get(id);
    }

    @Override
    public Map<String, Configuration> getSetupMap()
    {
        // The returned map is a copy, so callers cannot add or remove setups here; the
        // Configuration objects inside it are shared, not copied.
        return new HashMap<String, Configuration>(optimizationSetupMap);
    }

    /**
     * @return {@link OptimizationState}
     */
    @Override
    public OptimizationState getOptimizationState()
    {
        return optimizationState;
    }

    @Override
    public boolean isOptimizationTaskScheduled()
    {
        // Reports whether the slot is occupied, not whether the timer has fired or the task has
        // completed.
        if (optimizationTask != null)
            return true;
        return false;
    }

    @Override
    public void setOptimizationState(OptimizationState optimizationState)
    {
        // The held task keeps the state it was scheduled with; replacing the state while a task is
        // held throws.
        if (isOptimizationTaskScheduled())
        {
            throw RSPMessages.newRspMsgEx("An optimization is currently running."
                    + " Can't set a new optimization state!");
        }
        this.optimizationState = optimizationState;
    }

    /**
     * @param optimizationTask {@link OptimizationTask}
     */
    @Override
    public synchronized boolean addOptimizationTask(OptimizationTask optimizationTask)
    {
        // A second task is rejected by returning false rather than by throwing; finishOptimization
        // must run first to free the slot.
        if (isOptimizationTaskScheduled())
            return false;

        // This is checked before any timer is created, so throwing here leaves no timer or task
        // behind.
        if (optimizationState == null)
        {
            throw RSPMessages.newRspMsgEx("Optimization state is not yet set!");
        }
        // The Timer(String) constructor starts a non-daemon thread, which lives until
        // finishOptimization cancels the timer.
        optimizationTimer = new Timer(getClass().getSimpleName());

        // The task is stored before it is scheduled, so isOptimizationTaskScheduled already
        // reports true when the timer starts the task.
        this.optimizationTask = optimizationTask;
        // run after 10ms.
        optimizationTimer.schedule(optimizationTask, 10);

        return true;
    }

    /**
     * Just calls the {@link OptimizationState#interrupt()} method.
     */
    @Override
    public synchronized void stopOptimization()
    {
        // Does nothing when no task is held. Otherwise it only signals the state, and the task and
        // timer stay in place until finishOptimization.
        if (optimizationTask != null)
        {
            optimizationState.interrupt();
        }
    }

    @Override
    public void runOptimization()
    {

    }

    /**
     * Just cancels current optimization tasks and frees the timer.
     */
    @Override
    public synchronized void finishOptimization()
    {
        // Calling this with no task held does nothing. Clearing both fields reopens the slot for
        // addOptimizationTask.
        if (optimizationTask != null)
        {
            optimizationTask.cancel();
            optimizationTask = null;
            // Timer.cancel lets any execution already in progress finish, then ends the timer
            // thread.
            optimizationTimer.cancel();
            optimizationTimer = null;
        }

    }

    /**
     * Loads the {@value #OPTIMIZATION_CONFIG_XML} configuration from the
     * configuration path.
     * @return <code>false</code> if the license could not be verified,
     *  <code>true</code> otherwise
     */
    public boolean initializeRSP()
    {
        // Without a verified license, no setups are loaded and the component reports failure to
        // the container.
        if (!RSPContainerHelper.getLicenseHandler().verify(this))
            return false;

        return loadOptimizationSetups();
    }

    /**
     * Loads the setups of the {@value #OPTIMIZATION_CONFIG_XML} configuration;
     * called by {@link #initializeRSP()} once the license is verified.
     * @return <code>true</code>
     */
    boolean loadOptimizationSetups()
    {
        String contextPath = RSPContainerHelper.getConfigPath();

        File optimizationConfiguration = new File(contextPath
                                                          + "/"
                                                          + OPTIMIZATION_CONFIG_XML);
        // A missing file is fatal. Its absolute path goes into the exception under the property
        // "file" for the localized message.
        if (!optimizationConfiguration.exists())
        {
            throw new OptimizationException(
                    "The Optimization configuration file "
                            + optimizationConfiguration.getAbsolutePath()
                            + " could not be found!", "optimization.missingConfig", "file",
                    optimizationConfiguration.getAbsolutePath());
        }

        // The map is replaced before parsing starts. If a later setup fails, the map keeps only
        // the setups read before the failure.
        optimizationSetupMap = new HashMap<String, Configuration>();
        // open the schema resolver
        OptimizationSchemaResolver schemaResolver = new OptimizationSchemaResolver();

        // import the file
        Document optimizationCnfDoc = XMLImport.parseXMLFile(
                contextPath,
                OPTIMIZATION_CONFIG_XML,
                true,
                schemaResolver,
                true);

        Element optimizationSetupElements = optimizationCnfDoc.getRootElement();
        // Only direct children named Optimization are read; any other element under the root is
        // ignored.
        Iterator it = optimizationSetupElements.elements("Optimization").iterator();

        while (it.hasNext())
        {
            Element optimizationElement = (Element)it.next();

            // The Id is the map key. A duplicate Id replaces the earlier setup, and a missing Id
            // gives a null key.
            String optId = optimizationElement.attributeValue("Id");
            String optName = optimizationElement.attributeValue("Name");

            // Each Optimization element needs Strategy, Assessment and Configuration children,
            // because their class attributes are read without checking that the child exists.
            Element strategyElement = optimizationElement
                    .element("Strategy");
            String strategyClassName = strategyElement
                    .attributeValue("class");
            Class strategyClass;
            try
            {
                // OptimizationStrategy is passed as the expected type. Any exception from the
                // lookup is wrapped together with the setup Id and the class name.
                strategyClass = ClassLoadingHelper.getClassByName(
                        OptimizationStrategy.class,
                        strategyClassName);
            }
            catch (Exception e)
            {
                throw new OptimizationException("The OptimizationStrategy class "
                        + strategyClassName
                        + " was not found for Optimization with Id "
                        + optId, "optimization.classNotFound.strategy", "id", optId,
                        "clazz", strategyClassName, e);
            }

            // The whole Strategy element is turned into a parameter bag, which is kept next to the
            // class in the Configuration.
            ParameterBag strategyBag = new ParameterBag(strategyElement);

            Element assessmentElement = optimizationElement
                    .element("Assessment");
            String assessmentClassName = assessmentElement
                    .attributeValue("class");
            Class assessmentClass;
            try
            {
                assessmentClass = ClassLoadingHelper.getClassByName(
                        OptimizationAssessment.class,
                        assessmentClassName);
            }
            catch (Exception e)
            {
                throw new OptimizationException("The OptimizationAssessment class "
                        + assessmentClassName
                        + " was not found for Optimization with Id "
                        + optId, "optimization.classNotFound.assessment", "id", optId,
                        "clazz", assessmentClassName, e);
            }

            ParameterBag assessmentBag = new ParameterBag(assessmentElement);

            Element configurationElement = optimizationElement
                    .element("Configuration");

            String configurationClassName = configurationElement
                    .attributeValue("class");
            Class configurationClass;
            try
            {
                configurationClass = ClassLoadingHelper.getClassByName(
                        OptimizationConfiguration.class,
                        configurationClassName);
            }
            catch (Exception e)
            {
                throw new OptimizationException("The OptimizationConfiguration class "
                        + configurationClassName
                        + " was not found for Optimization with Id "
                        + optId, "optimization.classNotFound.configuration",
                        "id", optId, "clazz", configurationClassName, e);
            }

            ParameterBag configurationBag = new ParameterBag(configurationElement);

            // Only the resolved classes and their parameter bags are stored; no strategy,
            // assessment or configuration object is created here.
            Configuration configuration = new Configuration(optId, optName,
                    strategyClass, strategyBag, assessmentClass, assessmentBag,
                    configurationClass, configurationBag);

            optimizationSetupMap.put(optId, configuration);

            logger.info("Loaded Optimization with id " + optId + " and classes: "
                    + strategyClassName + ", " + assessmentClassName + ", "
                    + configurationClassName);
        }

        // Failures throw OptimizationException instead of returning false, so initializeRSP
        // returns false only when the license check fails.
        return true;
    }

    public boolean runRSP()
    {
        return true;
    }

    public boolean stopRSP()
    {
        // Stop and shutdown only interrupt the current optimization; they do not cancel the task
        // or the timer.
        stopOptimization();
        return true;
    }

    public boolean shutdownRSP()
    {
        stopOptimization();
        return true;
    }

}
