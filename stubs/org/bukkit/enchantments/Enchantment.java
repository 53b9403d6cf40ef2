// Stand-in for the Bukkit API: a few named enchantments.
package org.bukkit.enchantments;

public enum Enchantment {
    DAMAGE_ALL, DURABILITY, ARROW_INFINITE, PROTECTION_ENVIRONMENTAL;

    public String getName() {
        return name();
    }

    public static Enchantment getByName(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
