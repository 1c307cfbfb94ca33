// Stand-in for Bukkit's EntityDamageByBlockEvent: an entity is about to be hurt by a block.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class EntityDamageByBlockEvent extends EntityDamageEvent {
	private final Block damager;

	public EntityDamageByBlockEvent(Block damager, Entity entity, double damage) {
		super(entity, damage);
		this.damager = damager;
	}

	public Block getDamager() {
		return damager;
	}
}
