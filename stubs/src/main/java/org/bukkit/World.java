// Stand-in for Bukkit's World: its blocks and entities held in memory. An entity does not move by
// itself; its velocity is only stored.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;

public class World {
	private final String name;
	private final Map<String, Block> blocks = new ConcurrentHashMap<String, Block>();
	private final List<Entity> entities = new CopyOnWriteArrayList<Entity>();
	private final List<Location> explosions = new CopyOnWriteArrayList<Location>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** One Block object stands for each position; an untouched one is air. */
	public Block getBlockAt(final int x, final int y, final int z) {
		return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z));
	}

	/** The positions that hold something other than air. */
	public List<Block> getBlocksSet() {
		List<Block> set = new ArrayList<Block>();
		for (Block block : blocks.values()) {
			if (block.getType() != Material.AIR) {
				set.add(block);
			}
		}
		return set;
	}

	public List<Entity> getEntities() {
		return new ArrayList<Entity>(entities);
	}

	public void addEntity(Entity entity) {
		entities.add(entity);
	}

	public void removeEntity(Entity entity) {
		entities.remove(entity);
	}

	public <T extends Entity> T spawn(Location location, Class<T> clazz) {
		try {
			T entity = clazz.getConstructor(Location.class).newInstance(location);
			addEntity(entity);
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot spawn " + clazz.getSimpleName(), e);
		}
	}

	public Entity spawnEntity(Location location, EntityType type) {
		return spawn(location, type.getEntityClass());
	}

	public FallingBlock spawnFallingBlock(Location location, Material material, byte data) {
		FallingBlock block = new FallingBlock(location, material, data);
		addEntity(block);
		return block;
	}

	/** Recorded and printed; the stand-in breaks nothing. */
	public boolean createExplosion(Location location, float power) {
		explosions.add(location.clone());
		Bukkit.getServer().print("Explosion of power " + power + " at " + location);
		return true;
	}

	public List<Location> getExplosions() {
		return explosions;
	}
}
