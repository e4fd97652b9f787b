package org.bukkit.configuration;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a section of a configuration: values by dotted path ("a.b").
 */
public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);

	Object get(String path);

	void set(String path, Object value);

	String getString(String path, String def);

	ConfigurationSection createSection(String path, Map<?, ?> values);

	Configuration getRoot();
}
