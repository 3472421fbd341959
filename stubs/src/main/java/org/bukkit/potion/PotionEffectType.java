// Stand-in for the Bukkit API (see README).
package org.bukkit.potion;

public class PotionEffectType {
    public static final PotionEffectType BLINDNESS = new PotionEffectType();
    public static final PotionEffectType WEAKNESS = new PotionEffectType();
}
