// Stand-in for the Bukkit API (see README).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, AnimalTamer {
    @Override
    String getName();

    boolean isOnline();

    PlayerInventory getInventory();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
