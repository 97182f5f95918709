package app.figma.server.api.v100000000.dto;

import java.io.Serializable;

import net.java.ao.Entity;

/**
 * Base of every DTO: the resource id as a string, empty for a resource not stored yet.
 */
public class DTO implements Serializable {

  private String id;

  public DTO() {
  }

  public DTO(final String id) {
    this.id = id;
  }

  public DTO(final Entity entity) {
    this(String.valueOf(entity.getID()));
  }

  public String getId() {
    return this.id;
  }

  public void setId(final String id) {
    this.id = id;
  }
}
