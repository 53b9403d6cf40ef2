// Stand-in for the Bukkit API: a player drags items across his open window.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;

public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(Player whoClicked) {
        super(whoClicked);
    }
}
