// Stand-in for Bukkit's Sound: the sounds the plugin plays.
package org.bukkit;

public enum Sound {
	DIG_STONE, DIG_WOOD, DIG_WOOL, DIG_GRASS, DIG_GRAVEL, DIG_SAND, DIG_SNOW, SPLASH, SPLASH2, LAVA,
	GLASS, NOTE_BASS, ANVIL_BREAK, LEVEL_UP, SHEEP_IDLE
}
