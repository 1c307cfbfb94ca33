/*
 * Immutable snapshot of a block's material, data byte and location, set only in the constructor
 * and read back through getters.
 */
package me.bram0101.goatcraft.util;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class BlockData {
	
	Material mat;
	byte data;
	Location loc;
	
	public BlockData(Material mat, byte data, Location loc) {
		this.data = data;
		this.mat = mat;
		this.loc = loc;
	}
	
	public Location getLocation() {
		return loc;
	}
	
	public byte getData() {
		return data;
	}
	
	public Material getType() {
		return mat;
	}
	
	public World getWorld() {
		return loc.getWorld();
	}

}
