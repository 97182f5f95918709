package com.norbenix.api.dto;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A node of a file's document tree. The type is kept as the API's text, e.g. "FRAME".
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Node {

    private String id;
    private String name;
    private String type;
    private Color backgroundColor;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }
}
