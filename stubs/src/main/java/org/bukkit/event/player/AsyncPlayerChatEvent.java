// Stand-in for the Bukkit API (see README).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Unlike Bukkit's event, it holds no message or recipients.
 */
public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player) { super(player); }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
