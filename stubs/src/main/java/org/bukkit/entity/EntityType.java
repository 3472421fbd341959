// Stand-in for the Bukkit API (see README).
package org.bukkit.entity;

public enum EntityType {
    PLAYER, WOLF, ZOMBIE, ENDERMAN, LIGHTNING
}
