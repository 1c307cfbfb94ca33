// Stand-in for Bukkit's Server: one world held in memory, the online players, the plugins, the
// scheduler and the host's own stop command. Everything players are told and plugins log is
// printed to one stream as it happens.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final Logger logger;
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<World> worlds = new ArrayList<World>();
	private final List<Player> players = new CopyOnWriteArrayList<Player>();
	/** The players who quit, by lower-case name, kept as they left. */
	private final Map<String, Player> saved = new HashMap<String, Player>();
	private boolean stopped = false;

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		this.logger = newLogger("");
		worlds.add(new World("world"));
		Bukkit.setServer(this);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Logger getLogger() {
		return logger;
	}

	public Player[] getOnlinePlayers() {
		return players.toArray(new Player[0]);
	}

	public Player getPlayer(String name) {
		for (Player player : players) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public World getWorld(String name) {
		for (World world : worlds) {
			if (world.getName().equals(name)) {
				return world;
			}
		}
		return null;
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds);
	}

	/** The folder whose jars replace the plugins' own on the next start. */
	public File getUpdateFolderFile() {
		return new File(getPluginsFolder(), "update");
	}

	public File getPluginsFolder() {
		return new File(folder, "plugins");
	}

	public void print(String line) {
		out.println(line);
	}

	/** A logger that prints "[LEVEL] prefix message" and any stack trace to the server's stream. */
	public Logger newLogger(final String prefix) {
		Logger logger = new Logger(null, null) {
		};
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + prefix + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(out);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return logger;
	}

	/**
	 * A new player logs in at the world's spawn, 0.5 64 0.5; one who quit before comes back as they
	 * left.
	 */
	public Player login(String name, boolean op) {
		Player player = saved.remove(name.toLowerCase());
		if (player == null) {
			player = new Player(new Location(worlds.get(0), 0.5, 64, 0.5), name, op);
		}
		player.setOp(op);
		player.getWorld().addEntity(player);
		players.add(player);
		print(name + " joined the game");
		return player;
	}

	/** Plugins see the player quit while still online; then the player is gone. */
	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player);
		player.remove();
		saved.put(player.getName().toLowerCase(), player);
		print(player.getName() + " left the game");
	}

	/**
	 * Runs a command line without its slash: stop, for an operator, or a command a plugin declares.
	 * A command that throws tells the sender of an internal error, as a server does.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		String label = words[0];
		if (label.equalsIgnoreCase("stop") && sender.isOp()) {
			stop();
			return true;
		}
		JavaPlugin plugin = pluginManager.getCommandOwner(label);
		if (plugin == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			if (!plugin.onCommand(sender, new Command(label.toLowerCase()), label,
					Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage("/" + label);
			}
		} catch (Throwable e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			logger.log(Level.SEVERE, "Exception executing command '" + label + "' in plugin "
					+ plugin.getDescription().getFullName(), e);
		}
		return true;
	}

	/**
	 * One tick passes. The stand-in world has no physics: a push lasts one tick, so each velocity is
	 * cleared and nothing moves by it. Then the scheduled tasks run.
	 */
	public void tick() {
		for (World world : worlds) {
			for (Entity entity : world.getEntities()) {
				entity.setVelocity(new Vector(0, 0, 0));
			}
		}
		scheduler.tick();
	}

	/** Disables the plugins, saves each online player and ends the server. */
	public void stop() {
		print("Stopping the server");
		pluginManager.disablePlugins();
		for (Player player : players) {
			print("Saving " + describe(player));
		}
		stopped = true;
	}

	/** One line with what the server keeps of a player. */
	public String describe(Player p) {
		return p + " at " + p.getLocation() + " yaw " + p.getLocation().getYaw() + ", "
				+ p.getGameMode() + ", food " + p.getFoodLevel() + ", health " + p.getHealth()
				+ ", velocity " + p.getVelocity() + ", effects " + p.getActivePotionEffects()
				+ ", inventory " + items(p.getInventory().getContents()) + ", armour "
				+ items(p.getInventory().getArmorContents());
	}

	private static List<ItemStack> items(ItemStack[] slots) {
		List<ItemStack> items = new ArrayList<ItemStack>();
		for (ItemStack item : slots) {
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}

	public boolean isStopped() {
		return stopped;
	}
}
