/*
 * Names the node kinds NodeDeserializer accepts; a node's type field must match one of these
 * exactly.
 */
package com.norbenix.api.dto;

public enum NodeType {
    DOCUMENT,CANVAS,FRAME,GROUP,VECTOR,BOOLEAN_OPERATION,STAR,LINE,ELLIPSE,REGULAR_POLYGON,RECTANGLE,TEXT,SLICE,COMPONENT,COMPONENT_SET,INSTANCE,STICKY,SHAPE_WITH_TEXT,CONNECTOR,BOOLEAN
}
