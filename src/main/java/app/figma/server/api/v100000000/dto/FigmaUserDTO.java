package app.figma.server.api.v100000000.dto;

import com.norbenix.api.dto.User;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * FigmaUser transfer object class.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class FigmaUserDTO implements Serializable {

  private String id;
  private String handle;
  /**
   * The underscore name mirrors User.getImg_url and becomes the JSON key "img_url".
   */
  private String img_url;
  private String email;

  /**
   * Empty constructor.
   */
  public FigmaUserDTO() {
  }

  /**
   * FigmaUser constructor with the arguments below.
   *
   * @param id      Id
   * @param handle  Handle
   * @param img_url Image url string (avatar)
   * @param email   email
   */
  public FigmaUserDTO(final String id, final String handle, final String img_url, final String email) {
    this.id = id;
    this.handle = handle;
    this.img_url = img_url;
    this.email = email;
  }

  /**
   * FigmaUser constructor with the arguments below.
   *
   * @param user FigmaUser POJO
   */
  public FigmaUserDTO(final User user) {
    // The user must not be null, since all four getters are called on it directly.
    this(user.getId(), user.getHandle(), user.getImg_url(), user.getEmail());
  }

  public String getId() {
    return this.id;
  }

  public String getHandle() {
    return this.handle;
  }

  public String getImg_url() {
    return this.img_url;
  }

  public String getEmail() {
    return this.email;
  }
}
