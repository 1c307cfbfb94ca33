/*
 * Picks a sound from a block's material and plays it to every online player at that block's
 * location. Its loudness is scaled by the plugin's VOLUME setting, and the chosen sound is logged
 * when DEBUG is on.
 */
package me.bram0101.goatcraft.util;

import me.bram0101.goatcraft.GoatCraft;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockSoundManager {
	
	@SuppressWarnings("deprecation")
	public static void playBlockSound(Block b){
		// Any material that none of the checks below match keeps this stone digging sound.
		Sound s = Sound.DIG_STONE;
		Material m = b.getType();
		// Each check is an independent if rather than an else-if, and the materials are distinct
		// enum values, so at most one of them can match.
		if(m == Material.WOOD){s = Sound.DIG_WOOD;};
		if(m == Material.LOG){s = Sound.DIG_WOOD;};
		if(m == Material.WOOL){s = Sound.DIG_WOOL;};
		if(m == Material.GRASS){s = Sound.DIG_GRASS;};
		if(m == Material.DIRT){s = Sound.DIG_GRAVEL;};
		if(m == Material.GRAVEL){s = Sound.DIG_GRAVEL;};
		// Flowing and stationary water get different splash sounds, while both kinds of lava share
		// one.
		if(m == Material.WATER){s = Sound.SPLASH;};
		if(m == Material.STATIONARY_WATER){s = Sound.SPLASH2;};
		if(m == Material.LAVA){s = Sound.LAVA;};
		if(m == Material.STATIONARY_LAVA){s = Sound.LAVA;};
		if(m == Material.SAND){s = Sound.DIG_SAND;};
		if(m == Material.GOLD_ORE){s = Sound.DIG_STONE;};
		if(m == Material.IRON_ORE){s = Sound.DIG_STONE;};
		if(m == Material.COAL_ORE){s = Sound.DIG_STONE;};
		if(m == Material.DIAMOND_ORE){s = Sound.DIG_STONE;};
		if(m == Material.EMERALD_ORE){s = Sound.DIG_STONE;};
		if(m == Material.LEAVES){s = Sound.DIG_GRASS;};
		if(m == Material.GLASS){s = Sound.GLASS;};
		if(m == Material.LAPIS_ORE){s = Sound.DIG_STONE;};
		if(m == Material.LAPIS_BLOCK){s = Sound.DIG_STONE;};
		if(m == Material.COBBLESTONE){s = Sound.DIG_STONE;};
		if(m == Material.IRON_BLOCK){s = Sound.DIG_STONE;};
		if(m == Material.DIAMOND_BLOCK){s = Sound.DIG_STONE;};
		if(m == Material.COAL_BLOCK){s = Sound.DIG_STONE;};
		if(m == Material.EMERALD_BLOCK){s = Sound.DIG_STONE;};
		if(m == Material.GOLD_BLOCK){s = Sound.DIG_STONE;};
		if(m == Material.SANDSTONE){s = Sound.DIG_STONE;};
		if(m == Material.NOTE_BLOCK){s = Sound.NOTE_BASS;};
		if(m == Material.STEP){s = Sound.DIG_STONE;};
		if(m == Material.BOOKSHELF){s = Sound.DIG_WOOD;};
		if(m == Material.CHEST){s = Sound.DIG_WOOD;};
		if(m == Material.SNOW_BLOCK){s = Sound.DIG_SNOW;};
		if(m == Material.ICE){s = Sound.GLASS;};
		if(m == Material.STAINED_GLASS){s = Sound.GLASS;};
		if(m == Material.STAINED_GLASS_PANE){s = Sound.GLASS;};
		if(m == Material.PACKED_ICE){s = Sound.GLASS;};
		if(m == Material.THIN_GLASS){s = Sound.GLASS;};
		if(m == Material.ANVIL){s = Sound.ANVIL_BREAK;};
		// The sound goes to every online player, not only nearby ones, but it is placed at the
		// block so that distance still matters.
		for(Player p : Bukkit.getServer().getOnlinePlayers()){
			// The volume is ten times VOLUME, so a VOLUME of 0.5 gives 5; the pitch of 1 leaves
			// the sound unchanged.
			p.playSound(b.getLocation(), s, 10*GoatCraft.VOLUME, 1);
		}
		// The log line names both the sound and the material, which shows which check matched.
		if(GoatCraft.DEBUG){
			GoatCraft.plugin.getLogger().info("played block break sound: " + s.name() + " with blocktype: " + m.name());
		}
	}
}
