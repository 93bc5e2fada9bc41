// Stand-in for the Vault plugin's providers (net.milkbowl.vault Permission and Chat), backed by the server's players.
package stubs.spigot;

import java.util.List;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Vault's permission and chat services over the players' own nodes: a permission is a node,
 * a group is a "group.&lt;name&gt;" node, a prefix a "prefix.&lt;weight&gt;.&lt;text&gt;" node.
 * Worlds are ignored (one world). Groups carry no prefixes of their own here.
 */
final class Vault {
    private Vault() {
    }

    static final class Perms extends Permission {
        private StandInPlayer player(OfflinePlayer player) {
            return (StandInPlayer) player;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean hasGroupSupport() {
            return true;
        }

        @Override
        public boolean has(Player player, String permission) {
            return player.hasPermission(permission);
        }

        @Override
        public boolean playerHas(String world, OfflinePlayer player, String permission) {
            return player(player).hasPermission(permission);
        }

        @Override
        public boolean playerAdd(String world, OfflinePlayer player, String permission) {
            player(player).setPermission(permission, true);
            return true;
        }

        @Override
        public boolean playerRemove(String world, OfflinePlayer player, String permission) {
            player(player).unsetPermission(permission);
            return true;
        }

        /** "default" for a player in no group, as permission plugins answer. */
        @Override
        public String getPrimaryGroup(Player player) {
            List<String> groups = player(player).groups();
            return groups.isEmpty() ? "default" : groups.get(0);
        }

        @Override
        public String[] getPlayerGroups(String world, OfflinePlayer player) {
            List<String> groups = player(player).groups();
            return (groups.isEmpty() ? List.of("default") : groups).toArray(new String[0]);
        }

        @Override
        public boolean playerAddGroup(String world, OfflinePlayer player, String group) {
            player(player).setPermission("group." + group, true);
            return true;
        }

        @Override
        public boolean playerRemoveGroup(String world, OfflinePlayer player, String group) {
            player(player).unsetPermission("group." + group);
            return true;
        }
    }

    static final class Prefixes extends Chat {
        private final Perms perms;

        Prefixes(Perms perms) {
            this.perms = perms;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public String getPlayerPrefix(Player player) {
            return ((StandInPlayer) player).prefix();
        }

        @Override
        public String[] getPlayerGroups(Player player) {
            return perms.getPlayerGroups(null, player);
        }

        @Override
        public String getGroupPrefix(World world, String group) {
            return null;
        }
    }
}
