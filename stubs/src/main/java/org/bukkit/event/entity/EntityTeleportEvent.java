// Stand-in for Bukkit's EntityTeleportEvent: an entity teleports by itself; a plugin may change
// where to.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityTeleportEvent extends Event {
	private final Entity entity;
	private Location to;

	public EntityTeleportEvent(Entity entity, Location to) {
		this.entity = entity;
		this.to = to;
	}

	public Entity getEntity() {
		return entity;
	}

	public Location getTo() {
		return to;
	}

	public void setTo(Location to) {
		this.to = to;
	}
}
