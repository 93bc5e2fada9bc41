// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plugin's plugin.yml: name, main class, version and authors. */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> authors = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) {
        Map<?, ?> map = new Yaml().load(stream);
        if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null) {
            // Bukkit throws its checked InvalidDescriptionException here; this stub throws an
            // unchecked IllegalArgumentException.
            throw new IllegalArgumentException("plugin.yml needs name, main and version");
        }
        name = map.get("name").toString();
        main = map.get("main").toString();
        version = map.get("version").toString();
        // Like Bukkit: "author" first, then every entry of "authors".
        if (map.get("author") != null) {
            authors.add(map.get("author").toString());
        }
        if (map.get("authors") instanceof List<?> list) {
            list.forEach(a -> authors.add(String.valueOf(a)));
        }
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getAuthors() {
        return authors;
    }
}
