// Stand-in for the Spigot server's players (org.bukkit.entity.Player and OfflinePlayer, implemented by the host).
package stubs.spigot;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.luckperms.api.util.Tristate;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import stubs.luckperms.StandInLuckPerms;

/**
 * A player the server knows, online or not. Everything the player is sent is printed under their
 * name. Permissions: a node set here (by "perm" or through Vault) decides, then LuckPerms when it is
 * present, then op, which is Bukkit's default for permissions no plugin declares. Nodes
 * "group.&lt;name&gt;" are the player's groups and "prefix.&lt;weight&gt;.&lt;text&gt;" their prefix,
 * as in LuckPerms.
 */
final class StandInPlayer implements Player {
    private final SpigotServer server;
    private final String name;
    private final UUID id;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();
    private final Map<String, Integer> effects = new ConcurrentHashMap<>();
    private final Chest inventory = new Chest(this, 41, "Inventory");
    private final Chest enderChest = new Chest(this, 27, "Ender Chest");
    private volatile boolean online;
    private volatile boolean played;
    private volatile boolean op;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile Location location;
    private volatile Chest open;

    /** Offline-mode ids, as a server without Mojang authentication gives them. */
    StandInPlayer(SpigotServer server, String name) {
        this(server, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    /** A null name is an id the server has never seen, as Bukkit gives it. */
    StandInPlayer(SpigotServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = new Location(server.world(), 0, 64, 0);
    }

    void setOnline(boolean online) {
        this.online = online;
        if (online) {
            played = true;
        }
    }

    boolean hasPlayed() {
        return played;
    }

    Chest openInventoryOrNull() {
        return open;
    }

    void setLocation(Location location) {
        this.location = location;
    }

    void setMetadata(String key, boolean value) {
        metadata.put(key, List.of(new Flag(value)));
    }

    void setPermission(String node, boolean value) {
        permissions.put(node.toLowerCase(), value);
    }

    void unsetPermission(String node) {
        permissions.remove(node.toLowerCase());
    }

    /** The player's groups, from their "group.&lt;name&gt;" nodes. */
    List<String> groups() {
        return permissions.entrySet().stream().filter(e -> e.getValue() && e.getKey().startsWith("group."))
                .map(e -> e.getKey().substring("group.".length())).sorted().toList();
    }

    /** The highest-weight "prefix.&lt;weight&gt;.&lt;text&gt;" node's text, or null. */
    String prefix() {
        String best = null;
        int weight = Integer.MIN_VALUE;
        for (String node : permissions.keySet()) {
            String[] parts = node.split("\\.", 3);
            if (parts.length == 3 && parts[0].equals("prefix") && Integer.parseInt(parts[1]) > weight) {
                weight = Integer.parseInt(parts[1]);
                best = parts[2];
            }
        }
        return best;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public InetSocketAddress getAddress() {
        return new InetSocketAddress("127.0.0.1", 25565);
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                server.print(name, describe(component));
            }
        };
    }

    /** Kicks on the main thread (at once when called there), as Spigot requires; the quit follows. */
    @Override
    public void kickPlayer(String message) {
        server.soonOnMain(() -> server.disconnect(this, message));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // The location is ignored here, whereas Bukkit plays the sound at that location.
        server.print(name, "sound " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade-in, stay and fade-out ticks are ignored here, whereas Bukkit passes them to the
        // client to time the title.
        server.print(name, "title: " + title + " / " + subtitle);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return metadata.getOrDefault(metadataKey, List.of());
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    /** Closes the open inventory first (its close event fires), as the client does. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (open != null) {
            closeInventory();
        }
        Chest chest = (Chest) inventory;
        open = chest;
        server.print(name, "opened " + chest.describe());
        return new InventoryView() {
        };
    }

    @Override
    public void closeInventory() {
        Chest closing = open;
        if (closing != null) {
            open = null;
            server.print(name, "closed '" + org.bukkit.ChatColor.stripColor(closing.title()) + "'");
            server.callEvent(new org.bukkit.event.inventory.InventoryCloseEvent(closing, this));
        }
    }

    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
        server.print(name, "game mode " + mode);
    }

    @Override
    public boolean addPotionEffect(org.bukkit.potion.PotionEffect effect) {
        // Only the effect type is kept here; its duration and amplifier are dropped, whereas
        // Bukkit applies the effect as given.
        effects.put(effect.getType().toString(), 1);
        server.print(name, "effect " + effect.getType() + " added");
        // Always true in this stub; Bukkit reports whether the effect could be added.
        return true;
    }

    @Override
    public void removePotionEffect(org.bukkit.potion.PotionEffectType type) {
        if (type != null && effects.remove(type.toString()) != null) {
            server.print(name, "effect " + type + " removed");
        }
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        server.messenger().send(source, this, channel, message);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public boolean isPermissionSet(String name) {
        return permissions.containsKey(name.toLowerCase()) || luckPerms(name) != Tristate.UNDEFINED;
    }

    @Override
    public boolean isPermissionSet(Permission perm) {
        return isPermissionSet(perm.getName());
    }

    @Override
    public boolean hasPermission(String name) {
        Boolean own = permissions.get(name.toLowerCase());
        if (own != null) {
            return own;
        }
        Tristate lp = luckPerms(name);
        return lp == Tristate.UNDEFINED ? op : lp.asBoolean();
    }

    @Override
    public boolean hasPermission(Permission perm) {
        return hasPermission(perm.getName());
    }

    private Tristate luckPerms(String permission) {
        return server.getPluginManager().getPlugin("LuckPerms") == null ? Tristate.UNDEFINED
                : StandInLuckPerms.install().check(id, permission);
    }

    /** Attachments from plugins are accepted and hold nothing; the plugin only passes them on. */
    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        setPermission(name, value);
        return new PermissionAttachment();
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        return new PermissionAttachment();
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
        // The ticks are ignored, so the node stays set, whereas Bukkit removes the attachment once
        // that many ticks have passed.
        return addAttachment(plugin, name, value);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, int ticks) {
        return new PermissionAttachment();
    }

    /**
     * Does nothing here, so a node set through addAttachment stays set; Bukkit removes the
     * attachment and the permissions it granted.
     */
    @Override
    public void removeAttachment(PermissionAttachment attachment) {
    }

    /**
     * A no-op in this stub, whereas Bukkit recomputes the player's effective permissions.
     */
    @Override
    public void recalculatePermissions() {
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.entrySet().stream().filter(Map.Entry::getValue)
                .map(e -> new PermissionAttachmentInfo(e.getKey())).collect(Collectors.toSet());
    }

    @Override
    public String toString() {
        return "Player{" + name + "}";
    }

    /** A component's text, then each click and hover target in it. */
    static String describe(BaseComponent component) {
        List<String> targets = new ArrayList<>();
        targets(component, targets);
        return org.bukkit.ChatColor.stripColor(component.toPlainText()) + (targets.isEmpty() ? "" : " " + String.join(" ", targets));
    }

    private static void targets(BaseComponent component, List<String> out) {
        if (component.getClickEvent() != null) {
            out.add("{click " + component.getClickEvent().getAction() + ": " + component.getClickEvent().getValue() + "}");
        }
        if (component.getHoverEvent() != null) {
            StringBuilder hover = new StringBuilder();
            for (Content content : component.getHoverEvent().getContents()) {
                if (content instanceof Text text) {
                    hover.append(text.getValue() instanceof BaseComponent[] parts
                            ? BaseComponent.toPlainText(parts) : String.valueOf(text.getValue()));
                }
            }
            out.add("{hover: " + org.bukkit.ChatColor.stripColor(hover.toString()).replace("\n", " | ") + "}");
        }
        if (component.getExtra() != null) {
            component.getExtra().forEach(extra -> targets(extra, out));
        }
    }

    private record Flag(boolean value) implements MetadataValue {
        @Override
        public boolean asBoolean() {
            return value;
        }
    }
}
