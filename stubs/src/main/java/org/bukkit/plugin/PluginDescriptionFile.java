// Stand-in for Bukkit's PluginDescriptionFile: what a plugin.yml says.
package org.bukkit.plugin;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class PluginDescriptionFile {
	private final String name;
	private final String version;
	private final String main;
	private final Set<?> commands;

	public PluginDescriptionFile(Map<?, ?> yaml) {
		// A missing name becomes "null" here; Bukkit rejects such a plugin.yml.
		name = String.valueOf(yaml.get("name"));
		version = String.valueOf(yaml.get("version"));
		main = (String) yaml.get("main");
		Map<?, ?> declared = (Map<?, ?>) yaml.get("commands");
		commands = declared == null ? Collections.emptySet() : declared.keySet();
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	public String getFullName() {
		return name + " v" + version;
	}

	public Set<?> getCommands() {
		return commands;
	}
}
