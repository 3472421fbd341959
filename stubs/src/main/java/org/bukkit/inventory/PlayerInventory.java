// Stand-in for the Bukkit API (see README).
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
    ItemStack getItemInMainHand();

    ItemStack getItemInOffHand();

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    HashMap<Integer, ItemStack> removeItem(ItemStack... items);
}
