// Stand-in for the Bukkit API (see README).
package org.bukkit.event.weather;

import org.bukkit.entity.LightningStrike;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's event, it is not Cancellable.
 */
public class LightningStrikeEvent extends Event {
    private final LightningStrike lightning;

    public LightningStrikeEvent(LightningStrike lightning) { this.lightning = lightning; }

    public LightningStrike getLightning() { return lightning; }
}
