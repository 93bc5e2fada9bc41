package me.nordavio.discordsynthesis.core.hooks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.UUID;

/**
 * Shows a player's SkinsRestorer skin (set with /skin) as the webhook avatar. SkinsRestorer is
 * optional, so its API is reached by reflection and the hook stays disabled when it is absent.
 */
public class SkinsRestorerHook {

    private static final String PROVIDER = "net.skinsrestorer.api.SkinsRestorerProvider";

    private final IDiscordSynthesis plugin;
    private final boolean enabled;

    public SkinsRestorerHook(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        boolean found;
        try {
            Class.forName(PROVIDER);
            found = true;
        } catch (ClassNotFoundException | LinkageError e) {
            found = false;
        }
        this.enabled = found;
        if (enabled) {
            plugin.getLogger().info("Hooked into SkinsRestorer");
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Puts the skin's texture id where the fallback URL names the player's UUID; avatar services
     * accept either. Any failure gives the fallback.
     */
    public String getSkinUrl(IDSPlayer player, String fallbackAvatarUrl) {
        if (!enabled) {
            return fallbackAvatarUrl;
        }
        try {
            // Looked up through reflection on every call, so no SkinsRestorer type is linked into
            // this class.
            Object api = Class.forName(PROVIDER).getMethod("get").invoke(null);
            Object storage = api.getClass().getMethod("getPlayerStorage").invoke(api);
            Optional<?> skin = (Optional<?>) storage.getClass()
                    .getMethod("getSkinForPlayer", UUID.class, String.class)
                    .invoke(storage, UUID.fromString(player.getUniqueId()), player.getName());
            if (skin.isEmpty()) {
                return fallbackAvatarUrl;
            }
            String value = (String) skin.get().getClass().getMethod("getValue").invoke(skin.get());
            // The texture value is Base64-encoded JSON that holds textures.SKIN.url.
            JsonObject textures = JsonParser.parseString(new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("textures");
            String url = textures.getAsJsonObject("SKIN").get("url").getAsString();
            // The texture id is the last path segment: ".../texture/abc" gives "abc". A fallback
            // that does not contain the UUID is returned unchanged.
            return fallbackAvatarUrl.replace(player.getUniqueId(), url.substring(url.lastIndexOf('/') + 1));
        } catch (Exception | LinkageError e) {
            // Logged at fine level, so players without a stored skin do not flood the log.
            plugin.getLogger().fine("SkinsRestorer skin lookup failed: " + e.getMessage());
            return fallbackAvatarUrl;
        }
    }
}
