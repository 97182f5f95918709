package app.figma.server.api.v100000000.dto;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * FigmaMetadata transfer object class.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class FigmaMetadataDTO implements Serializable {

  private String id;
  private String name;
  private String fileName;
  /**
   * The last-modified value is kept as a string here, while ViewDTO holds it as a Long.
   */
  private String lastModified;
  private String backgroundColor;
  /**
   * Width and height are boxed, so null means no value was set rather than zero.
   */
  private Double width;
  private Double height;
  private FigmaVersionDTO version;
  private FigmaVersionDTO latestVersion;
  /**
   * Every nested type is Serializable (FigmaVersionDTO, FigmaUserDTO and ParentFile), so the whole
   * object graph can be Java-serialized.
   */
  private ParentFile parent;

  /**
   * Get Id.
   *
   * @return Id
   */
  public String getId() {
    return id;
  }

  /**
   * Get Name.
   *
   * @return Name
   */
  public String getName() {
    return name;
  }

  /**
   * Get FileName.
   *
   * @return FileName
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * Get LastModified.
   *
   * @return LastModified
   */
  public String getLastModified() {
    return lastModified;
  }

  /**
   * Get BackgroundColor.
   *
   * @return BackgroundColor
   */
  public String getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Get Width.
   *
   * @return Width
   */
  public Double getWidth() {
    return width;
  }

  /**
   * Get Height.
   *
   * @return Height
   */
  public Double getHeight() {
    return height;
  }

  /**
   * Get Version.
   *
   * @return Version
   */
  public FigmaVersionDTO getVersion() {
    return version;
  }

  /**
   * Get Latest Version.
   *
   * @return Latest Version
   */
  public FigmaVersionDTO getLatestVersion() {
    return latestVersion;
  }

  /**
   * Get Parent File of the respective link.
   *
   * @return Parent File object
   */
  public ParentFile getParent() {
    return parent;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public void setFileName(final String fileName) {
    this.fileName = fileName;
  }

  public void setLastModified(final String lastModified) {
    this.lastModified = lastModified;
  }

  public void setBackgroundColor(final String backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public void setWidth(final Double width) {
    this.width = width;
  }

  public void setHeight(final Double height) {
    this.height = height;
  }

  public void setVersion(final FigmaVersionDTO version) {
    this.version = version;
  }

  public void setLatestVersion(final FigmaVersionDTO latestVersion) {
    this.latestVersion = latestVersion;
  }

  public void setParent(final ParentFile parent) {
    this.parent = parent;
  }

  /**
   * ParentFile material object class.
   */
  @lombok.Builder
  public static class ParentFile implements Serializable {
    /**
     * File/Parent id.
     */
    private String key;
    /**
     * File/Parent name.
     */
    private String name;
    /**
     * File/Parent last modified value (ISO date).
     */
    private String lastModified;

    /**
     * ParentFile has no field-visibility annotation, so JSON sees its values through these
     * getters. Instances are created only through the Lombok builder.
     */
    public String getKey() {
      return this.key;
    }

    public String getName() {
      return this.name;
    }

    public String getLastModified() {
      return this.lastModified;
    }
  }
}
