// Stand-in for the Bukkit API (see README).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {
    Location getEyeLocation();

    double getHealth();

    void setHealth(double health);

    void damage(double amount);

    boolean addPotionEffect(PotionEffect effect);

    void setAI(boolean ai);

    void swingMainHand();
}
