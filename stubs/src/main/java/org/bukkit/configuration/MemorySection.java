package org.bukkit.configuration;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a section that holds its values in memory. A path missing here is looked up in the
 * root's defaults.
 */
public class MemorySection implements ConfigurationSection {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Configuration root;
	private final String fullPath;

	/**
	 * A section with no parent is its own root, so it must be a Configuration.
	 */
	protected MemorySection() {
		this.root = (Configuration) this;
		this.fullPath = "";
	}

	protected MemorySection(ConfigurationSection parent, String path) {
		this.root = parent.getRoot();
		this.fullPath = parent == root ? path : ((MemorySection) parent).fullPath + "." + path;
	}

	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			keys.add(e.getKey());
			if (!deep || !(e.getValue() instanceof ConfigurationSection)) continue;
			for (String key : ((ConfigurationSection) e.getValue()).getKeys(true)) keys.add(e.getKey() + "." + key);
		}
		return keys;
	}

	/**
	 * An empty path is looked up like any other key here, whereas Bukkit returns the section
	 * itself.
	 */
	public Object get(String path) {
		int dot = path.indexOf('.');
		Object child = dot < 0 ? null : values.get(path.substring(0, dot));
		if (child instanceof ConfigurationSection) return ((ConfigurationSection) child).get(path.substring(dot + 1));
		if (dot < 0 && values.containsKey(path)) return values.get(path);
		Configuration defaults = root.getDefaults();
		return defaults == null ? null : defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
	}

	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if (dot >= 0) {
			// Intermediate sections are made even when value is null; in that case Bukkit returns
			// without making them.
			section(path.substring(0, dot)).set(path.substring(dot + 1), value);
		} else if (value == null) {
			values.remove(path);
		} else {
			values.put(path, value);
		}
	}

	public String getString(String path, String def) {
		Object value = get(path);
		return value == null ? def : value.toString();
	}

	/**
	 * Nested maps become nested sections.
	 */
	public ConfigurationSection createSection(String path, Map<?, ?> map) {
		int dot = path.indexOf('.');
		if (dot >= 0) return section(path.substring(0, dot)).createSection(path.substring(dot + 1), map);
		MemorySection section = new MemorySection(this, path);
		for (Map.Entry<?, ?> e : map.entrySet()) {
			if (e.getValue() instanceof Map) {
				section.createSection(e.getKey().toString(), (Map<?, ?>) e.getValue());
			} else {
				section.set(e.getKey().toString(), e.getValue());
			}
		}
		values.put(path, section);
		return section;
	}

	public Configuration getRoot() {
		return root;
	}

	private ConfigurationSection section(String key) {
		Object child = values.get(key);
		return child instanceof ConfigurationSection ? (ConfigurationSection) child : createSection(key, new HashMap<String, Object>());
	}
}
