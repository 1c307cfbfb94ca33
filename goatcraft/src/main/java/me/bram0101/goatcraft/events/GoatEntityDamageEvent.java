/*
 * A Bukkit event that carries a goat player and the entity it hits, together with a cancelled flag
 * that starts false and that any listener may set.
 */
package me.bram0101.goatcraft.events;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class GoatEntityDamageEvent extends Event {
	
	/**
	 * One static list serves both getHandlers and getHandlerList, and Bukkit uses it to register
	 * listeners for this event type.
	 */
	private static final HandlerList handlers = new HandlerList();
	private Player Goat;
	private Entity entity;
	private boolean cancelled = false;
	
	public GoatEntityDamageEvent(Player Goat, Entity entity) {
		this.Goat = Goat;
		this.entity = entity;
	}
	
	public Player getPlayer() {
        return Goat;
    }
	
	public Entity getEntity() {
        return entity;
    }
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancel) {
    	cancelled = cancel;
    }
	
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
        return handlers;
    }
	
}
