// Stand-in for Bukkit's ChatColor: the colours PlayerMetrics uses.
package org.bukkit;

public enum ChatColor {
    BLUE('9'), GRAY('7'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public String toString() {
        return "\u00a7" + this.code;
    }
}
