// Stand-in for the Bukkit API: a player acting in his open window (the top inventory).
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryInteractEvent {
    private final Player whoClicked;
    private final Inventory inventory;
    private boolean cancelled;

    public InventoryInteractEvent(Player whoClicked) {
        this.whoClicked = whoClicked;
        inventory = whoClicked.getOpenInventory();
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
