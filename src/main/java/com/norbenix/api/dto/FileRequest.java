/*
 * Carries options for a file request, created through the Lombok-generated builder and read
 * through generated getters; the constructor is package-private, so code outside the package goes
 * through the builder.
 */
package com.norbenix.api.dto;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@SuppressFBWarnings({"EI_EXPOSE_REP", "EI_EXPOSE_REP2"})
@Builder
@Getter
public class FileRequest {

    private String version;
    private String nodeId;
    // Stored as passed in and returned the same way by its getter.
    private List<String> ids;
    // Boxed, so it stays null when the builder never sets it.
    private Integer depth;
    private String geometry;
    // Primitive, so it is false when the builder never sets it.
    private boolean branchData;

    FileRequest(String version, String nodeId, List<String> ids, Integer depth, String geometry, boolean branchData) {
        this.version = version;
        this.nodeId = nodeId;
        this.ids = ids;
        this.depth = depth;
        this.geometry = geometry;
        this.branchData = branchData;
    }
}
