/*
 * Reads and edits a player's permissions, groups and prefix through LuckPerms when a plugin with
 * id luckperms is installed, checking for it on every call. Without it, reads return empty values,
 * edits do nothing, and hasPermission falls back to Velocity's own check on a connected player.
 * Player ids are UUID strings. The read methods except getPlayerPrefix load the user and block
 * until the load finishes, while edits go through modifyUser, which loads, changes and saves the
 * user without the caller waiting.
 */
package me.nordavio.discordsynthesis.velocity;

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

public class VelocityDiscordSynthesisPermissions implements IDiscordSynthesisPermissions {
    private DiscordSynthesis plugin;

    public VelocityDiscordSynthesisPermissions(DiscordSynthesis plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getPlayerPrefix(String playerId) {
        // Check if LuckPerms is installed
        if (plugin.getServer().getPluginManager().getPlugin("luckperms").isEmpty()) {
            return "";
        } else {
            // An IllegalStateException from LuckPermsProvider.get, thrown when the API is not
            // loaded, is swallowed and gives an empty prefix; an IllegalArgumentException from a
            // malformed id propagates to the caller.
            try {
                // getUser returns only users LuckPerms currently has loaded, so a user not loaded
                // gives null and an empty prefix.
                User user = LuckPermsProvider.get().getUserManager().getUser(UUID.fromString(playerId));
                if (user == null) return "";
                String prefix = user.getCachedData().getMetaData().getPrefix();
                if (prefix == null)
                    return "";
                // Color codes are removed before the prefix is returned.
                return plugin.stripColors(prefix);
            } catch (IllegalStateException ignored) {
            }
            return "";
        }
    }

    @Override
    public boolean hasPermission(String playerId, String permission) {
        // Check if LuckPerms is installed
        if (plugin.getServer().getPluginManager().getPlugin("luckperms").isEmpty()) {
            try {
                // Velocity's check only covers connected players, so an offline player or a
                // malformed id gives false.
                return plugin.getServer().getPlayer(UUID.fromString(playerId)).map(player -> player.hasPermission(permission)).orElse(false);
            } catch (IllegalArgumentException e) {
                return false;
            }
        } else {
            try {
                // join blocks the calling thread until LuckPerms has loaded the user.
                User user = LuckPermsProvider.get().getUserManager().loadUser(UUID.fromString(playerId)).join();
                if (user == null) return false;
                // asBoolean turns an undefined permission into false.
                return user.getCachedData().getPermissionData().checkPermission(permission).asBoolean();
            } catch (Exception e) {
                // Any failure on the LuckPerms path, a malformed id included, retries with
                // Velocity's online-player check, which itself answers false for a malformed id.
                try {
                    return plugin.getServer().getPlayer(UUID.fromString(playerId)).map(player -> player.hasPermission(permission)).orElse(false);
                } catch (IllegalArgumentException ex) {
                    return false;
                }
            }
        }
    }

    @Override
    public void addPermission(String playerId, String permission) {
        // Check if LuckPerms is installed
        if (plugin.getServer().getPluginManager().getPlugin("luckperms").isEmpty()) {
            return;
        }
        // UUID.fromString runs first, so a malformed id throws here before any change is queued;
        // modifyUser then loads, changes and saves the user.
        LuckPermsProvider.get().getUserManager().modifyUser(UUID.fromString(playerId), user -> {
            PermissionNode node = PermissionNode.builder(permission).build();
            user.data().add(node);
        });
    }

    @Override
    public void removePermission(String playerId, String permission) {
        // Check if LuckPerms is installed
        if (plugin.getServer().getPluginManager().getPlugin("luckperms").isEmpty()) {
            return;
        }
        LuckPermsProvider.get().getUserManager().modifyUser(UUID.fromString(playerId), user -> {
            // Built the same way as in addPermission, so removal targets a node equal to the one
            // added there.
            PermissionNode node = PermissionNode.builder(permission).build();
            user.data().remove(node);
        });
    }

    @Override
    public List<String> getPermissions(String playerId) {
        // Check if LuckPerms is installed
        if (plugin.getServer().getPluginManager().getPlugin("luckperms").isEmpty()) {
            return new ArrayList<>();
        }
        User user = LuckPermsProvider.get().getUserManager().loadUser(UUID.fromString(playerId)).join();
        if (user == null) return new ArrayList<>();
        // Only the user's own permission nodes with value true are listed, so negated permissions
        // are left out; toList returns an unmodifiable list.
        return user.getNodes(NodeType.PERMISSION).stream()
                .filter(Node::getValue)
                .map(PermissionNode::getPermission).toList();
    }

    @Override
    public List<String> getPlayerGroups(String playerId) {
        // Check if LuckPerms is installed
        if (plugin.getServer().getPluginManager().getPlugin("luckperms").isEmpty()) {
            return new ArrayList<>();
        }
        User user = LuckPermsProvider.get().getUserManager().loadUser(UUID.fromString(playerId)).join();
        if (user == null) return new ArrayList<>();
        // Unlike getPermissions, no value filter is applied, so an inheritance node set to false
        // still lists its group.
        return user.getNodes(NodeType.INHERITANCE).stream().map(InheritanceNode::getGroupName).collect(Collectors.toList());
    }

    @Override
    public void addGroup(String playerId, String groupName) {
        // Check if LuckPerms is installed
        if (plugin.getServer().getPluginManager().getPlugin("luckperms").isEmpty()) {
            return;
        }
        LuckPermsProvider.get().getUserManager().modifyUser(UUID.fromString(playerId), user -> {
            // A direct inheritance node makes the user a member of the named group.
            InheritanceNode groupNode = InheritanceNode.builder(groupName).value(true).build();
            user.data().add(groupNode);
        });
    }

    @Override
    public void removeGroup(String playerId, String groupName) {
        // Check if LuckPerms is installed
        if (plugin.getServer().getPluginManager().getPlugin("luckperms").isEmpty()) {
            return;
        }
        LuckPermsProvider.get().getUserManager().modifyUser(UUID.fromString(playerId), user -> {
            // Built with builder defaults, which include value true, so it targets the node
            // addGroup adds.
            InheritanceNode groupNode = InheritanceNode.builder(groupName)
                    .build();
            user.data().remove(groupNode);
        });
    }

}
