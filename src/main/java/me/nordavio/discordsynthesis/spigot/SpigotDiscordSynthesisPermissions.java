/*
 * Bridges the core's permission and rank calls to Vault, using LuckPerms or Bukkit's own data to
 * list permissions. The Vault chat and permission services are looked up once in the constructor,
 * and only if Vault is enabled at that moment; otherwise both fields stay null. Players are
 * identified by UUID strings that UUID.fromString parses on each call, so a malformed string
 * throws IllegalArgumentException. Group and permission edits pass a null world and go through the
 * offline player, so the player need not be online.
 */
package me.nordavio.discordsynthesis.spigot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDiscordSynthesisPermissions;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.PermissionNode;
import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.RegisteredServiceProvider;

public class SpigotDiscordSynthesisPermissions implements IDiscordSynthesisPermissions {

    private DiscordSynthesis plugin;
    private final ConfigUtil config;
    /**
     * Filled by setupChat; null when Vault or a chat provider is missing.
     */
    private Chat vaultChat = null;
    /**
     * Filled by setupPermissions; null when Vault or a permission provider is missing.
     */
    private Permission vaultPermission = null;

    public SpigotDiscordSynthesisPermissions(DiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
        if (Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            setupChat();
            setupPermissions();
        }
    }

    private boolean setupChat() {

        // Each setup call repeats the Vault check, so it returns false without touching the
        // services manager.
        if (!Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            return false;
        }

        RegisteredServiceProvider<Chat> rsp = plugin.getServer().getServicesManager().getRegistration(Chat.class);
        if (rsp != null) {
            this.vaultChat = rsp.getProvider();
        }
        return vaultChat != null;
    }


    private boolean setupPermissions() {

        if (!Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            return false;
        }

        RegisteredServiceProvider<Permission> rsp = plugin.getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp != null) {
            this.vaultPermission = rsp.getProvider();
        }
        return vaultPermission != null;
    }


    @Override
    public String getPlayerPrefix(String uuid) {

        // Defaults to "Player" when the rank mode matches neither option, lookups fail or the
        // player is offline (the lookups below need an online Player).
        String prefix = "Player";
        Player player = Bukkit.getPlayer(UUID.fromString(uuid));
        if (player == null) {
            return prefix;
        }
        // GROUP_NAME mode uses the primary group name with colour codes stripped, so a group named
        // admin yields "admin".
        if (this.config.chatSync().getRankValue().equalsIgnoreCase("GROUP_NAME")) {
            try {
                // A null vaultPermission throws here, and the catch below logs the warning and
                // keeps "Player".
                if (vaultPermission.isEnabled() && vaultPermission.hasGroupSupport()) {
                    String group = vaultPermission.getPrimaryGroup(player);
                    if (group != null) {
                        prefix = plugin.stripColors(group);
                    }
                }
            } catch (Exception nopermissionsPlugin) {
                plugin.getLogger().warning("No permissions plugin found. Ignoring group lookup.");
            }
        } else if (this.config.chatSync().getRankValue().equalsIgnoreCase("PREFIX")) {
            try {
                if (vaultChat.isEnabled()) {
                    // PREFIX mode prefers the player's own prefix. When that is null or blank, it
                    // uses the prefix of the first group Vault lists for the player, looked up in
                    // the player's current world. An empty group array throws, and the catch turns
                    // that into the warning and the default.
                    if (vaultChat.getPlayerPrefix(player) == null || vaultChat.getPlayerPrefix(player).isBlank()) {
                        // Get first group prefix
                        String group = vaultChat.getPlayerGroups(player)[0];
                        String groupPrefix = vaultChat.getGroupPrefix(player.getWorld(), group);
                        if (groupPrefix != null){
                            prefix = plugin.stripColors(groupPrefix);
                        }
                    } else {
                        prefix = plugin.stripColors(vaultChat.getPlayerPrefix(player));
                    }
                }
            } catch (Exception noPrefixPlugin) {
                plugin.getLogger().warning("No chat plugin found. Ignoring prefix lookup.");
            }
        }
        return prefix;
    }

    @Override
    public boolean hasPermission(String uuid, String path) {
        if (!Bukkit.getPluginManager().isPluginEnabled("Vault")){
            return false;
        }
        // Online players are checked through the Player overload, and anyone else through the
        // offline player with no world.
        if (Bukkit.getPlayer(UUID.fromString(uuid)) != null) {
            return vaultPermission.has(Bukkit.getPlayer(UUID.fromString(uuid)), path);
        }
        return vaultPermission.playerHas(null, Bukkit.getOfflinePlayer(UUID.fromString(uuid)), path);
    }

    @Override
    public void addPermission(String uuid, String path) {
        if (!Bukkit.getPluginManager().isPluginEnabled("Vault")){
            return;
        }
        vaultPermission.playerAdd(null, Bukkit.getOfflinePlayer(UUID.fromString(uuid)), path);
    }

    @Override
    public void removePermission(String uuid, String path) {
        if (!Bukkit.getPluginManager().isPluginEnabled("Vault")){
            return;
        }
        vaultPermission.playerRemove(null, Bukkit.getOfflinePlayer(UUID.fromString(uuid)), path);
    }

    @Override
    public List<String> getPermissions(String uuid) {
        // When the LuckPerms plugin is present its data wins. The user is loaded, join() blocks
        // until it arrives, and only nodes set to true are returned.
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null){
            RegisteredServiceProvider<LuckPerms> luckPermsProvider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);

            if (luckPermsProvider != null){
                LuckPerms luckPerms = luckPermsProvider.getProvider();
                return luckPerms.getUserManager().loadUser(UUID.fromString(uuid)).join().getNodes(NodeType.PERMISSION).stream().filter(Node::getValue).map(PermissionNode::getPermission).toList();
            }else{
                // LuckPerms installed with no registered service gives an empty list rather than
                // falling through to the other sources.
                return new ArrayList<>();
            }
        }

        Player player = Bukkit.getPlayer(UUID.fromString(uuid));
        if (player == null){
            // Offline players without LuckPerms fall back to the permissions stored in the core's
            // database.
            return plugin.getCore().getDatabase().getPlayerPermissions(uuid);
        }

        // Online players without LuckPerms get the name of every effective permission entry Bukkit
        // holds for them.
        return player.getEffectivePermissions().stream().map(PermissionAttachmentInfo::getPermission).toList();
    }

    @Override
    public List<String> getPlayerGroups(String uuid) {
        String[] groups = vaultPermission.getPlayerGroups(null, Bukkit.getOfflinePlayer(UUID.fromString(uuid)));
        // No groups give a new mutable list; otherwise List.of returns an immutable list.
        if (groups == null || groups.length == 0){
            return new ArrayList<>();
        }
        return List.of(groups);
    }

    @Override
    public void addGroup(String uuid, String group) {
        vaultPermission.playerAddGroup(null, Bukkit.getOfflinePlayer(UUID.fromString(uuid)), group);
    }

    @Override
    public void removeGroup(String uuid, String group) {
        vaultPermission.playerRemoveGroup(null, Bukkit.getOfflinePlayer(UUID.fromString(uuid)), group);
    }
}
