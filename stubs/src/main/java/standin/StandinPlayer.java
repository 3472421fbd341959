// Stand-in host (stubs/, see README): a player on the stand-in server, not a real one.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The UUID follows from the name, as on an offline-mode server, so saved data finds the player
 * again. It records the sounds played to it.
 */
public class StandinPlayer extends StandinEntity.Living implements Player {
    private final String name;
    private final Inventory inventory = new Inventory();
    public final List<Sound> sounds = new ArrayList<>();

    StandinPlayer(String name, Location location) {
        super(EntityType.PLAYER, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isOnline() { return !isDead(); }

    @Override
    public Inventory getInventory() { return inventory; }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound); }

    /** 36 slots, the first held in the main hand, and the off hand. */
    public static final class Inventory implements PlayerInventory {
        private final ItemStack[] slots = new ItemStack[36];
        private ItemStack offHand;

        @Override
        public ItemStack getItemInMainHand() { return slots[0] != null ? slots[0] : new ItemStack(Material.AIR); }

        public void setItemInMainHand(ItemStack item) { slots[0] = item; }

        @Override
        public ItemStack getItemInOffHand() { return offHand != null ? offHand : new ItemStack(Material.AIR); }

        public void setItemInOffHand(ItemStack item) { offHand = item; }

        /** Adds each item to a stack of the same item, else to the first empty slot. */
        @Override
        public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
            HashMap<Integer, ItemStack> leftover = new HashMap<>();
            for (int i = 0; i < items.length; i++) {
                ItemStack same = null;
                int free = -1;
                for (int slot = slots.length - 1; slot >= 0; slot--) {
                    if (slots[slot] == null) {
                        free = slot;
                    } else if (slots[slot].isSimilar(items[i])) {
                        same = slots[slot];
                    }
                }
                if (same != null) {
                    same.setAmount(same.getAmount() + items[i].getAmount());
                } else if (free >= 0) {
                    slots[free] = items[i];
                } else {
                    leftover.put(i, items[i]);
                }
            }
            return leftover;
        }

        /** Takes each item's amount from the stacks of the same item. */
        @Override
        public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
            HashMap<Integer, ItemStack> leftover = new HashMap<>();
            for (int i = 0; i < items.length; i++) {
                int amount = items[i].getAmount();
                for (int slot = 0; slot < slots.length && amount > 0; slot++) {
                    if (slots[slot] != null && slots[slot].isSimilar(items[i])) {
                        int taken = Math.min(amount, slots[slot].getAmount());
                        amount -= taken;
                        slots[slot].setAmount(slots[slot].getAmount() - taken);
                        if (slots[slot].getAmount() == 0) {
                            slots[slot] = null;
                        }
                    }
                }
                if (amount > 0) {
                    leftover.put(i, new ItemStack(items[i].getType(), amount));
                }
            }
            return leftover;
        }
    }
}
