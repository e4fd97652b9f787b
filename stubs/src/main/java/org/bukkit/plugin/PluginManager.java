package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server's plug-in manager: enables and disables plug-ins and passes events to
 * their @EventHandler methods, in priority order.
 */
public class PluginManager {
	private final Set<JavaPlugin> enabled = new HashSet<JavaPlugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();

	private static class Handler {
		JavaPlugin plugin;
		Listener listener;
		Method method;
		EventHandler annotation;
	}

	public void enablePlugin(JavaPlugin plugin) {
		enabled.add(plugin);
		// An exception from onEnable reaches the caller here; Bukkit catches it and logs it.
		plugin.onEnable();
	}

	public boolean isPluginEnabled(JavaPlugin plugin) {
		return enabled.contains(plugin);
	}

	/**
	 * Calls onDisable and drops the plug-in's listeners and tasks; does nothing when it is not enabled.
	 */
	public void disablePlugin(JavaPlugin plugin) {
		if (!enabled.remove(plugin)) return;
		plugin.onDisable();
		handlers.removeIf(h -> h.plugin == plugin);
		Bukkit.getScheduler().cancelTasks(plugin);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Only public methods are scanned; Bukkit also finds a listener's non-public declared
		// handlers.
		for (Method method : listener.getClass().getMethods()) {
			Handler h = new Handler();
			h.annotation = method.getAnnotation(EventHandler.class);
			if (h.annotation == null || method.getParameterCount() != 1) continue;
			h.plugin = plugin;
			h.listener = listener;
			h.method = method;
			handlers.add(h);
		}
		handlers.sort(Comparator.comparing(h -> h.annotation.priority()));
	}

	public void callEvent(Object event) {
		for (Handler h : new ArrayList<Handler>(handlers)) {
			if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
			try {
				h.method.invoke(h.listener, event);
			} catch (InvocationTargetException e) {
				// A handler's exception is rethrown here, whereas Bukkit logs it and goes on to
				// the remaining handlers.
				throw new IllegalStateException("Could not pass event to " + h.method, e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
