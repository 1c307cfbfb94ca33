// Stand-in for Bukkit's HandlerList, which events name; the stand-in finds handlers by event type.
package org.bukkit.event;

public class HandlerList {
}
