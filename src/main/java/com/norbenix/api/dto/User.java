/*
 * The account answer of GET /v1/me, also nested in each Version. Field names match the JSON keys,
 * hence img_url and its getter, because Jackson binds the fields directly.
 */
package com.norbenix.api.dto;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A design-file account.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    private String id;
    private String handle;
    private String img_url;
    private String email;

    public String getId() {
        return id;
    }

    public String getHandle() {
        return handle;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getEmail() {
        return email;
    }
}
