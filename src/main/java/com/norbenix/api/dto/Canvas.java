/*
 * A page node whose children array is built by NodeDeserializer instead of by the declared Node
 * type. It offers the children through withChildren, as Frame does.
 */
package com.norbenix.api.dto;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * A page of the document; its background colour comes from Node.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressFBWarnings("EI_EXPOSE_REP")
public class Canvas extends Node implements withChildren {

    /**
     * getChildren hands out this same array without copying, hence the suppressed exposure
     * warning.
     */
    @JsonDeserialize(using = NodeDeserializer.class)
    private Node[] children;

    @Override
    public Node[] getChildren() {
        return children;
    }
}
