/*
 * A Serializable holder for a single Location, set by its constructor.
 */
package me.bram0101.goatcraft;

import java.io.Serializable;

import org.bukkit.Location;

public class spawn implements Serializable {
	private static final long serialVersionUID = 1L;
	public Location location;
  public spawn(Location loc) {
    location = loc;
  }
}
