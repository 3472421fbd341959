// Stand-in for the Bukkit API (see README).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerFishEvent extends PlayerEvent {
    private final State state;

    public PlayerFishEvent(Player player, State state) {
        super(player);
        this.state = state;
    }

    public State getState() { return state; }

    /**
     * Bukkit's State also has other values.
     */
    public enum State {
        FISHING, CAUGHT_FISH
    }
}
