// Stand-in for the Bukkit server API, written for BuddyUp: no registry serves the real one.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements Entity, CommandSender {
    private final Server server;
    private final String name;
    private final Set<String> permissions = new HashSet<String>();
    private final Inventory inventory = new Inventory();
    private Location location = new Location(0, 0, 0);
    private ItemStack hand;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // Every message a player receives is printed on the console.
    public void sendMessage(String message) {
        System.out.println(name + ": " + message);
    }

    /**
     * Only granted nodes count in this stub. Bukkit also falls back on a node's default, which for
     * nodes the server does not define grants them to operators.
     */
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    // An empty hand holds AIR, never null.
    public ItemStack getItemInHand() {
        return hand == null ? new ItemStack(Material.AIR, 0) : hand;
    }

    public void setItemInHand(ItemStack stack) {
        hand = stack;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void performCommand(String command) {
        server.dispatchCommand(this, command);
    }
}
