// Runs the Discord replacement alone (stands in for Discord): `stubs/run discord`, typed lines on stdin.
package stubs.discord;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** Starts the replacement with run/discord certificates; "discord ..." lines (the prefix may be left out) until stop or EOF. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        DiscordReplacement discord = DiscordReplacement.start(Path.of("run/discord"));
        System.out.println("[Discord] replacement on 127.0.0.1:443, guild " + discord.guildId() + ", bot token "
                + discord.token());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank() && !discord.handleLine(line) && !discord.handleLine("discord " + line)) {
                System.out.println("[Discord] ? lines: discord say|dm|slash|click|edit|role|ban|unban|voice ...");
            }
        }
        discord.stop();
    }
}
