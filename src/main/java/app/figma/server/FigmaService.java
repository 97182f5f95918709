/*
 * Wraps a FigmaAPI client bound to one token and turns its library objects into the application's
 * DTOs. Most calls rethrow any client failure as an IOException that carries only the message, so
 * the original type and stack trace are lost. getMetadata combines several file reads with version
 * lookups, builds a NodeTree from the document, finds the requested node and derives the canvas
 * background from its nearest CANVAS ancestor. Image lookups return the client's map from node id
 * to URL.
 */
package app.figma.server;

import app.figma.server.api.v100000000.dto.FigmaMetadataDTO;
import app.figma.server.api.v100000000.dto.FigmaUserDTO;
import app.figma.server.api.v100000000.dto.FigmaVersionDTO;
import app.figma.server.api.v100000000.helpers.NodeTree;

import com.norbenix.api.FigmaAPI;
import com.norbenix.api.dto.Document;
import com.norbenix.api.dto.File;
import com.norbenix.api.dto.FileRequest;
import com.norbenix.api.dto.Images;
import com.norbenix.api.dto.ImagesFormat;
import com.norbenix.api.dto.ImagesRequest;
import com.norbenix.api.dto.Node;
import com.norbenix.api.dto.Rect;
import com.norbenix.api.dto.User;
import com.norbenix.api.dto.Version;
import com.norbenix.api.dto.withChildren;
import com.norbenix.api.dto.withDimensions;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FigmaService {
    private static final Logger log = LoggerFactory.getLogger(FigmaService.class);
    private final FigmaAPI client;

    public FigmaService(String token) {
        this.client = new FigmaAPI(token);
    }

    public FigmaUserDTO getUser() throws IOException {
        try {
            User user = this.client.getUser();
            return new FigmaUserDTO(user);
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public FigmaVersionDTO getLatestVersion(String key) throws IOException {
        try {
            Version version = this.client.getLatestVersion(key);
            return version != null ? new FigmaVersionDTO(version) : null;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public FigmaVersionDTO getVersion(String id, String key) throws IOException {
        try {
            Version version = this.client.getVersion(id, key);
            return version != null ? new FigmaVersionDTO(version) : null;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * The shorter overloads pass null for omitted filters down to the four-argument form.
     */
    public List<FigmaVersionDTO> getVersions(String key) throws IOException {
        return getVersions(key, null);
    }

    public List<FigmaVersionDTO> getVersions(String key, String after) throws IOException {
        return getVersions(key, after, null);
    }

    public List<FigmaVersionDTO> getVersions(String key, String after, String before) throws IOException {
        return getVersions(key, after, before, null);
    }

    public List<FigmaVersionDTO> getVersions(String key, String after, String before, String limit) throws IOException {
        try {
            List<Version> versions = this.client.getVersions(key, after, before, limit);
            // A null list from the client fails inside the try and so also surfaces as an
            // IOException.
            return versions.stream().map(FigmaVersionDTO::new).collect(Collectors.toList());
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Without a node id the root node "0:1" is used.
     */
    public FigmaMetadataDTO getMetadata(String key) {
        return getMetadata(key, "0:1");
    }

    // region file metadata

    public FigmaMetadataDTO getMetadata(String key, String nodeId) {
        return getMetadata(key, nodeId, null);
    }

    /**
     * Declares no checked exception: URISyntaxException and IOException, including those from the
     * version lookups below, are logged and turned into a null result, while runtime exceptions
     * still propagate.
     */
    public FigmaMetadataDTO getMetadata(String key, String nodeId, String version) {
        try {
            // Node ids may come with dashes: "12-34" becomes "12:34", and a null id becomes "0:1".
            String id = null != nodeId ? nodeId.replace("-", ":") : "0:1";
            File mainFile = this.client.getFile(key, FileRequest.builder().depth(0).nodeId(id).branchData(true).build());
            // A second read, pinned to the requested version, runs only when a non-empty version
            // is given; its document then replaces the main one.
            File revisionFile = (null != version && !version.isEmpty()) ? this.client.getFile(key, FileRequest.builder().depth(0).nodeId(id).version(version).build()) : null;
            // A non-empty main file key marks a branch; the main file is then read at depth 1 from
            // node "0:0" only to report its name and last-modified time as the parent.
            File parentFile = (null != mainFile.getMainFileKey() && !mainFile.getMainFileKey().isEmpty()) ? this.client.getFile(mainFile.getMainFileKey(), FileRequest.builder().depth(1).nodeId("0:0").build()) : null;
            FigmaMetadataDTO.ParentFile parent = null != parentFile ? FigmaMetadataDTO.ParentFile.builder().key(mainFile.getMainFileKey()).name(parentFile.getName()).lastModified(parentFile.getLastModified()).build() : null;
            FigmaVersionDTO latestVersion = getLatestVersion(key);
            FigmaVersionDTO currentVersion;
            // The current version is the requested one if given, otherwise the version the main
            // file reports.
            if (null != version && !version.isEmpty()) {
                currentVersion = getVersion(version, key);
            } else {
                currentVersion = getVersion(mainFile.getVersion(), key);
            }
            Document document = null != revisionFile ? revisionFile.getDocument() : mainFile.getDocument();
            NodeTree rootNode = toNodeTree(document);
            // The search starts at the root's children, so the document node itself is never
            // returned.
            NodeTree node = findNode(rootNode.getChildren(), id);
            if (null != node) {
                NodeTree canvas = findParentNodeByType(node, "CANVAS");
                // Channels scale from 0..1 to 0..255 while alpha is left as is: r = 0.5, g = 0, b
                // = 1, a = 1 gives "rgba(127.5, 0.0, 255.0, 1.0)". Without a CANVAS ancestor the
                // color is "#fff".
                String backgroundColor = (null != canvas) ? String.format("rgba(%s, %s, %s, %s)", canvas.getBackgroundColor().getR() * 255d, canvas.getBackgroundColor().getG() * 255d, canvas.getBackgroundColor().getB() * 255d, canvas.getBackgroundColor().getA()) : "#fff";
                FigmaMetadataDTO result = new FigmaMetadataDTO();
                result.setId(key);
                result.setName(node.getName());
                result.setFileName(mainFile.getName());
                result.setLastModified(mainFile.getLastModified());
                result.setBackgroundColor(backgroundColor);
                result.setWidth(node.getWidth());
                result.setHeight(node.getHeight());
                result.setVersion(currentVersion);
                result.setLatestVersion(latestVersion);
                result.setParent(parent);
                return result;
            } else {
                // When the node is not found, only file-level fields are set, so version, latest
                // version, size and parent stay unset.
                FigmaMetadataDTO result = new FigmaMetadataDTO();
                result.setId(key);
                result.setName(mainFile.getName());
                result.setFileName(mainFile.getName());
                result.setBackgroundColor("#fff");
                result.setLastModified(mainFile.getLastModified());
                return result;
            }
        } catch (URISyntaxException | IOException e) {
            log.warn("Could not read the metadata of file {}", key, e);
            return null;
        }
    }

    // endregion

    // region node elements

    public Map<String, String> getImageURLs(String key) throws IOException {
        return getImageURLs(key, "0:1");
    }

    public Map<String, String> getImageURLs(String key, String nodeId) throws IOException {
        return getImageURLs(key, nodeId, null);
    }

    public Map<String, String> getImageURLs(String key, String nodeId, String version) throws IOException {
        return getImageURLs(key, nodeId, version, 1.0d);
    }

    public Map<String, String> getImageURLs(String key, String nodeId, String version, double scale) throws IOException {
        return getImageURLs(key, nodeId, version, scale, ImagesFormat.svg);
    }

    public Map<String, String> getImageURLs(String key, String nodeId, String version, double scale, ImagesFormat format) throws IOException {
        try {
            ImagesRequest options = ImagesRequest.builder()
                    .nodeId(nodeId)
                    .version(version)
                    .scale(scale)
                    .format(format)
                    .build();
            // Any failure building the request or calling the client is rethrown as an IOException
            // with the same message.
            Images images = this.client.getImage(key, options);
            return images.getImages();
        } catch (Exception exp) {
            throw new IOException(exp.getMessage());
        }
    }

    // endregion

    private NodeTree toNodeTree(final Node node) {
        return toNodeTree(node, null);
    }

    /**
     * Builds the tree recursively, passing each new node as its children's parent so that
     * findParentNodeByType can walk upward later; width and height stay null for nodes without a
     * bounding box.
     */
    private NodeTree toNodeTree(final Node node, final NodeTree parent) {
        Rect absoluteBoundingBox = node instanceof withDimensions ? ((withDimensions) node).getAbsoluteBoundingBox() : null;
        Double width = absoluteBoundingBox != null ? absoluteBoundingBox.getWidth() : null;
        Double height = absoluteBoundingBox != null ? absoluteBoundingBox.getHeight() : null;
        NodeTree result = NodeTree.builder()
                .id(node.getId())
                .name(node.getName())
                .type(node.getType())
                .backgroundColor(node.getBackgroundColor())
                .width(width)
                .height(height)
                .parent(parent)
                .build();
        if (node instanceof withChildren) {
            result.setChildren(Arrays.stream(((withChildren) node).getChildren()).map(entry -> toNodeTree(entry, result)).collect(Collectors.toList()));
        }
        return result;
    }

    private NodeTree findNode(List<NodeTree> nodes, String id) {
        // Depth-first, pre-order search through reduce with a null start: once a match is held,
        // each later element returns it unchanged, so the first match wins. A non-matching node
        // with children yields its subtree's result, which may be null.
        return nodes.stream().reduce(null, (returnValue, nextItem) -> {
            if (returnValue != null) return returnValue;
            else if (nextItem.getId().equals(id)) return nextItem;
            else if (nextItem.getChildren() != null) return findNode(nextItem.getChildren(), id);
            else return null;
        });
    }

    /**
     * Checks the node itself first, then climbs parent links, comparing types without regard to
     * case; it returns null once it passes the root.
     */
    private NodeTree findParentNodeByType(NodeTree node, String type) {
        if (node.getType() != null && node.getType().equalsIgnoreCase(type)) {
            return node;
        } else if (node.getParent() != null) {
            return findParentNodeByType(node.getParent(), type);
        } else {
            return null;
        }
    }
}
