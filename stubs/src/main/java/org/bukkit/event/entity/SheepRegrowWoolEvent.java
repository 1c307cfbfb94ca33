// Stand-in for Bukkit's SheepRegrowWoolEvent: a sheared sheep is about to grow its wool back.
package org.bukkit.event.entity;

import org.bukkit.entity.Sheep;
import org.bukkit.event.Event;

public class SheepRegrowWoolEvent extends Event {
	private final Sheep sheep;
	private boolean cancelled = false;

	public SheepRegrowWoolEvent(Sheep sheep) {
		this.sheep = sheep;
	}

	public Sheep getEntity() {
		return sheep;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
