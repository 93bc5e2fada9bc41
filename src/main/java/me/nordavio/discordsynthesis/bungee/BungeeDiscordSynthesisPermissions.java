/*
 * Maps permission and group queries and changes for a player UUID string onto LuckPerms when that
 * plugin is loaded. Without LuckPerms, only hasPermission does real work, by asking the online
 * proxy player. Reads load the user and block with join until it is available. Writes go through
 * modifyUser, whose returned future is not awaited. Every method parses playerId with
 * UUID.fromString, so a string that is not a UUID throws IllegalArgumentException.
 */
package me.nordavio.discordsynthesis.bungee;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.nordavio.discordsynthesis.core.IDiscordSynthesisPermissions;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Implementation of IDiscordSynthesisPermissions for BungeeCord.
 * 
 * Player ids are UUID strings. Permission operations go through LuckPerms
 * when it is installed; otherwise permission checks fall back to the proxy
 * and modifications do nothing.
 * 
 * @see IDiscordSynthesisPermissions for the interface contract
 * @see LuckPermsHelper for shared prefix retrieval logic
 */
public class BungeeDiscordSynthesisPermissions implements IDiscordSynthesisPermissions {
    private DiscordSynthesis plugin;

    public BungeeDiscordSynthesisPermissions(DiscordSynthesis plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getPlayerPrefix(String playerId) {
        // The proxy player passed in is null when the UUID is not online, and LuckPermsHelper
        // receives that value as is.
        return plugin.getProxy().getPluginManager().getPlugin("LuckPerms") == null ? "" : LuckPermsHelper.getPlayerPrefix(plugin, plugin.getProxy().getPlayer(UUID.fromString(playerId)));
    }

    @Override
    public boolean hasPermission(String playerId, String permission) {
        if (plugin.getProxy().getPluginManager().getPlugin("LuckPerms") == null) {
            // The fallback works only for online players. Any offline UUID gets false.
            ProxiedPlayer player = plugin.getProxy().getPlayer(UUID.fromString(playerId));
            if (player == null) return false;
            return player.hasPermission(permission);
        }

        // join blocks the calling thread until LuckPerms has loaded the user, which may mean
        // reading storage for an offline player.
        User user = LuckPermsProvider.get().getUserManager().loadUser(UUID.fromString(playerId)).join();
        if (user == null) return false;

        // LuckPerms returns a Tristate, and asBoolean maps UNDEFINED to false, so only an explicit
        // or inherited true grants the permission.
        return user.getCachedData().getPermissionData().checkPermission(permission).asBoolean();
    }

    @Override
    public void addPermission(String playerId, String permission) {
        if (plugin.getProxy().getPluginManager().getPlugin("LuckPerms") == null) return;

        // modifyUser loads, edits and saves the user asynchronously. The method returns before the
        // change is stored.
        LuckPermsProvider.get().getUserManager().modifyUser(UUID.fromString(playerId), user -> {
            PermissionNode node = PermissionNode.builder(permission).build();
            user.data().add(node);
        });
    }

    @Override
    public void removePermission(String playerId, String permission) {
        if (plugin.getProxy().getPluginManager().getPlugin("LuckPerms") == null) return;

        LuckPermsProvider.get().getUserManager().modifyUser(UUID.fromString(playerId), user -> {
            // The node is built with no context or expiry, so removal targets a node built the
            // same way.
            PermissionNode node = PermissionNode.builder(permission).build();
            user.data().remove(node);
        });
    }

    @Override
    public List<String> getPermissions(String playerId) {
        if (plugin.getProxy().getPluginManager().getPlugin("LuckPerms") == null) return new ArrayList<>();

        User user = LuckPermsProvider.get().getUserManager().loadUser(UUID.fromString(playerId)).join();
        if (user == null) return new ArrayList<>();

        // Only the user's own permission nodes with value true are listed. Permissions inherited
        // from groups are not included. toList returns an unmodifiable list.
        return user.getNodes(NodeType.PERMISSION).stream().filter(Node::getValue).map(PermissionNode::getPermission).toList();
    }

    @Override
    public List<String> getPlayerGroups(String playerId) {
        if (plugin.getProxy().getPluginManager().getPlugin("LuckPerms") == null) return new ArrayList<>();

        User user = LuckPermsProvider.get().getUserManager().loadUser(UUID.fromString(playerId)).join();
        if (user == null) return new ArrayList<>();

        // Lists only direct parent groups and, unlike getPermissions, does not filter on node
        // value.
        return user.getNodes(NodeType.INHERITANCE).stream().map(InheritanceNode::getGroupName).collect(Collectors.toList());
    }

    @Override
    public void addGroup(String playerId, String group) {
        if (plugin.getProxy().getPluginManager().getPlugin("LuckPerms") == null) return;

        LuckPermsProvider.get().getUserManager().modifyUser(UUID.fromString(playerId), user -> {
            InheritanceNode node = InheritanceNode.builder(group).value(true).build();
            user.data().add(node);
        });
    }

    @Override
    public void removeGroup(String playerId, String group) {
        if (plugin.getProxy().getPluginManager().getPlugin("LuckPerms") == null) return;

        LuckPermsProvider.get().getUserManager().modifyUser(UUID.fromString(playerId), user -> {
            InheritanceNode node = InheritanceNode.builder(group).value(true).build();
            user.data().remove(node);
        });
    }
}
