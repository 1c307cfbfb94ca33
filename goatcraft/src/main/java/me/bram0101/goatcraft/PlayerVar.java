/*
 * Saves each player's inventory, armor, location, hunger and game mode before they become a goat,
 * keyed by player name, and puts them back afterwards. Saving hunger and game mode also resets
 * them to 20 and SURVIVAL. Each restore applies its saved entry once and then deletes it. Without
 * an entry, inventory is cleared, armor is set to null, and location, hunger and game mode are
 * left unchanged. Every method looks up an online player by name.
 */
package me.bram0101.goatcraft;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PlayerVar {
	
	/**
	 * Contents arrays as returned by getContents, later passed back unchanged to setContents.
	 */
	private HashMap<String, ItemStack[]> plinv = new HashMap<String, ItemStack[]>();
	private HashMap<String, ItemStack[]> plarmor = new HashMap<String, ItemStack[]>();
	private HashMap<String, Location> plloc = new HashMap<String, Location>();
	private HashMap<String, Integer> plhunger = new HashMap<String, Integer>();
	private HashMap<String, GameMode> plgamemode = new HashMap<String, GameMode>();
	
	public void storePlayerInventory(String player) {
		
		PlayerInventory pinv = Bukkit.getPlayer(player).getInventory();
		plinv.put(player, pinv.getContents());
		
	}
	
	public void storePlayerArmor(String player) {
		
		PlayerInventory pi = Bukkit.getPlayer(player).getInventory();
		plarmor.put(player, pi.getArmorContents());
		
	}
	
	public void storePlayerLocation(String player) {
		
		plloc.put(player, Bukkit.getPlayer(player).getLocation());
		
	}
	
	public void storePlayerHunger(String player) {
		
		plhunger.put(player, Bukkit.getPlayer(player).getFoodLevel());
		Bukkit.getPlayer(player).setFoodLevel(20);
		
	}
	
	public void storePlayerGameMode(String player) {
		
		plgamemode.put(player, Bukkit.getPlayer(player).getGameMode());
		Bukkit.getPlayer(player).setGameMode(GameMode.SURVIVAL);
		
	}
	
	
	public void restorePlayerInventory(String player) {
		
		if(plinv.containsKey(player)) {
			Bukkit.getPlayer(player).getInventory().setContents(plinv.get(player));
			plinv.remove(player);
		} else {
			// With nothing saved, the current inventory is emptied rather than kept.
			Bukkit.getPlayer(player).getInventory().clear();
		}
		
	}
	
	public void restorePlayerArmor(String player) {
		
		if(plarmor.containsKey(player)) {
		    Bukkit.getPlayer(player).getInventory().setArmorContents(plarmor.get(player));
			plarmor.remove(player);
		} else {
			Bukkit.getPlayer(player).getInventory().setArmorContents(null);
		}
		
	}
	
	public void restorePlayerLocation(String player) {
		
	    if(plloc.containsKey(player)) {
	    	Bukkit.getPlayer(player).teleport(plloc.get(player));
	    	plloc.remove(player);
	    }
		
	}
	
	public void restorePlayerHunger(String player) {
		
	    if(plhunger.containsKey(player)) {
	    	Bukkit.getPlayer(player).setFoodLevel(plhunger.get(player));
	    	plhunger.remove(player);
	    }
		
	}
	
	public void restorePlayerGameMode(String player) {
		
	    if(plgamemode.containsKey(player)) {
	    	Bukkit.getPlayer(player).setGameMode(plgamemode.get(player));
	    	plgamemode.remove(player);
	    }
		
	}
	
}
