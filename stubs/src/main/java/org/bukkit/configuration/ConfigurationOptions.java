package org.bukkit.configuration;

/**
 * Stand-in for the options of a configuration.
 */
public class ConfigurationOptions {
	protected ConfigurationOptions(Configuration configuration) {
	}
}
