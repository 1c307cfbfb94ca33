// Stand-in for Bukkit's TNTPrimed: lit TNT, which in the stand-in never goes off.
package org.bukkit.entity;

import org.bukkit.Location;

public class TNTPrimed extends Entity {
	public TNTPrimed(Location location) {
		super(location);
	}
}
