package app.figma.server.api.v100000000.dto;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * FigmaError transfer object class, used to show a flash message regarding a response error from Figma API.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class FigmaErrorDTO {

  /**
   * The JSON keys are the field names "status" and "err".
   */
  private int status;
  private String err;

  /**
   * Empty constructor.
   */
  public FigmaErrorDTO() {
  }

  /**
   * Constructor with the arguments below.
   *
   * @param status Status code
   * @param err    Error message.
   */
  public FigmaErrorDTO(final int status, final String err) {
    // Both values are kept as given, with no range check on the status.
    this.status = status;
    this.err = err;
  }

  public int getStatus() {
    return this.status;
  }

  public String getErr() {
    return this.err;
  }
}
