package me.nordavio.discordsynthesis.core.bot;

import java.util.StringJoiner;

import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;

/**
 * One instance per slash command; it collects output lines for about 100 ms and sends them as
 * ephemeral follow-ups.
 */
public class CommandFeedbackForwarder {
    private final SlashCommandInteractionEvent event;
    private StringJoiner messageBuffer = new StringJoiner("\n");
    private boolean bufferCollecting = false;

    public CommandFeedbackForwarder(SlashCommandInteractionEvent event) {
        this.event = event;
    }

    /**
     * Buffer a line of command output and forward the collected output to Discord.
     * @param message The message to send
     */
    public synchronized void send(String message) {
        if (bufferCollecting) {
            // Flushes before adding a line that would pass 1990 characters, leaving room under
            // Discord's 2000 limit for the code-block fences.
            if ((messageBuffer.toString() + "\n" + message).length() > 1990) {
                sendToDiscord(messageBuffer.toString());
                messageBuffer = new StringJoiner("\n");
                messageBuffer.add(message);
            } else {
                messageBuffer.add(message);
            }
        } else {
            // The first line starts a 100 ms collection window; later lines in that window are
            // batched into the same message.
            bufferCollecting = true;
            messageBuffer.add(message);

            // Spawn watcher thread
            new Thread(() -> {
                // Just wait
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

                // mark collecting as done and send message
                synchronized (this) {
                    bufferCollecting = false;

                    if (messageBuffer.length() > 0) {
                        sendToDiscord(messageBuffer.toString());
                        messageBuffer = new StringJoiner("\n");
                    }
                }
            }).start();
        }
    }

    private void sendToDiscord(String text) {
        // Backticks, asterisks and underscores are escaped so the output cannot close the code
        // block or turn into Markdown.
        String codeBlock = "```\n" + text.replace("`", "\\`").replace("*", "\\*").replace("_", "\\_") + "\n```";
        event.getHook().sendMessage(codeBlock).setEphemeral(true).queue();
    }
}
