/*
 * Lists three image format constants named in upper case.
 */
package com.norbenix.api.dto;

public enum Format{
    JPG,PNG,SVG
}
