/*
 * Looks up one optimization setup by the key given at construction and returns it as a one-element
 * list. The OptimizationHandler is fetched from the container on every call. When the handler has
 * no setup under that key, doQuery throws with the localized "setup not found" message instead of
 * returning an empty list.
 */
package com.brimerel.optimization.query;

import com.brimerel.optimization.base.Configuration;
import com.brimerel.optimization.handler.OptimizationHandler;
import com.brimerel.optimization.i18n.OptimizationMessages;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.query.AbstractRSPQuery;
import com.rsp.core.i18n.RSPMessages;

import java.util.ArrayList;
import java.util.List;

public class OptimizationConfigurationQuery extends AbstractRSPQuery<Configuration> {

	private static final long serialVersionUID = 1l;

	private String configurationKey;

	public OptimizationConfigurationQuery(final String configurationKey) {
		this.configurationKey = configurationKey;
	}

	public List<Configuration> doQuery() {
		final OptimizationHandler handler = (OptimizationHandler) RSPContainerHelper.getComponent(
				OptimizationHandler.class.getSimpleName(), true);
		Configuration configuration = handler.getSetupBy(this.configurationKey);
		if (configuration == null) {
			throw RSPMessages.newRspMsgEx(OptimizationMessages.getString("optimization.setupNotFound", "key",
					this.configurationKey));
		}
		// The query contract returns a list, so the single match is wrapped, and the result never
		// holds more than one entry.
		final List<Configuration> list = new ArrayList<Configuration>();
		list.add(configuration);
		return list;
	}

}
