// Stand-in for the Bukkit API: an item's meta, its fields kept under the names they have in items.yml.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    public final Map<String, Object> fields = new LinkedHashMap<>();

    public ItemMeta copyFor(Material type) {
        ItemMeta copy = type == Material.WRITTEN_BOOK || type == Material.WRITABLE_BOOK ? new BookMeta()
                : type == Material.PLAYER_HEAD || type == Material.PLAYER_WALL_HEAD ? new SkullMeta() : new ItemMeta();
        copy.fields.putAll(fields);
        if (copy.getClass() != getClass()) {
            copy.fields.keySet().retainAll(List.of("display-name", "lore", "enchants"));
        }
        return copy;
    }

    void set(String key, Object value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public boolean hasDisplayName() {
        return fields.containsKey("display-name");
    }

    public String getDisplayName() {
        return (String) fields.get("display-name");
    }

    public void setDisplayName(String name) {
        set("display-name", name);
    }

    public boolean hasLore() {
        return fields.containsKey("lore");
    }

    /**
     * With no lore this throws a NullPointerException, unlike Bukkit, which returns null.
     */
    public List<String> getLore() {
        return new ArrayList<>((List<String>) fields.get("lore"));
    }

    public void setLore(List<String> lore) {
        set("lore", lore == null ? null : new ArrayList<>(lore));
    }

    public boolean hasEnchants() {
        return fields.containsKey("enchants");
    }

    public Map<Enchantment, Integer> getEnchants() {
        Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        enchantNames().forEach((name, level) -> enchants.put(Enchantment.getByName(name), level));
        return enchants;
    }

    /**
     * ignoreLevelRestriction is ignored and true is always returned; Bukkit refuses an over-limit
     * level unless that flag is set, and returns whether the meta changed.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        Map<String, Integer> enchants = new LinkedHashMap<>(enchantNames());
        enchants.put(enchantment.getName(), level);
        fields.put("enchants", enchants);
        return true;
    }

    private Map<String, Integer> enchantNames() {
        return (Map<String, Integer>) fields.getOrDefault("enchants", Map.of());
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && fields.equals(((ItemMeta) o).fields);
    }

    @Override
    public int hashCode() {
        return fields.hashCode();
    }
}
