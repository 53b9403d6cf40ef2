// Stand-in for the Bukkit API: the meta of a player's head.
package org.bukkit.inventory.meta;

public class SkullMeta extends ItemMeta {
    public boolean hasOwner() {
        return fields.containsKey("owner");
    }

    public String getOwner() {
        return (String) fields.get("owner");
    }

    /**
     * Returns nothing here; Bukkit's returns a boolean.
     */
    public void setOwner(String owner) {
        set("owner", owner);
    }
}
