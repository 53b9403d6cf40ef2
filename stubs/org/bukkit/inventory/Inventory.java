// Stand-in for the Bukkit API: a window of slots; what it hands out is the stack in the slot.
package org.bukkit.inventory;

import java.io.PrintStream;

import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    /**
     * An empty slot gives an AIR stack here, whereas Bukkit gives null; the stack returned is the
     * slot's own.
     */
    public ItemStack getItem(int slot) {
        if (slots[slot] == null || slots[slot].getType() == Material.AIR || slots[slot].getAmount() < 1) {
            slots[slot] = new ItemStack(Material.AIR);
        }
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null ? null : item.clone();
    }

    /**
     * Never merges into partial stacks and returns no leftovers, unlike Bukkit.
     */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            for (int slot = 0; slot < slots.length; slot++) {
                if (getItem(slot).getType() == Material.AIR) {
                    setItem(slot, item);
                    break;
                }
            }
        }
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int slot = 0; slot < slots.length; slot++) {
            contents[slot] = getItem(slot);
        }
        return contents;
    }

    public void print(PrintStream out) {
        out.println(title);
        for (int slot = 0; slot < slots.length; slot++) {
            ItemStack item = getItem(slot);
            if (item.getType() != Material.AIR) {
                String name = item.getItemMeta().hasDisplayName() ? " " + item.getItemMeta().getDisplayName() : "";
                out.println("  " + slot + ": " + item.getType() + " x" + item.getAmount() + name);
            }
        }
    }
}
