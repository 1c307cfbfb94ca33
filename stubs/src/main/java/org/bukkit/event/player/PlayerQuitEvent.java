// Stand-in for Bukkit's PlayerQuitEvent: a player leaves the server, still online while it runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
	public PlayerQuitEvent(Player player) {
		super(player);
	}
}
