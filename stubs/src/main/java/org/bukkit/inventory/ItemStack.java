// Stand-in for the Bukkit API (see README).
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private String displayName;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return displayName != null; }

    /** A copy: a change to it counts once it is set back with setItemMeta. */
    public ItemMeta getItemMeta() {
        return new ItemMeta() {
            private String name = displayName;

            @Override
            public String getDisplayName() { return name; }

            @Override
            public void setDisplayName(String name) { this.name = name; }
        };
    }

    public boolean setItemMeta(ItemMeta meta) {
        displayName = meta == null ? null : meta.getDisplayName();
        return true;
    }

    /** The same item but for the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.displayName, displayName);
    }
}
