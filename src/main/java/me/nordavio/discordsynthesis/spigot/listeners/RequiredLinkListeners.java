/*
 * Enforces account linking and in-game authorization on the server. The pre-login and login
 * handlers refuse a name that is already online or a player that canLogin rejects. The join
 * handler re-checks linking, starts authorization and, with the authorization module on, sets
 * adventure mode and the configured potion effects. The remaining handlers cancel chat, commands
 * other than pin, movement, interaction, inventory use, item drops and damage taken for any UUID
 * in the plugin's unauthorized-players map, sending the not-authorized message in all cases except
 * movement. All of them run at LOW, so later handlers see the cancellation.
 */
package me.nordavio.discordsynthesis.spigot.listeners;

import me.nordavio.discordsynthesis.core.Tuple;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class RequiredLinkListeners implements Listener {

    private final DiscordSynthesis main;

    public RequiredLinkListeners(DiscordSynthesis main) {
        this.main = main;
    }

    /**
     * getPlayerExact finds a session already online under the same exact name; the new login is
     * refused only when that session exists, the authorization module is enabled and the config
     * denies a second join. Without the refusal the new connection would replace the online one.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void checkIfOn(final AsyncPlayerPreLoginEvent event) {
        Player p = Bukkit.getServer().getPlayerExact(event.getName());
        if (p != null && p.isOnline() && ModuleGuard.isEnabled(main, Modules.AUTHORIZATION) && main.getCore().getConfigurationService().getAuthorizationConfig().isDenyJoinIfAlreadyOn())
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, main.colorCode(main.getCore().getMessagesConfig().getAlreadyLoggedIn()));
    }

    @EventHandler(priority = EventPriority.LOW)
    public void checkAuth(final PlayerJoinEvent event) {
        // Linking is checked again at join, here only when LINK_REQUIRED is enabled; a refusal
        // kicks with the message in item2 and skips all authorization steps below.
        if (ModuleGuard.isEnabled(main, Modules.LINK_REQUIRED)) {
            // canLogin returns a pair: item1 says whether the player may log in and item2 holds
            // the refusal message.
            Tuple<Boolean, String> tuple = main.getCore().getRequiredLinkingManager().canLogin(main.getPlayer(event.getPlayer().getUniqueId()));
            if (!tuple.item1) {
                main.kickPlayer(main.getPlayer(event.getPlayer().getName()), tuple.item2);
                return;
            }
        }

        // checkAuthorization runs on every join that passed the link check, whether or not the
        // authorization module is enabled; only the game mode and effects below depend on the
        // module.
        main.getCore().getAuthorizationManager().checkAuthorization(main.getPlayer(event.getPlayer().getName()));
        if (ModuleGuard.isEnabled(main, Modules.AUTHORIZATION)) {
            // Adventure mode is set on every join while the module is enabled, whatever
            // checkAuthorization decided.
            event.getPlayer().setGameMode(GameMode.ADVENTURE);
            if (main.getCore().getConfigurationService().getAuthorizationConfig().isApplyEffects()) {
                for (String potionName : main.getCore().getConfigurationService().getAuthorizationConfig().getPotionEffects()) {
                    // Integer.MAX_VALUE ticks keeps the effect active for the whole session. The
                    // amplifier 1 gives level II. An unknown effect name is skipped.
                    PotionEffectType type = PotionEffectType.getByName(potionName);
                    if (type != null)
                        event.getPlayer().addPotionEffect(new PotionEffect(type, Integer.MAX_VALUE, 1));
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void checkLink(final PlayerLoginEvent event) {
        if (event.getPlayer().getName().equals("null"))
            return;

        // Unlike checkAuth, this check is not gated on LINK_REQUIRED, so canLogin decides every
        // login except one named "null".
        Tuple<Boolean, String> tuple = main.getCore().getRequiredLinkingManager().canLogin(main.getPlayer(event.getPlayer().getUniqueId()));
        if (!tuple.item1) {
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER, tuple.item2);
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onCommandChat(final PlayerCommandPreprocessEvent event) {
        // pin is the only command let through for a player in the unauthorized map; isPinCommand
        // decides what counts as pin.
        if (this.main.getUnauthorizedPlayers().containsKey(event.getPlayer().getUniqueId().toString()) && !isPinCommand(event.getMessage())) {
            MessageBuilder.create(main)
                    .text(main.getCore().getMessagesConfig().getNotAuthorized())
                    .sendTo(main.getPlayer(event.getPlayer().getName()));
            event.setCancelled(true);
        }
    }

    /**
     * Takes the first whitespace-separated word, lowercases it, drops a leading slash and anything
     * up to the last colon, then compares it with "pin". E.g. "/ds:PIN 1234" becomes "ds:pin",
     * then "pin", giving true; "/pins" gives "pins" and false; an empty message gives "" and
     * false.
     */
    private boolean isPinCommand(String message) {
        String label = message.trim().split("\\s+", 2)[0].toLowerCase();
        if (label.startsWith("/"))
            label = label.substring(1);
        int colon = label.lastIndexOf(':');
        if (colon >= 0)
            label = label.substring(colon + 1);
        return label.equals("pin");
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onChat(final AsyncPlayerChatEvent event) {
        if (this.main.getUnauthorizedPlayers().containsKey(event.getPlayer().getUniqueId().toString())) {
            MessageBuilder.create(main)
                    .text(main.getCore().getMessagesConfig().getNotAuthorized())
                    .sendTo(main.getPlayer(event.getPlayer().getName()));
            event.setCancelled(true);
        }
    }

    /**
     * Movement is cancelled silently because this event fires for every small step and head turn.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onMove(final PlayerMoveEvent event) {
        if (this.main.getUnauthorizedPlayers().containsKey(event.getPlayer().getUniqueId().toString())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(final PlayerInteractEvent event) {
        if (this.main.getUnauthorizedPlayers().containsKey(event.getPlayer().getUniqueId().toString())) {
            MessageBuilder.create(main)
                    .text(main.getCore().getMessagesConfig().getNotAuthorized())
                    .sendTo(main.getPlayer(event.getPlayer().getName()));
            event.setCancelled(true);
        }
    }

    /**
     * The clicker is a HumanEntity, so the instanceof check limits the map lookup to players.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(final InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player) {
            Player player = (Player) event.getWhoClicked();
            if (this.main.getUnauthorizedPlayers().containsKey(player.getUniqueId().toString())) {
                MessageBuilder.create(main)
                        .text(main.getCore().getMessagesConfig().getNotAuthorized())
                        .sendTo(main.getPlayer(player.getName()));
                event.setCancelled(true);
            }
        }
    }
    /**
     * Drags are blocked the same way as clicks, so items cannot be moved by dragging either.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(final InventoryDragEvent event) {
        if (event.getWhoClicked() instanceof Player) {
            Player player = (Player) event.getWhoClicked();
            if (this.main.getUnauthorizedPlayers().containsKey(player.getUniqueId().toString())) {
                MessageBuilder.create(main)
                        .text(main.getCore().getMessagesConfig().getNotAuthorized())
                        .sendTo(main.getPlayer(player.getName()));
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(final PlayerDropItemEvent event) {
        if (this.main.getUnauthorizedPlayers().containsKey(event.getPlayer().getUniqueId().toString())) {
            MessageBuilder.create(main)
                    .text(main.getCore().getMessagesConfig().getNotAuthorized())
                    .sendTo(main.getPlayer(event.getPlayer().getName()));
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(final PlayerInteractEntityEvent event) {
        if (this.main.getUnauthorizedPlayers().containsKey(event.getPlayer().getUniqueId().toString())) {
            MessageBuilder.create(main)
                    .text(main.getCore().getMessagesConfig().getNotAuthorized())
                    .sendTo(main.getPlayer(event.getPlayer().getName()));
            event.setCancelled(true);
        }
    }

    /**
     * Only the damaged entity is checked, not the damager, so hits taken by an unauthorized player
     * are cancelled and the message goes to the player who was hit.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(final EntityDamageByEntityEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (this.main.getUnauthorizedPlayers().containsKey(player.getUniqueId().toString())) {
                MessageBuilder.create(main)
                        .text(main.getCore().getMessagesConfig().getNotAuthorized())
                        .sendTo(main.getPlayer(player.getName()));
                event.setCancelled(true);
            }
        }
    }
}
