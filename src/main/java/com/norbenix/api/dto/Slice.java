/*
 * Jackson DTO exposing an absolute bounding box through withDimensions, filled straight from the
 * same-named JSON field because field visibility is ANY; unknown properties are ignored.
 */
package com.norbenix.api.dto;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Slice extends Node implements withDimensions{

    private Rect absoluteBoundingBox;

    @Override
    public Rect getAbsoluteBoundingBox() {
        return absoluteBoundingBox;
    }
}
