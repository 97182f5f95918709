/*
 * Holds an immutable copy of one Figma file version, built from the library's Version object, with
 * its author wrapped as a FigmaUserDTO. The whole version can then be written as JSON or
 * Java-serialized.
 */
package app.figma.server.api.v100000000.dto;

import com.norbenix.api.dto.Version;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * FigmaVersion transfer object class.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class FigmaVersionDTO implements Serializable {
  private final String id;
  private final String label;
  private final String description;
  /**
   * Keeps the snake_case name because Jackson reads fields directly here, so the JSON property is
   * created_at.
   */
  private final String created_at;
  private final FigmaUserDTO user;

  /**
   * FigmaVersion constructor with the arguments below.
   *
   * @param version POJO
   */
  public FigmaVersionDTO(final Version version) {
    this.id = version.getId();
    this.label = version.getLabel();
    this.description = version.getDescription();
    this.created_at = version.getCreated_at();
    // A new FigmaUserDTO is built from the version's user, copying its id, handle, avatar URL and
    // email.
    this.user = new FigmaUserDTO(version.getUser());
  }


  public String getId() {
    return this.id;
  }

  public String getLabel() {
    return this.label;
  }

  public String getDescription() {
    return this.description;
  }

  public String getCreated_at() {
    return this.created_at;
  }

  public FigmaUserDTO getUser() {
    return this.user;
  }
}
