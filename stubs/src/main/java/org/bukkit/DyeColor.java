// Stand-in for Bukkit's DyeColor: a sheep's wool colour.
package org.bukkit;

public enum DyeColor {
	WHITE, GRAY
}
