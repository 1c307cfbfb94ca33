// Stand-in for Bukkit's FileConfiguration: the top-level keys of one YAML file, read and written
// through SnakeYAML. A missing key reads as null, false or 0.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	/** A file that is missing or not YAML gives an empty configuration; the latter is logged. */
	public static FileConfiguration load(File file, Logger logger) {
		FileConfiguration config = new FileConfiguration();
		if (file.exists()) {
			try {
				Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()),
						StandardCharsets.UTF_8);
				try {
					Map<?, ?> read = (Map<?, ?>) new Yaml().load(reader);
					if (read != null) {
						for (Map.Entry<?, ?> entry : read.entrySet()) {
							// A nested map is stored as it is, not turned into a section as Bukkit
							// does.
							config.values.put(String.valueOf(entry.getKey()), entry.getValue());
						}
					}
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Cannot load " + file, e);
			}
		}
		return config;
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()),
				StandardCharsets.UTF_8);
		try {
			new Yaml(options).dump(values, writer);
		} finally {
			writer.close();
		}
	}

	/**
	 * Keys are kept whole: a path such as a.b is one key here, where Bukkit reads it as key b
	 * inside section a.
	 */
	public List<?> getList(String path) {
		Object value = values.get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	public boolean getBoolean(String path) {
		Object value = values.get(path);
		return value instanceof Boolean && (Boolean) value;
	}

	public double getDouble(String path) {
		Object value = values.get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public String getString(String path) {
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public void set(String path, Object value) {
		if (value == null) {
			values.remove(path);
		} else {
			values.put(path, value);
		}
	}
}
