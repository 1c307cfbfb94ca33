/*
 * Turns players into goats. /goat join saves a player's state through PlayerVar, teleports them to
 * spawn, makes them invisible and pairs them with a sheep named after them; the leave path undoes
 * all of it. Goat membership lives in three places that must change together: the goats name list,
 * the sheeps map and PlayerVar's saved state. A task scheduled every tick calls Update, which
 * knocks back nearby living entities and pins each sheep to its goat, while onMove throws blocks
 * the goat runs into. Blacklist, damage, autoupdate and spawn are read from config in onEnable and
 * written back in onDisable.
 */
package me.bram0101.goatcraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import me.bram0101.goatcraft.events.GoatBlockDestroyEvent;
import me.bram0101.goatcraft.events.GoatEntityDamageEvent;
import me.bram0101.goatcraft.events.GoatJoinEvent;
import me.bram0101.goatcraft.events.GoatLeaveEvent;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;

public class GoatCraft extends JavaPlugin implements Listener {

	// Players who are goats
	public ArrayList<String> goats = new ArrayList<String>();
	/**
	 * Sheep paired with each goat, keyed by the same player name stored in goats; join and every
	 * leave path add or remove both entries together.
	 */
	public HashMap<String, Sheep> sheeps = new HashMap<String, Sheep>();

	// The block ID's that cannot be crashed through
	public ArrayList<Integer> blacklist = new ArrayList<Integer>();

	// The location where goats spawn
	Location spawn;

	// Can goats damage mobs?
	boolean damage = false;

	/**
	 * Holds each goat's saved armor, inventory, location, hunger and game mode from before
	 * joining; created in onEnable, so it is null until then.
	 */
	PlayerVar players;
	
	/**
	 * Mirrors the autoupdate config key and selects the update type passed to Updater.
	 */
	boolean AutoUpdate = false;

	public void onEnable() {

		try {
			// If this cast throws, the field keeps its empty initial list, so the defaults below
			// are not added; only a missing key (null) triggers them.
			blacklist = (ArrayList<Integer>) this.getConfig().getList(
					"blacklist");
		} catch (Exception ex) {

		}

		// Default blacklist of bedrock, water and lava ids, both flowing and stationary.
		if (blacklist == null) {
			blacklist = new ArrayList<Integer>();
			blacklist.add(Material.BEDROCK.getId());
			blacklist.add(Material.WATER.getId());
			blacklist.add(Material.STATIONARY_WATER.getId());
			blacklist.add(Material.LAVA.getId());
			blacklist.add(Material.STATIONARY_LAVA.getId());
		}

		// Both branches leave damage equal to the config value, which is false when the key is
		// absent.
		if (this.getConfig().getBoolean("damage"))
			damage = this.getConfig().getBoolean("damage");
		else
			damage = false;

                if (this.getConfig().getBoolean("autoupdate"))
                        AutoUpdate = this.getConfig().getBoolean("autoupdate");
                else
                        AutoUpdate = false;

		try {
			// A missing key gives a null string and split throws; a malformed one also throws.
			// Either way spawn stays null.
			spawn = deserialize(this.getConfig().getString("spawn"));
		} catch (Exception ex) {

		}

		players = new PlayerVar();

		// None of the @EventHandler methods below receive events until this registration.
		Bukkit.getPluginManager().registerEvents(this, this);
	
		getLogger().info("has been enabled!");
		
		// Only an UPDATE_AVAILABLE result is logged; other results are ignored.
		Updater updater = new Updater(this, 77592, this.getFile(), AutoUpdate ? Updater.UpdateType.DEFAULT : Updater.UpdateType.NO_DOWNLOAD, true);
                if(updater.getResult() == Updater.UpdateResult.UPDATE_AVAILABLE)
                        getLogger().info("New version available! "+updater.getLatestName());
	
		BukkitScheduler scheduler = getServer().getScheduler();
		// First run after 1 tick and then every tick, so Update runs once per server tick.
		scheduler.scheduleSyncRepeatingTask(this, new UpdaterTask(this), 1L, 1L);

	}

	// Translate a string to a location
	public Location deserialize(String serialized) {
		// Expects "world;x;y;z;pitch;yaw", for example "world;10.5;64.0;-3.5;0.0;90.0". Fewer than
		// six parts throws ArrayIndexOutOfBoundsException, and a non-number throws
		// NumberFormatException.
		String[] args = serialized.split(";");
		Location loc = new Location(Bukkit.getWorld(args[0]),
				Double.valueOf(args[1]), Double.valueOf(args[2]),
				Double.valueOf(args[3]));
		// Index 4 is pitch and index 5 is yaw, the same order serialize writes.
		loc.setPitch(Float.parseFloat(args[4]));
		loc.setYaw(Float.parseFloat(args[5]));
		return loc;
	}

	// Translate a location to a string
	public String serialize(Location location) {
		return location.getWorld().getName() + ";" + location.getX() + ";"
				+ location.getY() + ";" + location.getZ() + ";"
				+ location.getPitch() + ";" + location.getYaw();
	}

	// Remove the goats if the server stops
	public void onDisable() {

		// Iterates a copy because goats.remove inside the loop would otherwise break iteration of
		// the live list.
		for (String goat : new ArrayList<String>(goats)) {
			GoatLeaveEvent leaveEvent = new GoatLeaveEvent(
					Bukkit.getPlayer(goat));
			Bukkit.getServer().getPluginManager().callEvent(leaveEvent);
			// A cancelled leave event leaves this goat in goats and sheeps and its state
			// unrestored.
			if (!leaveEvent.isCancelled()) {

				// The sheep is moved 256 blocks down before being removed, and the map entry is
				// dropped only after the sheep is gone.
				sheeps.get(goat).teleport(
						sheeps.get(goat).getLocation()
								.add(0.0, -256.0, 0.0));
				sheeps.get(goat).remove();
				sheeps.remove(goat);
				goats.remove(goat);

				// Each restore looks the player up by name, so the player must still be online;
				// each saved entry is consumed by its restore.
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

                // Writes the in-memory settings back so that changes from commands during the
                // session are saved.
                this.getConfig().set("autoupdate", AutoUpdate);
		this.getConfig().set("damage", damage);
		this.getConfig().set("blacklist", blacklist);
		// A spawn that was never set is left out, since serialize reads its world.
		if (spawn != null)
			this.getConfig().set("spawn", serialize(spawn));

		this.saveConfig();

		getLogger().info("has been disabled!");
	}

	// Commands

	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// Every /goat form returns true, so the server never falls back to the command's usage
		// text.
		if (commandLabel.equalsIgnoreCase("goat")) {
			// One-argument subcommands need a Player sender; console input with one argument falls
			// through to the help text at the end.
			if (args.length == 1 && sender instanceof Player) {
				if (args[0].equalsIgnoreCase("join")) {
					// Op bypasses the permission check, and a player who is already a goat cannot
					// join twice.
					if ((((Player) sender).hasPermission("goat.join") || ((Player) sender)
							.isOp())
							&& !goats.contains(((Player) sender).getName())) {

						GoatJoinEvent joinEvent = new GoatJoinEvent(
								(Player) sender);
						Bukkit.getServer().getPluginManager()
								.callEvent(joinEvent);
						if (!joinEvent.isCancelled()) {

							// State is saved before the teleport so the stored location is where
							// the player stood. Saving hunger and game mode also resets them to 20
							// and SURVIVAL.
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
							((Player) sender).addPotionEffect(new PotionEffect(
									PotionEffectType.JUMP, 1000000, 1));

							goats.add(((Player) sender).getName());

							// Spawned after the teleport, so the sheep appears at the goat's new
							// location, named after the player.
							final Sheep sheep = ((Player) sender)
									.getWorld().spawn(
											((Player) sender).getLocation(),
											Sheep.class);
							sheep.setCustomName(((Player) sender).getName());
							sheep.setCustomNameVisible(true);

							sheeps.put(((Player) sender).getName(), sheep);

						}
					}
				} else if (args[0].equalsIgnoreCase("leave")) {

					if ((((Player) sender).hasPermission("goat.leave") || ((Player) sender)
							.isOp())
							&& goats.contains(((Player) sender).getName())) {

						GoatLeaveEvent leaveEvent = new GoatLeaveEvent(
								(Player) sender);
						Bukkit.getServer().getPluginManager()
								.callEvent(leaveEvent);
						if (!leaveEvent.isCancelled()) {

							// Same teardown order as onDisable: sheep moved down and removed, both
							// collections cleared, then state restored and effects removed.
							sheeps.get(((Player) sender).getName())
									.teleport(
											sheeps.get(((Player) sender).getName())
													.getLocation()
													.add(0.0, -256.0, 0.0));
							sheeps.get(((Player) sender).getName()).remove();
							sheeps.remove(((Player) sender).getName());
							goats.remove(((Player) sender).getName());

							players.restorePlayerArmor(((Player) sender)
									.getName());
							players.restorePlayerGameMode(((Player) sender)
									.getName());
							players.restorePlayerHunger(((Player) sender)
									.getName());
							players.restorePlayerInventory(((Player) sender)
									.getName());
							players.restorePlayerLocation(((Player) sender)
									.getName());

							((Player) sender).removePotionEffect(PotionEffectType.INVISIBILITY);
							((Player) sender).removePotionEffect(PotionEffectType.JUMP);
							((Player) sender).removePotionEffect(PotionEffectType.SPEED);
							
						}
					}

				} else if (args[0].equalsIgnoreCase("setspawn")) {

					if ((((Player) sender).hasPermission("goat.admin") || ((Player) sender)
							.isOp())) {

						// Stored only in memory; it reaches config when onDisable serializes it.
						spawn = ((Player) sender).getLocation();
						sender.sendMessage("[GoatCraft] Spawn set!");

					}

				} else {
					sender.sendMessage("-=--GoatCraft--=-");
					sender.sendMessage("/goat join: Be a goat!");
					sender.sendMessage("/goat leave: Be a human!");
					sender.sendMessage("/goat setspawn: Set the spawn!");
					sender.sendMessage("/goat blacklist addblock {id}");
					sender.sendMessage("/goat blacklist removeblock {id}");
				}
			} else if (args.length == 3) {
			
					// A sender without goat.admin or op lands in this empty branch, so the
					// blacklist is unchanged and no message is sent. Console senders can use the
					// three-argument form.
					if (args[0].equalsIgnoreCase("blacklist")
							&& (args[1].equalsIgnoreCase("addblock") || args[1]
									.equalsIgnoreCase("removeblock"))
							&& !(sender.hasPermission("goat.admin") || sender
									.isOp())) {

					} else if (args[0].equalsIgnoreCase("blacklist")
							&& args[1].equalsIgnoreCase("addblock")) {
						// Duplicates are allowed. A non-numeric id makes Integer.valueOf throw
						// NumberFormatException.
						blacklist.add(Integer.valueOf(args[2]));
						sender.sendMessage("[GoatCraft] Added block "
								+ Material
										.getMaterial(Integer.valueOf(args[2]))
										+ " to the blacklist!");
					} else if (args[0].equalsIgnoreCase("blacklist")
							&& args[1].equalsIgnoreCase("removeblock")) {
						// Integer.valueOf makes this remove(Object), which removes one matching id
						// rather than an index; after adding 12 twice, one 12 remains.
						blacklist.remove(Integer.valueOf(args[2]));
						sender.sendMessage("[GoatCraft] Removed block "
								+ Material.getMaterial(Integer
										.valueOf(args[2])) + " to the blacklist!");
					} else {
						sender.sendMessage("-=--GoatCraft--=-");
						sender.sendMessage("/goat join: Be a goat!");
						sender.sendMessage("/goat leave: Be a human!");
						sender.sendMessage("/goat setspawn: Set the spawn!");
						sender.sendMessage("/goat blacklist addblock {id}");
						sender.sendMessage("/goat blacklist removeblock {id}");
					}
	
			} else {
				sender.sendMessage("-=--GoatCraft--=-");
				sender.sendMessage("/goat join: Be a goat!");
				sender.sendMessage("/goat leave: Be a human!");
				sender.sendMessage("/goat setspawn: Set the spawn!");
				sender.sendMessage("/goat blacklist addblock {id}");
				sender.sendMessage("/goat blacklist removeblock {id}");

			}

			return true;
		} else {
			return false;
		}
	}

	// Knocks back living entities close to each goat and keeps its sheep on it
	public void Update() {

		// Bukkit.getPlayer is used for each goat name, so each goat must be online while listed.
		for (String goat : goats) {

			Player player = Bukkit.getPlayer(goat);

			double radius = 1.0;
			Entity e;

			// Scans every entity in the goat's world and filters by distance below, rather than
			// asking for nearby entities.
			List<Entity> near = player.getWorld().getEntities();
			for (Iterator<Entity> i = near.iterator(); i.hasNext();) {
				e = i.next();
				boolean eligible = true;
				// Goat players and any goat's sheep are never pushed.
				if (e instanceof Player && goats.contains(((Player)e).getName()))
					eligible = false;
                                if (e instanceof Sheep && sheeps.containsValue(e))
                                   eligible = false;
				if (eligible && e.getEntityId() != player.getEntityId() && e.getEntityId() != sheeps.get(player.getName()).getEntityId()
						&& e instanceof LivingEntity) {
					// Only entities within 1.0 block of the goat's position are hit.
					if (e.getLocation().distance(player.getLocation()) <= radius) {

						GoatEntityDamageEvent event = new GoatEntityDamageEvent(
								player, e);
						Bukkit.getServer().getPluginManager().callEvent(event);
						if (!event.isCancelled()) {
							// Pushed along the goat's facing, with strength 0.5 plus five times
							// its squared speed and a fixed upward Y of 0.2. At a squared speed of
							// 0.04 the horizontal multiplier is 0.7.
							e.setVelocity(player
									.getLocation()
									.getDirection()
									.multiply(
											0.5 + player.getVelocity()
													.lengthSquared() * 5)
									.setY(0.2));
							e.playEffect(EntityEffect.HURT);
							// With damage enabled the hit deals 2.0 plus twice the squared speed,
							// so 2.08 at a squared speed of 0.04. Goat players are excluded here
							// as well.
							if (damage && !sheeps.containsValue(e)) {

								if (e instanceof Player) {
									if (!goats
											.contains((((Player) e).getName())))
										((LivingEntity) e).damage(2.0 + player
												.getVelocity().lengthSquared()
												* 2);
								} else
									((LivingEntity) e).damage(2.0 + player
											.getVelocity().lengthSquared() * 2);
							}

							// Every online player hears the hit, wherever they are.
							for (Player p : Bukkit.getServer()
									.getOnlinePlayers()) {
								p.playSound(e.getLocation(), Sound.LEVEL_UP,
										2.0F, 1.0F);
							}
						}

					}
				}
			}

			// Keeps the sheep on the goat every tick, in addition to the teleport in onMove.
			sheeps.get(goat).teleport(player.getLocation());
		}

	}

	
	@EventHandler
	public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
		
		// A goat right-clicking an entity toggles being leashed to it: it leashes when there is no
		// holder and unleashes otherwise.
		if (goats.contains(event.getPlayer().getName())) {
			try {
                            if(event.getPlayer().getLeashHolder() == null)
                                event.getPlayer().setLeashHolder(
                                                                event.getRightClicked());
                            else
                                event.getPlayer().setLeashHolder(null);
                        }catch(Exception ex) {
                            // If reading the holder throws, the clicked entity becomes the holder,
                            // as in the null case.
                            event.getPlayer().setLeashHolder(
                                                            event.getRightClicked());

                        }
			}

	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {

		if (goats.contains(event.getPlayer().getName())) {

			// Runs the same teardown as /goat leave so the player's saved state is restored before
			// they disconnect.
			GoatLeaveEvent leaveEvent = new GoatLeaveEvent(event.getPlayer());
			Bukkit.getServer().getPluginManager().callEvent(leaveEvent);
			if (!leaveEvent.isCancelled()) {

				String goat = event.getPlayer().getName();

				sheeps.get(goat).teleport(
						sheeps.get(goat).getLocation()
								.add(0.0, -256.0, 0.0));
				sheeps.get(goat).remove();
				sheeps.remove(goat);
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
			if (event.isSprinting()) {
				// The old SPEED effect is removed first so the new amplifier applies: level III
				// while sprinting, level II otherwise.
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
	public void onDamage(EntityDamageEvent event) {
		// Goat sheep and goat players take no damage from any source.
		if (sheeps.containsValue(event.getEntity()))
			event.setCancelled(true);
		if (event.getEntity() instanceof Player && goats.contains(((Player)event.getEntity()).getName()))
			event.setCancelled(true);
	}

        @SuppressWarnings("deprecation")
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event) {
		// startsWith matches any command that begins with /stop, and the teardown runs only if no
		// earlier listener cancelled it. It reverts every goat in the same way as onDisable.
		if (event.getMessage().startsWith("/stop") && !event.isCancelled()) {
			for (String goat : new ArrayList<String>(goats)) {

				GoatLeaveEvent leaveEvent = new GoatLeaveEvent(
						Bukkit.getPlayer(goat));
				Bukkit.getServer().getPluginManager().callEvent(leaveEvent);
				if (!leaveEvent.isCancelled()) {

					sheeps.get(goat).teleport(
							sheeps.get(goat).getLocation()
									.add(0.0, -256.0, 0.0));
					sheeps.get(goat).remove();
					sheeps.remove(goat);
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

	}

	@EventHandler
	public void onServerStop(ServerCommandEvent event) {
		// Console commands arrive without a slash, so this checks for "stop".
		if (event.getCommand().startsWith("stop")) {
			for (String goat : new ArrayList<String>(goats)) {

				GoatLeaveEvent leaveEvent = new GoatLeaveEvent(
						Bukkit.getPlayer(goat));
				Bukkit.getServer().getPluginManager().callEvent(leaveEvent);
				if (!leaveEvent.isCancelled()) {

					sheeps.get(goat).teleport(
							sheeps.get(goat).getLocation()
									.add(0.0, -256.0, 0.0));
					sheeps.get(goat).remove();
					sheeps.remove(goat);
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

	}

	@EventHandler
	public void onMove(PlayerMoveEvent event) {

		if (goats.contains(event.getPlayer().getName())) {

			Location from = event.getFrom();
			Location to = event.getTo();

			// The sheep follows the destination on every move, before any of the block logic
			// below.
			sheeps.get(event.getPlayer().getName()).teleport(to);

			// Horizontal movement during this event, used to predict where the goat will be next.
			double dx = to.getX() - from.getX();
			double dz = to.getZ() - from.getZ();

			// Assumes the same step repeats; tx and tz are the fractional position within the
			// block at that predicted point.
			double nextX = to.getX() + dx;
			double nextZ = to.getZ() + dz;
			double tx = nextX - Math.floor(nextX);
			double tz = nextZ - Math.floor(nextZ);

			// Java's % keeps the sign, so -90 % 360 is -90, and adding 360 gives 270.
			float yaw = to.getYaw() % 360;

			if (yaw < 0)
				yaw += 360;

			BlockFace face;

			// Yaw 45–135 faces west, 135–225 north, 225–315 east and the rest south. A block
			// breaks only when the goat moves that way and the predicted point is near that block
			// edge. Example: yaw 90, x from 10.5 to 10.4 gives dx -0.1 and nextX 10.3, so tx ≈ 0.3
			// < 0.3001 and the face is WEST. Any other case returns without breaking anything.
			if (yaw >= 45 && yaw < 135 && dx <= 0 && tx < 0.3001)
				face = BlockFace.WEST;
			else if (yaw >= 135 && yaw < 225 && dz <= 0 && tz < 0.3001)
				face = BlockFace.NORTH;
			else if (yaw >= 225 && yaw < 315 && dx >= 0 && tx > 0.6999)
				face = BlockFace.EAST;
			else if (((yaw >= 315) || (yaw < 45)) && dz >= 0 && tz > 0.6999)
				face = BlockFace.SOUTH;
			else
				return;

			// The block beside the goat's feet in the chosen direction.
			Block b = to.getBlock().getRelative(face);
			// shifted is a copy of to, so add() leaves the event's destination in place.
			Location shifted = to.clone();
			// Listeners receive both the foot-level block and the one above it; only the
			// foot-level block b is broken below.
			GoatBlockDestroyEvent blockEvent = new GoatBlockDestroyEvent(event
					.getPlayer(), b, shifted.add(0.0, 1.0, 0.0).getBlock().getRelative(face));
			Bukkit.getServer().getPluginManager().callEvent(blockEvent);
			if(!blockEvent.isCancelled()) {
			
			    
					// Air and blacklisted ids are never thrown.
					if (b.getType() != Material.AIR && !blacklist.contains(b.getTypeId())) {
						// A falling copy with the same type and data is spawned at the goat and
						// launched along its eye direction with a fixed Y of 0.5. The speed factor
						// starts at 2.0 and adds five times the goat's squared speed.
						FallingBlock fb = b.getWorld().spawnFallingBlock(
								event.getPlayer().getLocation(), b.getType(),
								b.getData());
						fb.setVelocity(event.getPlayer().getEyeLocation()
								.getDirection().multiply(
										2.0 + event.getPlayer().getVelocity()
												.lengthSquared() * 5
												+ new Random().nextInt(1))
								.setY(0.5));
						// The thrown block never turns into a dropped item.
						fb.setDropItem(false);
						b.setData((byte) 0);
						b.setType(org.bukkit.Material.AIR);
						// Every online player hears the pickup sound at the broken block.
						for (Player p : Bukkit.getServer().getOnlinePlayers()) {
							p.playSound(b.getLocation(), Sound.ITEM_PICKUP,
									1.0F, 1.0F);
						}
					}

					if (b.getType() != Material.AIR && !blacklist.contains(b.getTypeId())) {
						FallingBlock fb = b.getWorld().spawnFallingBlock(
								event.getPlayer().getLocation(), b.getType(),
								b.getData());
						fb.setVelocity(event.getPlayer().getEyeLocation()
								.getDirection().multiply(
										2.0 + event.getPlayer().getVelocity()
												.lengthSquared() * 5
												+ new Random().nextInt(1))
								.setY(0.5));
						fb.setDropItem(false);
						b.setData((byte) 0);
						b.setType(org.bukkit.Material.AIR);
					}
				}
		
		}

	}

}
