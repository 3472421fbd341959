// Stand-in for the Bukkit API (see README).
package org.bukkit;

public enum Sound {
    AMBIENT_CAVE, BLOCK_GRAVEL_STEP, BLOCK_STONE_BREAK, ENTITY_CREEPER_PRIMED
}
