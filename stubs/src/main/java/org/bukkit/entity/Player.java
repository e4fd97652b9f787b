package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for an online player: messages and list-name changes are printed to the server's output.
 */
public class Player implements CommandSender {
	private final String name;
	private final PrintStream out;
	private String displayName;
	private String playerListName;

	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
		this.displayName = name;
		this.playerListName = name;
	}

	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPlayerListName() {
		return playerListName;
	}

	public void setPlayerListName(String playerListName) {
		this.playerListName = playerListName;
		// Prints the new list name to the output; Bukkit's Player is an interface whose
		// implementation shows the name in the tab list.
		out.println("[tab] " + name + ": " + playerListName);
	}
}
