/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.helper;

import com.rsp.core.base.exception.RSPException;

/**
 * Loads classes and instances by name, checked against the expected type.
 */
public final class ClassLoadingHelper {

    private ClassLoadingHelper() {
    }

    public static Class<?> getClassByName(Class<?> expectedType, String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            throw new RSPException("Class " + className + " not found", "helper.classNotFound", e);
        }
        if (!expectedType.isAssignableFrom(clazz)) {
            throw new RSPException("Class $clazz is no $type", "helper.wrongType", "clazz", className, "type",
                    expectedType.getName());
        }
        return clazz;
    }

    public static Object getInstanceByName(Class<?> expectedType, String className) {
        try {
            return getClassByName(expectedType, className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RSPException("Class " + className + " can not be instantiated", "helper.noInstance", e);
        }
    }
}
