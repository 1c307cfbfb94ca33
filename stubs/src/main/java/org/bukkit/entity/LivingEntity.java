// Stand-in for Bukkit's LivingEntity: health, damage that plugins may cancel, and a leash.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageEvent;

public class LivingEntity extends Entity {
	private volatile double health = 10;
	private volatile Entity leashHolder;

	public LivingEntity(Location location) {
		super(location);
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		this.health = health;
	}

	public void damage(double amount) {
		hurt(new EntityDamageEvent(this, amount));
	}

	/** The host hurts this entity: plugins see the event first and may cancel it. */
	public void hurt(EntityDamageEvent event) {
		Bukkit.getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			health = Math.max(0, health - event.getDamage());
			Bukkit.getServer().print(this + " takes " + event.getDamage() + " damage, health " + health);
		}
	}

	public Location getEyeLocation() {
		return getLocation().add(0, 1.62, 0);
	}

	public Entity getLeashHolder() {
		return leashHolder;
	}

	public boolean setLeashHolder(Entity holder) {
		leashHolder = holder;
		Bukkit.getServer().print(this + (holder == null ? " is let go" : " is leashed to " + holder));
		return true;
	}
}
