/*
 * Keeps a linked player's Minecraft groups and permissions in step with Discord roles, and also
 * manages the Discord nickname and one configured extra role. syncPlayer compares the current
 * state with the groups, roles and permissions stored after the previous sync. For each configured
 * SyncGroup and SyncPermission, the side named by its authority wins, and the new state is then
 * written back so the next run can tell a new grant from a removal. desyncPlayer undoes this: it
 * resets the nickname, strips roles or groups, deletes the stored Discord ID and may kick the
 * player. Member lookups block through complete(), while role and nickname edits are queued
 * asynchronously.
 */
package me.nordavio.discordsynthesis.core.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.SharedConfigTypes.AuthorityType;
import me.nordavio.discordsynthesis.core.configuration.SharedConfigTypes.SyncGroup;
import me.nordavio.discordsynthesis.core.configuration.SharedConfigTypes.SyncPermission;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.DiscordUtil;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PlayerRepository;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.ISnowflake;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;

/**
 * Handles group synchronization between Minecraft and Discord.
 */
public class GroupSyncManager implements Lifecycle {
	
	private final IDiscordSynthesis plugin;
	private final ConfigUtil config;
	private final PlayerRepository playerRepo;
	
	/**
	 * The repository is built from the core database here, so that database must already exist
	 * when this manager is constructed.
	 */
	public GroupSyncManager(IDiscordSynthesis plugin) {
		this.plugin = plugin;
		this.config = new ConfigUtil(plugin);
		this.playerRepo = new PlayerRepository(plugin.getCore().getDatabase(), plugin.getLogger());
	}
	
	/**
	 * The lifecycle hooks are empty because every method reads config, database and bot state
	 * fresh on each call.
	 */
	@Override
	public void initialize() {
	}
	
	@Override
	public void shutdown() {
	}
	
	@Override
	public void reload() {
	}
	
	/**
	 * Desync a player from Discord.
	 */
	public void desyncPlayer(IDSPlayer player) {
		// A null player is ignored; nothing is removed.
		if (player == null) return;
		
		// Online players are looked up by their UUID and offline ones by name. UUID.fromString
		// throws IllegalArgumentException on a malformed string, and this method does not catch
		// it.
		Optional<String> discordIdOpt = player.isOnline()
				? playerRepo.getDiscordId(UUID.fromString(player.getUniqueId()))
				: playerRepo.getDiscordIdByName(player.getName());
		
		// With no stored link there is nothing to undo, and the database entry is left as is.
		if (discordIdOpt.isEmpty()) return;
		
		String discordId = discordIdOpt.get();
		Optional<User> userOpt = DiscordUtil.getUser(plugin.getCore().getDiscordBot().getBot(), discordId);
		
		// If the user cannot be resolved the method returns before the database removal, so the
		// link stays stored.
		if (userOpt.isEmpty()) {
			ErrorHandler.warn(plugin.getLogger(), "Could not find Discord user for desync", "discordId", discordId);
			return;
		}
		
		User user = userOpt.get();
		
		// Reset nickname
		if (config.synchronization().syncNickname()) {
			// Each guild is tried on its own. A failed lookup, such as the user not being a member
			// there, is logged and the loop moves on to the next guild. Passing null to
			// modifyNickname clears the nickname.
			for (Guild guild : plugin.getCore().getDiscordBot().getBot().getGuilds()) {
				try {
					Member member = guild.retrieveMember(user).complete();
					member.modifyNickname(null).queue(
							v -> {
							},
							err -> plugin.getLogger().warning("Failed to reset nickname: " + err.getMessage())
					);
				} catch (Exception e) {
					plugin.getLogger().warning("Failed to retrieve member for nickname reset: " + e.getMessage());
				}
			}
		}
		
		// Remove add role
		if (config.synchronization().isAddRole()) {
			String roleID = config.synchronization().getRoleId();
			for (Guild g : plugin.getCore().getDiscordBot().getBot().getGuilds()) {
				// The role is looked up by ID in each guild and is null where that guild has no
				// such role; those guilds are skipped.
				Role r = g.getRoleById(roleID);
				try {
					Member member = g.retrieveMember(user).complete();
					if (r != null && member.getRoles().contains(r)) {
						g.removeRoleFromMember(member, r).queue();
					}
				} catch (Exception e) {
					plugin.getLogger().warning("Failed to retrieve member for role removal: " + e.getMessage());
				}
			}
		}
		
		// Remove sync roles + corresponding ingame ranks
		if (ModuleGuard.isEnabled(plugin, Modules.SYNCHRONIZATION)) {
			// An empty UUID falls back to a database lookup by name, so offline players can still
			// have their groups removed.
			String playerUUID = player.getUniqueId().isEmpty()
					? plugin.getCore().getDatabase().getPlayerUUIDFromName(player.getName())
					: player.getUniqueId();
			
			Set<SyncGroup> groups = config.synchronization().getGroups();
			
			List<String> playerGroups = plugin.getDSPermissions().getPlayerGroups(playerUUID);
			Member member = null;
			
			// The first guild where the member resolves supplies the role list; roles held only in
			// other guilds are not seen here.
			for (Guild guild : plugin.getCore().getDiscordBot().getGuilds()) {
				try {
					member = guild.retrieveMember(user).complete();
					if (member != null) break;
				} catch (Exception ignored) {
				}
			}
			
			// A user in no shared guild has no roles to strip; the in-game groups, the link and the
			// kick below still follow.
			List<String> memberRoles = member == null ? List.of() : member.getRoles().stream()
					.map(ISnowflake::getId)
					.collect(Collectors.toList());
			
			for (SyncGroup syncGroup : groups) {
				String requiredGroup = syncGroup.getGroup();
				String requiredRole = syncGroup.getRole();
				AuthorityType authority = syncGroup.getAuthority();
				
				// DISCORD authority means the Minecraft group was derived from the role, so the
				// group is removed. For the other authority the role was derived from the group,
				// so the role is removed in every guild through removeRole.
				if (authority == AuthorityType.DISCORD) {
					if (playerGroups.contains(requiredGroup)) plugin.getDSPermissions().removeGroup(playerUUID, requiredGroup);
				} else {
					if (memberRoles.contains(requiredRole)) removeRole(user, requiredRole);
				}
			}
		}
		
		// Remove database entry
		if (player.isOnline()) {
			// The stored ID is removed with the same key choice as the lookup above: UUID when
			// online, name otherwise.
			plugin.getCore().getDatabase().removeDiscordID(player.getUniqueId());
		} else {
			plugin.getCore().getDatabase().removeDiscordIDByName(player.getName());
		}
		
		// Only online players can be kicked, and only when linking is required.
		if (ModuleGuard.isEnabled(plugin, Modules.LINK_REQUIRED) && player.isOnline()) {
			plugin.kickPlayer(player, "");
		}
	}
	
	/**
	 * Sync a player with Discord roles and nicknames.
	 */
	public void syncPlayer(IDSPlayer player) {
		// A null player or an empty UUID ends the sync before any work.
		if (player == null || player.getUniqueId().isEmpty()) return;
		
		if (!plugin.getCore().getDiscordBot().isConnected()) {
			plugin.getCore().getLoggingManager().log("Discord bot was not connected, so refused sync.");
			return;
		}
		
		String discordID = plugin.getCore().getDatabase().getPlayerDiscordID(player.getUniqueId());
		// A blank stored ID means the player is not linked.
		if (discordID.isBlank()) return;
		
		User user = DiscordUtil.getUser(plugin.getCore().getDiscordBot().getBot(), discordID).orElse(null);
		// An unresolvable user ends the sync with nothing written back.
		if (user == null) return;
		
		plugin.getCore().getLoggingManager().log("Attempting to sync " + player.getUniqueId() + ", Discord id: " + discordID);
		
		// Any exception below is logged as severe and not rethrown. The snapshot writes at the end
		// are then skipped, so the next sync still compares against the last completed one.
		try {
			// Sync nickname
			if (config.synchronization().isSyncNickname()) {
				plugin.getCore().getLoggingManager().log("Updating nickname to " + player.getName());
				for (Guild guild : plugin.getCore().getDiscordBot().getBot().getGuilds()) {
					try {
						Member member = guild.retrieveMember(user).complete();
						// Players with a null name keep their current nickname.
						if (player.getName() != null) {
							member.modifyNickname(player.getName()).queue(
									v -> {
									},
									err -> plugin.getLogger().warning("Failed to update nickname: " + err.getMessage())
							);
						}
					} catch (Exception e) {
						plugin.getLogger().warning("Failed to retrieve member for nickname update: " + e.getMessage());
					}
				}
			}
			
			// Add role
			plugin.getCore().getLoggingManager().log("Adding sync role");
			if (config.synchronization().isAddRole()) {
				String roleID = config.synchronization().getRoleId();
				for (Guild g : plugin.getCore().getDiscordBot().getBot().getGuilds()) {
					// Adds the configured role in each guild where it exists and the member lacks
					// it; the queued call has no failure callback.
					Role r = g.getRoleById(roleID);
					try {
						Member member = g.retrieveMember(user).complete();
						if (r != null && !member.getRoles().contains(r)) {
							g.addRoleToMember(member, r).queue();
						}
					} catch (Exception e) {
						plugin.getLogger().warning("Failed to retrieve member for role add: " + e.getMessage());
					}
				}
			}
			
			// When the module is off, the nickname and the extra role are still handled but the
			// stored snapshot is not updated.
			if (!ModuleGuard.isEnabled(plugin, Modules.SYNCHRONIZATION)) return;
			plugin.getCore().getLoggingManager().log("Attempting rank sync");
			
			// Sync ranks from db
			List<String> oldSyncedGroups = plugin.getCore().getDatabase().getPlayerGroups(player.getUniqueId());
			List<String> oldSyncedRoles = plugin.getCore().getDatabase().getPlayerRoles(player.getUniqueId());
			List<String> oldSyncedPermissions = plugin.getCore().getDatabase().getPlayerPermissions(player.getUniqueId());
			
			// Sync ranks getting the current player ranks and permissions.
			List<String> currentPlayerGroups = plugin.getDSPermissions().getPlayerGroups(player.getUniqueId());
			List<String> currentPlayerPermissions = plugin.getDSPermissions().getPermissions(player.getUniqueId());
			
			// Get the guild if any mutual guilds
			Guild guild = null;
			Member member = null;
			
			// The first guild where the member resolves is used; guilds whose lookup throws are
			// skipped silently.
			for (Guild g : plugin.getCore().getDiscordBot().getGuilds()) {
				try {
					member = g.retrieveMember(user).complete();
					if (member != null) {
						guild = g;
						plugin.getCore().getLoggingManager().log("Found member: " + member.getEffectiveName() + " in guild: " + guild.getName());
						break;
					}
				} catch (Exception ignored) {
				}
			}
			
			// A user in no shared guild skips group and permission sync and leaves the snapshot
			// untouched.
			if (guild == null || member == null) {
				plugin.getCore().getLoggingManager().log("Cannot sync ranks - User (ID: " + user.getId() + ") is not a member of any guild.");
				return;
			}
			
			// A mutable copy, because both loops add and remove IDs as they queue role changes. It
			// then feeds the permission loop and is stored as the new role snapshot.
			List<String> discordRoles = new ArrayList<>(member.getRoles().stream()
					.map(ISnowflake::getId)
					.collect(Collectors.toList()));
			
			Set<SyncGroup> groupsToSync = config.synchronization().getGroups();
			Set<SyncPermission> permissionsToSync = config.synchronization().getPermissions();
			
			// sync roles
			for (SyncGroup syncGroup : groupsToSync) {
				// DISCORD authority: role present and group missing adds the group. Group present
				// and role missing adds the role if the group is new since the last snapshot, and
				// otherwise removes the group. Example: group "vip" was stored last time, but role
				// "123" is now gone, so vip is removed. Matching or both-absent states change
				// nothing.
				String groupToSync = syncGroup.getGroup();
				String roleToSync = syncGroup.getRole();
				AuthorityType authority = syncGroup.getAuthority();
				
				// Check if both are currently present
				boolean hasGroup = currentPlayerGroups.contains(groupToSync);
				// Reads the locally tracked list, so a role added or removed by an earlier entry
				// with the same role ID already counts here.
				boolean hasRole = discordRoles.contains(roleToSync);
				
				// Check if they were present last sync
				boolean hadGroup = oldSyncedGroups.contains(groupToSync);
				// oldSyncedRoles holds the role IDs stored at the end of the last sync; comparing
				// against it tells a newly granted role apart from one that was removed since
				// then.
				boolean hadRole = oldSyncedRoles.contains(roleToSync);
				
				plugin.getCore().getLoggingManager().log("Syncing: " + groupToSync + " -> " + roleToSync + " (authority: " + authority + ")");
				plugin.getCore().getLoggingManager().log("Is group present? " + hasGroup);
				plugin.getCore().getLoggingManager().log("Is role present? " + hasRole);
				plugin.getCore().getLoggingManager().log("Was group present last sync? " + hadGroup);
				plugin.getCore().getLoggingManager().log("Was role present last sync? " + hadRole);
				
				if (authority == AuthorityType.DISCORD) {
					// Discord authority
					if (!hasGroup && hasRole) {
						// New role is added
						plugin.getCore().getLoggingManager().log("Discord role exists, but Minecraft group is missing -> Adding minecraft group");
						addGroup(player, groupToSync);
					} else if (hasGroup && !hasRole) {
						if (!hadGroup) {
							// Group is newly added
							plugin.getCore().getLoggingManager().log("Group is newly added -> Add discord role");
							addRole(user, roleToSync);
							
							// So we don't remove it again.
							discordRoles.add(roleToSync);
						} else {
							plugin.getCore().getLoggingManager().log("Discord role is missing, but Minecraft group exists -> Remove minecraft group (DISC AUTHORITY)");
							removeGroup(player, groupToSync);
						}
					}
				} else if (authority == AuthorityType.MINECRAFT) {
					// Minecraft authority
					
					if (hasGroup && !hasRole) {
						// Group was added, add role
						plugin.getCore().getLoggingManager().log("Minecraft group exists, but Discord role is missing -> Add Discord role");
						addRole(user, roleToSync);
						discordRoles.add(roleToSync);
					} else if (!hasGroup && hasRole) {
						// Role exists, group is missing
						if (!hadRole) {
							// New role was added, so add mc group
							plugin.getCore().getLoggingManager().log("Role is newly added -> Add Minecraft group");
							addGroup(player, groupToSync);
						} else {
							plugin.getCore().getLoggingManager().log("Minecraft group is missing, but Discord role exists -> Remove discord role (MC AUTHORITY)");
							// Dropped from the tracked list so the stored snapshot and later
							// checks no longer count this role.
							discordRoles.remove(roleToSync);
							removeRole(user, roleToSync);
						}
					}
				}
			}
			
			// sync permissions
			plugin.getCore().getLoggingManager().log("Attempting permission sync");
			
			// Same decision table as the group loop, with a permission in place of the group.
			// Roles granted by the group loop already count as present here.
			for (SyncPermission syncPerm : permissionsToSync) {
				String permissionToSync = syncPerm.getPermission();
				String roleToSync = syncPerm.getRole();
				AuthorityType authority = syncPerm.getAuthority();
				
				plugin.getCore().getLoggingManager().log("Syncing: " + permissionToSync + " -> " + roleToSync + " (authority: " + authority + ")");
				
				// Check current state
				boolean hasPerm = currentPlayerPermissions.contains(permissionToSync);
				// currentPlayerPermissions is not refreshed after changes in this loop, so two
				// entries with the same permission both see the state from before the loop.
				boolean hasRole = discordRoles.contains(roleToSync);
				
				// Check old state
				boolean hadPerm = oldSyncedPermissions.contains(permissionToSync);
				boolean hadRole = oldSyncedRoles.contains(roleToSync);
				
				if (authority == AuthorityType.DISCORD) {
					if (!hasPerm && hasRole) {
						plugin.getCore().getLoggingManager().log("Discord role exists, but Minecraft permission is missing -> Adding minecraft permission");
						plugin.getDSPermissions().addPermission(player.getUniqueId(), permissionToSync);
					} else if (hasPerm && !hasRole) {
						if (!hadPerm) {
							// Permission was newly added
							addRole(user, roleToSync);
							discordRoles.add(roleToSync); // prevent re-removal
							plugin.getCore().getLoggingManager().log("Permission is newly added -> Add Discord role");
						} else {
							plugin.getCore().getLoggingManager().log("Discord role is missing, but Minecraft permission exists -> Remove minecraft permission (DISC AUTHORITY)");
							plugin.getDSPermissions().removePermission(player.getUniqueId(), permissionToSync);
						}
					}
				} else if (authority == AuthorityType.MINECRAFT) {
					if (hasPerm && !hasRole) {
						// Permission added, add role
						plugin.getCore().getLoggingManager().log("Minecraft permission exists, but Discord role is missing -> Add Discord role");
						addRole(user, roleToSync);
						discordRoles.add(roleToSync);
					} else if (!hasPerm && hasRole) {
						// Role exists, permission removed
						if (!hadRole) {
							// Role is newly added, so add permission
							plugin.getCore().getLoggingManager().log("Role is newly added -> Add Minecraft permission");
							plugin.getDSPermissions().addPermission(player.getUniqueId(), permissionToSync);
						} else {
							plugin.getCore().getLoggingManager().log("Minecraft permission is missing, but Discord role exists -> Remove discord role (MC AUTHORITY)");
							discordRoles.remove(roleToSync);
							removeRole(user, roleToSync);
						}
					}
				}
			}
			
			// Update player data
			plugin.getCore().getDatabase().setUsername(player.getUniqueId(), player.getName());
			// Groups and permissions are re-read after the changes above, while roles come from
			// the tracked list, because the queued Discord edits may not have been applied yet.
			plugin.getCore().getDatabase().setPlayerGroups(player.getUniqueId(), plugin.getDSPermissions().getPlayerGroups(player.getUniqueId()));
			plugin.getCore().getDatabase().setPlayerPermissions(player.getUniqueId(), plugin.getDSPermissions().getPermissions(player.getUniqueId()));
			plugin.getCore().getDatabase().setPlayerRoles(player.getUniqueId(), discordRoles); // use updated roles array
			
		} catch (Exception e) {
			plugin.getLogger().severe("Error syncing: " + e);
		}
	}
	
	/**
	 * Add a role to a Discord user.
	 */
	public void addRole(User user, String roleID) {
		// Visits every guild the bot sees and adds the role only where the guild has it and the
		// member lacks it. A failure in one guild is logged without stopping the others.
		for (Guild guild : plugin.getCore().getDiscordBot().getBot().getGuilds()) {
			Role role = guild.getRoleById(roleID);
			try {
				Member member = guild.retrieveMember(user).complete();
				if (role != null && !member.getRoles().contains(role)) {
					guild.addRoleToMember(member, role).queue(
							v -> {
							},
							err -> plugin.getLogger().warning("Failed to add role: " + err.getMessage())
					);
				}
			} catch (Exception e) {
				plugin.getLogger().warning("Failed to retrieve member: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Remove a role from a Discord user.
	 */
	public void removeRole(User user, String roleID) {
		// Mirror of addRole: removes the role only where the guild has it and the member holds it.
		for (Guild guild : plugin.getCore().getDiscordBot().getBot().getGuilds()) {
			Role role = guild.getRoleById(roleID);
			try {
				Member member = guild.retrieveMember(user).complete();
				if (role != null && member.getRoles().contains(role)) {
					guild.removeRoleFromMember(member, role).queue(
							v -> {
							},
							err -> plugin.getLogger().warning("Failed to remove role: " + err.getMessage())
					);
				}
			} catch (Exception e) {
				plugin.getLogger().warning("Failed to retrieve member: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Add a group to a player.
	 */
	public void addGroup(IDSPlayer player, String group) {
		// Changes the group through the permission backend by UUID; nothing is written to the
		// database here.
		plugin.getDSPermissions().addGroup(player.getUniqueId(), group);
	}
	
	/**
	 * Remove a group from a player.
	 */
	public void removeGroup(IDSPlayer player, String group) {
		plugin.getDSPermissions().removeGroup(player.getUniqueId(), group);
	}
}
