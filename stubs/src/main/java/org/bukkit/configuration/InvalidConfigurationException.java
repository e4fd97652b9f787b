package org.bukkit.configuration;

/**
 * Stand-in: thrown when a configuration's contents can't be read.
 */
public class InvalidConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;
}
