/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Model elements of one kind by id, in the order they were added.
 */
public class ElementMap {

    private final Map<String, ICoreObject> entries = new LinkedHashMap<String, ICoreObject>();

    @SuppressWarnings("unchecked")
    public <T extends ICoreObject> T getEntryBy(String id) {
        return (T) entries.get(id);
    }

    public synchronized void add(ICoreObject entry) {
        entries.put(entry.getId(), entry);
    }

    public synchronized void remove(String id) {
        entries.remove(id);
    }

    public synchronized void clear() {
        entries.clear();
    }

    public synchronized List<ICoreObject> values() {
        return new ArrayList<ICoreObject>(entries.values());
    }
}
