// Stand-in for Bukkit's ChatColor: the formatting codes that a chat line carries.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), GRAY('7'), WHITE('f'), BOLD('l'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
