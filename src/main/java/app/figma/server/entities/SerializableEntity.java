/*
 * Combines the ActiveObjects Entity contract with Serializable, so every entity extending it is
 * also a Serializable type.
 */
package app.figma.server.entities;

import java.io.Serializable;

import net.java.ao.Entity;

public interface SerializableEntity extends Entity, Serializable {

}
