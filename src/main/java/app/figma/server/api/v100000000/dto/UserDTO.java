/*
 * Holds only the account ID given at construction, which cannot change afterwards.
 */
package app.figma.server.api.v100000000.dto;

/**
 * User object class.
 *
 */
public class UserDTO extends DTO {
  private final String accountId;

  public UserDTO(final String accountId) {
    this.accountId = accountId;
  }

  public String getAccountId() {
    return this.accountId;
  }
}
