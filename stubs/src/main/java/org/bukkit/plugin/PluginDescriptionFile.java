package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Stand-in for a plug-in's plugin.yml: name, main class, version, authors and commands.
 */
public class PluginDescriptionFile {
	private final Map<String, Object> values;

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream stream) {
		this.values = (Map<String, Object>) new Yaml(new SafeConstructor()).load(stream);
	}

	public String getName() {
		return (String) values.get("name");
	}

	public String getMain() {
		return (String) values.get("main");
	}

	public String getVersion() {
		return String.valueOf(values.get("version"));
	}

	@SuppressWarnings("unchecked")
	public List<String> getAuthors() {
		return (List<String>) values.get("authors");
	}

	/**
	 * Each command's name with its settings, such as usage.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) values.get("commands");
	}
}
