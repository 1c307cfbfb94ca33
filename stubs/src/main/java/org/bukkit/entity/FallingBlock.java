// Stand-in for Bukkit's FallingBlock: a block in flight, with its type and data.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;

public class FallingBlock extends Entity {
	private final Material material;
	private final byte data;
	private boolean dropItem = true;

	public FallingBlock(Location location, Material material, byte data) {
		super(location);
		this.material = material;
		this.data = data;
	}

	public Material getMaterial() {
		return material;
	}

	public boolean getDropItem() {
		return dropItem;
	}

	public void setDropItem(boolean drop) {
		dropItem = drop;
	}

	@Override
	public String toString() {
		return super.toString() + " of " + material;
	}
}
