/*
 * Jackson writes the private fields directly. With no setters or constructor, values arrive only
 * through deserialisation, and a channel missing from the JSON stays 0.0.
 */
package com.norbenix.api.dto;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An RGBA colour, each channel from 0 to 1.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Color {

    private double r;
    private double g;
    private double b;
    /**
     * A missing alpha reads as 0.0, the low end of the range, not as 1.
     */
    private double a;

    public double getR() {
        return r;
    }

    public double getG() {
        return g;
    }

    public double getB() {
        return b;
    }

    public double getA() {
        return a;
    }
}
