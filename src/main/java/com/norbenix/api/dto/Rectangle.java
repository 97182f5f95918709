/*
 * Jackson DTO reusing Vector's bounding box field without adding fields; RECTANGLE nodes decode
 * here.
 */
package com.norbenix.api.dto;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Rectangle extends Vector{
}
