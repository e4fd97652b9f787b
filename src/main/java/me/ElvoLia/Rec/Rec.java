/*
 * Puts players into a toggleable recording mode. While the mode is on, other players' chat is
 * hidden from them and their display and list names carry a prefix. The /rec command starts a
 * Session or ends it, and ending it restores the saved names and reports how long the session
 * lasted. The recording map is read by the chat listener on async chat threads and by the command
 * and the repeating run() task on the main thread, so every access goes through the lock object.
 * Chat events whose recipients cannot be edited go through the unhandled queue to run(), which
 * delivers them by hand. Message texts live in static Strings fields, filled from strings.yml on
 * enable and on reload.
 */
package me.ElvoLia.Rec;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bravevan.config.VDConfig;

/**
 * Serves as the plugin, the chat listener and the scheduled task at once, so all three share the
 * same fields.
 */
public class Rec extends JavaPlugin implements Listener, Runnable{
	
	/**
	 * Logger for this class.
	 */
	public static Logger log = null;
	private VDConfig config;
	/**
	 * Monitor for the recording map, which chat threads and the main thread both touch.
	 */
	private final Object lock = new Object();
	
	/**
	 * Builds an English list with a serial comma, e.g. {"a"} gives "a", {"a","b"} gives "a and b",
	 * and {"a","b","c"} gives "a, b, and c"; null or empty input gives "".
	 */
	private static String join(String... array){
		if(array == null || array.length < 1) return "";
		StringBuilder sb = new StringBuilder(array[0]);
		for(int i=1;i<array.length - 1;i++){
			sb.append(", ").append(array[i]);
			if(i==array.length - 2) sb.append(",");
		}
		if(array.length > 1) sb.append(" and ").append(array[array.length - 1]);
		return sb.toString();
	}
	
	public void onEnable() {
		
		//Set up the logger
		log=this.getLogger();
		
		//Load or Make the file...
		try {
			// Loads strings.yml from the data folder, and writes the bundled default first if the
			// file does not exist yet.
			config = new VDConfig(this, "strings.yml", new File(this.getDataFolder(), "strings.yml"));
		} catch (Exception e) {
			log.log(Level.SEVERE, "Could not load configuration!",e);
			log.severe("Disabling!");
			// Returns before the listener and task are registered, so a plugin without config
			// never handles chat.
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}
		loadStrings();
		
		// The repeating task set up next runs run() on the main thread every 10 ticks, starting at
		// once.
		Bukkit.getPluginManager().registerEvents(this, this);
		
		//Handle recording mode messages
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, this, 0L, 10L);
		
		log.info(String.format("Enabled v%s.",getDescription().getVersion()));
		log.info(String.format("Written by %s.",join(getDescription().getAuthors().toArray(new String[0]))));
	}
	
	public void onDisable(){
		log.info(String.format("Disabled v%s.",getDescription().getVersion()));
	}
	
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		// Non-player senders, including the console, get false even for reload.
		if(!command.getName().equalsIgnoreCase("rec")) return false;
		if(!(sender instanceof Player)) return false;
		
		// Reload re-reads the file and then copies every configured string into the Strings fields
		// again.
		if(args.length >= 1 && args[0].equalsIgnoreCase("reload")){
			//Reload the config.
			try {
				config.reload();
			} catch (Exception e) {
				log.log(Level.SEVERE, "Could not reload configuration!",e);
				if(sender instanceof Player){
					sender.sendMessage("Error reloading configuration!");
				}
			}
			loadStrings();
			log.info("Configuration reloaded.");
			if(sender instanceof Player){
				sender.sendMessage("Configuration reloaded.");
			}
			return true;
		}
		
		Player pl = (Player)sender;
		boolean contains = false;
		
		//Finally, handle recording mode...
		synchronized(lock){
			// The containsKey check and the removal below take the lock separately, so a null
			// result from remove is still handled.
			contains = recording.containsKey(sender);
		}
		
		if(contains){//Stop
			
			Session p = null;
			synchronized(lock){
				p=recording.remove(sender);
			}
			if(p==null) return false;
			sender.sendMessage(Strings.format(Strings.RECORD_END, null,null,null,null,null));
			sender.sendMessage(Strings.format(Strings.CHAT_ON, null,null,null,null,null));
			// Splits the elapsed milliseconds into clock parts, e.g. 3,725,000 ms gives 1 hour, 2
			// minutes and 5 seconds; hours wrap at 24.
			long difference = System.currentTimeMillis() - p.time;
			int seconds = (int) ((difference / 1000) % 60);
			int minutes = (int) (((difference / (1000*60)) % 60));   
			int hours   = (int) (((difference / (1000*60*60)) % 24));
			sender.sendMessage(Strings.format(Strings.RECORD_LENGTH,null,null,hours+"",minutes+"",seconds+""));
			// Puts back the names saved when the session started, which drops the prefixes added
			// then.
			pl.setDisplayName(p.dname);
			pl.setPlayerListName(p.lname);
		} else {//Start
			// Records the start time and the player's current names so that stopping can undo the
			// prefixes; minutes starts at 0, the last announced mark.
			Session p = new Session();
			p.time=System.currentTimeMillis();
			p.minutes=0;
			p.dname=pl.getDisplayName();
			p.lname=pl.getPlayerListName();
			synchronized(lock){
				recording.put(pl,p);
			}
			sender.sendMessage(Strings.format(Strings.NAME, this.getDescription().getVersion(), null, null, null, null));
			sender.sendMessage(Strings.format(Strings.AUTHORS, null,join(getDescription().getAuthors().toArray(new String[0])), null, null, null));
			sender.sendMessage(Strings.format(Strings.RECORD_START, null,null,null,null,null));
			sender.sendMessage(Strings.format(Strings.CHAT_OFF, null,null,null,null,null));
			sender.sendMessage(Strings.format(Strings.STOP_COMMAND, null,null,null,null,null));
			// The list name goes through formatList, which cuts it to fit 16 characters.
			pl.setDisplayName(Strings.formatName(pl.getDisplayName()));
			pl.setPlayerListName(Strings.formatList(pl.getPlayerListName()));
		}
		return true;
	}
	
	/**
	 * Players currently recording, mapped to their session; presence of a key is what counts as
	 * recording mode.
	 */
	private Map<Player, Session> recording = new HashMap<Player, Session>();
	/**
	 * Holds at most 10 chat events that had to be cancelled, until run() delivers them.
	 */
	private BlockingQueue<AsyncPlayerChatEvent> unhandled = new ArrayBlockingQueue<AsyncPlayerChatEvent>(10);
	
	private class Session {
		public long time;
		/**
		 * Last whole-minute mark already announced, so each 10-minute mark is sent once.
		 */
		public long minutes;
		public String dname;
		public String lname;
	}
	
	/**
	 * Runs at MONITOR priority and strips recording players from the recipient set so they never
	 * receive the line.
	 */
	@EventHandler(priority=EventPriority.MONITOR)
	public void onPlayerChat(AsyncPlayerChatEvent e)
			throws InterruptedException {
		try {
			Set<Player> players = e.getRecipients();
			Iterator<Player> i = players.iterator();
			boolean contains = false;
			while (i.hasNext()) {
				Player p = i.next();
				synchronized(this.lock){
					contains=this.recording.containsKey(p);
				}
				if (contains) {
					// Removes the player through the iterator, which is what throws when the set
					// cannot be modified.
					i.remove();
				}
			}
		} catch (UnsupportedOperationException ex) {
			//Recipients can't be modified, so cancel the event...
			e.setCancelled(true);//No one sees...
			
			// put blocks this chat thread while the queue already holds 10 events, until run()
			// drains it.
			log.warning("Couldn't modify recipients for AsyncPlayerChatEvent " + e);
			
			//We'll handle it later
			unhandled.put(e);
			
			return;
		}
	}
	
	/**
	 * Does two things per tick: sends elapsed-time notices, then delivers chat that the listener
	 * had to cancel.
	 */
	@Override
	public void run(){

		/* Handle recording time messages */
		long time = System.currentTimeMillis();
		Set<Map.Entry<Player,Session>> set=null;
		synchronized(this.lock){
			set=this.recording.entrySet();
		}
		for(Map.Entry<Player,Session> e: set){
			// Whole minutes since start, rounded down; e.g. 20.7 minutes gives 20.
			long minutes = (long) (((time-e.getValue().time)/1000.0)/60.0);
			// Fires on multiples of 10 above the last announced mark, e.g. at 20 minutes with 10
			// stored it sends 0 hours and 20 minutes; minute 0 never fires because it is not
			// greater than 0.
			if(minutes%10==0 && minutes > e.getValue().minutes){
				e.getValue().minutes=minutes;
				e.getKey().sendMessage(Strings.format(Strings.RECORD_TIME, null,null,(minutes/60)+"",(minutes%60)+"",null));
			}
		}
		
		/* Handle unhandled messages */
		List<AsyncPlayerChatEvent> chats = new ArrayList<AsyncPlayerChatEvent>();
		// Takes every queued event at once without blocking, so an empty queue just skips the
		// loop.
		unhandled.drainTo(chats);
		for(AsyncPlayerChatEvent e: chats){
			boolean contains = false;
			for(Player p: e.getRecipients()){
				synchronized(this.lock){
					contains=this.recording.containsKey(p);
				}
				if(contains) continue;
				// Applies the event's own format to the sender's display name and the message to
				// rebuild the line each non-recording recipient would have seen.
				p.sendMessage(String.format(e.getFormat(), e.getPlayer().getDisplayName(), e.getMessage()));
			}
		}
	}
	
	/**
	 * Each key falls back to the current field value when absent, so a partial file keeps the
	 * other texts; RECORD_LENGTH is not read here and keeps its built-in value.
	 */
	private void loadStrings() {
		Strings.CHAT_PREFIX=config.getString("CHAT_PREFIX",Strings.CHAT_PREFIX);
		Strings.NAME_PREFIX=config.getString("NAME_PREFIX",Strings.NAME_PREFIX);
		Strings.LIST_PREFIX=config.getString("LIST_PREFIX",Strings.LIST_PREFIX);
		Strings.NAME=config.getString("NAME",Strings.NAME);
		Strings.AUTHORS=config.getString("AUTHORS",Strings.AUTHORS);
		Strings.RECORD_START=config.getString("RECORD_START",Strings.RECORD_START);
		Strings.CHAT_OFF=config.getString("CHAT_OFF",Strings.CHAT_OFF);
		Strings.STOP_COMMAND=config.getString("STOP_COMMAND",Strings.STOP_COMMAND);
		Strings.RECORD_TIME=config.getString("RECORD_TIME",Strings.RECORD_TIME);
		Strings.RECORD_END=config.getString("RECORD_END",Strings.RECORD_END);
		Strings.CHAT_ON=config.getString("CHAT_ON",Strings.CHAT_ON);
	}
}
