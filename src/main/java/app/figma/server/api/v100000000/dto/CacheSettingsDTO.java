/*
 * Carries a cache settings entity's enabled flag, entry limit, expiration policy and timeout to
 * API clients as a read-only snapshot. Because Jackson detects fields of any visibility, these
 * private fields become the JSON properties.
 */
package app.figma.server.api.v100000000.dto;

import app.figma.server.entities.CacheSettings;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * CacheSettings DTO.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CacheSettingsDTO extends DTO {

  private int timeout;
  private boolean enabled;
  private int maxEntries;
  private String expirationPolicy;

  public CacheSettingsDTO() {
  }

  public CacheSettingsDTO(final CacheSettings entity) {
    // The numeric entity ID is handed to the superclass as its decimal string form.
    super(String.valueOf(entity.getID()));
    this.enabled = entity.isEnabled();
    this.maxEntries = entity.getMaxEntries();
    this.expirationPolicy = entity.getExpirationPolicy();
    this.timeout = entity.getTimeout();
  }

  public int getTimeout() {
    return this.timeout;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public int getMaxEntries() {
    return this.maxEntries;
  }

  public String getExpirationPolicy() {
    return this.expirationPolicy;
  }

}
