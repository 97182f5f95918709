/*
 * Declares an ActiveObjects entity holding two string settings, a design panel visibility value
 * and a design panel projects value.
 */
package app.figma.server.entities;

import net.java.ao.schema.StringLength;

/**
 * Settings Entity
 */
public interface Settings extends SerializableEntity{

    public String getDesignPanelVisibility();
    public void setDesignPanelVisibility(String designPanelVisibility);

    /**
     * UNLIMITED lifts the default column length limit so the projects value can hold long text,
     * while the visibility column keeps the default length.
     */
    @StringLength(StringLength.UNLIMITED)
    public String getDesignPanelProjects();
    public void setDesignPanelProjects(String designPanelProjects);

}
