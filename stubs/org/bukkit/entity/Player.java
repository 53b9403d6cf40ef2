// Stand-in for the Bukkit API: a player with an inventory and at most one open window.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final PlayerInventory inventory;
    private Inventory openInventory;

    public Player(String name, boolean op, PrintStream out) {
        super(op, out);
        inventory = new PlayerInventory(name);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    /**
     * Returns the window itself, or null after closeInventory, whereas Bukkit returns an
     * InventoryView that is never null.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        inventory.print(out);
    }

    public void closeInventory() {
        openInventory = null;
    }
}
