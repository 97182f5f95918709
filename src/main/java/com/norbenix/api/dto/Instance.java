/*
 * Jackson DTO adding nothing to Frame; NodeDeserializer decodes INSTANCE nodes into this class.
 */
package com.norbenix.api.dto;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Instance extends Frame{
}
