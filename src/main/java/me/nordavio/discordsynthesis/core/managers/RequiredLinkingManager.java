/*
 * Decides whether a joining player may log in and returns a Tuple of an allowed flag and the
 * message shown on denial. canLogin runs its checks in a fixed order: bypass permission, module
 * enabled, bot connected, linked account, Discord user lookup, blacklisted roles, then required
 * roles. An unlinked player gets a fresh verification code, which is stored in the core's shared
 * pending-verification map. Role checks look at the user's membership in every guild the bot sees.
 */
package me.nordavio.discordsynthesis.core.managers;

import java.util.Optional;
import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.Tuple;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.models.VerificationData;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.DiscordUtil;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.core.util.PlayerRepository;
import me.nordavio.discordsynthesis.core.util.SecureCodeGenerator;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;

/**
 * Allows the server to enforce account linking prior to joining.
 */
public class RequiredLinkingManager implements Lifecycle {

	private final IDiscordSynthesis plugin;
	private final ConfigUtil config;
	private final PlayerRepository playerRepo;

	public RequiredLinkingManager(IDiscordSynthesis plugin) {
		this.plugin = plugin;
		this.config = new ConfigUtil(plugin);
		// The repository is built from the core database when this manager is constructed, so the
		// core must already expose it.
		this.playerRepo = new PlayerRepository(plugin.getCore().getDatabase(), plugin.getLogger());
	}

	@Override
	public void initialize() {
		// Nothing to initialize - this manager is stateless
	}

	@Override
	public void shutdown() {
		// Clear pending verifications on shutdown
		plugin.getCore().getPendingVerifications().clear();
	}

	@Override
	public void reload() {
		// This manager reads from config on-demand, so no reload needed
	}

	/**
	 * Returns true with an empty message when the player is allowed; denials carry a colored
	 * message, a plain-text error, or an empty string when the bot is offline.
	 */
	public Tuple<Boolean, String> canLogin(IDSPlayer player) {
		// Check permission bypass
		if (PermissionGuard.hasPermission(plugin, player, "discordsynthesis.bypass.requiredlinking")) {
			return new Tuple<>(true, "");
		}

		// Check if module is enabled
		if (!ModuleGuard.isEnabled(plugin, Modules.LINK_REQUIRED)) {
			return new Tuple<>(true, "");
		}

		// Check Discord connection
		if (!plugin.getCore().getDiscordBot().isConnected()) {
			// Deny join while the bot is offline
			return new Tuple<>(false, "");
		}

		// Get linked Discord account
		Optional<String> discordIdOpt = playerRepo.getDiscordId(UUID.fromString(player.getUniqueId()));
		if (discordIdOpt.isEmpty()) {
			String code = SecureCodeGenerator.generateCode();
			// A new code is generated and stored on every unlinked attempt, so joining twice
			// leaves two pending entries pointing at the same player.
			plugin.getCore().getPendingVerifications().put(code, VerificationData.forPlayer(UUID.fromString(player.getUniqueId()), player.getName()));
			plugin.getCore().getLoggingManager().log(
					"Player (" + player.getUniqueId() + ") (" + player.getName() + ") " + " was denied logging into due to being unlinked.");
			// The stored code is put into the not-linked message so the player can see which code
			// to use.
			return new Tuple<>(false, plugin.colorCode(config.messages().getNotLinked().replace("%code%", code)));
		}

		String discordId = discordIdOpt.get();

		// Get Discord user
		Optional<User> discordUserOpt = DiscordUtil.getUser(plugin.getCore().getDiscordBot().getBot(), discordId);
		if (discordUserOpt.isEmpty()) {
			ErrorHandler.warn(plugin.getLogger(),
					"Could not retrieve Discord user for required linking check",
					"userId", discordId);
			// Denies rather than allows when the linked id no longer resolves to a user.
			return new Tuple<>(false, "Unable to verify Discord account");
		}

		// Check role requirements
		User discordUser = discordUserOpt.get();

		try {
			// Check blacklisted roles first
			if (!config.authorization().getBlackListedRoles().isEmpty()) {
				for (String roleId : config.authorization().getBlackListedRoles()) {
					// getRoleById resolves ids across the bot's whole cache; an id that resolves
					// to no role is skipped, not treated as a match.
					Role role = plugin.getCore().getDiscordBot().getBot().getRoleById(roleId);
					if (role != null) {
						// A blacklisted role in any single guild is enough to deny, and this check
						// runs before the required roles, so it wins over them.
						boolean hasRole = plugin.getCore().getDiscordBot().getBot().getGuilds().stream()
								.anyMatch(guild -> {
									Member member = guild.getMember(discordUser);
									return member != null && member.getRoles().contains(role);
								});
						if (hasRole) {
							plugin.getCore().getLoggingManager().log(
									"Player (" + player.getUniqueId() + ") (" + player.getName() + ") " + " has a blacklisted role, " + roleId);
							return new Tuple<>(false, plugin.colorCode(config.messages().getBlackListedMessage()));
						}
					}
				}
			}

			if (!config.authorization().getRequiredRoles().isEmpty()) {
				if (config.authorization().getRequirementType().equalsIgnoreCase("all")) {
					// Each required role may be held in a different guild; for example, with
					// required roles A and B, holding A in one guild and B in another passes.
					for (String roleId : config.authorization().getRequiredRoles()) {
						// Check if user has ALL required roles
						boolean hasRole = plugin.getCore().getDiscordBot().getBot().getGuilds().stream()
								.anyMatch(guild -> {
									Member member = guild.getMember(discordUser);
									if (member == null) return false;
									return member.getRoles().stream()
											.anyMatch(r -> r.getId().equals(roleId));
								});

						if (!hasRole) {
							plugin.getCore().getLoggingManager().log(
									"Player (" + player.getUniqueId() + ") (" + player.getName() + ") " + " is missing role " + roleId + ", therefore was denied joining");
							return new Tuple<>(false, plugin.colorCode(config.messages().getMissingRoles()));
						}
					}
					// User has all required roles
					return new Tuple<>(true, "");
				} else if (config.authorization().getRequirementType().equalsIgnoreCase("any")) {
					// The first required role the user holds in any guild admits them; only after
					// all roles fail is the denial logged.
					for (String roleId : config.authorization().getRequiredRoles()) {
						boolean hasRole = plugin.getCore().getDiscordBot().getBot().getGuilds().stream()
								.anyMatch(guild -> {
									Member member = guild.getMember(discordUser);
									if (member == null) return false;
									return member.getRoles().stream()
											.anyMatch(r -> r.getId().equals(roleId));
								});

						if (hasRole) {
							return new Tuple<>(true, "");
						}
					}
					plugin.getCore().getLoggingManager().log(
							"Player (" + player.getUniqueId() + ") (" + player.getName() + ") " + " is missing all required roles, therefore was denied joining");
					return new Tuple<>(false, plugin.colorCode(config.messages().getMissingRoles()));
				}
			}

			// Reached when there are no required roles or when the requirement type is neither
			// "all" nor "any", and both cases admit the player.
			return new Tuple<>(true, "");

		} catch (Exception e) {
			// Any exception from the role checks denies the join instead of letting the player in.
			ErrorHandler.handle(plugin.getLogger(), e,
					"Error checking Discord roles during required linking",
					"playerName", player.getName());
			return new Tuple<>(false, "There was an error checking Discord roles");
		}
	}

}
