/*
 * Bukkit event carrying a player and two blocks, plus a cancelled flag that listeners can set and
 * the code firing the event can read back. One static HandlerList backs both getHandlers and the
 * static getHandlerList, which Bukkit looks up when registering listeners.
 */
package me.bram0101.goatcraft.events;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class GoatBlockDestroyEvent extends Event {
	
	private static final HandlerList handlers = new HandlerList();
	private Player Goat;
	private Block block;
	private Block blockup;
	private boolean cancelled = false;
	
	public GoatBlockDestroyEvent(Player Goat, Block block, Block blockup) {
		this.Goat = Goat;
		this.block = block;
		this.blockup = blockup;
	}
	
	public Player getPlayer() {
        return Goat;
    }
	
	public Block getBlock() {
        return block;
    }
	
	public Block getBlockUpper() {
        return blockup;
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
