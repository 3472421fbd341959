// Stand-in for the Bukkit API (see README).
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer {
    String getName();

    UUID getUniqueId();
}
