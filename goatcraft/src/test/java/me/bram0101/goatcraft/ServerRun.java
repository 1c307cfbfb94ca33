package me.bram0101.goatcraft;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

import standin.Console;

/**
 * The stand-in server in a temporary folder with the plugin of target/classes, loaded through its
 * plugin.yml and driven by console lines, as a person drives it. Its output is kept.
 */
class ServerRun {
	final File folder = Files.createTempDirectory("goatcraft").toFile();
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	final Console console;
	final Server server;
	final GoatCraft plugin;

	/** config is the whole config.yml to start with, or null to let the plugin write its own. */
	ServerRun(boolean protocolLib, String config) throws Exception {
		if (config != null) {
			new File(folder, "plugins/GoatCraft").mkdirs();
			Files.write(new File(folder, "plugins/GoatCraft/config.yml").toPath(),
					config.getBytes(StandardCharsets.UTF_8));
		}
		console = new Console(folder, new PrintStream(output, true, "UTF-8"), protocolLib,
				new File("target/classes"));
		server = console.getServer();
		plugin = (GoatCraft) server.getPluginManager().getPlugin("GoatCraft");
	}

	/** The plugin's default config.yml with the "key: value" lines in place of its own. */
	static String defaults(String... lines) throws Exception {
		String config = new String(Files.readAllBytes(new File("target/classes/config.yml")
				.toPath()), StandardCharsets.UTF_8);
		for (String line : lines) {
			config = config.replaceAll("(?m)^" + line.split(":")[0] + ":.*\n", "") + line + "\n";
		}
		return config;
	}

	/** An admin sets the spawn at 0.5 64 0.5 and the lobby at 10.5 64 10.5, where he stays. */
	static ServerRun withAdmin(boolean protocolLib, String... configLines) throws Exception {
		return new ServerRun(protocolLib, defaults(configLines)).run("login admin op",
				"cmd admin /goat setspawn", "move admin 10.5 64 10.5", "cmd admin /goat setlobby");
	}

	/** With the admin, alice, an op, logs in at the spawn and joins. */
	static ServerRun withGoat(String... configLines) throws Exception {
		return withAdmin(false, configLines).run("login alice op", "cmd alice /goat join");
	}

	ServerRun run(String... lines) {
		for (String line : lines) {
			console.run(line);
		}
		return this;
	}

	Player player(String name) {
		return server.getPlayer(name);
	}

	<T extends Entity> List<T> entities(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Entity entity : server.getWorlds().get(0).getEntities()) {
			if (type.isInstance(entity)) {
				found.add(type.cast(entity));
			}
		}
		return found;
	}

	/** The entity of the type that came last into the world, such as the mob just spawned. */
	<T extends Entity> T last(Class<T> type) {
		List<T> found = entities(type);
		return found.get(found.size() - 1);
	}

	String output() {
		return new String(output.toByteArray(), StandardCharsets.UTF_8);
	}
}
