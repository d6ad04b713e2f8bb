// Stand-in for the Bukkit server API, written for BuddyUp: no registry serves the real one.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

// An item lying on the ground.
public class Item implements Entity {
    private ItemStack stack;
    private boolean removed;

    public Item(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public void setItemStack(ItemStack stack) {
        this.stack = stack;
    }

    public void remove() {
        // Only flags it, unlike Bukkit.
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
