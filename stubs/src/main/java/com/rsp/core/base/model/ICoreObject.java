/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.base.model;

import java.io.Serializable;

/**
 * An element of the model with an id.
 */
public interface ICoreObject extends Serializable {

    String getId();
}
