package org.bukkit;

/**
 * Stand-in for Bukkit's chat colours: each gives '§' followed by its code.
 */
public enum ChatColor {
	AQUA('b'), DARK_RED('4'), GOLD('6'), RED('c'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
