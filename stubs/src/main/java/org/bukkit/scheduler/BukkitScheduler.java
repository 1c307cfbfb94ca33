// Stand-in for Bukkit's scheduler: sync tasks, run on the thread that lets ticks pass; any thread may
// schedule one.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Task> tasks = new CopyOnWriteArrayList<Task>();
	private volatile long currentTick = 0;
	private int nextId = 1;

	/** The task first runs delay ticks from now, then every period ticks. */
	public synchronized int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(nextId, plugin, task, currentTick + delay, period));
		return nextId++;
	}

	/** The task runs once, at the next tick. */
	public synchronized int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
		return scheduleSyncRepeatingTask(plugin, task, 1, -1);
	}

	public void cancelTasks(JavaPlugin plugin) {
		for (Task task : tasks) {
			if (task.plugin == plugin) {
				tasks.remove(task);
			}
		}
	}

	/** One tick passes; a task that throws is logged and keeps its schedule, as on a server. */
	public void tick() {
		currentTick++;
		for (Task task : tasks) {
			if (task.next <= currentTick) {
				if (task.period < 0) {
					tasks.remove(task);
				}
				task.next += Math.max(1, task.period);
				try {
					task.runnable.run();
				} catch (Throwable e) {
					task.plugin.getLogger().log(Level.WARNING, "Task #" + task.id + " for "
							+ task.plugin.getDescription().getFullName() + " generated an exception", e);
				}
			}
		}
	}

	private static class Task {
		final int id;
		final JavaPlugin plugin;
		final Runnable runnable;
		long next;
		final long period;

		Task(int id, JavaPlugin plugin, Runnable runnable, long next, long period) {
			this.id = id;
			this.plugin = plugin;
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}
}
