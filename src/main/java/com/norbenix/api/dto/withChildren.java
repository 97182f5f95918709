/*
 * Lets callers read child nodes without knowing the concrete class; Document implements it.
 */
package com.norbenix.api.dto;

public interface withChildren {

    Node[] getChildren();
}
