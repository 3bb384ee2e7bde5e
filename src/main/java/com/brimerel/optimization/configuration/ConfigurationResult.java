package com.brimerel.optimization.configuration;

import com.rsp.core.base.model.ICoreObject;

import java.util.List;

/**
 * The result of a computeConfiguration call, containing the initial
 * and updated states of workflows that were assigned for
 * optimization.
 * 
 * This result is used for the rollback operation, if needed.
 * 
 */
public class ConfigurationResult {

	/**
	 * Copies taken before processing. They pair with updated by index, and rollback relies on
	 * that.
	 */
	private final List<ICoreObject> initial;
	
	private final List<ICoreObject> updated;

	public ConfigurationResult(List<ICoreObject> initial,
			List<ICoreObject> updated) {
		this.initial = initial;
		this.updated = updated;
	}

	/**
	 * @return the initial
	 */
	public List<ICoreObject> getInitial() {
		return initial;
	}

	/**
	 * @return the updated
	 */
	public List<ICoreObject> getUpdated() {
		return updated;
	}
}
