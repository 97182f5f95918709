/*
 * Lists four format names in lower case, pdf included, so name() yields lower-case text.
 */
package com.norbenix.api.dto;

public enum ImagesFormat {
   jpg,png,svg,pdf
}
