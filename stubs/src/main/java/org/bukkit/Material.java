// Stand-in for the Bukkit API (see README).
package org.bukkit;

public enum Material {
    AIR, STONE, WATER, LAVA, NETHER_PORTAL, CAMPFIRE, BELL, SPAWNER, PAPER, TOTEM_OF_UNDYING
}
