// Stand-in for the Bukkit API (see README).
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();

    void setType(Material type);

    int getY();

    boolean isLiquid();

    byte getLightLevel();

    byte getLightFromSky();
}
