// Stand-in for Bukkit's EntityDamageEvent: an entity is about to be hurt.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Damage is fixed; Bukkit's version lets handlers call setDamage.
 */
public class EntityDamageEvent extends Event {
	private final Entity entity;
	private final double damage;
	private boolean cancelled = false;

	public EntityDamageEvent(Entity entity, double damage) {
		this.entity = entity;
		this.damage = damage;
	}

	public Entity getEntity() {
		return entity;
	}

	public double getDamage() {
		return damage;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
