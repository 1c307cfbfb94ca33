/*
 * Turns players into goats: /goat join saves a player's armour, game mode, hunger, inventory and
 * location, moves them to the spawn, makes them invisible, and then either disguises them through
 * the DisguiseManager (goodsheeps) or pairs them with a grey named sheep that follows them. The
 * goats list, the sheeps and sheepuuid maps and the leashes map are shared state, read by the
 * command handler, by Update and by the listeners. Update runs about once per server tick and
 * knocks back living entities within one block of each goat. Moving goats throw the blocks in
 * front of them, and the listeners shield goats and undo goat state on quit or stop.
 */
package me.bram0101.goatcraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import me.bram0101.goatcraft.entity.CraftGoat;
import me.bram0101.goatcraft.events.GoatBlockDestroyEvent;
import me.bram0101.goatcraft.events.GoatEntityDamageEvent;
import me.bram0101.goatcraft.events.GoatJoinEvent;
import me.bram0101.goatcraft.events.GoatLeaveEvent;
import me.bram0101.goatcraft.packets.DisguiseManager;
import me.bram0101.goatcraft.util.BlockSoundManager;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByBlockEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.entity.SheepRegrowWoolEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.Vector;

public class GoatCraft extends JavaPlugin implements Listener {
	/**
	 * Set from the "debug" key; when true, hits, sounds, leashes and broken blocks are logged.
	 */
	public static boolean DEBUG = false;
	/**
	 * Names of the players who are currently goats; nearly every handler checks membership here
	 * before acting on a player.
	 */
	public ArrayList<String> goats = new ArrayList<String>();
	/**
	 * Goat name to its following sheep; filled only when goodsheeps is off, which is why lookups
	 * in it are guarded by that flag.
	 */
	public HashMap<String, Sheep> sheeps = new HashMap<String, Sheep>();
	/**
	 * Block type ids that a moving goat will not throw; loaded from the config or built from the
	 * defaults in onEnable.
	 */
	public ArrayList<Integer> blacklist = new ArrayList<Integer>();
	/**
	 * Read by the goodsheeps sync task, which calls sendPacket on the entry for each goat name; a
	 * missing entry throws there and is swallowed.
	 */
	public HashMap<String, CraftGoat> craftgoats = new HashMap<String, CraftGoat>();
	/**
	 * UUIDs of the blocks goats have thrown; Update checks entities against their positions when
	 * deadlyprojectiles is on.
	 */
	public ArrayList<UUID> fallingblocks = new ArrayList<UUID>();
	/**
	 * Same keys as sheeps but holds the sheep's UUID, for the handlers that compare entities by
	 * UUID rather than by instance.
	 */
	public HashMap<String, UUID> sheepuuid = new HashMap<String, UUID>();
	/**
	 * When true, Update lets thrown falling blocks damage living entities in the same block cell.
	 */
	boolean deadlyprojectiles = false;
	Location spawn;
	Location lobby;
	DisguiseManager disguisemanager;
	/**
	 * When true, Update's knockback also deals damage.
	 */
	boolean damage = false;
	/**
	 * When true, every player command that does not start with /goat is cancelled, whether or not
	 * the sender is a goat.
	 */
	boolean commandprotect = false;
	PlayerVar players;
	/**
	 * Static instance set in onEnable; the Timer's runnable reaches the plugin through it.
	 */
	public static GoatCraft plugin;
	/**
	 * Multiplier applied to every sound this class plays: the hit sound uses 2 times it, the
	 * left-click bleat 30 times it.
	 */
	public static float VOLUME = 1;
	boolean AutoUpdate = false;
	boolean goodsheeps = false;
	boolean VersionCheck = false;
	boolean tnt = true;
	/**
	 * Stored under the "instantexplode" key; when true, a TNT block in a goat's way explodes in
	 * place, otherwise it becomes primed TNT thrown forward.
	 */
	boolean tntknock = true;
	/**
	 * Goat name to the UUID of the one entity it has leashed; a right click releases it when an
	 * entry exists.
	 */
	public HashMap<String, UUID> leashes = new HashMap<String, UUID>();
	/**
	 * Created only with goodsheeps; onDisable cancels it.
	 */
	Timer timer;
	/**
	 * Applied to each sheep spawned at join; onSheepRegrowWool keeps it in that state.
	 */
	boolean sheared = false;
	/**
	 * When true, Update's knockback also reaches other goats and their sheep.
	 */
	boolean pvp = false;

	@SuppressWarnings("unchecked")
	@Override
	public void onEnable() {
		// Writes the bundled config only when none exists, so the reads below find their keys on a
		// first start.
		saveDefaultConfig();
		this.goats = new ArrayList<String>();
		// If the key is absent, getList gives null and the check below builds the default list of
		// bedrock, water and lava ids.
		try {
			blacklist = (ArrayList<Integer>) this.getConfig().getList(
					"blacklist");
		} catch (Exception e) {
		}
		if (blacklist == null) {
			blacklist = new ArrayList<Integer>();
			blacklist.add(Material.BEDROCK.getId());
			blacklist.add(Material.WATER.getId());
			blacklist.add(Material.STATIONARY_WATER.getId());
			blacklist.add(Material.LAVA.getId());
			blacklist.add(Material.STATIONARY_LAVA.getId());
		}
		// Each of these if/else pairs leaves the flag equal to the config boolean, since
		// getBoolean gives false for a missing key.
		if (this.getConfig().getBoolean("instantexplode")) {
			tntknock = this.getConfig().getBoolean("instantexplode");
		} else {
			tntknock = false;
		}
		if (this.getConfig().getBoolean("tnt")) {
			tnt = this.getConfig().getBoolean("tnt");
		} else {
			tnt = false;
		}
		if (this.getConfig().getBoolean("damage")) {
			damage = this.getConfig().getBoolean("damage");
		} else {
			damage = false;
		}
		if (this.getConfig().getBoolean("autoupdate")) {
			AutoUpdate = this.getConfig().getBoolean("autoupdate");
		} else {
			AutoUpdate = false;
		}
		if (this.getConfig().getBoolean("goodsheeps")) {
			goodsheeps = this.getConfig().getBoolean("goodsheeps");
		} else {
			goodsheeps = false;
		}
		if (this.getConfig().getBoolean("debug")) {
			DEBUG = this.getConfig().getBoolean("debug");
		} else {
			DEBUG = false;
		}
		if (this.getConfig().getBoolean("deadlyprojectiles")) {
			deadlyprojectiles = this.getConfig().getBoolean("deadlyprojectiles");
		} else {
			deadlyprojectiles = false;
		}
		// The default of 1 is kept when the config holds exactly 1; any other value replaces it.
		if (this.getConfig().getDouble("volume") != 1) {
			VOLUME = (float) this.getConfig().getDouble("volume");
		}
		// deserialize throws on a null or malformed string; the exception is swallowed and spawn
		// stays null, as lobby does below.
		try {
			spawn = deserialize(this.getConfig().getString("spawn"));
		} catch (Exception e) {
		}
		try {
			lobby = deserialize(this.getConfig().getString("lobby"));
		} catch (Exception e) {
		}
		if (this.getConfig().getBoolean("versioncheck")) {
			VersionCheck = this.getConfig().getBoolean("versioncheck");
		} else {
			VersionCheck = false;
		}
		if (this.getConfig().getBoolean("commandprotect")) {
			commandprotect = this.getConfig().getBoolean("commandprotect");
		} else {
			commandprotect = false;
		}
		if (this.getConfig().getBoolean("sheared")) {
			sheared = this.getConfig().getBoolean("sheared");
		} else {
			sheared = false;
		}
		if (this.getConfig().getBoolean("pvp")) {
			pvp = this.getConfig().getBoolean("pvp");
		} else {
			pvp = false;
		}
		// Holds the per-player state saved on join and restored on leave, quit or stop.
		players = new PlayerVar();
		// Registers every @EventHandler method of this class.
		Bukkit.getPluginManager().registerEvents(this, this);
		getLogger().info("has been enabled!");
		// Set before the timer below starts, so the sync runnable never reads it unset.
		plugin = this;
		if (VersionCheck || AutoUpdate) {
			// AutoUpdate selects the DEFAULT update type and otherwise NO_DOWNLOAD is used; an
			// available update is only logged here.
			Updater updater = new Updater(this, 77592, this.getFile(), AutoUpdate ? Updater.UpdateType.DEFAULT : Updater.UpdateType.NO_DOWNLOAD, true);
			if (updater.getResult() == Updater.UpdateResult.UPDATE_AVAILABLE)
				getLogger().info("New version available! " + updater.getLatestName());
		}
		if (goodsheeps) {
			// goodsheeps needs ProtocolLib present and enabled; otherwise the flag is cleared for
			// this session, and onDisable then saves it as false.
			if (this.getServer().getPluginManager().getPlugin("ProtocolLib") == null
					|| !this.getServer().getPluginManager().getPlugin("ProtocolLib")
					.isEnabled()) {
				this.getLogger().warning(
						"You have goodsheeps on, but it requires ProtocolLib!");
				goodsheeps = false;
			} else {
				getLogger().info("Using goodsheeps");
			}
		}
		if (goodsheeps) {
			// disguisemanager exists only with goodsheeps; every use of it below sits behind that
			// flag.
			disguisemanager = new DisguiseManager(this);
		}
		if (goodsheeps) {
			timer = new Timer();
			// Handed from the Timer's thread to the main thread every 10 ms, since the goats and their
			// entities belong to it. Every fifth run, about 50 ms or one server tick, it also calls
			// Update.
			final Runnable sync = new Runnable() {
				// Counts runs so that Update is called on every fifth one.
				int time1 = 0;

				@Override
				public void run() {
					// Sends each goat's packet to each online player; an exception is swallowed,
					// so one failing goat or player does not stop the others.
					for (String goat: plugin.goats) {
						for (Player p : Bukkit.getServer().getOnlinePlayers()) {
							try {
								plugin.craftgoats.get(goat).sendPacket(p);
							} catch (Exception e) {
							}
						}
					}
					this.time1++;
					if (this.time1 >= 5) {
						this.time1 = 0;
						plugin.Update();
					}
				}
			};
			// Both the first delay and the period are 10 ms; the Timer thread touches no game
			// state and only queues sync.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, sync);
				}
			}, 10, 10);
		} else {
			// Without goodsheeps, a Bukkit task repeats every tick after a one-tick delay.
			BukkitScheduler scheduler = this.getServer().getScheduler();
			scheduler.scheduleSyncRepeatingTask(this, new UpdaterTask(this), 1,
					1);
		}
	}

	/**
	 * Parses "world;x;y;z;pitch;yaw", the format serialize writes, for example
	 * "world;10.5;64.0;-3.0;0.0;90.0". Fewer than six parts throws ArrayIndexOutOfBoundsException,
	 * and a non-number throws NumberFormatException. An unknown world name gives a Location with a
	 * null world.
	 */
	public Location deserialize(String location) {
		String[] args = location.split(";");
		Location loc = new Location(Bukkit.getWorld(args[0]),
				Double.valueOf(args[1]), Double.valueOf(args[2]),
				Double.valueOf(args[3]));
		loc.setPitch(Float.parseFloat(args[4]));
		loc.setYaw(Float.parseFloat(args[5]));
		return loc;
	}

	/**
	 * Inverse of deserialize; pitch comes before yaw, and both methods must keep that order.
	 */
	public String serialize(Location location) {
		return location.getWorld().getName() + ";" + location.getX() + ";"
				+ location.getY() + ";" + location.getZ() + ";"
				+ location.getPitch() + ";" + location.getYaw();
	}

	@Override
	public void onDisable() {
		// The goodsheeps timer ends with the plugin; onEnable starts a new one.
		if (timer != null) {
			timer.cancel();
		}
		// Every setting is written back, so runtime changes such as blacklist edits, setspawn,
		// setlobby or goodsheeps being switched off persist.
		this.getConfig().set("autoupdate", AutoUpdate);
		this.getConfig().set("damage", damage);
		this.getConfig().set("blacklist", blacklist);
		// serialize reads the world of spawn and lobby, so one that was never set is left out.
		if (spawn != null) {
			this.getConfig().set("spawn", serialize(spawn));
		}
		if (lobby != null) {
			this.getConfig().set("lobby", serialize(lobby));
		}
		this.getConfig().set("tnt", tnt);
		this.getConfig().set("instantexplode", tntknock);
		this.getConfig().set("goodsheeps", goodsheeps);
		this.getConfig().set("debug", DEBUG);
		this.getConfig().set("volume", VOLUME);
		this.getConfig().set("deadlyprojectiles", deadlyprojectiles);
		this.getConfig().set("versioncheck", VersionCheck);
		this.getConfig().set("commandprotect", commandprotect);
		this.getConfig().set("sheared", sheared);
		this.getConfig().set("pvp", pvp);
		this.saveConfig();
		getLogger().info("has been disabled!");
	}

	/**
	 * The one-argument subcommands cast the sender to Player, so from the console they give the help;
	 * only the blacklist forms use the plain sender.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		// Any /goat call returns true, even when only the help is printed; other labels return
		// false.
		if (label.equalsIgnoreCase("goat")) {
			// The join, leave, setspawn and setlobby forms need a player sender with the matching
			// permission or op; without it they silently do nothing.
			if (args.length == 1 && sender instanceof Player) {
				if (args[0].equalsIgnoreCase("join")) {
					if (((Player) sender).hasPermission("goat.join")
							|| ((Player) sender).isOp()) {
						// A player who is already a goat is ignored.
						if (!goats.contains(((Player) sender).getName())) {
							// The join event is fired before any state changes, so a cancelling
							// listener leaves the player untouched.
							GoatJoinEvent
									event = new GoatJoinEvent((Player) sender);
							Bukkit.getServer().getPluginManager()
									.callEvent(event);
							if (!event.isCancelled()) {
								// The location must be stored before the teleport to spawn below,
								// otherwise the spawn would be saved as the place to return to.
								players.storePlayerArmor(((Player) sender)
										.getName());
								players.storePlayerGameMode(((Player) sender)
										.getName());
								players.storePlayerHunger(((Player) sender)
										.getName());
								players.storePlayerInventory(((Player) sender)
										.getName());
								players.storePlayerLocation(((Player) sender)
										.getName());
								((Player) sender).teleport(spawn);
								((Player) sender)
										.addPotionEffect(new PotionEffect(
												PotionEffectType.INVISIBILITY,
												1000000, 10));
								((Player) sender)
										.addPotionEffect(new PotionEffect(
												PotionEffectType.JUMP, 1000000,
												1));
								// From here on, Update and the listeners treat the player as a
								// goat.
								goats.add(((Player) sender).getName());
								if (goodsheeps) {
									disguisemanager.disguisePlayer(
											((Player) sender), disguisemanager
													.getDisguise());
								} else {
									// The sheep spawns at the player's position and goes into both
									// maps, so lookups by name and by UUID both find it.
									Sheep sheep = ((Player) sender)
											.getWorld().spawn(
													((Player) sender)
															.getLocation(),
													Sheep.class);
									sheep.setCustomName(((Player) sender)
											.getName());
									sheep.setCustomNameVisible(true);
									sheep.setColor(DyeColor.GRAY);
									sheep.setSheared(sheared);
									sheeps.put(((Player) sender).getName(),
											sheep);
									sheepuuid.put(((Player) sender).getName(),
											sheep.getUniqueId());
								}
							}
						}
					}
				} else if (args[0].equalsIgnoreCase("leave")) {
					// Leaving requires the player to be a goat already, so the sheeps lookup below
					// has an entry without goodsheeps.
					if ((((Player) sender).hasPermission("goat.leave")
							|| ((Player) sender).isOp())
							&& goats.contains(((Player) sender).getName())) {
						// A cancelled leave event keeps the player a goat with all effects in
						// place.
						GoatLeaveEvent
								event = new GoatLeaveEvent((Player) sender);
						Bukkit.getServer().getPluginManager().callEvent(event);
						if (!event.isCancelled()) {
							if (goodsheeps) {
								this.disguisemanager.unDisguisePlayer(
										(Player) sender, false);
							} else {
								sheeps.get(((Player) sender).getName())
										.teleport(
												sheeps.get(
														((Player) sender)
																.getName())
														.getLocation()
														.add(0, -256, 0));
								sheeps.get(((Player) sender).getName())
										.remove();
								// Both maps must drop the name together, since Update, onMove and
								// the damage listeners look the sheep up by it.
								sheeps.remove(((Player) sender).getName());
								sheepuuid.remove(((Player) sender).getName());
							}
							goats.remove(((Player) sender).getName());
							players.restorePlayerArmor(((Player) sender)
									.getName());
							players.restorePlayerGameMode(((Player) sender)
									.getName());
							players.restorePlayerHunger(((Player) sender)
									.getName());
							players.restorePlayerInventory(((Player) sender)
									.getName());
							// The saved location is restored first and the teleport to lobby below
							// runs last, so the player ends at the lobby.
							players.restorePlayerLocation(((Player) sender)
									.getName());
							((Player) sender)
									.removePotionEffect(PotionEffectType.INVISIBILITY);
							((Player) sender)
									.removePotionEffect(PotionEffectType.JUMP);
							((Player) sender)
									.removePotionEffect(PotionEffectType.SPEED);
							((Player) sender).teleport(lobby);
						}
					}
				} else if (args[0].equalsIgnoreCase("setspawn")) {
					if (((Player) sender).hasPermission("goat.admin")
							|| ((Player) sender).isOp()) {
						// Keeps the Location in memory only; onDisable serializes it into the
						// config.
						spawn = ((Player) sender).getLocation();
						sender.sendMessage("[GoatCraft] Spawn set!");
					}
				} else if (args[0].equalsIgnoreCase("setlobby")) {
					if (((Player) sender).hasPermission("goat.admin")
							|| ((Player) sender).isOp()) {
						lobby = ((Player) sender).getLocation();
						sender.sendMessage("[GoatCraft] Lobby set!");
					}
				} else {
					sender.sendMessage("-=--GoatCraft--=-");
					sender.sendMessage("/goat join: Be a goat!");
					sender.sendMessage("/goat leave: Be a human!");
					sender.sendMessage("/goat setspawn: Set the spawn!");
					sender.sendMessage("/goat setlobby: Set the lobbyspawn!");
					sender.sendMessage("/goat blacklist addblock {id}");
					sender.sendMessage("/goat blacklist removeblock {id}");
				}
			} else if (args.length == 3) {
				// The blacklist forms use the plain sender, so the console can run them. A
				// non-numeric id throws NumberFormatException out of onCommand.
				if (args[0].equalsIgnoreCase("blacklist")
						&& args[1].equalsIgnoreCase("addblock")) {
					if (sender.hasPermission("goat.admin") || sender.isOp()) {
						// An id already listed is added again as a duplicate. getMaterial gives
						// null for an unknown id, which the message prints as "null".
						blacklist.add((Integer.valueOf(args[2])));
						sender.sendMessage("[GoatCraft] Added block "
								+ Material.getMaterial(Integer.valueOf(args[2]))
								+ " to the blacklist!");
					}
				} else if (args[0].equalsIgnoreCase("blacklist")
						&& args[1].equalsIgnoreCase("removeblock")) {
					if (sender.hasPermission("goat.admin") || sender.isOp()) {
						// The argument is an Integer object, so remove takes out one matching
						// value rather than the element at that index.
						blacklist.remove((Integer.valueOf(args[2])));
						sender.sendMessage("[GoatCraft] Removed block "
								+ Material.getMaterial(Integer.valueOf(args[2]))
								+ " to the blacklist!");
					}
				} else {
					sender.sendMessage("-=--GoatCraft--=-");
					sender.sendMessage("/goat join: Be a goat!");
					sender.sendMessage("/goat leave: Be a human!");
					sender.sendMessage("/goat setspawn: Set the spawn!");
					sender.sendMessage("/goat setlobby: Set the lobbyspawn!");
					sender.sendMessage("/goat blacklist addblock {id}");
					sender.sendMessage("/goat blacklist removeblock {id}");
				}
			} else {
				sender.sendMessage("-=--GoatCraft--=-");
				sender.sendMessage("/goat join: Be a goat!");
				sender.sendMessage("/goat leave: Be a human!");
				sender.sendMessage("/goat setspawn: Set the spawn!");
				sender.sendMessage("/goat setlobby: Set the lobbyspawn!");
				sender.sendMessage("/goat blacklist addblock {id}");
				sender.sendMessage("/goat blacklist removeblock {id}");
			}
			return true;
		} else {
			return false;
		}
	}

	public void Update() {
		// For each tracked falling block, scans every entity of its world except goats and their
		// sheep, and hurts the first living one whose block cell matches the falling block's.
		// Damage is 5 plus 5 times that entity's speed; at a velocity length of 0.4 that is 7.
		if (this.deadlyprojectiles) {
			for (World w : Bukkit.getWorlds()) {
				for (Entity e : w.getEntities()) {
					if (fallingblocks.contains(e.getUniqueId())) {
						// each thrown block hurts at most one entity per tick
						for (Entity ent : w.getEntities()) {
							boolean target = true;
							if (ent instanceof Player
									&& goats.contains(((Player) ent).getName())) {
								target = false;
							}
							if (ent instanceof Sheep
									&& sheepuuid.containsValue(ent
											.getUniqueId())) {
								target = false;
							}
							if (target) {
								// Both positions are snapped to their block corner, so only being
								// in the same block cell counts.
								if (ent.getLocation().getBlock()
										.getLocation()
										.equals(e.getLocation()
												.getBlock()
												.getLocation())) {
									if (ent instanceof LivingEntity) {
										((LivingEntity) ent)
												.damage(5D + 5D * ent.getVelocity().length());
										ent.playEffect(EntityEffect.HURT);
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		for (String goat : goats) {
			Player player = Bukkit.getPlayer(goat);
			double radius = 1;
			// Takes every entity in the goat's world; the distance check below keeps those within
			// radius.
			List<Entity> near = player.getWorld().getEntities();
			for (Entity e : near) {
				boolean canHit = true;
				// With pvp off, other goats and the sheep in sheeps are passed over.
				if (!this.pvp) {
					if (e instanceof Player
							&& goats.contains(((Player) e).getName())) {
						canHit = false;
					}
					if (e instanceof Sheep
							&& sheeps.containsValue(e)) {
						canHit = false;
					}
				}
				if (canHit) {
					// Skips the goat itself and, without goodsheeps, its own sheep; with
					// goodsheeps the short-circuit avoids the sheeps lookup, since that map is
					// empty then.
					if (e.getEntityId() != player.getEntityId() && (goodsheeps
							|| e.getEntityId() != sheeps.get(player.getName())
									.getEntityId())) {
						if (e instanceof LivingEntity) {
							if (e.getLocation()
									.distance(player.getLocation()) <= radius) {
								// The event is fired for each hit; cancelling it stops the
								// knockback, the damage and the sound.
								GoatEntityDamageEvent event = new GoatEntityDamageEvent(
										player, e);
								Bukkit.getServer().getPluginManager()
										.callEvent(event);
								if (!event.isCancelled()) {
									// The push follows the goat's facing, scaled by 0.5 plus 5
									// times its squared speed, with Y fixed at 0.2. A goat moving
									// at (0.2, 0, 0) has squared speed 0.04, giving a factor of
									// 0.7.
									e.setVelocity(player
											.getLocation()
											.getDirection()
											.multiply(0.5D
													+ (player.getVelocity()
															.lengthSquared() * 5))
											.setY(0.2D));
									e.playEffect(EntityEffect.HURT);
									// Damage applies only with the damage flag on, and without
									// goodsheeps the goats' sheep are not damaged.
									if (this.damage) {
										if (goodsheeps || !sheeps.containsValue(e)) {
											// Goat players take no damage here; other targets take
											// 2 plus 2 times the goat's squared speed, so 2.08 at
											// a squared speed of 0.04.
											if (e instanceof Player) {
												if (!goats.contains(((Player) e)
														.getName())) {
													((LivingEntity) e)
															.damage(2D + player.getVelocity().lengthSquared() * 2);
												}
											} else {
												if (pvp && e instanceof Sheep && sheepuuid.containsValue(e.getUniqueId())) {
													for (int i=0; i<sheepuuid.size(); i++) {
														if (sheepuuid.get(i).equals(e.getUniqueId())) {
															Bukkit.getPlayer((String)sheepuuid.keySet().toArray()[i]).damage(5D + player.getVelocity().lengthSquared() * 5);
															break;
														}
													}
												}
												((LivingEntity) e)
														.damage(2D + player.getVelocity().lengthSquared() * 2);
											}
											if (GoatCraft.DEBUG) {
												getLogger()
														.info(goat
																+ " damaged entity with id: "
																+ e.getEntityId());
											}
										}
									}
									// The hit sound plays for every online player at the target,
									// whether or not damage was dealt.
									for (Player p : Bukkit.getServer()
											.getOnlinePlayers()) {
										p.playSound(e.getLocation(),
												Sound.LEVEL_UP, 2 * VOLUME, 1);
									}
								}
							}
						}
					}
				}
			}
			// Each run the sheep is moved onto its goat and set back to 8 health, so it keeps
			// following and keeps that health.
			if (!goodsheeps) {
				sheeps.get(goat).teleport(player.getLocation());
				sheeps.get(goat).setHealth(8.0);
			}
		}
	}

	/**
	 * Gathers living entities within 5 blocks, walks up to 5 blocks along the player's line of
	 * sight, and adds each entity lying in a box around each block. The box spans x and z from
	 * 0.75 below to 1.75 above the block and y from 1 below to 2.5 above, so for block x=10 it
	 * accepts x in 9.25 to 11.75. An entity near several blocks is added once per block.
	 */
	public List<LivingEntity> getTargets(Player player) {
		List<Entity> nearbyE = player.getNearbyEntities(5, 5, 5);
		ArrayList<LivingEntity> livingE = new ArrayList<LivingEntity>();

		for (Entity e : nearbyE) {
			if (e instanceof LivingEntity) {
				livingE.add((LivingEntity) e);
			}
		}

		List<LivingEntity> targets = new ArrayList<LivingEntity>();
		BlockIterator bItr = new BlockIterator(player, 5);
		Block block;
		Location loc;
		int bx, by, bz;
		double ex, ey, ez;
		while (bItr.hasNext()) {
			block = bItr.next();
			bx = block.getX();
			by = block.getY();
			bz = block.getZ();
			for (LivingEntity e : livingE) {
				loc = e.getLocation();
				ex = loc.getX();
				ey = loc.getY();
				ez = loc.getZ();
				if ((bx - .75 <= ex && ex <= bx + 1.75)
						&& (bz - .75 <= ez && ez <= bz + 1.75)
						&& (by - 1 <= ey && ey <= by + 2.5)) {
					targets.add(e);
				}
			}
		}

		return targets;
	}

	@EventHandler
	public void onEntityTeleport(EntityTeleportEvent event) {
		// Sends a goat's sheep to its owner's current location instead of the original
		// destination. Index i names the same entry in values() and keySet(), because both views
		// of the unchanged HashMap iterate in the same order.
		for (int i = 0; i < sheepuuid.size(); i++) {
			if (sheepuuid.values().toArray()[i].equals(event.getEntity().getUniqueId())) {
				event.setTo(Bukkit.getPlayer((String) sheepuuid.keySet()
						.toArray()[i]).getLocation());
			}
		}
	}

	@EventHandler
	public void onSheepRegrowWool(SheepRegrowWoolEvent event) {
		// Keeps a goat's sheep in the wool state set at join.
		if (sheepuuid.containsValue(event.getEntity().getUniqueId())) {
			event.setCancelled(true);
		}
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		if (goats.contains(event.getPlayer().getName())) {
			// A left click plays the sheep bleat to every online player at 30 times VOLUME.
			if (event.getAction().equals(Action.LEFT_CLICK_AIR)
					|| event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
				for (Player p : Bukkit.getServer().getOnlinePlayers()) {
					p.playSound(event.getPlayer().getLocation(),
							Sound.SHEEP_IDLE, 30 * VOLUME, 1);
				}
				if (GoatCraft.DEBUG) {
					getLogger().info(
							event.getPlayer().getName()
									+ " Made sound: SHEEP_IDLE");
				}
			}
			if (event.getAction().equals(Action.RIGHT_CLICK_AIR)
					|| event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
				// While a goat holds a leash, a right click only releases it; it leashes a new
				// entity only when no entry exists.
				if (leashes.containsKey(event.getPlayer().getName())) {
					// If the leashed entity is no longer in the goat's world, nothing matches and
					// the entry remains.
					for (Entity e : event.getPlayer().getWorld().getEntities()) {
						if (leashes.get(event.getPlayer().getName()).equals(
								e.getUniqueId())) {
							((LivingEntity) e).setLeashHolder(null);
							leashes.remove(event.getPlayer().getName());
							return;
						}
					}
				} else {
					BlockFace face;
					// The % operator keeps the sign, so negative yaws are shifted into 0 to 360;
					// yaw -100 becomes 260, which maps to EAST. Minecraft yaw 0 faces south and 90
					// faces west, as the ranges below follow.
					float rot = (event.getPlayer().getLocation().getYaw()) % 360;
					if (rot < 0) {
						rot += 360.0;
					}
					if (rot >= 45 && rot < 135) {
						face = BlockFace.WEST;
					} else if (rot >= 135 && rot < 225) {
						face = BlockFace.NORTH;
					} else if (rot >= 225 && rot < 315) {
						face = BlockFace.EAST;
					} else if (rot >= 315 || rot < 45) {
						face = BlockFace.SOUTH;
					} else {
						getLogger().info("Impossible!");
						return;
					}
					Block b = event.getPlayer().getLocation().getBlock()
							.getRelative(face);
					List<Entity> near = event.getPlayer().getWorld()
							.getEntities();
					for (Entity e : near) {
						// Only non-player living entities that are not goat sheep can be leashed,
						// and distance is measured between block corners.
						if (e instanceof LivingEntity && !(e instanceof Player)
								&& !(sheeps.containsValue(e))) {
							if (e.getLocation()
									.getBlock()
									.getLocation()
									.distance(b.getLocation()) <= 5D) {
								((LivingEntity) e).setLeashHolder(event
										.getPlayer());
								leashes.put(event.getPlayer().getName(),
										e.getUniqueId());
								if (GoatCraft.DEBUG) {
									getLogger().info(
											event.getPlayer().getName()
													+ " leashed entity with id: "
													+ e.getEntityId());
								}
								// At most one entity is leashed per right click.
								break;
							}
						}
					}
				}
			}
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		// Same teardown as /goat leave but without the lobby teleport; a cancelled leave event
		// leaves the name in goats.
		if (goats.contains(event.getPlayer().getName())) {
			GoatLeaveEvent
					leaveEvent = new GoatLeaveEvent(event.getPlayer());
			Bukkit.getServer().getPluginManager().callEvent(leaveEvent);
			if (!leaveEvent.isCancelled()) {
				String goat = event.getPlayer().getName();
				if (goodsheeps) {
					disguisemanager.unDisguisePlayer(Bukkit.getPlayer(goat),
							false);
				} else {
					sheeps.get(goat).teleport(
							sheeps.get(goat).getLocation().add(0, -256, 0));
					sheeps.get(goat).remove();
					sheeps.remove(goat);
					sheepuuid.remove(goat);
				}
				goats.remove(goat);
				players.restorePlayerArmor(goat);
				players.restorePlayerGameMode(goat);
				players.restorePlayerHunger(goat);
				players.restorePlayerInventory(goat);
				players.restorePlayerLocation(goat);
				Bukkit.getPlayer(goat).removePotionEffect(
						PotionEffectType.INVISIBILITY);
				Bukkit.getPlayer(goat).removePotionEffect(
						PotionEffectType.JUMP);
				Bukkit.getPlayer(goat).removePotionEffect(
						PotionEffectType.SPEED);
			}
		}
	}

	@EventHandler
	public void onPlayerSprint(PlayerToggleSprintEvent event) {
		if (goats.contains(event.getPlayer().getName())) {
			// Sprinting gives amplifier 2 and walking amplifier 1. The old effect is removed first
			// so the new amplifier replaces it.
			if (event.isSprinting()) {
				event.getPlayer().removePotionEffect(PotionEffectType.SPEED);
				event.getPlayer().addPotionEffect(
						new PotionEffect(PotionEffectType.SPEED, 1000000, 2));
			} else {
				event.getPlayer().removePotionEffect(PotionEffectType.SPEED);
				event.getPlayer().addPotionEffect(
						new PotionEffect(PotionEffectType.SPEED, 1000000, 1));
			}
		}
	}

	@EventHandler
	public void onDamageByBlock(EntityDamageByBlockEvent event) {
		// A goat's sheep is recognised by UUID or by instance, which covers entries in either map.
		if (event.getEntity() instanceof Sheep) {
			if (sheepuuid.containsValue(event.getEntity()
					.getUniqueId()) || sheeps.containsValue(event.getEntity())) {
				event.setCancelled(true);
			}
		}
		if (event.getEntity() instanceof Player) {
			if (goats.contains(((Player) event.getEntity()).getName())) {
				event.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onDamage(EntityDamageEvent event) {
		// Every damage cause is cancelled for goats and their sheep. Block damage is an
		// EntityDamageEvent too, so it reaches both this handler and onDamageByBlock.
		if (event.getEntity() instanceof Sheep) {
			if (sheepuuid.containsValue(event.getEntity()
					.getUniqueId()) || sheeps.containsValue(event.getEntity())) {
				event.setCancelled(true);
			}
		}
		if (event.getEntity() instanceof Player) {
			if (goats.contains(((Player) event.getEntity()).getName())) {
				event.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event) {
		// A player's /stop first runs the leave teardown for each goat. It loops over a copy
		// because goats.remove inside the loop would otherwise break the iteration.
		if (event.getMessage().startsWith("/stop") && !event.isCancelled()) {
			for (String goat : new ArrayList<String>(goats)) {
				GoatLeaveEvent leaveEvent = new GoatLeaveEvent(
						Bukkit.getPlayer(goat));
				Bukkit.getServer().getPluginManager().callEvent(leaveEvent);
				if (!leaveEvent.isCancelled()) {
					if (goodsheeps) {
						disguisemanager.unDisguisePlayer(Bukkit.getPlayer(goat),
								false);
					} else {
						sheeps.get(goat).teleport(
								sheeps.get(goat).getLocation().add(0, -256, 0));
						sheeps.get(goat).remove();
						sheeps.remove(goat);
						sheepuuid.remove(goat);
					}
					goats.remove(goat);
					players.restorePlayerArmor(goat);
					players.restorePlayerGameMode(goat);
					players.restorePlayerHunger(goat);
					players.restorePlayerInventory(goat);
					players.restorePlayerLocation(goat);
					Bukkit.getPlayer(goat).removePotionEffect(
							PotionEffectType.INVISIBILITY);
					Bukkit.getPlayer(goat)
							.removePotionEffect(PotionEffectType.JUMP);
					Bukkit.getPlayer(goat)
							.removePotionEffect(PotionEffectType.SPEED);
				}
			}
		}
		// This runs after the stop handling above, so with commandprotect even that /stop is
		// cancelled afterwards.
		if (!event.getMessage().startsWith("/goat")) {
			if (this.commandprotect) {
				event.setCancelled(true);
			}
		}
	}

	@EventHandler
	public void onServerStop(ServerCommandEvent event) {
		// Console commands carry no leading slash, hence the bare "stop" prefix; the teardown
		// matches the player-issued one.
		if (event.getCommand().startsWith("stop")) {
			for (String goat : new ArrayList<String>(goats)) {
				GoatLeaveEvent leaveEvent = new GoatLeaveEvent(
						Bukkit.getPlayer(goat));
				Bukkit.getServer().getPluginManager().callEvent(leaveEvent);
				if (!leaveEvent.isCancelled()) {
					if (goodsheeps) {
						disguisemanager.unDisguisePlayer(Bukkit.getPlayer(goat),
								false);
					} else {
						sheeps.get(goat).teleport(
								sheeps.get(goat).getLocation().add(0, -256, 0));
						sheeps.get(goat).remove();
						sheeps.remove(goat);
						sheepuuid.remove(goat);
					}
					goats.remove(goat);
					players.restorePlayerArmor(goat);
					players.restorePlayerGameMode(goat);
					players.restorePlayerHunger(goat);
					players.restorePlayerInventory(goat);
					players.restorePlayerLocation(goat);
					Bukkit.getPlayer(goat).removePotionEffect(
							PotionEffectType.INVISIBILITY);
					Bukkit.getPlayer(goat)
							.removePotionEffect(PotionEffectType.JUMP);
					Bukkit.getPlayer(goat)
							.removePotionEffect(PotionEffectType.SPEED);
				}
			}
		}
	}

	@EventHandler
	public void onMove(PlayerMoveEvent event) {
		if (goats.contains(event.getPlayer().getName())) {
			Location from = event.getFrom();
			Location to = event.getTo();
			if (!goodsheeps) {
				// The sheep follows the goat's destination. A rise in block Y adds an upward
				// velocity of the rise minus 1, so moving from y=64 to 66 gives 1 and a one-block
				// step gives 0.
				sheeps.get(event.getPlayer().getName()).teleport(to);
				if (from.getBlockY() < to.getBlockY()) {
					sheeps.get(event.getPlayer().getName())
							.setVelocity(
									new Vector(0, to.getBlockY()
											- from.getBlockY() - 1, 0));
				}
			}
			BlockFace face;
			// Same yaw-to-face mapping as in onPlayerInteract; b is the foot-level block beside
			// the goat in that direction.
			float rot = (to.getYaw()) % 360;
			if (rot < 0) {
				rot += 360.0;
			}
			if (rot >= 45 && rot < 135) {
				face = BlockFace.WEST;
			} else if (rot >= 135 && rot < 225) {
				face = BlockFace.NORTH;
			} else if (rot >= 225 && rot < 315) {
				face = BlockFace.EAST;
			} else if (rot >= 315 || rot < 45) {
				face = BlockFace.SOUTH;
			} else {
				return;
			}
			Block b = to.getBlock().getRelative(face);
			// The type is taken before the block is set to air, so the debug log can still name
			// it.
			Material m = b.getType();
			// The head-level block is found from a copy of "to", so the event's destination stays.
			GoatBlockDestroyEvent blockEvent = new GoatBlockDestroyEvent(
					event.getPlayer(), b, to.clone().add(0, 1, 0).getBlock()
							.getRelative(face));
			// One event covers both the foot and head blocks; cancelling it spares both.
			Bukkit.getServer().getPluginManager().callEvent(blockEvent);
			if (!blockEvent.isCancelled()) {
				// Air and blacklisted ids are left in place.
				if (b.getType() != Material.AIR
						&& !blacklist.contains(b.getTypeId())) {
					if (b.getType() != Material.TNT) {
						// The falling block copies the type and data, and is thrown along the eye
						// direction at 2 plus 5 times the goat's squared speed, with Y fixed at
						// 0.5.
						FallingBlock falling = b.getWorld().spawnFallingBlock(
								b.getLocation(), b.getType(), b.getData());
						falling.setVelocity(event.getPlayer()
								.getEyeLocation()
								.getDirection()
								.multiply(
										2.0D
												+ (event.getPlayer()
														.getVelocity()
														.lengthSquared() * 5)
												+ new Random().nextInt(1))
								.setY(0.5D));
						// A thrown block that cannot land leaves no item behind.
						falling.setDropItem(false);
						b.setData((byte) 0);
						// The block sound is played while the block still has its original type;
						// it becomes air on the next line.
						BlockSoundManager.playBlockSound(b);
						b.setType(Material.AIR);
						// Recorded so that Update can treat the block as a projectile when
						// deadlyprojectiles is on.
						fallingblocks.add(falling.getUniqueId());
					} else if (!tntknock) {
						// The TNT block is cleared before primed TNT is spawned in the same spot
						// and thrown like a falling block.
						b.setType(Material.AIR);
						TNTPrimed primed = b
								.getWorld()
								.spawn(b.getLocation(),
										TNTPrimed.class);
						primed.setVelocity(event.getPlayer()
								.getEyeLocation()
								.getDirection()
								.multiply(
										2.0D
												+ (event.getPlayer()
														.getVelocity()
														.lengthSquared() * 5)
												+ new Random().nextInt(1))
								.setY(0.5D));
					} else {
						b.setType(Material.AIR);
						// With instantexplode on, the TNT block is removed and an explosion of
						// power 2 is created at its location.
						b.getWorld().createExplosion(b.getLocation(), 2);
					}
					if (GoatCraft.DEBUG) {
						getLogger().info(
								event.getPlayer().getName() + " broke block "
										+ m.name() + " at location: "
										+ b.getLocation().getBlockX() + ","
										+ b.getLocation().getBlockY() + ","
										+ b.getLocation().getBlockZ());
					}
				}
				// The same handling repeats for the block one level higher, at the goat's head
				// height.
				b = to.clone().add(0, 1, 0).getBlock().getRelative(face);
				if (b.getType() != Material.AIR
						&& !blacklist.contains(b.getTypeId())) {
					if (b.getType() != Material.TNT) {
						FallingBlock falling = b.getWorld().spawnFallingBlock(
								b.getLocation(), b.getType(), b.getData());
						falling.setVelocity(event.getPlayer()
								.getEyeLocation()
								.getDirection()
								.multiply(
										2D
												+ (event.getPlayer()
														.getVelocity()
														.lengthSquared() * 5)
												+ new Random().nextInt(1))
								.setY(0.5D));
						falling.setDropItem(false);
						b.setData((byte) 0);
						BlockSoundManager.playBlockSound(b);
						b.setType(Material.AIR);
						fallingblocks.add(falling.getUniqueId());
					} else if (!tntknock) {
						b.setType(Material.AIR);
						TNTPrimed primed = b
								.getWorld()
								.spawn(b.getLocation(),
										TNTPrimed.class);
						primed.setVelocity(event.getPlayer()
								.getEyeLocation()
								.getDirection()
								.multiply(
										2D
												+ (event.getPlayer()
														.getVelocity()
														.lengthSquared() * 5)
												+ new Random().nextInt(1))
								.setY(0.5D));
					} else {
						b.setType(Material.AIR);
						b.getWorld().createExplosion(b.getLocation(), 2);
					}
					if (GoatCraft.DEBUG) {
						getLogger().info(
								event.getPlayer().getName() + " broke block "
										+ m.name() + " at location: "
										+ b.getLocation().getBlockX() + ","
										+ b.getLocation().getBlockY() + ","
										+ b.getLocation().getBlockZ());
					}
				}
			}
		}
	}
}
