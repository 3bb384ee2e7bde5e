/*
 * Finds every order of the configured type, builds a workflow for each from the script named in
 * the order's "script" parameter, then selects first resources, plans the workflow, and detaches
 * and removes its operator, in that order. The workflows created are kept so that undo can clear
 * each one. setOrderType must be called before doCommand, since the type drives both the query and
 * the error message.
 */
package com.brimerel.optimization.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.query.MultiSelectorQuery;
import com.rsp.core.base.query.navigator.AgentToOrderByTypeNavigator;
import com.rsp.core.i18n.RSPMessages;
import com.rsp.core.planning.command.ClearWorkflowCommand;
import com.rsp.core.planning.command.CreateWorkflowCommand;
import com.rsp.core.planning.command.DetachAndRemoveOperatorForWorkflowCommand;
import com.rsp.core.planning.command.PlanWorkflowCommand;
import com.rsp.core.planning.command.SelectFirstResourceForWorkflowCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Command responsible to initialize orders for optimization based on their type
 *
 */
public class InitOrdersForOptimizationCommand extends AbstractCommand {

	/**
	 * Passed unchanged to the navigator, so it selects which orders are processed.
	 */
	private String orderType;
	private List<Workflow> newWorkflows;

	@Override
	public void doCommand() {
		ElementMap scriptElementMap = RSPContainerHelper.getScriptMap(true);
		ElementMap workflowElementMap = RSPContainerHelper.getWorkflowMap(true);

		MultiSelectorQuery query = new MultiSelectorQuery();
		query.setNavigator(new AgentToOrderByTypeNavigator(orderType));
		List<Order> orders = (List<Order>) query.doQuery();

		// Fails before newWorkflows is assigned, so on a fresh command undo still sees null and
		// does nothing.
		if(orders.isEmpty()){
			throw RSPMessages.newRspMsgEx("No Orders exist for type " + orderType);
		}

		// Sized to the order count, because exactly one workflow is added per order.
		newWorkflows = new ArrayList<Workflow>(orders.size());
		String scriptId = null;
		Script script = null;
		CreateWorkflowCommand command = null;
		Workflow workflow = null;
		SelectFirstResourceForWorkflowCommand selectResourceCommand;
		PlanWorkflowCommand planWorkflowCommand;
		DetachAndRemoveOperatorForWorkflowCommand detachCommand;
		for(Order order : orders){
			// Assumes every order carries a "script" parameter of type StringParameter; its value
			// is the key into the script map.
			scriptId = ((StringParameter)order.getParameterBy("script")).getValue();
			script = (Script) scriptElementMap.getEntryBy(scriptId);

			command = new CreateWorkflowCommand();
			command.setOrder(order);
			command.setScript(script);
			command.doCommand();

			// The new workflow is looked up under the order's id, which the code relies on being
			// the key CreateWorkflowCommand registers it with.
			workflow = (Workflow) workflowElementMap.getEntryBy(order.getId());
			newWorkflows.add(workflow);

			// select first resources for workflow
			selectResourceCommand = new SelectFirstResourceForWorkflowCommand();
			selectResourceCommand.setWorkflow(workflow);
			selectResourceCommand.doCommand();
			// plan workflow
			planWorkflowCommand = new PlanWorkflowCommand();
			planWorkflowCommand.setWorkflow(workflow);
			planWorkflowCommand.doCommand();
			// detach and remove operator
			detachCommand = new DetachAndRemoveOperatorForWorkflowCommand();
			detachCommand.setWorkflow(workflow);
			detachCommand.doCommand();
		}
	}

	@Override
	public void undo() {
		// Covers both a command that was never run and one whose run produced no workflows.
		if(newWorkflows==null || newWorkflows.isEmpty()){
			return;
		}
		ClearWorkflowCommand command;
		for(Workflow workflow : newWorkflows){
			command = new ClearWorkflowCommand();
			command.setWorkflow(workflow);
			command.doCommand();
		}
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public List<Workflow> getNewWorkflows() {
		return newWorkflows;
	}
}
