/*
 * Jackson fills the private fields directly because field visibility is ANY, and unknown top-level
 * keys are ignored. Only getters are offered, so an instance is read-only once deserialised.
 * Timestamps and versions stay as the API's text.
 */
package com.norbenix.api.dto;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A file as GET /v1/files/{key} returns it; mainFileKey is set on a branch.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class File {

    private String name;
    private String lastModified;
    private String version;
    private String mainFileKey;
    /**
     * The root of the node tree; it is null if the answer has no document key.
     */
    private Document document;

    public String getName() {
        return name;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getVersion() {
        return version;
    }

    public String getMainFileKey() {
        return mainFileKey;
    }

    public Document getDocument() {
        return document;
    }
}
