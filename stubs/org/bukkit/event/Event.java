// Stand-in for the Bukkit server API, written for BuddyUp: no registry serves the real one.
package org.bukkit.event;

public class Event {
    /**
     * Any event can be cancelled here; in Bukkit only events implementing Cancellable can.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
