/*
 * A Bukkit event naming the goat who is about to stop being one, with a cancelled flag that starts
 * false and that any listener may set.
 */
package me.bram0101.goatcraft.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class GoatLeaveEvent extends Event {
	
	/**
	 * Both getHandlers and the static getHandlerList return this one list.
	 */
	private static final HandlerList handlers = new HandlerList();
	private Player Goat;
	private boolean cancelled = false;
	
	public GoatLeaveEvent(Player Goat) {
		this.Goat = Goat;
	}
	
	public Player getPlayer() {
        return Goat;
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
