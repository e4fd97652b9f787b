package org.bukkit.configuration;

import java.util.Map;

/**
 * Stand-in for a configuration held only in memory, such as the holder of another one's defaults.
 */
public class MemoryConfiguration extends MemorySection implements Configuration {
	private Configuration defaults;
	private ConfigurationOptions options;

	public void addDefault(String path, Object value) {
		if (defaults == null) defaults = new MemoryConfiguration();
		defaults.set(path, value);
	}

	public void addDefaults(Map<String, Object> map) {
		for (Map.Entry<String, Object> e : map.entrySet()) addDefault(e.getKey(), e.getValue());
	}

	public void addDefaults(Configuration c) {
		for (String key : c.getKeys(true)) {
			Object value = c.get(key);
			if (!(value instanceof ConfigurationSection)) addDefault(key, value);
		}
	}

	public void setDefaults(Configuration defaults) {
		// Null is accepted here; Bukkit rejects null defaults with an exception.
		this.defaults = defaults;
	}

	public Configuration getDefaults() {
		return defaults;
	}

	public ConfigurationOptions options() {
		if (options == null) options = new ConfigurationOptions(this);
		return options;
	}
}
