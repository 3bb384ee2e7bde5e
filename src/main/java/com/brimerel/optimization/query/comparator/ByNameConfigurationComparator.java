/*
 * Orders key/name pairs by name using String.compareTo, which is case-sensitive; a null name on
 * either side throws a NullPointerException.
 */
package com.brimerel.optimization.query.comparator;

import com.brimerel.optimization.query.OptimizationSetupKeysQuery.OptimizationKeyNamePair;
import com.rsp.core.base.query.RSPComparator;

public class ByNameConfigurationComparator extends RSPComparator<OptimizationKeyNamePair> {

	private static final long serialVersionUID = 1l;

	@Override
	public int compare(OptimizationKeyNamePair o1, OptimizationKeyNamePair o2) {
		return o1.name.compareTo(o2.name);
	}

}
