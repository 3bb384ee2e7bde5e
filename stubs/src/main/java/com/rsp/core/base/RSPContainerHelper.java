/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base;

import com.rsp.core.base.model.ElementMap;
import com.rsp.core.i18n.RSPMessages;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The platform's container: its components by name and the element maps of
 * the model.
 */
public final class RSPContainerHelper {

    /** The system property holding the configuration path. */
    public static final String CONFIG_PATH_PROPERTY = "rsp.config.path";

    private static final Map<String, Object> components = new ConcurrentHashMap<String, Object>();
    private static final ElementMap orderMap = new ElementMap();
    private static final ElementMap workflowMap = new ElementMap();
    private static final ElementMap scriptMap = new ElementMap();
    private static final ElementMap resourceMap = new ElementMap();
    private static final AtomicLong uniqueId = new AtomicLong();
    private static final LicenseHandler licenseHandler = new LicenseHandler();

    private RSPContainerHelper() {
    }

    public static void registerComponent(String name, Object component) {
        components.put(name, component);
    }

    public static Object getComponent(String name, boolean mandatory) {
        Object component = components.get(name);
        if (component == null && mandatory) {
            throw RSPMessages.newRspMsgEx("The component " + name + " is not registered!");
        }
        return component;
    }

    /** Removes all components and empties the model. */
    public static void reset() {
        components.clear();
        orderMap.clear();
        workflowMap.clear();
        scriptMap.clear();
        resourceMap.clear();
    }

    public static LicenseHandler getLicenseHandler() {
        return licenseHandler;
    }

    public static String getConfigPath() {
        return System.getProperty(CONFIG_PATH_PROPERTY, "config");
    }

    public static ElementMap getOrderMap(boolean mandatory) {
        return orderMap;
    }

    public static ElementMap getWorkflowMap(boolean mandatory) {
        return workflowMap;
    }

    public static ElementMap getScriptMap(boolean mandatory) {
        return scriptMap;
    }

    public static ElementMap getResourceMap(boolean mandatory) {
        return resourceMap;
    }

    public static long getUniqueId() {
        return uniqueId.incrementAndGet();
    }
}
