// Stand-in for the Bukkit API: a player's own 36 slots; slot 0 is his hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory(String owner) {
        super(36, owner + "'s inventory");
    }

    public ItemStack getItemInHand() {
        // Always slot 0 here; Bukkit uses the held slot.
        return getItem(0);
    }

    public void setItemInHand(ItemStack item) {
        setItem(0, item);
    }
}
