// Stand-in for the Bukkit API: the materials AdminVault names and a few to try it with.
package org.bukkit;

public enum Material {
    AIR(0), STONE(64), DIAMOND(64), PAPER(64), BARRIER(64), ENDER_PEARL(16), BOW(1), DIAMOND_SWORD(1),
    WRITABLE_BOOK(1), WRITTEN_BOOK(16), PLAYER_HEAD(64), PLAYER_WALL_HEAD(64);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
