// Stand-in for the Bukkit server API, written for BuddyUp: no registry serves the real one.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<ItemStack> items = new ArrayList<ItemStack>();

    public void addItem(ItemStack stack) {
        items.add(stack);
    }

    public String toString() {
        return items.toString();
    }
}
