/*
 * Jackson DTO wrapping the list read from a versions field; unknown properties are ignored and the
 * getter returns the list itself rather than a copy.
 */
package com.norbenix.api.dto;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressFBWarnings("EI_EXPOSE_REP")
public class Versions {

    private List<Version> versions;

    /**
     * Null when the JSON has no versions field.
     */
    public List<Version> getVersions() {
        return versions;
    }
}
