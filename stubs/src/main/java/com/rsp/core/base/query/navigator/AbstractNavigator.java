/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.query.navigator;

import com.rsp.core.base.model.AbstractCoreObject;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.ICoreObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Leads to the elements of one type in an element map.
 */
public abstract class AbstractNavigator {

    private final String type;

    protected AbstractNavigator(String type) {
        this.type = type;
    }

    protected abstract ElementMap getElementMap();

    public List<ICoreObject> navigate() {
        List<ICoreObject> result = new ArrayList<ICoreObject>();
        for (ICoreObject element : getElementMap().values()) {
            if (type.equals(((AbstractCoreObject) element).getType())) {
                result.add(element);
            }
        }
        return result;
    }
}
