/*
 * Runs goodsheeps with ProtocolLib present, where a goat's sheep exists only as packets read from
 * each player's received list, and also without ProtocolLib. The tests check which packets go out,
 * that the timer keeps resending them and raises its events on the test's thread, and that
 * stopping the server ends it.
 */
package me.bram0101.goatcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import me.bram0101.goatcraft.events.GoatEntityDamageEvent;
import me.bram0101.goatcraft.events.GoatLeaveEvent;

import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.After;
import org.junit.Test;

import com.comphenix.protocol.events.PacketContainer;

public class GoodSheepsTest {
	private ServerRun run;

	/** Stopping the server also stops the plugin's timer. */
	@After
	public void stop() {
		// A test that has already stopped the server does not stop it again.
		if (!run.server.isStopped()) {
			run.run("console stop");
		}
	}

	/**
	 * Copies, under the list's own lock, every packet the player received with a matching id, in
	 * arrival order.
	 */
	private static List<PacketContainer> packets(Player player, int id) {
		List<PacketContainer> found = new ArrayList<PacketContainer>();
		synchronized (player.getClientPackets()) {
			for (Object packet : player.getClientPackets()) {
				if (((PacketContainer) packet).getID() == id) {
					found.add((PacketContainer) packet);
				}
			}
		}
		return found;
	}

	@Test
	public void aGoatIsShownByPacketsThatFollowItAndGoAwayOnLeave() throws Exception {
		run = ServerRun.withAdmin(true, "goodsheeps: true").run("login alice op",
				"cmd alice /goat join", "login bob op", "cmd bob /goat join", "wait 100",
				"move alice 3.5 64 0.5 90", "cmd alice /goat leave", "wait 50");
		Player admin = run.player("admin");
		assertTrue(run.entities(Sheep.class).isEmpty());
		// The first id-24 packet to the admin gives the id of alice's sheep; bob, also a goat, is
		// sent more than one.
		PacketContainer spawn = packets(admin, 24).get(0);
		int id = spawn.getIntegers().read(0);
		assertEquals(91, (int) spawn.getIntegers().read(1));
		assertEquals(16, (int) spawn.getIntegers().read(2));
		assertTrue(packets(run.player("bob"), 24).size() > 1);
		// After alice moves to 3.5 64 0.5 facing 90, the first id-34 packet carries her sheep's
		// id.
		PacketContainer teleport = packets(admin, 34).get(0);
		assertEquals(id, (int) teleport.getIntegers().read(0));
		assertEquals(112, (int) teleport.getIntegers().read(1));
		assertEquals(64, (int) teleport.getBytes().read(0));
		// On leave her id appears in an id-29 packet, her CraftGoat is dropped, and the newest
		// id-24 packet is for another id, so hers is not resent.
		assertEquals(id, packets(admin, 29).get(0).getIntegerArrays().read(0)[0]);
		assertFalse(run.plugin.craftgoats.containsKey("alice"));
		assertNotEquals(id, (int) packets(admin, 24).get(packets(admin, 24).size() - 1)
				.getIntegers().read(0));
	}

	@Test
	public void withPvpTwoGoatsTheTimerSendsOnTheMainThreadUntilStop() throws Exception {
		run = ServerRun.withAdmin(true, "goodsheeps: true", "pvp: true");
		// Leaving is cancelled so both players stay goats, and each GoatEntityDamageEvent records
		// the thread it ran on.
		final List<Thread> threads = new ArrayList<Thread>();
		run.server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void record(GoatEntityDamageEvent event) {
				threads.add(Thread.currentThread());
			}

			@EventHandler
			public void stayAGoat(GoatLeaveEvent event) {
				event.setCancelled(true);
			}
		}, run.plugin);
		run.run("login alice op", "cmd alice /goat join", "login bob op", "cmd bob /goat join",
				"wait 200");
		int sent = packets(run.player("admin"), 24).size();
		run.run("wait 200");
		// A further wait of 200 adds more than ten id-24 packets, so the timer keeps resending.
		assertTrue(packets(run.player("admin"), 24).size() > sent + 10);
		assertTrue(run.output().contains(run.player("bob") + " shows HURT"));
		// Every damage event between the two goats ran on the test's thread.
		assertEquals(Collections.singleton(Thread.currentThread()), new HashSet<Thread>(threads));
		run.run("console stop");
		sent = packets(run.player("admin"), 24).size();
		run.run("wait 100");
		// After the stop, waiting 100 more adds no id-24 packet.
		assertEquals(sent, packets(run.player("admin"), 24).size());
	}

	@Test
	public void withoutProtocolLibGoodsheepsWarnsAndTheSheepIsPlain() throws Exception {
		// withGoat starts without ProtocolLib, so the plugin warns and makes a real sheep named
		// alice.
		run = ServerRun.withGoat("goodsheeps: true");
		assertTrue(run.output().contains("You have goodsheeps on, but it requires ProtocolLib!"));
		assertEquals("alice", run.entities(Sheep.class).get(0).getCustomName());
	}
}
