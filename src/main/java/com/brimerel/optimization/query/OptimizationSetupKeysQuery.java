/*
 * Lists every registered optimization setup as key/name pairs, where the key is the setup's id and
 * the name is its name. doQuery reads the handler's setup map and builds one pair per map value.
 * It sorts the pairs only if a comparator was set through setComparator before the call. Otherwise
 * the order is whatever the map's values() iteration yields.
 */
package com.brimerel.optimization.query;

import com.brimerel.optimization.base.Configuration;
import com.brimerel.optimization.handler.OptimizationHandler;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.query.AbstractRSPQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class OptimizationSetupKeysQuery extends AbstractRSPQuery<OptimizationSetupKeysQuery.OptimizationKeyNamePair> {

	private static final long serialVersionUID = 1l;

	protected Comparator<OptimizationKeyNamePair> comparator;

	public List<OptimizationKeyNamePair> doQuery() {
		final OptimizationHandler handler = (OptimizationHandler) RSPContainerHelper.getComponent(
				OptimizationHandler.class.getSimpleName(), true);
		final Map<String, Configuration> setupMap = handler.getSetupMap();
		// The list is presized to the map size because exactly one pair is added per setup.
		final List<OptimizationKeyNamePair> keys = new ArrayList<OptimizationKeyNamePair>(setupMap.size());
		for (final Configuration configuration : setupMap.values()) {
			final OptimizationKeyNamePair keyNamePair = new OptimizationKeyNamePair(configuration.getId(),
					configuration.getName());
			keys.add(keyNamePair);
		}

		// A null comparator leaves the list unsorted; ByNameConfigurationComparator is one
		// comparator that fits here.
		if (this.comparator != null) {
			Collections.sort(keys, this.comparator);
		}

		return keys;
	}

	public void setComparator(Comparator<OptimizationKeyNamePair> comparator) {
		this.comparator = comparator;
	}

	/**
	 * This is a non-static inner class, so each pair keeps a reference to the query that created
	 * it. The fields are public and final and are read directly, for example by comparators.
	 */
	public class OptimizationKeyNamePair implements Serializable {
		private static final long serialVersionUID = 1l;
		public final String key;
		public final String name;

		OptimizationKeyNamePair(final String key, final String name) {
			this.key = key;
			this.name = name;
		}
	}
}
