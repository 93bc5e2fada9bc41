/*
 * Sends the sender one chat message built from three configured strings: the visible text, hover
 * text run through the plugin's color-code conversion, and a URL opened on click. No module or
 * permission check is made.
 */
package me.nordavio.discordsynthesis.core.commands;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;

public class DiscordCommand implements IDiscordSynthesisCommand {

    @Override
    public String getName() {
        return "discord";
    }

    @Override
    public void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args) {
        ConfigUtil configUtil = new ConfigUtil(plugin);

        // Only the hover text is passed through colorCode in this method; the main text is handed
        // to MessageBuilder as configured.
        MessageBuilder.create(plugin)
            .text(configUtil.messages().getDiscordLinkMessage())
            .hover(plugin.colorCode(configUtil.messages().getDiscordLinkHover()))
            .clickUrl(configUtil.messages().getClickDiscordLink())
            .sendTo(sender);
    }

}
