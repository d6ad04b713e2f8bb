// Stand-in for the Bukkit server API, written for BuddyUp: no registry serves the real one.
package org.bukkit.command;

public interface CommandSender {
}
