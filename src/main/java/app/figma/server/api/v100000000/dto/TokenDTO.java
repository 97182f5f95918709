/*
 * Exposes a stored token's name and account to clients while replacing the token value with a
 * masked form. Setters let the masked token and the account be overwritten afterwards.
 */
package app.figma.server.api.v100000000.dto;

import app.figma.server.entities.Token;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * Token object class.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@SuppressFBWarnings("EI_EXPOSE_REP")
public class TokenDTO extends DTO {

  private String name;
  private String token;
  private String accountId;

  /**
   * Empty constructor.
   */
  public TokenDTO() {
  }


  /**
   * Constructor with the arguments below.
   *
   * @param entity the Token entity from which is extracting data
   */
  public TokenDTO(final Token entity) {
    super(entity);
    this.name = entity.getName();
    if (entity.getToken() != null) {
      String token = entity.getToken();
      // Only the last ten characters survive, behind three asterisks, so a 40-character token
      // becomes *** followed by its final ten characters; a null token leaves this field null.
      this.token = String.format("***%s", token.substring(token.length() - 10));
    }
    this.accountId = entity.getAccountId();
  }

  public String getName() {
    return this.name;
  }

  public String getToken() {
    return this.token;
  }

  public String getAccountId() {
    return accountId;
  }

  public void setToken(final String token) {
    this.token = token;
  }

  public void setAccountId(final String accountId) {
    this.accountId = accountId;
  }
}
