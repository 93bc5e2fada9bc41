// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);
}
