/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.service;

import java.io.Serializable;

/**
 * The argument of a service.
 */
public interface ServiceArgument extends Serializable {
}
