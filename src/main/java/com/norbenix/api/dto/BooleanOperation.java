package com.norbenix.api.dto;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * A boolean operation node: the children it combines and a bounding box.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressFBWarnings("EI_EXPOSE_REP")
public class BooleanOperation extends Node implements withChildren, withDimensions {

    @JsonDeserialize(using = NodeDeserializer.class)
    private Node[] children;

    private Rect absoluteBoundingBox;

    @Override
    public Node[] getChildren() {
        return children;
    }

    @Override
    public Rect getAbsoluteBoundingBox() {
        return absoluteBoundingBox;
    }
}
