// Stand-in for the Bukkit API (see README).
package org.bukkit.inventory.meta;

public interface ItemMeta {
    String getDisplayName();

    void setDisplayName(String name);
}
