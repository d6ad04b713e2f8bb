// Stand-in for the Bukkit server API, written for BuddyUp: no registry serves the real one.
package org.bukkit;

public enum ChatColor {
    /**
     * Only five colours; Bukkit's enum has many more.
     */
    RED('c'), GREEN('a'), AQUA('b'), BLUE('9'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public String toString() {
        return "\u00a7" + code;
    }
}
