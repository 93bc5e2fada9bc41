/*
 * Starts a ConfigurationService in a temporary folder with a plugin proxy that answers only the
 * data folder and logger calls. The first initialize writes the config, channels, features and
 * messages files; reload picks up an edit to serverName, and a messages config set in memory
 * survives a reload once saved.
 */
package me.nordavio.discordsynthesis.core.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.ConfigJsonSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationServiceTest {

    /** The service only asks the plugin for its data folder and logger. */
    static IDiscordSynthesis pluginIn(File folder) {
        return (IDiscordSynthesis) Proxy.newProxyInstance(IDiscordSynthesis.class.getClassLoader(),
                new Class<?>[]{IDiscordSynthesis.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getPluginDataFolder" -> folder;
                    case "getLogger" -> Logger.getLogger("test");
                    // Any other call throws UnsupportedOperationException, so the test fails if
                    // the service asks for more.
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    void firstStartWritesTheFourFilesAndReloadReadsAChange(@TempDir Path folder) throws Exception {
        ConfigurationService service = new ConfigurationService(pluginIn(folder.toFile()));
        service.initialize();
        for (String name : new String[]{"config.yml", "channels.yml", "features.yml", "messages.yml"}) {
            assertTrue(Files.exists(folder.resolve(name)), name);
        }

        Path config = folder.resolve("config.yml");
        // The replace only takes effect if the written default holds serverName: lobby; otherwise
        // the file stays as it is and the next check fails.
        Files.writeString(config, Files.readString(config).replace("serverName: lobby", "serverName: survival"));
        service.reload();
        assertEquals("survival", service.getConfig().getServerName());

        // Messages sent by the proxy replace the ones read, and are saved so a reload reads them back.
        service.setMessagesConfig(ConfigJsonSerializer.deserializeMessages("{\"notAuthorized\":\"Ask staff\"}"));
        assertEquals("Ask staff", service.getMessagesConfig().getNotAuthorized());
        // Saving writes the set messages to messages.yml, which the reload then reads back.
        service.saveMessagesConfig();
        service.reload();
        assertEquals("Ask staff", service.getMessagesConfig().getNotAuthorized());
    }
}
