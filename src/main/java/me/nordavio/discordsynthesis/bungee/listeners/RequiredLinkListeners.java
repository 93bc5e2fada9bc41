/*
 * Enforces login and authorization rules at the proxy. A pre-login check refuses a name that is
 * already online, and a post-login check asks the core whether the player may stay, then starts
 * authorization. A chat check blocks everything but /pin for players still awaiting authorization.
 * All three run at priority 5, before the listeners registered at HIGHEST.
 */
package me.nordavio.discordsynthesis.bungee.listeners;

import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;
import me.nordavio.discordsynthesis.core.Tuple;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class RequiredLinkListeners implements Listener {

    private final DiscordSynthesis main;

    public RequiredLinkListeners(DiscordSynthesis main) {
        this.main = main;
    }

    @EventHandler(priority = 5)
    public void checkAlreadyOn(PreLoginEvent event) {
        String playerName = event.getConnection().getName();
        // Both the authorization module and its deny-if-already-on setting must be on. The name is
        // matched against players currently on the proxy, and it is the new connection that is
        // refused.
        if (ModuleGuard.isEnabled(this.main, Modules.AUTHORIZATION)
                && this.main.getCore().getConfigurationService().getAuthorizationConfig().getAuthorizationSettings().denyJoinIfAlreadyOn()) {
            if (this.main.getProxy().getPlayer(playerName) != null) {
                event.setCancelled(true);
                event.getConnection().disconnect(new TextComponent(this.main.colorCode(this.main.getCore().getMessagesConfig().getAlreadyLoggedIn())));
            }
        }
    }

    @EventHandler(priority = 5)
    public void checkLink(PostLoginEvent event) {
        ProxiedPlayer p = event.getPlayer();
        try {
            // canLogin answers with a flag and a reason: a false flag disconnects the player with
            // item2 as the kick text, while true moves on to the authorization check.
            Tuple<Boolean, String> response = this.main.getCore().getRequiredLinkingManager().canLogin(this.main.getPlayer(event.getPlayer().getName()));
            if (!response.item1) {
                p.disconnect(new TextComponent(response.item2));
            } else {
                this.main.getCore().getAuthorizationManager().checkAuthorization(this.main.getPlayer(event.getPlayer().getName()));
            }
        } catch (RuntimeException e) {
            // A failed check does not let the player in; the proxy still logs the error.
            p.disconnect(new TextComponent("There was an error checking Discord roles"));
            throw e;
        }
    }

    @EventHandler(priority = 5)
    public void onCommandChat(ChatEvent event) {
        // Only players in the unauthorized map, keyed by UUID string, are restricted, and for them
        // plain chat is blocked too: "/PIN 1234" passes, while "hello" and "/pinx" are cancelled.
        if (event.getSender() instanceof ProxiedPlayer p) {
            // Until authorized, a player can only run the /pin command, whose label is matched
            // case-insensitively as the first word, the way the proxy dispatches it.
            if (this.main.getUnauthorizedPlayers().containsKey(p.getUniqueId().toString()) && !event.getMessage().toLowerCase().split(" ", 2)[0].equals("/pin")) {
                p.sendMessage(this.main.colorCode(this.main.getCore().getMessagesConfig().getNotAuthorized()));
                event.setCancelled(true);
            }
        }
    }

}
