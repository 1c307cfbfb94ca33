/*
 * Serves an update file list from a local HTTP server that the updater.url property points the
 * plugin at. It then checks what versioncheck and autoupdate do at start when the list is newer,
 * equal or unreachable.
 */
package me.bram0101.goatcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** A files address served on this machine, which the updater.url setting points at. */
public class UpdateCheckTest {
	private HttpServer files;
	/**
	 * Name of the last file in the served list; a test may change it before starting the plugin.
	 */
	private String latest = "GoatCraft v1.1";
	/**
	 * Counts every request the server answers.
	 */
	private int requests = 0;

	@Before
	public void serveTheFiles() throws Exception {
		// Port 0 lets the system pick a free port.
		files = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		final String address = "http://localhost:" + files.getAddress().getPort();
		files.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				requests++;
				// The project list request gets two files, the last one named by latest with a
				// download address on this server; any other path gets the jar body.
				byte[] body = (exchange.getRequestURI().toString().equals("/files?projectIds=77592")
						? "[{\"name\": \"GoatCraft v0.9\"}, {\"name\": \"" + latest
								+ "\", \"downloadUrl\": \"" + address + "/GoatCraft.jar\"}]"
						: "the newer jar").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		files.start();
		// Set before each run so the plugin reads this address.
		System.setProperty("updater.url", address + "/files");
	}

	@After
	public void stop() {
		files.stop(0);
		// Cleared so that no later test reaches a stopped server.
		System.clearProperty("updater.url");
	}

	@Test
	public void versioncheckReportsANewerFile() throws Exception {
		ServerRun run = new ServerRun(false, ServerRun.defaults("versioncheck: true"));
		assertTrue(run.output().contains("New version available! GoatCraft v1.1"));
		assertFalse(run.server.getUpdateFolderFile().exists());
	}

	@Test
	public void autoupdateDownloadsTheNewerFile() throws Exception {
		ServerRun run = new ServerRun(false, ServerRun.defaults("autoupdate: true"));
		// The downloaded body lands in the update folder under the plugin's own file name,
		// classes.
		assertEquals("the newer jar", new String(Files.readAllBytes(new File(
				run.server.getUpdateFolderFile(), "classes").toPath()), StandardCharsets.UTF_8));
		assertFalse(run.output().contains("New version"));
	}

	@Test
	public void theSameVersionIsNotReported() throws Exception {
		// When the newest name is v1.0, the plugin neither reports nor downloads, and it asks for
		// the list only once.
		latest = "GoatCraft v1.0";
		ServerRun run = new ServerRun(false, ServerRun.defaults("versioncheck: true", "autoupdate: true"));
		assertEquals(1, requests);
		assertFalse(run.output().contains("New version"));
		assertFalse(run.server.getUpdateFolderFile().exists());
	}

	@Test
	public void anAddressThatIsDownLeavesThePluginEnabled() throws Exception {
		// Stopped first so that the address cannot be read.
		files.stop(0);
		ServerRun run = new ServerRun(false, ServerRun.defaults("versioncheck: true"));
		assertTrue(run.plugin.isEnabled());
		assertTrue(run.output().contains("The updater could not read the files at"));
	}

	@Test
	public void withBothSettingsOffNothingIsAsked() throws Exception {
		new ServerRun(false, null);
		assertEquals(0, requests);
	}
}
