/*
 * Implemented by Slice and Vector to expose their absolute bounding box.
 */
package com.norbenix.api.dto;

public interface withDimensions {
    Rect getAbsoluteBoundingBox();
}
