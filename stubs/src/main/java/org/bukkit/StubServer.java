package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Minecraft server that hosts the plug-in whose plugin.yml is on the class path.
 * Each line of standard input is "NAME /command args", "/command args" (the console) or "NAME text"
 * (chat); a player joins at first mention. Messages print as "[NAME] message" or "[console] message".
 */
public class StubServer {
	private static final String END = new String("end of input");
	private final PrintStream out;
	private final JavaPlugin plugin;
	private final CommandSender console;
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();

	public StubServer(PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		this.console = message -> out.println("[console] " + message);
		PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		this.plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		Bukkit.getPluginManager().enablePlugin(plugin);
	}

	public JavaPlugin getPlugin() {
		return plugin;
	}

	public Player getPlayer(String name) {
		return players.computeIfAbsent(name, n -> new Player(n, out));
	}

	public void handle(String line) {
		CommandSender sender = console;
		if (!line.startsWith("/")) {
			int space = line.indexOf(' ');
			if (space < 0) return;
			Player player = getPlayer(line.substring(0, space));
			line = line.substring(space + 1);
			if (!line.startsWith("/")) {
				chat(player, line);
				return;
			}
			sender = player;
		}
		String[] words = line.substring(1).split(" ");
		// Commands are found only by their lower-cased name, unlike Bukkit, which also matches the
		// aliases listed in plugin.yml.
		Map<String, Object> command = plugin.getDescription().getCommands().get(words[0].toLowerCase());
		if (command == null || !Bukkit.getPluginManager().isPluginEnabled(plugin)) {
			sender.sendMessage("Unknown command.");
		} else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
			// The usage is sent unchanged, as "null" when plugin.yml gives none; Bukkit replaces
			// <command> with the label and sends each line separately.
			sender.sendMessage(String.valueOf(command.get("usage")));
		}
	}

	private void chat(Player player, String message) {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message, new LinkedHashSet<Player>(players.values()));
		// The event runs on the caller's thread, whereas Bukkit fires this event for players' chat
		// off the main thread.
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) return;
		for (Player recipient : event.getRecipients()) {
			recipient.sendMessage(String.format(event.getFormat(), player.getDisplayName(), message));
		}
	}

	public void stop() {
		Bukkit.getPluginManager().disablePlugin(plugin);
	}

	/**
	 * Runs the main thread at 20 ticks a second, handling the lines read so far between ticks.
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
		StubServer server = new StubServer(System.out);
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add(END);
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			for (String line = lines.poll(); line != null; line = lines.poll()) {
				if (line == END) {
					server.stop();
					return;
				}
				server.handle(line);
			}
			Bukkit.getScheduler().tick();
			Thread.sleep(50);
		}
	}
}
