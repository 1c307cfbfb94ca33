package me.bram0101.goatcraft.packets;

import me.bram0101.goatcraft.GoatCraft;
import me.bram0101.goatcraft.entity.CraftGoat;

import org.bukkit.Bukkit;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Shows each goat as a sheep made of packets alone (goodsheeps). The CraftGoat of a goat is kept in
 * plugin.craftgoats under its name, where the goodsheeps timer finds it.
 */
public class DisguiseManager implements Listener {
	
	private GoatCraft plugin;
	
	public DisguiseManager(GoatCraft plugin) {
		this.plugin = plugin;
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}
	
	/**
	 * A CraftGoat always shows a sheep.
	 */
	public EntityType getDisguise() {
		return EntityType.SHEEP;
	}
	
	public void disguisePlayer(Player player, EntityType disguise) {
		CraftGoat goat = new CraftGoat(player.getLocation());
		goat.setName(player.getName());
		plugin.craftgoats.put(player.getName(), goat);
	}
	
	/**
	 * Destroys the shown sheep for everyone online. Unless keep is set, the CraftGoat is dropped
	 * first, so the timer sends no spawn packet after the destroy packets.
	 */
	public void unDisguisePlayer(Player player, boolean keep) {
		CraftGoat goat = keep ? plugin.craftgoats.get(player.getName()) : plugin.craftgoats
				.remove(player.getName());
		goat.remove();
	}
	
	/**
	 * Moves the shown sheep to where its goat is going, before the other handlers run.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onMove(PlayerMoveEvent event) {
		CraftGoat goat = plugin.craftgoats.get(event.getPlayer().getName());
		if (goat != null) {
			goat.Teleport(event.getTo().clone());
			goat.Update();
		}
	}
	
}
