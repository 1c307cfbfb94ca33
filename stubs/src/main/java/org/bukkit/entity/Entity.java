// Stand-in for Bukkit's Entity: an id, a UUID, a location and a velocity, in its world's list.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
	private static final AtomicInteger nextId = new AtomicInteger(1);
	private final int id = nextId.getAndIncrement();
	private final UUID uuid = UUID.randomUUID();
	private volatile Location location;
	private volatile Vector velocity = new Vector(0, 0, 0);

	public Entity(Location location) {
		this.location = location.clone();
	}

	public int getEntityId() {
		return id;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	public EntityType getType() {
		for (EntityType type : EntityType.values()) {
			if (type.getEntityClass() == getClass()) {
				return type;
			}
		}
		return null;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location.clone();
	}

	/**
	 * Always true; Bukkit refuses, with false, an entity that is dead or carries a passenger.
	 */
	public boolean teleport(Location location) {
		this.location = location.clone();
		return true;
	}

	public Vector getVelocity() {
		return velocity.clone();
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity.clone();
	}

	public void remove() {
		getWorld().removeEntity(this);
	}

	public void playEffect(EntityEffect effect) {
		Bukkit.getServer().print(this + " shows " + effect);
	}

	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> near = new ArrayList<Entity>();
		for (Entity e : getWorld().getEntities()) {
			Location l = e.getLocation();
			// Measures from positions, where Bukkit grows the entity's bounding box by x, y and z.
			if (e != this && Math.abs(l.getX() - location.getX()) <= x
					&& Math.abs(l.getY() - location.getY()) <= y
					&& Math.abs(l.getZ() - location.getZ()) <= z) {
				near.add(e);
			}
		}
		return near;
	}

	@Override
	public String toString() {
		return getType() + " #" + id;
	}
}
