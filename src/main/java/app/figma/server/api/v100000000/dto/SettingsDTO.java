/*
 * Turns a settings entity into the design panel visibility mode and the list of project IDs sent
 * to clients, filling in defaults when the stored values are absent.
 */
package app.figma.server.api.v100000000.dto;

import app.figma.server.Constants;
import app.figma.server.entities.Settings;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * Settings object class.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@SuppressFBWarnings("EI_EXPOSE_REP")
public class SettingsDTO extends DTO {

  private String designPanelVisibility;
  private List<Integer> designPanelProjects;

  public SettingsDTO() {
    super();
  }

  public SettingsDTO(final Settings entity) {
    super(String.valueOf(entity.getID()));
    // A null stored value falls back to the name of the ALL_PROJECTS constant.
    this.designPanelVisibility = null != entity.getDesignPanelVisibility()
        ? entity.getDesignPanelVisibility() : Constants.DesignPanelVisibility.ALL_PROJECTS.name();
    // The stored IDs are one comma-separated string with blank pieces dropped, so "3,,7" becomes
    // [3, 7]; null or empty text gives an empty mutable list.
    this.designPanelProjects = null != entity.getDesignPanelProjects() && entity.getDesignPanelProjects().length() > 0
        ? Arrays.stream(entity.getDesignPanelProjects().split(","))
        .filter(item -> null != item && !item.isEmpty())
        .map(Integer::new).collect(Collectors.toList())
        : new ArrayList<>();
  }

  public String getDesignPanelVisibility() {
    return designPanelVisibility;
  }

  public List<Integer> getDesignPanelProjects() {
    return designPanelProjects;
  }
}
