// Stand-in for Bukkit's Sheep: a name tag, a wool colour and whether it is sheared.
package org.bukkit.entity;

import org.bukkit.DyeColor;
import org.bukkit.Location;

/**
 * Setters only store values; Bukkit's Sheep is an interface over a live entity.
 */
public class Sheep extends LivingEntity {
	private volatile String customName;
	private volatile boolean customNameVisible = false;
	private volatile DyeColor color = DyeColor.WHITE;
	private volatile boolean sheared = false;

	public Sheep(Location location) {
		super(location);
		setHealth(8);
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String name) {
		customName = name;
	}

	public boolean isCustomNameVisible() {
		return customNameVisible;
	}

	public void setCustomNameVisible(boolean flag) {
		customNameVisible = flag;
	}

	public DyeColor getColor() {
		return color;
	}

	public void setColor(DyeColor color) {
		this.color = color;
	}

	public boolean isSheared() {
		return sheared;
	}

	public void setSheared(boolean flag) {
		sheared = flag;
	}
}
