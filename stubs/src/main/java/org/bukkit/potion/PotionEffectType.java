// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The vanilla effect types, looked up by name as config files spell them. */
public final class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    static {
        for (String name : ("SPEED SLOWNESS HASTE MINING_FATIGUE STRENGTH INSTANT_HEALTH INSTANT_DAMAGE JUMP_BOOST "
                + "NAUSEA REGENERATION RESISTANCE FIRE_RESISTANCE WATER_BREATHING INVISIBILITY BLINDNESS "
                + "NIGHT_VISION HUNGER WEAKNESS POISON WITHER HEALTH_BOOST ABSORPTION SATURATION GLOWING "
                + "LEVITATION LUCK UNLUCK SLOW_FALLING CONDUIT_POWER DOLPHINS_GRACE BAD_OMEN HERO_OF_THE_VILLAGE "
                + "DARKNESS").split(" ")) {
            BY_NAME.put(name, new PotionEffectType(name));
        }
        // Names older configs use for the same effects.
        String[][] legacy = {{"SLOW", "SLOWNESS"}, {"FAST_DIGGING", "HASTE"}, {"SLOW_DIGGING", "MINING_FATIGUE"},
                {"INCREASE_DAMAGE", "STRENGTH"}, {"HEAL", "INSTANT_HEALTH"}, {"HARM", "INSTANT_DAMAGE"},
                {"JUMP", "JUMP_BOOST"}, {"CONFUSION", "NAUSEA"}, {"DAMAGE_RESISTANCE", "RESISTANCE"}};
        for (String[] alias : legacy) {
            BY_NAME.put(alias[0], BY_NAME.get(alias[1]));
        }
    }

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    /** Null for an unknown name, as in Bukkit. */
    public static PotionEffectType getByName(String name) {
        // A null name gives null here; Bukkit throws IllegalArgumentException for it.
        return name == null ? null : BY_NAME.get(name.toUpperCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return name;
    }
}
