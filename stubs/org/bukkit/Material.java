// Stand-in for the Bukkit server API, written for BuddyUp: no registry serves the real one.
package org.bukkit;

public enum Material {
    /**
     * Only these names parse; valueOf throws for the many others Bukkit's enum has.
     */
    AIR, COAL, DIAMOND, DIRT, GLOWSTONE_DUST, GOLD_ORE, IRON_ORE, REDSTONE, STONE, TNT
}
