// Stand-in for the Bukkit API (see README).
package org.bukkit.entity;

public interface Tameable extends LivingEntity {
    boolean isTamed();

    AnimalTamer getOwner();

    void setOwner(AnimalTamer tamer);
}
