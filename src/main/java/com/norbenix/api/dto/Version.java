/*
 * One entry of the list that FigmaAPI.getVersions returns; getVersion matches on id. created_at
 * keeps the API's snake_case key as the field name because Jackson binds fields directly. Its
 * timestamp stays text.
 */
package com.norbenix.api.dto;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One version of a file.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Version {

    private String id;
    private String label;
    private String description;
    private String created_at;
    private User user;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public User getUser() {
        return user;
    }
}
