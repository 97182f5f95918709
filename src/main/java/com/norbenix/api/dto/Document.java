/*
 * Jackson DTO for a tree root whose children array is decoded by NodeDeserializer, which picks
 * each child's concrete class from its type field; unknown properties are ignored.
 */
package com.norbenix.api.dto;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressFBWarnings("EI_EXPOSE_REP")
public class Document extends Node implements withChildren{


    @JsonDeserialize(using = NodeDeserializer.class)
    private Node[] children;

    @Override
    public Node[] getChildren() {
        return children;
    }
}
