// Stand-in for Bukkit's PluginManager: loads a plugin through its plugin.yml, enables and disables
// it, and hands each event to every @EventHandler method that takes the event's type, LOWEST
// priority first, then in the order they were registered.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private final Server server;
	private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<JavaPlugin>();
	/** Replaced whole, never changed in place, so a timer thread calling an event sees all or none. */
	private volatile List<Handler> handlers = new ArrayList<Handler>();

	public PluginManager(Server server) {
		this.server = server;
	}

	/** Reads plugin.yml from the jar (or folder) and makes its main class; enabling is apart. */
	public JavaPlugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() },
				getClass().getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null) {
			throw new IllegalArgumentException(file + " holds no plugin.yml");
		}
		PluginDescriptionFile description;
		InputStream in = yml.openStream();
		try {
			description = new PluginDescriptionFile((Map<?, ?>) new Yaml().load(in));
		} finally {
			in.close();
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
				.getDeclaredConstructor().newInstance();
		plugin.init(server, description, file, loader);
		plugins.add(plugin);
		return plugin;
	}

	/** Adds the plugin if it is new and enables it; a plugin that throws is logged and disabled. */
	public void enablePlugin(JavaPlugin plugin) {
		if (!plugins.contains(plugin)) {
			plugins.add(plugin);
		}
		server.print("Enabling " + plugin.getDescription().getFullName());
		try {
			plugin.setEnabled(true);
		} catch (Throwable e) {
			server.getLogger().log(Level.SEVERE, "Error occurred while enabling "
					+ plugin.getDescription().getFullName(), e);
			disablePlugin(plugin);
		}
	}

	public void disablePlugin(JavaPlugin plugin) {
		if (plugin.isEnabled()) {
			server.print("Disabling " + plugin.getDescription().getFullName());
		}
		try {
			plugin.setEnabled(false);
		} catch (Throwable e) {
			server.getLogger().log(Level.SEVERE, "Error occurred while disabling "
					+ plugin.getDescription().getFullName(), e);
		}
		server.getScheduler().cancelTasks(plugin);
		List<Handler> kept = new ArrayList<Handler>();
		for (Handler handler : handlers) {
			if (handler.plugin != plugin) {
				kept.add(handler);
			}
		}
		handlers = kept;
	}

	/** The last plugin enabled is disabled first. */
	public void disablePlugins() {
		List<JavaPlugin> reversed = new ArrayList<JavaPlugin>(plugins);
		Collections.reverse(reversed);
		for (JavaPlugin plugin : reversed) {
			disablePlugin(plugin);
		}
	}

	public JavaPlugin getPlugin(String name) {
		for (JavaPlugin plugin : plugins) {
			if (plugin.getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}

	/** The enabled plugin whose plugin.yml declares the command, or null. */
	public JavaPlugin getCommandOwner(String label) {
		for (JavaPlugin plugin : plugins) {
			if (plugin.isEnabled() && plugin.getDescription().getCommands().contains(label.toLowerCase())) {
				return plugin;
			}
		}
		return null;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		List<Handler> added = new ArrayList<Handler>(handlers);
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterTypes().length == 1) {
				method.setAccessible(true);
				added.add(new Handler(listener, method, annotation, plugin));
			}
		}
		Collections.sort(added, new Comparator<Handler>() {
			public int compare(Handler a, Handler b) {
				return a.annotation.priority().compareTo(b.annotation.priority());
			}
		});
		handlers = added;
	}

	/** A handler that throws is logged, and the others still run. */
	public void callEvent(Event event) {
		for (Handler handler : handlers) {
			if (handler.method.getParameterTypes()[0].isInstance(event)) {
				try {
					handler.method.invoke(handler.listener, event);
				} catch (InvocationTargetException e) {
					server.getLogger().log(Level.SEVERE, "Could not pass event "
							+ event.getClass().getSimpleName() + " to "
							+ handler.plugin.getDescription().getFullName(), e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private static class Handler {
		final Listener listener;
		final Method method;
		final EventHandler annotation;
		final JavaPlugin plugin;

		Handler(Listener listener, Method method, EventHandler annotation, JavaPlugin plugin) {
			this.listener = listener;
			this.method = method;
			this.annotation = annotation;
			this.plugin = plugin;
		}
	}
}
