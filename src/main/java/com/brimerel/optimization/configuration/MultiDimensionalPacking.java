package com.brimerel.optimization.configuration;

import com.brimerel.optimization.assessment.OptimizationAssessment;
import com.brimerel.optimization.assessment.PackingAssessment;
import com.brimerel.optimization.base.OptimizationState;
import com.brimerel.optimization.handler.OptimizationHandler;
import com.brimerel.optimization.policy.placement.LoadPlacementResult;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.SetTaskOnResourceCommand;
import com.rsp.core.base.command.SetToCreatedCommand;
import com.rsp.core.base.model.Activity;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.DateParameter;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.query.MultiSelectorQuery;
import com.rsp.core.base.query.navigator.AgentToResourceByTypeNavigator;
import com.rsp.core.helper.Locator;
import com.rsp.core.helper.combinatoric.LSBDecreasingCombinationIterator;
import com.rsp.core.i18n.RSPMessages;
import com.rsp.core.planning.command.PlanWorkflowCommand;
import com.rsp.core.planning.policy.PlacementPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Assigns tasks to resources (bins) by solving a multi-dimensional packing problem with a dynamic program.
 */
public class MultiDimensionalPacking implements OptimizationConfiguration {

    public static final Logger logger = Logger.getLogger(MultiDimensionalPacking.class);

    /**
     * Each parameter must be present with the matching parameter type, or the cast in
     * setParameters fails.
     */
    public static final String PARAMETER_TIME_SLOT = "minTimeSlotDuration";
    public static final String PARAMETER_RESOURCE_TYPE = "resourceType";
    public static final String PARAMETER_PERIOD = "timePoint";

    // the time slot duration used as grid for the loads
    long divisionFactor;

    // resources of this type are considered
    String resourceType;
    // the point in time for which packing is considered
    long date;

    protected OptimizationState optimizationState;

    /** This is one object that assesses the packing **/
    PackingAssessment assessment;

    /** the original configuration **/
    ConfigurationResult result;

    @Override
    public void setParameters(ParameterBag params) {
        // divisionFactor is the grid for both loads and load bounds and must not be zero, since
        // both are divided by it.
        divisionFactor = ((DurationParameter) params.getParameterBy(PARAMETER_TIME_SLOT)).getValue();
        resourceType = ((StringParameter) params.getParameterBy(PARAMETER_RESOURCE_TYPE)).getValue();
        // date is compared with task start and end, so it must be in the same time units.
        date = ((DateParameter) params.getParameterBy(PARAMETER_PERIOD)).getValue();

    }

    @Override
    public ConfigurationResult computeConfiguration(List<ICoreObject> selectedOrderList) {

        // fill bins
        List<Resource> bins = collectBins(selectedOrderList);

        // collect List of Tasks
        List<Task> tasks = collectTasks(selectedOrderList, bins);

        // result was set by collectBins, so an interrupted run returns the snapshot with nothing
        // placed yet.
        if (optimizationState.isInterrupted()) {
            return result;
        }

        // create, initialize and fill DP table
        DynProgTable dpTable = initializeTable(bins, tasks);

        logger.info("Table initialized, setting tasks to created...");

        // Tasks are set back to created before optimizeTable asks the placement policies, so
        // placements are computed while these tasks are not planned. Tasks left out of the packing
        // stay in this state.
        resetTasks(tasks);

        if (optimizationState.isInterrupted()) {
            return result;
        }

        logger.info("Tasks set to created, running dynamic program...");

        // On interrupt optimizeTable returns early, and the tasks packed so far are still placed
        // below.
        optimizeTable(dpTable, tasks);
        rescheduleTasks(dpTable, tasks);

        return result;
    }

    private void rescheduleTasks(DynProgTable table, List<Task> allTasks) {
        // The cell at the full load bound of every bin holds the best packing over all tasks.
        Cell lastCell = table.getCell(table.maxLoads);

        logger.info("Can pack " + lastCell.value + " tasks in total");

        // Keys are locator strings, the same form used as taskKey when filling the table.
        HashMap<String, Integer> placements = new HashMap<>();
        ArrayList<ArrayList<String>> set = lastCell.sets;

        for (int i = 0; i < table.bins.size(); ++i) {
            ArrayList<String> orders = set.get(i);
            for (String o : orders) {
                placements.put(o, i);
            }
        }

        List<Resource> resources = table.bins;

        for (Task t : allTasks) {
            Integer index = placements.get(t.getLocator().toString());

            // A task in no set keeps the state created it got in resetTasks.
            if (index == null) {
                logger.info("Task " + t.getLocator() + " is skipped.");
                continue;
            }

            Resource r = resources.get(index);

            SetTaskOnResourceCommand setTaskOnResourceCommand = new SetTaskOnResourceCommand();

            setTaskOnResourceCommand.setTask(t);
            setTaskOnResourceCommand.setNewResource(r);
            setTaskOnResourceCommand.doCommand();

            PlanWorkflowCommand planWorkflowCommand = new PlanWorkflowCommand();

            planWorkflowCommand.setWorkflow(t.getTopLevelWorkflow());
            planWorkflowCommand.doCommand();
        }

    }

    private void resetTasks(List<Task> tasks) {
        for (Task t : tasks) {
            // reset the task to state created
            SetToCreatedCommand setToCreatedCommand = new SetToCreatedCommand();

            setToCreatedCommand.setTask(t);
            setToCreatedCommand.doCommand();
        }
    }

    private void optimizeTable(DynProgTable dpTable, List<Task> allTasks) {
        ArrayList<Integer> maxLoads = dpTable.maxLoads;

        List<Resource> bins = dpTable.bins;
        HashMap<String, Integer> binMap = new HashMap<>(bins.size());

        // map each bin id to its index in the table
        for (int i = 0; i < bins.size(); ++i) {
            // Table dimension i belongs to bins.get(i); potentialPlacements, loads and values use
            // the same index.
            binMap.put(bins.get(i).getId(), i);
        }

        for (Task task : allTasks) {

            if (optimizationState.isInterrupted()) {
                return;
            }

            logger.info("Packing Task: " + task.getLocator());

          // ### FILLING THE TABLE ### //

            // get all placement of this task
            List<Resource> resources = task.getAlternativeResources();

            // Entries stay null for bins that are not among the task's alternatives. collectTasks
            // admits only tasks whose alternatives are all bins, so binMap.get never returns null
            // here.
            LoadPlacementResult[] potentialPlacements = new LoadPlacementResult[bins.size()];

            // 1.) assess this task and fill the table
            for (Resource r : resources) {
                TimeInterval timeFrame = new TimeInterval(task.getStart(), task.getEnd());
                LoadPlacementResult placement = (LoadPlacementResult) ((PlacementPolicy) r.getPolicyBy("PlacementPolicy")).place(task, r, timeFrame, "forward", null, null);

                // Save the result in an array on place that was assessed
                potentialPlacements[binMap.get(r.getId())] = placement;
            }

            // compute the load and value of the task
            ArrayList<Integer> loads = new ArrayList<>(bins.size());
            ArrayList<Integer> values = new ArrayList<>(bins.size());

            for (int index = 0; index < bins.size(); ++index) {
                LoadPlacementResult placementResult = potentialPlacements[index];

                // Loads are rounded up to whole slots, while bounds in initializeTable are rounded
                // down, so a packing stays within each bound. For example, a load of 90 with
                // divisionFactor 60 gives ceil(1.5) = 2 slots. For bins without a placement, the
                // load and value are never read, because the loop below skips them.
                loads.add(placementResult == null ? 0 : (int) Math.ceil((double) assessment.getLoad(task, placementResult) / divisionFactor));
                values.add(assessment.getValue(task, placementResult));
            }

            // the key of this task in the sets of the table, built once for all cells
            String taskKey = task.getLocator().toString();

            // this set will iterate all relevant cases of the neq considered bound
            LSBDecreasingCombinationIterator keySet = new LSBDecreasingCombinationIterator(maxLoads);

            // 2.) get that constraint vector and get the respective element in the table
            while (keySet.hasNext() && !optimizationState.isInterrupted()) {
                // The cells read below differ from nextKey only by a smaller entry in one bin.
                // Each task counts at most once only if those cells still hold their values from
                // before this task when nextKey is visited.
                ArrayList<Integer> nextKey = keySet.next();
                Cell loadCell = dpTable.getCell(nextKey);

                int prevValue = loadCell.value;
                int selectedIndex = -1;
                int newValue = prevValue;
                ArrayList<ArrayList<String>> newSets = null;

                // Decide for the best possible combination.
                for (int i = 0; i < maxLoads.size(); ++i) {
                    // in case this bin was not even mentioned in the description of this case, it cannot be filled
                    // with something
                    if (potentialPlacements[i] == null) {
                        continue;
                    }

                    Integer loadOfPlacement = nextKey.get(i);
                    Integer load = loads.get(i);

                    // nextKey is the iterator's own list and is changed in place. It is put back
                    // at the end of each pass, so the next bin and the update below see the
                    // original key.
                    nextKey.set(i, loadOfPlacement - load);

                    Cell alternativeLoadAndValue = dpTable.getCell(nextKey);

                    // skip when the remaining load would be negative
                    if (alternativeLoadAndValue != dpTable.zeroValue) {
                        // the complete value of this place (base + extra)
                        int enhancedValue = alternativeLoadAndValue.value + values.get(i);

                        // compareValues decides what counts as better, so the assessment sets
                        // whether values are minimised or maximised.
                        if (assessment.compareValues(enhancedValue, newValue)) {
                            newValue = enhancedValue;
                            selectedIndex = i;
                            newSets = alternativeLoadAndValue.sets;
                        }

                    }

                    nextKey.set(i, loadOfPlacement);
                }

                // if the value could have been improved, do it, and set it!
                if (assessment.compareValues(newValue, prevValue)) {
                    loadCell.value = newValue;

                    // copy the sets of the cell found in the table and add this task
                    loadCell.setSetTo(newSets);
                    // setSetTo copies the lists, so cells never share a list, and adding the task
                    // here leaves the source cell unchanged.
                    loadCell.addItem(selectedIndex, taskKey);
                }
            }

            Cell topPlace = dpTable.getCell(maxLoads);

            logger.info("Current value of load bounds: " + topPlace.toString());

        }

    }

    /**
     * The following method initializes the table used by the dynamic algorithm.
     */
    private DynProgTable initializeTable(List<Resource> bins, List<Task> tasks) {
        // the table, a d-dimensional matrix, where d is defined by the number of bins
        long tableSize = 1;

        // this is the load left per resource
        ArrayList<Integer> allowedLoadsPerBin = new ArrayList<>(bins.size());

        // obtain the loads, rounded down to the grid
        for (Resource resource : bins) {

            // Bounds are rounded down to whole slots. For example, a bound of 150 with
            // divisionFactor 60 gives 2, so that dimension has 3 entries, 0 to 2.
            long load = (assessment.getLoadBound(resource, date) / divisionFactor);
            // The table has one cell per combination of loads; for example, bounds 2 and 3 give 3
            // * 4 = 12 cells.
            tableSize *= (1 + load);
            allowedLoadsPerBin.add((int) load);
        }

        logger.info("Size bounds for bins: "+ allowedLoadsPerBin.toString());

        logger.info("The table contains " + tableSize + " entries, each " +
                "with " + bins.size() + " lists with in total at most "+ tasks.size() + " entries.");

        // These are logged estimates only; DynProgTable itself rejects tables with more than
        // Integer.MAX_VALUE cells.
        double tableSizeMB = tableSize * Integer.BYTES / 1024 / 1024.0;

        logger.info("The table alone requires " + tableSizeMB + " MB ");

        // Per cell this counts the value and the reference, one list per bin, and room for every
        // task across its lists.
        long memoryEstimator = 2 * Integer.BYTES; //for the cell itself
        memoryEstimator += bins.size() * Integer.BYTES; //for array length of each bin list
        memoryEstimator += tasks.size() * Integer.BYTES; //for array representing list of tasks

        long memoryInMB = tableSize * memoryEstimator / 1024 / 1024;

        logger.info("In total, this roughly makes " + memoryInMB + " MB (" + (memoryInMB / 1024.0) + " GB)");

       // build the table
        DynProgTable dpTable = new DynProgTable(bins, allowedLoadsPerBin);

        logger.info("Table has been allocated, starting to initialize");

        // initialize the fields of the table with Cells instances.
        dpTable.initialize();

        return dpTable;
    }

    /**
     * The following method collects all tasks of the orders that are active at the considered point in time and
     * whose alternative resources are all among the handed over resources.
     *
     * @param orders    Orders that shall be considered by this optimization
     * @param resources bins, that are considered in this optimization
     */
    private List<Task> collectTasks(List<ICoreObject> orders, List<Resource> resources) {
        List<Task> tasks = new ArrayList<>();

        // these are the resource ids, for which potential tasks should be collected
        Set<String> resourceIds = new HashSet<>();

        for (Resource resource : resources) {
            resourceIds.add(resource.getId());
        }

        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);

        for (ICoreObject coreOrder : orders) {
            Order order = (Order) coreOrder;

            Workflow topLevel = (Workflow) workflowMap.getEntryBy(order.getId());

            for(Task task : (List<Task>) (List) topLevel.getElementsFlatList()) {
                // A task qualifies when date lies in [start, end); a task ending exactly at date
                // is excluded.
                long start = task.getStart();
                long end = task.getEnd();

                // take only tasks, that qualify for this loading
                if (start <= date && end > date) {
                    List<String> alternativeResourceIds = task.getAlternativeResourceIds();
                    // A task is kept only when every alternative resource is a bin, because
                    // optimizeTable looks each one up in the bin index map. A task with no
                    // alternatives is kept but can never be placed.
                    boolean isAdded = true;

                    for (int i = 0; i < alternativeResourceIds.size() && isAdded; ++i) {
                        // if any of the resources needed for this same set is not to be considered, then skip.
                        isAdded = isAdded && resourceIds.contains(alternativeResourceIds.get(i));
                    }

                    if (isAdded) {
                        tasks.add(task);
                    }
                }
            }
        }

        logger.info("Packing using " + tasks.size() + " tasks");

        return tasks;
    }

    /**
     * collects all bins that are to be filled in this optimization
     * @param orders    selected orders
     * @return bins to used for packing by this optimization
     */
    private List<Resource> collectBins(List<ICoreObject> orders) {
        // The bins are all resources of resourceType reached from the agent, whatever orders are
        // passed in.
        List<Resource> resources = (List<Resource>) (List) new MultiSelectorQuery(new AgentToResourceByTypeNavigator(resourceType)).doQuery();

        logger.info("Optimizing on following bins: " + resources.toString());

        List<ICoreObject> initialconfiguration = new ArrayList<>(resources.size());

        for (Resource r : resources) {
            // The initial list holds copies taken before any change, and rollback reads the
            // original assignments from them. The updated list holds the live resources.
            initialconfiguration.add((Resource) r.getCopy());
        }

        result = new ConfigurationResult(initialconfiguration, new ArrayList<>(resources));

        return resources;
    }

    /**
     * Rolls back the complete configuration by taking the currently planed tasks and setting them back to the
     * resource they had in the initial configuration of {@code state}.
     */
    @Override
    public void rollback(ConfigurationResult state) {
        List<ICoreObject> initialResourceList = state.getInitial();
        List<ICoreObject> updatedResourceList = state.getUpdated();
        List<Locator> allTasks = new ArrayList<>();

        HashMap<Locator, String> initialAssignments = new HashMap<>();
        for (ICoreObject coreObject : initialResourceList) {
            Resource iResource = (Resource) coreObject;
            String resourceID = iResource.getId();

            // Only activities at date are read, the same point in time the packing used.
            List<Activity> activities = (List<Activity>) (List) iResource.getActivitiesAt(date);
            Locator taskID;

            for (Activity activity : activities) {
                taskID = activity.getLocator();
                initialAssignments.put(taskID, resourceID);
                allTasks.add(taskID);
            }
        }

        HashMap<Locator, String> updatedAssignments = new HashMap<>();
        for (ICoreObject coreObject : updatedResourceList) {
            Resource uResource = (Resource) coreObject;
            String updatedResourceID = uResource.getId();

            List<Activity> activities = (List<Activity>) (List) uResource.getActivitiesAt(date);
            Locator taskID;

            for (Activity activity : activities) {
                taskID = activity.getLocator();
                updatedAssignments.put(taskID, updatedResourceID);
            }
        }

        ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);

        // Only tasks found on an initial resource are restored; tasks found only on an updated
        // resource are left as they are.
        for (Locator taskID : allTasks) {
            String initialResourceID = initialAssignments.get(taskID);
            String updatedResourceID = updatedAssignments.get(taskID);

            // A task that is missing from all updated resources, or sits on another resource, is
            // reset, put back on its initial resource and its workflow replanned. Tasks still in
            // place are untouched.
            if (updatedResourceID == null || !initialResourceID.equals(updatedResourceID)) {
                Task associatedTask = (Task) BrimerelAgent.getChildElement(taskID);

                // reset the planning state of that task
                SetToCreatedCommand setToCreatedCommand = new SetToCreatedCommand();

                setToCreatedCommand.setTask(associatedTask);
                setToCreatedCommand.doCommand();

                Resource initialResource = (Resource) resourceMap.getEntryBy(initialResourceID);

                SetTaskOnResourceCommand setTaskOnResourceCommand = new SetTaskOnResourceCommand();

                setTaskOnResourceCommand.setTask(associatedTask);
                setTaskOnResourceCommand.setNewResource(initialResource);
                setTaskOnResourceCommand.doCommand();

                PlanWorkflowCommand planWorkflowCommand = new PlanWorkflowCommand();

                Workflow workflow = associatedTask.getTopLevelWorkflow();

                planWorkflowCommand.setWorkflow(workflow);
                planWorkflowCommand.doCommand();

            }
        }
    }

    /**
     * Get a reference to the optimizationhandler that started this (batch) algorithm in order to be able to interrupt
     * it.
     */
    @Override
    public boolean initialize() {
        // computeConfiguration and optimizeTable poll this state for interrupts.
        optimizationState = ((OptimizationHandler) RSPContainerHelper.getComponent(OptimizationHandler.class.getSimpleName(), true)).getOptimizationState();
        return true;
    }

    /**
     * Sets the assessment that is used for this algorithm. The assessment has to be some PackingAssessment in
     * order to being able to assess the placements.
     * @param assessment PackingAssessment that provides the values via the methods getValue(...) and getLoad(...).
     */
    @Override
    public void setAssessment(OptimizationAssessment assessment) {
        // Any assessment that is not a PackingAssessment throws ClassCastException here.
        this.assessment = (PackingAssessment) assessment;
    }

    /**
     * Stores the value of a table entry together with, per bin, the locators of the tasks that build this value.
     */
    public class Cell {

        // this holds the value for a cell in the packing table
        int value;

        // one list of task locators per bin, the tasks placed on that bin build the value of this cell
        ArrayList<ArrayList<String>> sets;

        /**
         * size is the number of bins; zeroValue passes 0 and so has no lists.
         */
        public Cell(int value, int size) {
            this.value = value;
            sets = new ArrayList<>(size);

            for (int i = 0; i < size; ++i) {
                sets.add(new ArrayList<String>());
            }
        }

        public void setSetTo(ArrayList<ArrayList<String>> source) {
            // Copying a list set onto itself would clear it first and lose every entry.
            if (sets == source) {
                return;
            }

            for (ArrayList<String> ids : sets) {
                ids.clear();
            }

            for (int i = 0; i < sets.size(); ++i) {
                sets.get(i).addAll(source.get(i));
            }

        }

        public void addItem(int index, String id) {
            sets.get(index).add(id);
        }

        /**
         * Same effect as addItem.
         */
        void addToResource(int resIndex, String id) {
            ArrayList<String> resourceIds = sets.get(resIndex);

            resourceIds.add(id);
        }

        @Override
        public String toString() {
            return "[Cell value = " + value + " Sets=" + sets + "]";
        }
    }

    /**
     * A multi-dimensional table with one dimension per bin, stored in a one dimensional array.
     */
    public class DynProgTable {

        // the bins, one per dimension
        List<Resource> bins;

        // the maximal load per bin in units of the time slot
        ArrayList<Integer> maxLoads;

        // returned for keys with a negative load
        public final Cell zeroValue;

        // the cells of the table, stored linearly
        Cell[] values;

        /**
         * maxLoads entries are in slots; dimension i has maxLoads.get(i) + 1 entries, from 0 to
         * the bound.
         */
        public DynProgTable(List<Resource> bins, ArrayList<Integer> maxLoads) {
            this.bins = bins;
            this.maxLoads = maxLoads;

            long tableSize = 1;

            // this computes the size of the table, and the relevant index regions
            for (int load : maxLoads) {
                tableSize *= (load + 1);
            }

            // an array cannot hold more than Integer.MAX_VALUE entries
            if (tableSize > Integer.MAX_VALUE) {
                // The message is set on the optimization state as well as thrown.
                optimizationState.setErrorMsg("Out of bounds: too much memory required to allocate the dynamic programming table!");
                throw RSPMessages.newRspMsgEx("Out of bounds: too much memory required to allocate the dynamic programming table!");
            }

            values = new Cell[(int) tableSize];

            // Sentinel for keys with a negative entry: value 0 and no lists, and optimizeTable
            // compares it by reference.
            zeroValue = new Cell(0, 0);
        }

        /**
         * Every key gets its own cell with one empty list per bin; until this runs, all entries of
         * values are null.
         */
        public void initialize() {
            int dimension = maxLoads.size();

            LSBDecreasingCombinationIterator keySet = new LSBDecreasingCombinationIterator(maxLoads);

            while (keySet.hasNext()) {
                ArrayList<Integer> key = keySet.next();
                Cell value = new Cell(0, dimension);

                int index = indexOf(key);
                values[index] = value;
            }
        }

        /**
         * The following method gives a idx i s.t. key is a description of a valid place in
         * the table and the key is mapped to the index [idx] in a one-dimensional array.
         * @param key Description of a valid place, e.g. table(4,2) = 5
         * @return A natural number idx s.t. table(key) = table[idx]
         */
        int indexOf(ArrayList<Integer> key) {
            // This is a mixed-radix index with the first bin as the lowest digit. For example,
            // bounds (2, 3) and key (1, 2) give 1 * 1 + 2 * 3 = 7, within 0 to 11. No entry may
            // exceed its bound, and this is not checked.
            int idx = 0;
            int factor = 1;
            int currentIndex = 0;

            for (int k : maxLoads) {
                idx = idx + key.get(currentIndex) * factor;
                factor *= (k + 1);

                currentIndex++;
            }

            return idx;
        }

        Cell getCell(ArrayList<Integer> tuple) {
            // A negative entry means the load does not fit, so the sentinel is returned instead of
            // an index.
            if (hasNegativeLoad(tuple)) {
                return zeroValue;
            }

            int index = indexOf(tuple);
            return values[index];
        }

        boolean hasNegativeLoad(ArrayList<Integer> key) {
            for (int i : key) {
                if (i < 0) {
                    return true;
                }
            }

            return false;
        }

    }

}
