package org.bukkit.configuration;

/**
 * Stand-in for the options of a configuration.
 */
public class ConfigurationOptions {
	private final Configuration configuration;

	protected ConfigurationOptions(Configuration configuration) {
		this.configuration = configuration;
	}
}
