/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model.parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A parameter holding a list of strings.
 */
public class StringListParameter extends Parameter<List<String>> {

    private static final long serialVersionUID = 1L;

    public StringListParameter(String id, List<String> value) {
        super(id, value);
    }

    @Override
    public Parameter<List<String>> getCopy() {
        return new StringListParameter(getId(), new ArrayList<String>(value));
    }
}
