// Stand-in for the Bukkit API (see README).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityEvent {
    public EntityDamageByEntityEvent(Entity damagee) { super(damagee); }
}
