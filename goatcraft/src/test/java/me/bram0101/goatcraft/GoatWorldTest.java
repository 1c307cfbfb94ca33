/*
 * Checks, through console lines, what a goat does to the world: blocks and TNT thrown ahead as it
 * walks, knockback and damage each tick, clicks, speed, leashes, and how its sheep follows it and
 * takes no harm. Each test starts from ServerRun.withGoat, and listeners added partway through a
 * test cancel the plugin's own events to show that cancelling stops the effect.
 */
package me.bram0101.goatcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import me.bram0101.goatcraft.events.GoatBlockDestroyEvent;
import me.bram0101.goatcraft.events.GoatEntityDamageEvent;
import me.bram0101.goatcraft.util.ChatManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;
import org.junit.Test;

/** alice is a goat at 0.5 64 0.5 facing south (+z); the admin stands far off at the lobby. */
public class GoatWorldTest {

	private static void assertVector(double x, double y, double z, Vector v) {
		assertEquals(x, v.getX(), 1e-9);
		assertEquals(y, v.getY(), 1e-9);
		assertEquals(z, v.getZ(), 1e-9);
	}

	private static Material type(ServerRun run, int x, int y, int z) {
		return run.server.getWorld("world").getBlockAt(x, y, z).getType();
	}

	@Test
	public void walkingThrowsTheFootAndHeadBlocksAheadWithTheirSounds() throws Exception {
		// Stepping to z 1.5 puts the dirt at 0 64 2 and the glass at 0 65 2 just ahead of alice's
		// feet and head.
		ServerRun run = ServerRun.withGoat().run("setblock 0 64 2 dirt", "setblock 0 65 2 glass",
				"move alice 0.5 64 1.5 0");
		World world = run.server.getWorld("world");
		List<FallingBlock> thrown = run.entities(FallingBlock.class);
		// The foot block is thrown first, then the head block; each flies 2 south and 0.5 up,
		// drops no item, and leaves air behind.
		assertEquals(Material.DIRT, thrown.get(0).getMaterial());
		assertEquals(Material.GLASS, thrown.get(1).getMaterial());
		assertEquals(new Location(world, 0, 65, 2), thrown.get(1).getLocation());
		assertVector(0, 0.5, 2, thrown.get(0).getVelocity());
		assertFalse(thrown.get(0).getDropItem());
		assertEquals(Material.AIR, type(run, 0, 64, 2));
		assertEquals(Material.AIR, type(run, 0, 65, 2));
		// The far-off admin hears both throws, in the same foot-then-head order.
		assertEquals(Arrays.asList(Sound.DIG_GRAVEL, Sound.GLASS), run.player("admin").getSounds());
		assertEquals(64, run.player("alice").getLocation().getY(), 0);
		assertEquals(run.player("alice").getLocation(), run.entities(Sheep.class).get(0).getLocation());
	}

	@Test
	public void airBlacklistedBlocksAndACancelledDestroyStay() throws Exception {
		// Bedrock ahead stays; stone, id 1, stays once the console blacklists it; the other cells
		// on these steps hold only air.
		ServerRun run = ServerRun.withGoat().run("setblock 0 64 2 bedrock", "move alice 0.5 64 1.5 0",
				"console goat blacklist addblock 1", "setblock 0 65 3 stone", "move alice 0.5 64 2.5 0");
		// From here a listener cancels each GoatBlockDestroyEvent, so the dirt at 0 64 4 is kept
		// as well.
		run.server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void cancel(GoatBlockDestroyEvent event) {
				event.setCancelled(true);
			}
		}, run.plugin);
		run.run("setblock 0 64 4 dirt", "move alice 0.5 64 3.5 0");
		assertTrue(run.entities(FallingBlock.class).isEmpty());
		assertEquals(Material.BEDROCK, type(run, 0, 64, 2));
		assertEquals(Material.STONE, type(run, 0, 65, 3));
		assertEquals(Material.DIRT, type(run, 0, 64, 4));
	}

	@Test
	public void tntIsThrownPrimedOrExplodesWithInstantexplode() throws Exception {
		// By default, TNT ahead leaves as primed TNT with the usual throw velocity and does not
		// explode.
		ServerRun run = ServerRun.withGoat().run("setblock 0 64 2 tnt", "move alice 0.5 64 1.5 0");
		assertVector(0, 0.5, 2, run.last(TNTPrimed.class).getVelocity());
		assertEquals(Material.AIR, type(run, 0, 64, 2));
		assertTrue(run.server.getWorld("world").getExplosions().isEmpty());
		// With instantexplode: true there is no primed TNT, only one explosion at the block's
		// corner.
		run = ServerRun.withGoat("instantexplode: true").run("setblock 0 64 2 tnt",
				"move alice 0.5 64 1.5 0");
		assertTrue(run.entities(TNTPrimed.class).isEmpty());
		assertEquals(Material.AIR, type(run, 0, 64, 2));
		assertEquals(Arrays.asList(new Location(run.server.getWorld("world"), 0, 64, 2)),
				run.server.getWorld("world").getExplosions());
	}

	@Test
	public void eachTickAGoatKnocksBackAndHurtsWhatIsNearUnlessCancelled() throws Exception {
		// The cow stands one block ahead; damage: true lets the tick hurt it, and the sheep starts
		// at health 3.
		ServerRun run = ServerRun.withGoat("damage: true").run("spawn cow 0.5 64 1.5");
		Sheep sheep = run.entities(Sheep.class).get(0);
		sheep.setHealth(3);
		run.run("tick");
		LivingEntity cow = run.last(LivingEntity.class);
		// One tick pushes the cow 0.5 south and 0.2 up, takes its health from 10 to 8, plays
		// LEVEL_UP, and leaves the sheep back at 8.
		assertVector(0, 0.2, 0.5, cow.getVelocity());
		assertEquals(8, cow.getHealth(), 1e-9);
		assertEquals(Arrays.asList(Sound.LEVEL_UP), run.player("admin").getSounds());
		assertEquals(8, sheep.getHealth(), 0);
		run.run("move alice 3.5 64 0.5", "tick");
		assertEquals(run.player("alice").getLocation(), sheep.getLocation());
		run.server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void cancel(GoatEntityDamageEvent event) {
				event.setCancelled(true);
			}
		}, run.plugin);
		// With GoatEntityDamageEvent cancelled, a cow one block ahead keeps zero velocity and
		// health 10.
		run.run("spawn cow 3.5 64 1.5", "tick");
		assertVector(0, 0, 0, run.last(LivingEntity.class).getVelocity());
		assertEquals(10, run.last(LivingEntity.class).getHealth(), 0);
	}

	@Test
	public void pvpDecidesWhetherGoatsRamGoatsButAGoatNeverRamsItself() throws Exception {
		// Alone with pvp on, alice is not pushed, so a goat is never its own target.
		ServerRun run = ServerRun.withGoat("pvp: true").run("tick");
		assertVector(0, 0, 0, run.player("alice").getVelocity());
		// bob, a second goat at the spawn, gets the cow's push; with pvp at its default he stays
		// still.
		run.run("login bob op", "cmd bob /goat join", "tick");
		assertVector(0, 0.2, 0.5, run.player("bob").getVelocity());
		run = ServerRun.withGoat().run("login bob op", "cmd bob /goat join", "tick");
		assertVector(0, 0, 0, run.player("bob").getVelocity());
	}

	@Test
	public void aThrownBlockHurtsALivingThingInItsBlock() throws Exception {
		// The cow at 0.5 64 2.5 is inside the block thrown from 0 64 2, so with deadlyprojectiles
		// the tick takes its health from 10 to 5.
		ServerRun run = ServerRun.withGoat("deadlyprojectiles: true").run("setblock 0 64 2 dirt",
				"spawn cow 0.5 64 2.5", "move alice 0.5 64 1.5 0", "tick");
		assertEquals(5, run.last(LivingEntity.class).getHealth(), 1e-9);
	}

	@Test
	public void aGoatsLeftClickBleatsToEveryone() throws Exception {
		// bob is not a goat, so only alice's click bleats, and the admin hears it once.
		ServerRun run = ServerRun.withGoat().run("click alice left", "login bob", "click bob left");
		assertEquals(Arrays.asList(Sound.SHEEP_IDLE), run.player("admin").getSounds());
	}

	@Test
	public void rightClickLeashesTheFirstMobAheadThenLetsGo() throws Exception {
		// The cow three blocks ahead is leashed to alice, her own sheep is passed over, and a
		// second click frees the cow.
		ServerRun run = ServerRun.withGoat().run("spawn cow 0.5 64 3.5", "click alice right");
		assertEquals(run.player("alice"), run.last(LivingEntity.class).getLeashHolder());
		assertNull(run.entities(Sheep.class).get(0).getLeashHolder());
		run.run("click alice right");
		assertNull(run.last(LivingEntity.class).getLeashHolder());
	}

	@Test
	public void sprintGivesSpeedThreeAndWalkingSpeedTwo() throws Exception {
		// The number after SPEED is one below the level in the test name: 2 while sprinting, 1
		// while walking.
		ServerRun run = ServerRun.withGoat().run("sprint alice on");
		assertEquals("SPEED:2", speed(run.player("alice")));
		run.run("sprint alice off");
		assertEquals("SPEED:1", speed(run.player("alice")));
	}

	private static String speed(Player player) {
		for (PotionEffect effect : player.getActivePotionEffects()) {
			if (effect.toString().startsWith("SPEED")) {
				return effect.toString();
			}
		}
		return null;
	}

	@Test
	public void goatsAndTheirSheepTakeNoDamageOthersDo() throws Exception {
		ServerRun run = ServerRun.withGoat().run("login bob");
		int sheep = run.entities(Sheep.class).get(0).getEntityId();
		// alice's 5 block damage and her sheep's 3 with and without block damage change nothing,
		// while bob drops from 20 to 15.
		run.run("hurt " + run.player("alice").getEntityId() + " 5 block", "hurt " + sheep + " 3",
				"hurt " + sheep + " 3 block", "hurt " + run.player("bob").getEntityId() + " 5");
		assertEquals(20, run.player("alice").getHealth(), 0);
		assertEquals(8, run.entities(Sheep.class).get(0).getHealth(), 0);
		assertEquals(15, run.player("bob").getHealth(), 0);
	}

	@Test
	public void aGoatsSheepStaysShearedAndComesBackWhenItTeleports() throws Exception {
		// sheared: true shears the goat's sheep; a second sheep is sheared by hand for comparison.
		ServerRun run = ServerRun.withGoat("sheared: true").run("spawn sheep 5 64 5");
		Sheep goats = run.entities(Sheep.class).get(0);
		run.last(Sheep.class).setSheared(true);
		// After both regrow and the goat's sheep is teleported to 50 64 50, it stays sheared and
		// is back at alice, while the other sheep regrows.
		run.run("regrow " + goats.getEntityId(), "regrow " + run.last(Sheep.class).getEntityId(),
				"teleport " + goats.getEntityId() + " 50 64 50");
		assertTrue(goats.isSheared());
		assertFalse(run.last(Sheep.class).isSheared());
		assertEquals(run.player("alice").getLocation(), goats.getLocation());
	}

	@Test
	public void getTargetsFindsLivingThingsInTheLineOfSight() throws Exception {
		// One cow is four blocks behind alice and one is three ahead; only the cow ahead must be
		// among the targets.
		ServerRun run = ServerRun.withGoat().run("spawn cow 0.5 64 -3.5");
		LivingEntity behind = run.last(LivingEntity.class);
		run.run("spawn cow 0.5 64 3.5");
		List<LivingEntity> targets = run.plugin.getTargets(run.player("alice"));
		assertTrue(targets.contains(run.last(LivingEntity.class)));
		assertFalse(targets.contains(behind));
	}

	@Test
	public void chatManagerPrefixesTheFirstLineOnly() throws Exception {
		ServerRun run = ServerRun.withGoat();
		// A two-line help text shows that the prefix goes on the first line only; sendMessage
		// prefixes its single line.
		ChatManager.help.setMessage("a\nb");
		ChatManager.sendType(ChatManager.help, run.player("alice"));
		ChatManager.sendMessage("c", run.player("alice"));
		String prefix = "\u00a79|\u00a77Goat\u00a7fCraft\u00a79\u00a7l| \u00a7r";
		assertEquals(Arrays.asList(prefix + "a", "b", prefix + "c"), run.player("alice").getMessages());
	}
}
