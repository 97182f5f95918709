/*
 * Lombok builder of image-export options that FigmaAPI.getImage reads through the getters. An
 * unset scale stays 0.0 and is still sent.
 */
package com.norbenix.api.dto;

import lombok.Builder;
import lombok.Getter;

/**
 * Options of GET /v1/images/{key}.
 */
@Builder
@Getter
public class ImagesRequest {

    private String nodeId;
    private String version;
    private double scale;
    private ImagesFormat format;
}
