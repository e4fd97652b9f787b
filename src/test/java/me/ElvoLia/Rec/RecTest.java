/*
 * Drives the Rec plug-in end to end through StubServer: each test starts a server that enables the
 * plug-in named in plugin.yml and feeds it input lines with handle. It then checks what players
 * and the console print into a byte buffer, and what the plug-in logs. clean deletes strings.yml
 * and its folder before each test, so enabling writes a fresh copy. stop disables the plug-in
 * afterwards. The plug-in manager and scheduler are static in Bukkit, so that disabling is also
 * what drops the plug-in's listeners and repeating task before the next test.
 */
package me.ElvoLia.Rec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.StubServer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each job as the stand-in server loads and drives the plug-in.
 */
class RecTest {
	/**
	 * Relative to the working folder, matching the plugins/NAME data folder that the stub gives a
	 * plug-in named Rec.
	 */
	private static final File STRINGS = new File("plugins/Rec/strings.yml");
	/**
	 * Never cleared inside a test, so checks search all output printed so far, across restarts
	 * too.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final List<String> log = new ArrayList<String>();
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			// Gives entries such as "INFO Enabled v1.0.", which the tests match exactly.
			log.add(record.getLevel() + " " + record.getMessage());
		}
		public void flush() {}
		public void close() {}
	};
	private StubServer server;

	@BeforeEach
	void clean() {
		STRINGS.delete();
		// Removes only an empty folder. In the test where plugins/Rec is a plain file, this
		// deletes that file for later tests. Neither delete throws when the path is absent.
		STRINGS.getParentFile().delete();
		// The plug-in's logger is named after its plugin.yml name, so this handler receives its
		// records.
		Logger.getLogger("Rec").addHandler(handler);
	}

	@AfterEach
	void stop() {
		// Some tests have already stopped the server, and disabling a plug-in that isn't enabled
		// does nothing, so a second stop has no effect.
		if (server != null) server.stop();
		Logger.getLogger("Rec").removeHandler(handler);
	}

	private void start() throws Exception {
		// Auto-flush makes each printed line reach the buffer at once.
		server = new StubServer(new PrintStream(output, true, StandardCharsets.UTF_8));
	}

	private String output() {
		return output.toString(StandardCharsets.UTF_8);
	}

	/** Ten ticks: the plug-in's task, every 10 ticks, runs once. */
	private void runTask() {
		for (int i = 0; i < 10; i++) Bukkit.getScheduler().tick();
	}

	private void edit(String from, String to) throws Exception {
		// Replaces every occurrence as plain text. Files reads and writes UTF-8 by default, which
		// keeps the § characters intact.
		Files.writeString(STRINGS.toPath(), Files.readString(STRINGS.toPath()).replace(from, to));
	}

	@Test
	void enableWritesStringsThatApplyAtTheNextStart() throws Exception {
		start();
		assertTrue(log.contains("INFO Enabled v1.0."));
		assertTrue(log.contains("INFO Written by ElvoLia and bravevan."));
		assertTrue(Files.readString(STRINGS.toPath()).contains("CHAT_OFF: \"Chat messages are §coff§r!\""));
		// Restarting builds a new plug-in instance, which must read the edited file rather than
		// rewrite it.
		server.stop();
		edit("[§bRecording§r]", "[Live]");
		start();
		server.handle("alice /rec");
		assertTrue(output().contains("[alice] [Live] You are now in recording mode!"));
	}

	@Test
	void enableDisablesWhenTheDataFolderIsAFile() throws Exception {
		STRINGS.getParentFile().getParentFile().mkdirs();
		// A plain file sits where the data folder should be, so the plug-in can't make its strings
		// file and has to disable itself.
		Files.writeString(STRINGS.getParentFile().toPath(), "not a folder");
		start();
		// The stub adds the plug-in to its enabled set before onEnable, so this is false only if
		// the plug-in disabled itself.
		assertFalse(Bukkit.getPluginManager().isPluginEnabled(server.getPlugin()));
		assertTrue(log.contains("SEVERE Could not load configuration!"));
		assertFalse(log.contains("INFO Enabled v1.0."));
	}

	@Test
	void recStartsAndStopsRecording() throws Exception {
		start();
		server.handle("alice /rec");
		Player alice = server.getPlayer("alice");
		// The joined lines must appear one after another, in this order.
		assertTrue(output().contains(String.join("\n",
				"[alice] [§bRecording§r] ==== §6MineSA-Rec v1.0§r ====",
				"[alice] [§bRecording§r] ==== §6Written by  ElvoLia and bravevan§r ====",
				"[alice] [§bRecording§r] You are now in recording mode!",
				"[alice] [§bRecording§r] Chat messages are §coff§r!",
				"[alice] [§bRecording§r] Say §c/rec§r to stop recording.")));
		// The display name gets the prefix and a space; the list name gets only the prefix.
		assertEquals("§4[Rec]§r alice", alice.getDisplayName());
		assertEquals("§4[Rec]alice", alice.getPlayerListName());
		server.handle("alice /rec");
		// Both commands run within the same second, so the recorded duration is zero.
		assertTrue(output().contains(String.join("\n",
				"[alice] [§bRecording§r] You are no longer in recording mode!",
				"[alice] [§bRecording§r] Chat messages are §con§r!",
				"[alice] [§bRecording§r] You recorded for 0 hours 0 minutes and 0 seconds!")));
		assertEquals("alice", alice.getDisplayName());
		assertEquals("alice", alice.getPlayerListName());
	}

	@Test
	void recReloadAppliesEditsAndConsoleGetsUsage() throws Exception {
		start();
		// Edited while the server runs; the change shows only after the reload.
		edit("You are now in recording mode!", "Rolling!");
		server.handle("alice /rec reload");
		assertTrue(output().contains("[alice] Configuration reloaded."));
		server.handle("alice /rec");
		assertTrue(output().contains("[alice] [§bRecording§r] Rolling!"));
		server.handle("/rec");
		// The console's bare /rec is refused, so StubServer prints the usage from plugin.yml.
		assertTrue(output().contains("[console] /rec [reload]"));
	}

	@Test
	void chatSkipsRecordingPlayers() throws Exception {
		start();
		// Fetching carol makes her join now, so she is online for the chat below.
		Player carol = server.getPlayer("carol");
		server.handle("alice /rec");
		server.handle("bob hello");
		assertTrue(output().contains("[bob] <bob> hello"));
		// Alice is recording, so she is left out.
		assertFalse(output().contains("[alice] <bob> hello"));

		Player bob = server.getPlayer("bob");
		// Called directly rather than through handle, so nothing prints unless the plug-in
		// delivers the line itself.
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(bob, "later", Set.of(server.getPlayer("alice"), bob, carol));
		Bukkit.getPluginManager().callEvent(event);
		// The plug-in cancels the event and holds the line back until its task runs.
		assertTrue(event.isCancelled());
		assertFalse(output().contains("later"));
		runTask();
		// After ten ticks, the task delivers the held line to each recipient except the recording
		// player.
		assertTrue(output().contains("[bob] <bob> later"));
		assertTrue(output().contains("[carol] <bob> later"));
		assertFalse(output().contains("[alice] <bob> later"));
	}

	@Test
	void reminderEveryTenMinutesOnce() throws Exception {
		start();
		server.handle("alice /rec");
		// Reads the plug-in's private map from player to recording session through reflection.
		Field recording = Rec.class.getDeclaredField("recording");
		recording.setAccessible(true);
		Object session = ((Map<?, ?>) recording.get(server.getPlugin())).get(server.getPlayer("alice"));
		Field time = session.getClass().getDeclaredField("time");
		time.setAccessible(true);
		// Backdates the start by 605 000 ms, which is 10 minutes 5 seconds, so the next task run
		// finds 0 hours and 10 minutes.
		time.setLong(session, System.currentTimeMillis() - 10 * 60 * 1000 - 5000);
		String reminder = "[alice] [§bRecording§r] You have been recoring for §c0§r hours and §c10§r minutes!";
		runTask();
		assertTrue(output().contains(reminder));
		runTask();
		// Equal first and last positions mean the reminder printed once, though the task ran twice
		// past the ten-minute mark.
		assertEquals(output().indexOf(reminder), output().lastIndexOf(reminder));
	}

	@Test
	void disableLogsDisabled() throws Exception {
		start();
		server.stop();
		// Logged by onDisable.
		assertTrue(log.contains("INFO Disabled v1.0."));
	}
}
