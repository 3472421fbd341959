// Stand-in for the Bukkit API (see README).
package org.bukkit;

import java.util.List;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    Environment getEnvironment();

    List<Player> getPlayers();

    boolean hasStorm();

    Block getHighestBlockAt(Location location);

    Block getBlockAt(int x, int y, int z);

    RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, Predicate<? super Entity> filter);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Entity spawnEntity(Location location, EntityType type);

    /**
     * This stub has no CUSTOM value, unlike Bukkit's World.Environment.
     */
    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
