// The stand-in server's console, the host's part and no more: it starts a stand-in Server in the
// current folder with the plugin jars given (and, with --protocollib, the ProtocolLib stand-in
// installed first), enables them, then reads lines until stop. Each line is one thing that happens
// on the server; an unknown line lists them. Lines starting with # are skipped.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByBlockEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.entity.SheepRegrowWoolEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import org.yaml.snakeyaml.Yaml;

import com.comphenix.protocol.events.PacketContainer;

/**
 * Turns each console line into the event a server would fire and passes it to plugins through the
 * PluginManager. It then applies the outcome itself, such as running a command no handler
 * cancelled or moving an entity to the event's target.
 */
public class Console {
	static final String LINES = "login <player> [op] | cmd <player> /<command> | console <command>"
			+ " | move <player> <x> <y> <z> [yaw] | click <player> left|right | sprint <player> on|off"
			+ " | quit <player> | setblock <x> <y> <z> <material> | block <x> <y> <z>"
			+ " | spawn sheep|cow <x> <y> <z> | hurt <entity id> <damage> [block]"
			+ " | regrow <sheep id> | teleport <entity id> <x> <y> <z> | tick [n] | wait <ms>"
			+ " | give <player> <material> [amount] | gamemode <player> <mode>"
			+ " | hunger <player> <level> | state";

	private final Server server;
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			server.print(message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}

		public boolean isOp() {
			return true;
		}

		public String getName() {
			return "CONSOLE";
		}
	};

	public Console(File folder, PrintStream out, boolean protocolLib, File... plugins) throws Exception {
		server = new Server(folder, out);
		if (protocolLib) {
			JavaPlugin library = new JavaPlugin() {
			};
			// A bare plugin named ProtocolLib, with no jar or class loader, is enabled before the
			// others, so getPlugin("ProtocolLib") finds it; its body is empty, so it does none of
			// the real library's work.
			library.init(server, new PluginDescriptionFile((Map<?, ?>) new Yaml()
					.load("name: ProtocolLib\nversion: stand-in")), null, null);
			server.getPluginManager().enablePlugin(library);
		}
		List<JavaPlugin> loaded = new ArrayList<JavaPlugin>();
		for (File file : plugins) {
			loaded.add(server.getPluginManager().loadPlugin(file));
		}
		for (JavaPlugin plugin : loaded) {
			server.getPluginManager().enablePlugin(plugin);
		}
	}

	public Server getServer() {
		return server;
	}

	/** One console line; a line that cannot be done is answered and the console goes on. */
	public void run(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			if (w[0].equals("login")) {
				server.login(w[1], w.length > 2 && w[2].equals("op"));
			} else if (w[0].equals("cmd")) {
				PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player(w[1]),
						join(w, 2));
				call(event);
				if (!event.isCancelled()) {
					server.dispatchCommand(event.getPlayer(), event.getMessage().replaceFirst("^/", ""));
				}
			} else if (w[0].equals("console")) {
				ServerCommandEvent event = new ServerCommandEvent(join(w, 1));
				call(event);
				server.dispatchCommand(console, event.getCommand().replaceFirst("^/", ""));
			} else if (w[0].equals("move")) {
				Player player = player(w[1]);
				Location to = location(w, 2);
				to.setYaw(w.length > 5 ? Float.parseFloat(w[5]) : player.getLocation().getYaw());
				PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
				call(event);
				player.teleport(event.getTo());
			} else if (w[0].equals("click")) {
				// Every click is sent as an air click. A real server reports LEFT_CLICK_BLOCK or
				// RIGHT_CLICK_BLOCK when a block is hit, and this console never does.
				call(new PlayerInteractEvent(player(w[1]), w[2].equals("left") ? Action.LEFT_CLICK_AIR
						: Action.RIGHT_CLICK_AIR));
			} else if (w[0].equals("sprint")) {
				call(new PlayerToggleSprintEvent(player(w[1]), w[2].equals("on")));
			} else if (w[0].equals("quit")) {
				server.quit(player(w[1]));
			} else if (w[0].equals("setblock")) {
				location(w, 1).getBlock().setType(Material.valueOf(w[4].toUpperCase()));
			} else if (w[0].equals("block")) {
				server.print(location(w, 1).getBlock().toString());
			} else if (w[0].equals("spawn")) {
				server.print("Spawned " + world().spawnEntity(location(w, 2),
						EntityType.valueOf(w[1].toUpperCase())));
			} else if (w[0].equals("hurt")) {
				LivingEntity entity = (LivingEntity) entity(w[1]);
				double damage = Double.parseDouble(w[2]);
				entity.hurt(w.length > 3 ? new EntityDamageByBlockEvent(entity, damage)
						: new EntityDamageEvent(entity, damage));
			} else if (w[0].equals("regrow")) {
				Sheep sheep = (Sheep) entity(w[1]);
				SheepRegrowWoolEvent event = new SheepRegrowWoolEvent(sheep);
				call(event);
				sheep.setSheared(sheep.isSheared() && event.isCancelled());
				server.print(sheep + (sheep.isSheared() ? " stays sheared" : " has its wool"));
			} else if (w[0].equals("teleport")) {
				Entity entity = entity(w[1]);
				EntityTeleportEvent event = new EntityTeleportEvent(entity, location(w, 2));
				call(event);
				entity.teleport(event.getTo());
				server.print(entity + " is at " + entity.getLocation());
			} else if (w[0].equals("tick")) {
				for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
					server.tick();
				}
			} else if (w[0].equals("wait")) {
				// Real time passes, with a tick every 50 ms as on a server.
				for (long left = Long.parseLong(w[1]); left > 0; left -= 50) {
					Thread.sleep(Math.min(50, left));
					server.tick();
				}
			} else if (w[0].equals("give")) {
				player(w[1]).getInventory().addItem(new ItemStack(Material.valueOf(w[2].toUpperCase()),
						w.length > 3 ? Integer.parseInt(w[3]) : 1));
			} else if (w[0].equals("gamemode")) {
				player(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase()));
			} else if (w[0].equals("hunger")) {
				player(w[1]).setFoodLevel(Integer.parseInt(w[2]));
			} else if (w[0].equals("state")) {
				printState();
			} else {
				server.print("Lines: " + LINES);
			}
		} catch (Exception e) {
			server.print("Cannot do \"" + line.trim() + "\": " + e);
		}
	}

	private void call(Event event) {
		server.getPluginManager().callEvent(event);
	}

	private World world() {
		return server.getWorlds().get(0);
	}

	private Player player(String name) {
		Player player = server.getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private Entity entity(String id) {
		for (Entity entity : world().getEntities()) {
			if (entity.getEntityId() == Integer.parseInt(id)) {
				return entity;
			}
		}
		throw new IllegalArgumentException("no entity #" + id);
	}

	private Location location(String[] w, int from) {
		return new Location(world(), Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]),
				Double.parseDouble(w[from + 2]));
	}

	private static String join(String[] w, int from) {
		StringBuilder joined = new StringBuilder();
		for (String word : Arrays.copyOfRange(w, from, w.length)) {
			joined.append(joined.length() == 0 ? "" : " ").append(word);
		}
		return joined.toString();
	}

	private void printState() {
		for (Player p : server.getOnlinePlayers()) {
			server.print(server.describe(p));
			Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();
			Map<Integer, Object> last = new TreeMap<Integer, Object>();
			synchronized (p.getClientPackets()) {
				for (Object packet : p.getClientPackets()) {
					int id = ((PacketContainer) packet).getID();
					counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
					last.put(id, packet);
				}
			}
			for (Integer id : counts.keySet()) {
				server.print("  client of " + p.getName() + " was sent " + counts.get(id)
						+ " x packet " + id + ", the last: " + last.get(id));
			}
		}
		for (Entity e : world().getEntities()) {
			if (!(e instanceof Player)) {
				String living = e instanceof LivingEntity ? ", health " + ((LivingEntity) e).getHealth()
						+ ", leashed to " + ((LivingEntity) e).getLeashHolder() : "";
				String sheep = e instanceof Sheep ? ", named " + ((Sheep) e).getCustomName() + ", "
						+ ((Sheep) e).getColor() + (((Sheep) e).isSheared() ? ", sheared" : "") : "";
				server.print(e + " at " + e.getLocation() + ", velocity " + e.getVelocity() + living + sheep);
			}
		}
		for (Block block : world().getBlocksSet()) {
			server.print(block.toString());
		}
	}

	public static void main(String[] args) throws Exception {
		boolean protocolLib = false;
		List<File> plugins = new ArrayList<File>();
		for (String arg : args) {
			if (arg.equals("--protocollib")) {
				protocolLib = true;
			} else {
				plugins.add(new File(arg));
			}
		}
		Console console = new Console(new File("."), System.out, protocolLib,
				plugins.toArray(new File[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (!console.server.isStopped() && (line = in.readLine()) != null) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				System.out.println("> " + line);
				console.run(line);
			}
		}
		if (!console.server.isStopped()) {
			console.server.stop();
		}
		System.exit(0);
	}
}
