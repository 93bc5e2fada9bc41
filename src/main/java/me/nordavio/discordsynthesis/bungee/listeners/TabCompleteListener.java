/*
 * Fills tab-completion suggestions for the report commands, offering a fixed word for /reportbug
 * and the names of visible players for /report.
 */
package me.nordavio.discordsynthesis.bungee.listeners;

import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.TabCompleteEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class TabCompleteListener implements Listener {

    private DiscordSynthesis main;

    public TabCompleteListener(DiscordSynthesis main) {
        this.main = main;
    }

    @EventHandler
    public void onTabComplete(TabCompleteEvent e) {
        String cursor = e.getCursor().toLowerCase();
        String[] args;
        // /reportbug must be tested before /report because it also starts with "/report"; the test
        // uses the lower-cased cursor, so any letter case matches.
        if (cursor.startsWith("/reportbug")) {
            e.getSuggestions().clear();
            e.getSuggestions().add("Bug");
        }else if (cursor.startsWith("/report")){
            // Splitting drops trailing empty strings, so "/report " gives one part and lists every
            // visible player. "/report al" gives two parts and keeps names starting with "al" in
            // any case, and a third word clears all suggestions.
            args = e.getCursor().split("\\s+");
            if(args.length == 1){
                e.getSuggestions().clear();
                for(ProxiedPlayer p : main.getProxy().getPlayers()){
                    if (!main.isVanished(p)) {
                        e.getSuggestions().add(p.getName());
                    }
                }
            } else if (args.length == 2) {
                e.getSuggestions().clear();
                String typedName = args[1].toLowerCase();
                for(ProxiedPlayer player : main.getProxy().getPlayers()) {
                    if (!main.isVanished(player)) {
                        if (player.getName().toLowerCase().startsWith(typedName)) {
                            e.getSuggestions().add(player.getName());
                        }
                    }
                }
            } else {
                e.getSuggestions().clear();
            }
        }
    }



}
