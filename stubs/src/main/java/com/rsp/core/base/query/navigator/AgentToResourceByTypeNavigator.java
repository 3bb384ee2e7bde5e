/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.query.navigator;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ElementMap;

/**
 * Leads to the resources of one type.
 */
public class AgentToResourceByTypeNavigator extends AbstractNavigator {

    public AgentToResourceByTypeNavigator(String type) {
        super(type);
    }

    @Override
    protected ElementMap getElementMap() {
        return RSPContainerHelper.getResourceMap(true);
    }
}
