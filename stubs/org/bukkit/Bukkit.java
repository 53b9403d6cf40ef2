// Stand-in for the Bukkit API (no registry serves it): only what AdminVault calls.
package org.bukkit;

import org.bukkit.inventory.Inventory;

public final class Bukkit {
    /**
     * This accepts any size, while Bukkit requires a multiple of 9.
     */
    public static Inventory createInventory(Object owner, int size, String title) {
        return new Inventory(size, title);
    }
}
