/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.query;

import com.rsp.core.base.model.ICoreObject;
import com.rsp.core.base.query.navigator.AbstractNavigator;

import java.util.List;

/**
 * Selects the model elements its navigator leads to.
 */
public class MultiSelectorQuery {

    private AbstractNavigator navigator;

    public MultiSelectorQuery() {
    }

    public MultiSelectorQuery(AbstractNavigator navigator) {
        this.navigator = navigator;
    }

    public void setNavigator(AbstractNavigator navigator) {
        this.navigator = navigator;
    }

    public List<? extends ICoreObject> doQuery() {
        return navigator.navigate();
    }
}
