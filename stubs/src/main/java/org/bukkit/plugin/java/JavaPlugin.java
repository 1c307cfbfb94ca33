// Stand-in for Bukkit's JavaPlugin: a plugin's description, data folder, logger and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private File file;
	private URLClassLoader classLoader;
	private Logger logger;
	private FileConfiguration config;
	private boolean enabled = false;

	/** Called once by the loader, before the plugin is enabled. */
	public final void init(Server server, PluginDescriptionFile description, File file,
			URLClassLoader classLoader) {
		this.server = server;
		this.description = description;
		this.file = file;
		this.classLoader = classLoader;
		this.logger = server.newLogger("[" + description.getName() + "] ");
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public String getName() {
		return description.getName();
	}

	public Logger getLogger() {
		return logger;
	}

	public File getDataFolder() {
		return new File(server.getPluginsFolder(), getName());
	}

	/** The jar, or folder, that the plugin was loaded from. */
	protected File getFile() {
		return file;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Runs onEnable or onDisable when the state changes. */
	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	/** Read from the data folder's config.yml the first time it is asked for. */
	public FileConfiguration getConfig() {
		if (config == null) {
			config = FileConfiguration.load(new File(getDataFolder(), "config.yml"), logger);
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(getDataFolder(), "config.yml"));
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	/** Copies the plugin's own config.yml into the data folder unless one is there. */
	public void saveDefaultConfig() {
		File target = new File(getDataFolder(), "config.yml");
		URL resource = classLoader.findResource("config.yml");
		if (target.exists() || resource == null) {
			return;
		}
		try {
			getDataFolder().mkdirs();
			InputStream in = resource.openStream();
			try {
				Files.copy(in, target.toPath());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save config.yml", e);
		}
	}
}
