// Stand-in for Bukkit's PlayerCommandPreprocessEvent: the chat line, slash included.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * No setMessage or setCancelled here, unlike Bukkit's event.
 */
public class PlayerCommandPreprocessEvent {
    private final Player player;
    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return this.player;
    }

    public String getMessage() {
        return this.message;
    }
}
