/*
 * A mutable tree node, built with a Lombok builder and changed through setters, that links to both
 * its children and its parent; nothing here keeps the two links in step.
 */
package app.figma.server.api.v100000000.helpers;

import com.norbenix.api.dto.Color;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@SuppressFBWarnings("EI_EXPOSE_REP")
@Builder
@Getter
@Setter
public class NodeTree {
    private String id;
    private String name;
    private String type;
    private Double width;
    private Double height;
    private List<NodeTree> children;
    private String lastModified;
    private Color backgroundColor;
    private NodeTree parent;
}
