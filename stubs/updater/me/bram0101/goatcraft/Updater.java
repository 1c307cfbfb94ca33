// Stand-in for the Updater class that plugins of this era carried in their own package (another
// author's code, not this project's). It asks the files address that the system property
// updater.url sets for the project's files, a JSON array of {"name": "<plugin> v<version>",
// "downloadUrl": ...} with the newest last, and compares that version with the plugin's own. With
// DEFAULT it downloads a newer file into the server's update folder; with NO_DOWNLOAD it only
// reports it. An unset or unreachable address, or an unreadable answer, gives FAIL_DBO.
package me.bram0101.goatcraft;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Updater {
	public enum UpdateType {
		DEFAULT, NO_DOWNLOAD
	}

	public enum UpdateResult {
		SUCCESS, NO_UPDATE, UPDATE_AVAILABLE, FAIL_DBO, FAIL_DOWNLOAD
	}

	private UpdateResult result;
	private String latestName;

	public Updater(JavaPlugin plugin, int id, File file, UpdateType type, boolean announce) {
		String address = System.getProperty("updater.url");
		JsonObject latest;
		boolean newer;
		try {
			if (address == null) {
				throw new IllegalStateException("updater.url is not set");
			}
			InputStream in = new URL(address + "?projectIds=" + id).openStream();
			try {
				JsonArray files = JsonParser.parseReader(
						new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
				latest = files.get(files.size() - 1).getAsJsonObject();
			} finally {
				in.close();
			}
			latestName = latest.get("name").getAsString();
			String[] words = latestName.split(" ");
			newer = newer(words[words.length - 1].replaceFirst("^v", ""),
					plugin.getDescription().getVersion());
		} catch (Exception e) {
			plugin.getLogger().log(Level.WARNING, "The updater could not read the files at " + address, e);
			result = UpdateResult.FAIL_DBO;
			return;
		}
		if (!newer) {
			result = UpdateResult.NO_UPDATE;
		} else if (type == UpdateType.NO_DOWNLOAD) {
			result = UpdateResult.UPDATE_AVAILABLE;
		} else {
			try {
				if (announce) {
					plugin.getLogger().info("Downloading " + latestName);
				}
				File folder = plugin.getServer().getUpdateFolderFile();
				folder.mkdirs();
				InputStream in = new URL(latest.get("downloadUrl").getAsString()).openStream();
				try {
					Files.copy(in, new File(folder, file.getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				} finally {
					in.close();
				}
				result = UpdateResult.SUCCESS;
			} catch (Exception e) {
				plugin.getLogger().log(Level.WARNING, "The updater could not download " + latestName, e);
				result = UpdateResult.FAIL_DOWNLOAD;
			}
		}
	}

	/** Compares dotted numbers part by part, so 1.10 is newer than 1.9. */
	private static boolean newer(String remote, String local) {
		String[] r = remote.split("\\.");
		String[] l = local.split("\\.");
		for (int i = 0; i < Math.max(r.length, l.length); i++) {
			int a = i < r.length ? Integer.parseInt(r[i]) : 0;
			int b = i < l.length ? Integer.parseInt(l[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	public UpdateResult getResult() {
		return result;
	}

	public String getLatestName() {
		return latestName;
	}
}
