// Stand-in for Bukkit's PluginManager: registers listeners and calls their event handlers.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        this.listeners.add(listener);
    }

    /**
     * A handler's exception propagates here; Bukkit logs it and goes on.
     */
    public void callEvent(Object event) throws ReflectiveOperationException {
        for (Listener listener : this.listeners) for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0] == event.getClass()) m.invoke(listener, event);
        }
    }
}
