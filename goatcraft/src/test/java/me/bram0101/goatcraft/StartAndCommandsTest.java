/*
 * Checks the plugin from start to stop through commands and console lines. It covers the default
 * and partial configs the plugin reads, /goat join and leave with the player state they store and
 * restore, the spawn, lobby and blacklist commands, the help text, quitting, and how /stop turns
 * every goat back and saves the settings.
 */
package me.bram0101.goatcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import me.bram0101.goatcraft.events.GoatJoinEvent;
import me.bram0101.goatcraft.events.GoatLeaveEvent;

import org.bukkit.DyeColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.junit.Test;

public class StartAndCommandsTest {

	private static String config(ServerRun run) throws Exception {
		return new String(Files.readAllBytes(new File(run.folder, "plugins/GoatCraft/config.yml")
				.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Sorted effect strings, so the result does not depend on effect order; "[]" when the player
	 * has none.
	 */
	private static String effects(Player player) {
		TreeSet<String> names = new TreeSet<String>();
		for (PotionEffect effect : player.getActivePotionEffects()) {
			names.add(effect.toString());
		}
		return names.toString();
	}

	@Test
	public void startWritesTheDefaultConfigReadsItAndTicks() throws Exception {
		// With no config.yml the plugin writes its default file, which equals defaults() with
		// nothing replaced.
		ServerRun run = new ServerRun(false, null);
		assertEquals(ServerRun.defaults(), config(run));
		assertEquals(Arrays.asList(7, 8, 9, 10, 11), run.plugin.blacklist);
		assertTrue(run.plugin.tnt);
		assertFalse(run.plugin.tntknock || run.plugin.pvp || run.plugin.goodsheeps);
		// Spawn and lobby both start at 0.5 64 0.5 before any admin sets them.
		Location spawnPoint = new Location(run.server.getWorld("world"), 0.5, 64, 0.5);
		assertEquals(spawnPoint, run.plugin.spawn);
		assertEquals(spawnPoint, run.plugin.lobby);
		run.run("login alice op", "cmd alice /goat join",
				"spawn cow 0.5 64 1.5", "tick");
		// Entities come in arrival order, so index 2 is the cow after alice and her sheep; one
		// tick pushes it 0.5 south even with damage off.
		assertEquals(0.5, run.entities(Entity.class).get(2).getVelocity().getZ(), 1e-9);
	}

	@Test
	public void everySettingIsReadAndMissingKeysFallBack() throws Exception {
		// In a partial config, instantexplode sets tntknock, and keys left out read as false, null
		// or zero, except the blacklist.
		ServerRun run = new ServerRun(false, "instantexplode: true\ndamage: true\ndebug: true\n"
				+ "deadlyprojectiles: true\nvolume: 0.5\ncommandprotect: true\nsheared: true\n"
				+ "pvp: true\nspawn: world;1.0;64.0;2.0;0.0;90.0\n");
		GoatCraft p = run.plugin;
		assertTrue(p.tntknock && p.damage && GoatCraft.DEBUG && p.deadlyprojectiles
				&& p.commandprotect && p.sheared && p.pvp);
		assertFalse(p.tnt || p.AutoUpdate || p.VersionCheck || p.goodsheeps);
		assertEquals(0.5f, GoatCraft.VOLUME, 0);
		// The spawn string lists world, x, y, z, then 0.0 and 90.0, which the Location gets as
		// pitch 0 and yaw 90.
		assertEquals(new Location(run.server.getWorld("world"), 1, 64, 2, 90, 0), p.spawn);
		assertNull(p.lobby);
		assertEquals(Arrays.asList(7, 8, 9, 10, 11), p.blacklist);
		// A config without volume leaves the static VOLUME at 0.
		new ServerRun(false, "tnt: true\n");
		assertEquals(0f, GoatCraft.VOLUME, 0);
		// VOLUME and DEBUG are static, so they are reset here; otherwise later tests in the same
		// JVM would inherit them.
		GoatCraft.VOLUME = 1;
		GoatCraft.DEBUG = false;
	}

	@Test
	public void joinStoresTheStateAndMakesAGoatOnce() throws Exception {
		// alice sets the spawn at 4.5 64 4.5, walks back, turns creative with food 5, and joins
		// twice; the second join changes nothing.
		ServerRun run = new ServerRun(false, ServerRun.defaults()).run("login alice op",
				"move alice 4.5 64 4.5", "cmd alice /goat setspawn", "move alice 0.5 64 0.5",
				"gamemode alice creative", "hunger alice 5", "cmd alice /goat join",
				"cmd alice /goat join");
		Player alice = run.player("alice");
		assertEquals(Arrays.asList("alice"), run.plugin.goats);
		// Joining moved her to the spawn and gave her invisibility, jump, survival mode and full
		// food.
		assertEquals(4.5, alice.getLocation().getX(), 0);
		assertEquals("[INVISIBILITY:10, JUMP:1]", effects(alice));
		assertEquals(GameMode.SURVIVAL, alice.getGameMode());
		assertEquals(20, alice.getFoodLevel());
		// One gray, unsheared sheep showing the name alice stands where she does.
		assertEquals(1, run.entities(Sheep.class).size());
		Sheep sheep = run.entities(Sheep.class).get(0);
		assertEquals("alice", sheep.getCustomName());
		assertTrue(sheep.isCustomNameVisible());
		assertEquals(DyeColor.GRAY, sheep.getColor());
		assertFalse(sheep.isSheared());
		assertEquals(alice.getLocation(), sheep.getLocation());
	}

	@Test
	public void joinIsRefusedWithoutPermissionOrWhenCancelled() throws Exception {
		// bob is not an op, so his join is refused; sheared: true makes alice's sheep sheared.
		ServerRun run = ServerRun.withGoat("sheared: true").run("login bob", "cmd bob /goat join");
		assertEquals(Arrays.asList("alice"), run.plugin.goats);
		assertTrue(run.entities(Sheep.class).get(0).isSheared());
		// Once GoatJoinEvent is cancelled, even carol, an op, is refused: no entry, no sheep, no
		// effects.
		run.server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void cancel(GoatJoinEvent event) {
				event.setCancelled(true);
			}
		}, run.plugin);
		run.run("login carol op", "cmd carol /goat join");
		assertEquals(Arrays.asList("alice"), run.plugin.goats);
		assertEquals(1, run.entities(Sheep.class).size());
		assertEquals("[]", effects(run.player("carol")));
	}

	@Test
	public void leaveRestoresThePlayerAtTheLobby() throws Exception {
		ServerRun run = ServerRun.withAdmin(false).run("login alice op", "give alice stone 3",
				"gamemode alice creative", "hunger alice 5");
		Player alice = run.player("alice");
		ItemStack helmet = new ItemStack(Material.IRON_BLOCK, 1);
		alice.getInventory().setArmorContents(new ItemStack[] { helmet });
		// alice starts creative with food 5, three stone and an iron block helmet, then as a goat
		// gains dirt, sprints and drops to food 1 before leaving.
		run.run("cmd alice /goat join", "give alice dirt", "sprint alice on", "hunger alice 1",
				"cmd alice /goat leave");
		assertTrue(run.plugin.goats.isEmpty());
		assertTrue(run.entities(Sheep.class).isEmpty());
		// Leaving brings back her three stone without the dirt, restores the helmet, creative mode
		// and food 5, clears her effects and sends her to the admin's lobby.
		assertEquals("STONE x 3", alice.getInventory().getContents()[0].toString());
		assertNull(alice.getInventory().getContents()[1]);
		assertEquals(helmet, alice.getInventory().getArmorContents()[0]);
		assertEquals(GameMode.CREATIVE, alice.getGameMode());
		assertEquals(5, alice.getFoodLevel());
		assertEquals("[]", effects(alice));
		assertEquals(run.player("admin").getLocation(), alice.getLocation());
	}

	@Test
	public void leaveIsRefusedWhenCancelledOrNotAGoat() throws Exception {
		// bob is not a goat, so his leave neither errors nor moves him off the spawn.
		ServerRun run = ServerRun.withGoat().run("login bob op", "cmd bob /goat leave");
		assertFalse(run.output().contains("internal error"));
		assertEquals(0.5, run.player("bob").getLocation().getX(), 0);
		run.server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void cancel(GoatLeaveEvent event) {
				event.setCancelled(true);
			}
		}, run.plugin);
		// With GoatLeaveEvent cancelled, alice stays a goat with her sheep.
		run.run("cmd alice /goat leave");
		assertEquals(Arrays.asList("alice"), run.plugin.goats);
		assertEquals(1, run.entities(Sheep.class).size());
	}

	@Test
	public void spawnAndLobbyAreSetByAnAdminOnly() throws Exception {
		// bob, who is not an op, gets no reply; the admin sets the spawn at 3.5 65 7.5 facing 45,
		// then the lobby.
		ServerRun run = new ServerRun(false, null).run("login bob", "cmd bob /goat setspawn",
				"cmd bob /goat setlobby", "login admin op", "move admin 3.5 65 7.5 45",
				"cmd admin /goat setspawn", "move admin 1.5 64 1.5", "cmd admin /goat setlobby");
		assertTrue(run.player("bob").getMessages().isEmpty());
		assertEquals(new Location(run.server.getWorld("world"), 3.5, 65, 7.5, 45, 0), run.plugin.spawn);
		assertEquals(1.5, run.plugin.lobby.getX(), 0);
		assertEquals(Arrays.asList("[GoatCraft] Spawn set!", "[GoatCraft] Lobby set!"),
				run.player("admin").getMessages());
	}

	@Test
	public void blacklistIsEditedFromTheConsoleOrByAnAdmin() throws Exception {
		// The console appends block 1, shown as STONE, after the five defaults; bob, not an op,
		// cannot remove it, but the admin can.
		ServerRun run = new ServerRun(false, null).run("console goat blacklist addblock 1",
				"login bob", "cmd bob /goat blacklist removeblock 1");
		assertEquals(Arrays.asList(7, 8, 9, 10, 11, 1), run.plugin.blacklist);
		assertTrue(run.output().contains("[GoatCraft] Added block STONE to the blacklist!"));
		run.run("login admin op", "cmd admin /goat blacklist removeblock 1");
		assertEquals(Arrays.asList(7, 8, 9, 10, 11), run.plugin.blacklist);
		assertEquals("[GoatCraft] Removed block STONE to the blacklist!",
				run.player("admin").getMessages().get(0));
	}

	@Test
	public void anythingElseGivesTheHelp() throws Exception {
		// Each unknown form prints the seven-line help: bob's three give 21 lines with the third
		// starting at index 14, and the console's goat join prints the same seven lines last.
		ServerRun run = new ServerRun(false, null).run("login bob", "cmd bob /goat",
				"cmd bob /goat fly", "cmd bob /goat blacklist add 1", "console goat join");
		assertEquals(21, run.player("bob").getMessages().size());
		assertEquals("-=--GoatCraft--=-", run.player("bob").getMessages().get(14));
		assertEquals("/goat blacklist removeblock {id}", run.player("bob").getMessages().get(20));
		String[] console = run.output().split("\n");
		assertEquals(run.player("bob").getMessages().subList(14, 21),
				Arrays.asList(console).subList(console.length - 7, console.length));
	}

	@Test
	public void aGoatWhoQuitsIsRestored() throws Exception {
		// Quitting as a goat restores her as leaving does: no goat, no sheep, no effects, food 5.
		ServerRun run = ServerRun.withAdmin(false).run("login alice op", "hunger alice 5",
				"cmd alice /goat join");
		Player alice = run.player("alice");
		run.run("quit alice");
		assertTrue(run.plugin.goats.isEmpty());
		assertTrue(run.entities(Sheep.class).isEmpty());
		assertEquals("[]", effects(alice));
		assertEquals(5, alice.getFoodLevel());
	}

	@Test
	public void aPlayersStopTurnsEveryGoatBackAndCommandprotectGuards() throws Exception {
		// With commandprotect on, bob's /stop turns alice and carol back, and the server keeps
		// running.
		ServerRun run = ServerRun.withGoat("commandprotect: true").run("login carol op",
				"cmd carol /goat join", "login bob", "cmd bob /stop");
		assertTrue(run.plugin.goats.isEmpty());
		assertEquals("[][]", effects(run.player("alice")) + effects(run.player("carol")));
		// His /help and /goat then leave seven messages in all, the size of one help text.
		run.run("cmd bob /help", "cmd bob /goat");
		assertEquals(7, run.player("bob").getMessages().size());
		assertFalse(run.server.isStopped());
	}

	@Test
	public void theConsolesStopTurnsEveryGoatBackAndSavesEverySetting() throws Exception {
		// The console's stop turns both goats back and saves every setting, with the blacklist
		// ending in the added 1.
		ServerRun run = ServerRun.withGoat().run("login carol op", "cmd carol /goat join",
				"console goat blacklist addblock 1", "console stop");
		assertTrue(run.server.isStopped());
		assertTrue(run.plugin.goats.isEmpty());
		assertEquals("[][]", effects(run.player("alice")) + effects(run.player("carol")));
		String saved = config(run);
		for (String key : new String[] { "autoupdate: false", "damage: false", "- 11\n- 1\n",
				"spawn: world;0.5;64.0;0.5;0.0;0.0", "lobby: world;10.5;64.0;10.5;0.0;0.0",
				"tnt: true", "instantexplode: false", "goodsheeps: false", "debug: false",
				"volume: 1.0", "deadlyprojectiles: false", "versioncheck: false",
				"commandprotect: false", "sheared: false", "pvp: false" }) {
			assertTrue(key, saved.contains(key));
		}
		// Without spawn and lobby lines, the stop must still save the blacklist and raise no error
		// while disabling.
		run = new ServerRun(false, ServerRun.defaults().replaceAll("(?m)^(spawn|lobby):.*\n", ""))
				.run("console goat blacklist addblock 1", "console stop");
		assertFalse(run.output().contains("Error occurred while disabling"));
		assertTrue(config(run).contains("- 11\n- 1\n"));
	}
}
