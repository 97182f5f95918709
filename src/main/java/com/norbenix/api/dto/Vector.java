/*
 * Jackson DTO exposing an absolute bounding box through withDimensions; it is the base of
 * Rectangle and Text and the class used for vector, star, line, ellipse and polygon nodes.
 */
package com.norbenix.api.dto;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Vector extends Node implements withDimensions{

    private Rect absoluteBoundingBox;

    @Override
    public Rect getAbsoluteBoundingBox() {
        return absoluteBoundingBox;
    }
}
