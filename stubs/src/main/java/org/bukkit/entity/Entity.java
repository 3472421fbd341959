// Stand-in for the Bukkit API (see README).
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    EntityType getType();

    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    List<Entity> getNearbyEntities(double x, double y, double z);

    boolean isDead();

    void remove();

    void setCustomName(String name);

    void setCustomNameVisible(boolean flag);

    void setInvulnerable(boolean flag);
}
