/*
 * Sends text to a player line by line, with a colored prefix on the first line only. Each enum
 * constant holds one shared message, set by setMessage and sent by sendType.
 */
package me.bram0101.goatcraft.util;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public enum ChatManager {
	
	join, leave, setspawn, setlobby, help, regenstart, regenstop, blacklistadd, blacklistremove;
	
	/**
	 * Stays empty until setMessage is called. An empty message still sends one prefix-only line,
	 * because split returns one empty element.
	 */
	String msg = "";
	
	public void setMessage(String message) {
		msg = message;
	}
	
	public static void sendType(ChatManager type, Player p) {
		boolean first = true;
		for (String msgl : type.msg.split("\n")) {
			p.sendMessage((first ? ChatColor.BLUE + "|" + ChatColor.GRAY + "Goat" + ChatColor.WHITE + "Craft" + ChatColor.BLUE + ChatColor.BOLD + "| " + ChatColor.RESET : "") + msgl);
			first = false;
		}
	}
	
	public static void sendMessage(String msg, Player p) {
		boolean first = true;
		for (String msg1 : msg.split("\n")) {
			p.sendMessage((first ? ChatColor.BLUE + "|" + ChatColor.GRAY + "Goat" + ChatColor.WHITE + "Craft" + ChatColor.BLUE + ChatColor.BOLD + "| " + ChatColor.RESET : "") + msg1);
			first = false;
		}
	}

}
