// Stand-in for the Bukkit server API, written for BuddyUp: no registry serves the real one.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
