// Stand-in for the Bukkit API: a stack of items; equal when type, amount, durability and meta are.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public ItemMeta getItemMeta() {
        return (meta == null ? new ItemMeta() : meta).copyFor(type);
    }

    public boolean setItemMeta(ItemMeta meta) {
        // Always true here; Bukkit returns false when the meta cannot be applied.
        this.meta = meta.copyFor(type);
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.durability = durability;
        copy.meta = getItemMeta();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemStack)) {
            return false;
        }
        ItemStack other = (ItemStack) o;
        return type == other.type && amount == other.amount && durability == other.durability
                && getItemMeta().equals(other.getItemMeta());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, getItemMeta());
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) {
            map.put("amount", amount);
        }
        if (durability != 0) {
            map.put("damage", durability);
        }
        if (!getItemMeta().fields.isEmpty()) {
            // Meta is written as its raw field map, not as the serialized ItemMeta object Bukkit
            // writes.
            map.put("meta", getItemMeta().fields);
        }
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack stack = new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.getOrDefault("amount", 1));
        stack.durability = ((Integer) map.getOrDefault("damage", 0)).shortValue();
        ItemMeta meta = stack.getItemMeta();
        meta.fields.putAll((Map<String, Object>) map.getOrDefault("meta", Map.of()));
        stack.meta = meta;
        return stack;
    }
}
