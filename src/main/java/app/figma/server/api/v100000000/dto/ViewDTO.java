/*
 * Describes a Figma design as a view: the link fields (key, node, revision, prototype flag,
 * properties) plus file metadata, rendered content, a processing status and version details.
 * Instances are seeded from a LinkDTO through from, copied with the copy constructor, and then
 * filled in through setters. The class keeps its own id field and overrides getId and setId to use
 * it instead of the base class's id.
 */
package app.figma.server.api.v100000000.dto;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * View object class.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@SuppressFBWarnings("EI_EXPOSE_REP")
public class ViewDTO extends DTO {

  /**
   * Shadows the base class's id; the overridden getId and setId read and write only this field.
   */
  private String id;
  private String key;
  private String nodeId;
  private String revision;
  /**
   * Boxed, so it can stay null, unlike LinkDTO's primitive prototype flag.
   */
  private Boolean prototype;
  private String name;
  private String fileName;
  private String backgroundColor;
  private Double width;
  private Double height;
  private Long lastModified;
  private Map<String, String> properties;
  private String content;
  private Status status;
  private FigmaVersionDTO version;
  private FigmaVersionDTO latestVersion;
  private FigmaMetadataDTO.ParentFile parent;

  /**
   * Empty constructor.
   */
  public ViewDTO() {
    super();
  }

  /**
   * Constructor with the arguments bellow.
   *
   * @param data Provide source data to the view object constructor.
   */
  public ViewDTO(final ViewDTO data) {
    super(data.getId());
    this.key = data.key;
    this.nodeId = data.nodeId;
    this.revision = data.revision;
    this.prototype = data.prototype;
    this.name = data.name;
    this.fileName = data.fileName;
    this.backgroundColor = data.backgroundColor;
    this.width = data.width;
    this.height = data.height;
    this.lastModified = data.lastModified;
    // A reference copy: the properties map, the version objects and the parent are shared with the
    // source, so changing the map through one view changes it for both.
    this.properties = data.properties;
    this.content = data.content;
    this.status = data.status;
    this.version = data.version;
    this.latestVersion = data.latestVersion;
    this.parent = data.parent;
  }

  /**
   * Obtain a view DTO from the link object argument.
   *
   * @param link Link object
   * @return View DTO object
   */
  public static ViewDTO from(final LinkDTO link) {
    // Only the link's id and link fields are carried over; name, size, content, status and version
    // data stay null until set separately.
    ViewDTO result = new ViewDTO();
    result.setId(link.getId());
    result.setKey(link.getKey());
    result.setNodeId(link.getNodeId());
    result.setRevision(link.getRevision());
    // The link's primitive boolean is boxed, so a view built here never has a null prototype flag.
    result.setPrototype(link.isPrototype());
    // The same map instance is shared with the link, not copied.
    result.setProperties(link.getProperties());
    return result;
  }

  @Override
  public String getId() {
    return this.id;
  }

  public String getKey() {
    return this.key;
  }

  public String getNodeId() {
    return this.nodeId;
  }

  public String getRevision() {
    return this.revision;
  }

  public Boolean getPrototype() {
    return this.prototype;
  }

  public String getName() {
    return this.name;
  }

  public String getFileName() {
    return this.fileName;
  }

  public String getBackgroundColor() {
    return this.backgroundColor;
  }

  public Double getWidth() {
    return this.width;
  }

  public Double getHeight() {
    return this.height;
  }

  public Long getLastModified() {
    return lastModified;
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  public String getContent() {
    return content;
  }

  public Status getStatus() {
    return status;
  }

  public FigmaVersionDTO getVersion() {
    return version;
  }

  public FigmaVersionDTO getLatestVersion() {
    return latestVersion;
  }

  public FigmaMetadataDTO.ParentFile getParent() {
    return parent;
  }

  /**
   * Overridden together with getId so the id lives in this class's own field.
   */
  @Override
  public void setId(String id) {
    this.id = id;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setNodeId(String nodeId) {
    this.nodeId = nodeId;
  }

  public void setRevision(String revision) {
    this.revision = revision;
  }

  public void setPrototype(Boolean prototype) {
    this.prototype = prototype;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setBackgroundColor(String backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public void setWidth(Double width) {
    this.width = width;
  }

  public void setHeight(Double height) {
    this.height = height;
  }

  public void setLastModified(Long lastModified) {
    this.lastModified = lastModified;
  }

  public void setProperties(Map<String, String> properties) {
    this.properties = properties;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public void setVersion(FigmaVersionDTO version) {
    this.version = version;
  }

  public void setLatestVersion(FigmaVersionDTO latestVersion) {
    this.latestVersion = latestVersion;
  }

  public void setParent(FigmaMetadataDTO.ParentFile parent) {
    this.parent = parent;
  }

  /**
   * The constant names are lowercase, so name() and toString() give text such as processing or
   * complete.
   */
  public enum Status {
    processing, loading, complete, error
  }
}
