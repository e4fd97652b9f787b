package org.bukkit.event;

/**
 * Stand-in: handlers are called in this order, MONITOR last.
 */
public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
