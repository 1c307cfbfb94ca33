// Stand-in for Bukkit's Event. The stand-in hands an event to the listeners whose handler takes its
// type (see PluginManager.callEvent), so it reads no handler list; plugin events still name theirs.
package org.bukkit.event;

public abstract class Event {
	public HandlerList getHandlers() {
		return null;
	}
}
