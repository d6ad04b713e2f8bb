// Stand-in for the Bukkit server API, written for BuddyUp: no registry serves the real one.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// A player's 36 slots, one stack to a slot.
public class Inventory {
    private final List<ItemStack> items = new ArrayList<ItemStack>();

    // Returns what did not fit, keyed by the argument's index.
    public HashMap<Integer, ItemStack> addItem(ItemStack stack) {
        HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
        // Never merges stacks, unlike Bukkit's addItem.
        if(items.size() < 36) {
            items.add(stack);
        }
        else {
            left.put(0, stack);
        }
        return left;
    }

    public String toString() {
        return items.toString();
    }
}
