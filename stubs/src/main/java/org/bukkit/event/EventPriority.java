// Stand-in for Bukkit's EventPriority: LOWEST handlers run before NORMAL ones.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, NORMAL
}
