// Stand-in for the Bukkit API (see README).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's event, it is not Cancellable and holds no locations.
 */
public class PlayerTeleportEvent extends PlayerEvent {
    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, TeleportCause cause) {
        super(player);
        this.cause = cause;
    }

    public TeleportCause getCause() { return cause; }

    public enum TeleportCause {
        ENDER_PEARL, COMMAND
    }
}
