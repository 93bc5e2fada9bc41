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
        // A zero-width space after each backtick keeps the output from closing the code block;
        // Markdown is not read inside it, so nothing else needs escaping.
        String escaped = text.replace("`", "`\u200B");
        // Sent in pieces of at most 1992 characters, so each fits Discord's 2000 with the fences.
        for (int start = 0; start < escaped.length(); start += 1992) {
            String codeBlock = "```\n" + escaped.substring(start, Math.min(escaped.length(), start + 1992)) + "\n```";
            event.getHook().sendMessage(codeBlock).setEphemeral(true).queue();
        }
    }
}
