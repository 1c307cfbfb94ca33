package me.bram0101.goatcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.junit.After;
import org.junit.Test;

import com.comphenix.protocol.events.PacketContainer;

public class GoodSheepsTest {
	private ServerRun run;

	/** The plugin never stops its timer, which would go on driving the next test's plugin. */
	@After
	public void stopTheTimer() {
		if (run.plugin.timer != null) {
			run.plugin.timer.cancel();
		}
	}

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
		PacketContainer spawn = packets(admin, 24).get(0);
		int id = spawn.getIntegers().read(0);
		assertEquals(91, (int) spawn.getIntegers().read(1));
		assertEquals(16, (int) spawn.getIntegers().read(2));
		assertTrue(packets(run.player("bob"), 24).size() > 1);
		PacketContainer teleport = packets(admin, 34).get(0);
		assertEquals(id, (int) teleport.getIntegers().read(0));
		assertEquals(112, (int) teleport.getIntegers().read(1));
		assertEquals(90, (int) teleport.getBytes().read(1));
		assertEquals(id, packets(admin, 29).get(0).getIntegerArrays().read(0)[0]);
		assertFalse(run.plugin.craftgoats.containsKey("alice"));
		assertNotEquals(id, (int) packets(admin, 24).get(packets(admin, 24).size() - 1)
				.getIntegers().read(0));
	}

	@Test
	public void withPvpTwoGoatsKeepTheTimerSending() throws Exception {
		run = ServerRun.withAdmin(true, "goodsheeps: true", "pvp: true").run("login alice op",
				"cmd alice /goat join", "login bob op", "cmd bob /goat join", "wait 200");
		int sent = packets(run.player("admin"), 24).size();
		run.run("wait 200");
		assertTrue(packets(run.player("admin"), 24).size() > sent + 10);
		assertTrue(run.output().contains(run.player("bob") + " shows HURT"));
	}

	@Test
	public void withoutProtocolLibGoodsheepsWarnsAndTheSheepIsPlain() throws Exception {
		run = ServerRun.withGoat("goodsheeps: true");
		assertTrue(run.output().contains("You have goodsheeps on, but it requires ProtocolLib!"));
		assertEquals("alice", run.entities(Sheep.class).get(0).getCustomName());
	}
}
