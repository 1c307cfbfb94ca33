// Stand-in for Bukkit's EntityDamageByBlockEvent: an entity is about to be hurt by a block.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByBlockEvent extends EntityDamageEvent {
	public EntityDamageByBlockEvent(Entity entity, double damage) {
		super(entity, damage);
	}
}
