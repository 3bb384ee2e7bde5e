/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.service;

import java.io.Serializable;

/**
 * A service the platform runs for its clients.
 */
public abstract class AbstractService implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract ServiceResult doService(ServiceArgument serviceArgument) throws Exception;

    public abstract ServiceArgument getArgumentInstance();
}
