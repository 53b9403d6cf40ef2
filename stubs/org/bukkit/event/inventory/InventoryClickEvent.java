// Stand-in for the Bukkit API: a click on a raw slot; those below the window's size are the window's,
// the others the player's own inventory's (raw slot - window size). An empty slot's item is null.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;
    private final ItemStack cursor;
    private final Inventory clickedInventory;
    private final ItemStack currentItem;

    public InventoryClickEvent(Player whoClicked, int rawSlot, ClickType click, ItemStack cursor) {
        super(whoClicked);
        this.rawSlot = rawSlot;
        this.click = click;
        this.cursor = cursor;
        int size = getInventory() == null ? 0 : getInventory().getSize();
        clickedInventory = rawSlot < size ? getInventory() : whoClicked.getInventory();
        // Past the window, the slot is the raw slot minus the size. Bukkit instead maps main rows
        // before the hotbar.
        ItemStack item = clickedInventory.getItem(rawSlot < size ? rawSlot : rawSlot - size);
        currentItem = item.getType() == Material.AIR ? null : item;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }
}
