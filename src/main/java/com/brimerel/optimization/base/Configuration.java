/*
 * Holds one named optimization setup: an id and a name plus three pairs of an implementation class
 * and its ParameterBag, for the strategy, the assessment and the configuration. All values arrive
 * through the constructor and each has its own getter and setter, so an instance can be changed
 * after creation; nothing is validated or instantiated here.
 */
package com.brimerel.optimization.base;

import com.brimerel.optimization.assessment.OptimizationAssessment;
import com.brimerel.optimization.configuration.OptimizationConfiguration;
import com.brimerel.optimization.strategy.OptimizationStrategy;
import com.rsp.core.base.model.ParameterBag;

import java.io.Serializable;

public class Configuration implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	/**
	 * Generic Class types are invariant, so Class<OptimizationStrategy> accepts a subclass literal
	 * only after an unchecked cast; the same holds for the other two class fields.
	 */
	private Class<OptimizationStrategy> strategyClass;
	/**
	 * Parameters for strategyClass; replacing the class through its setter leaves this bag as it
	 * was.
	 */
	private ParameterBag strategyParameters;

	private Class<OptimizationAssessment> assessmentClass;
	private ParameterBag assessmentParameters;

	private Class<OptimizationConfiguration> configurationClass;
	private ParameterBag configurationParameters;

	/**
	 * Arguments follow the field order: id, name, then class and parameters for strategy,
	 * assessment and configuration in turn.
	 */
	public Configuration(String id, String name,
			Class<OptimizationStrategy> strategyClass,
			ParameterBag strategyParameters,
			Class<OptimizationAssessment> assessmentClass,
			ParameterBag assessmentParameters,
			Class<OptimizationConfiguration> configurationClass,
			ParameterBag configurationParameters) {
		super();
		this.id = id;
		this.name = name;

		this.strategyClass = strategyClass;
		this.strategyParameters = strategyParameters;

		this.assessmentClass = assessmentClass;
		this.assessmentParameters = assessmentParameters;

		this.configurationClass = configurationClass;
		this.configurationParameters = configurationParameters;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Class<OptimizationStrategy> getStrategyClass() {
		return strategyClass;
	}

	public void setStrategyClass(Class<OptimizationStrategy> strategyClass) {
		this.strategyClass = strategyClass;
	}

	public ParameterBag getStrategyParameters() {
		return strategyParameters;
	}

	public void setStrategyParameters(ParameterBag strategyParameters) {
		this.strategyParameters = strategyParameters;
	}

	public Class<OptimizationAssessment> getAssessmentClass() {
		return assessmentClass;
	}

	public void setAssessmentClass(Class<OptimizationAssessment> assessmentClass) {
		this.assessmentClass = assessmentClass;
	}

	public ParameterBag getAssessmentParameters() {
		return assessmentParameters;
	}

	public void setAssessmentParameters(ParameterBag assessmentParameters) {
		this.assessmentParameters = assessmentParameters;
	}

	public Class<OptimizationConfiguration> getConfigurationClass() {
		return configurationClass;
	}

	public void setConfigurationClass(
			Class<OptimizationConfiguration> configurationClass) {
		this.configurationClass = configurationClass;
	}

	public ParameterBag getConfigurationParameters() {
		return configurationParameters;
	}

	public void setConfigurationParameters(ParameterBag configurationParameters) {
		this.configurationParameters = configurationParameters;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
