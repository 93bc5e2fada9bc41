// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file's values by dotted path, with defaults, read and written through snakeyaml. */
public class YamlConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** An empty configuration when the file is missing or unreadable, as in Bukkit. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Object root = new Yaml().load(reader);
                if (root instanceof Map<?, ?> map) {
                    // Nested maps are flattened to dotted leaf paths only, so in this stub a path
                    // naming a section ("a" when "a.b" is set) is neither set nor readable, unlike
                    // Bukkit, where that path holds a ConfigurationSection.
                    flatten("", map, config.values);
                }
            } catch (IOException | RuntimeException e) {
                // This stub prints the failure to standard error, unlike Bukkit, which logs it at
                // SEVERE through the server logger.
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return config;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    /** With copyDefaults on, a default counts as set. */
    public boolean isSet(String path) {
        return values.containsKey(path) || options.copyDefaults() && defaults.containsKey(path);
    }

    public String getString(String path) {
        Object value = values.containsKey(path) ? values.get(path) : defaults.get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean b ? b : def;
    }

    /** Writes the header as comments, then the values (and the defaults when copyDefaults is on). */
    public void save(File file) throws IOException {
        Map<String, Object> all = new LinkedHashMap<>();
        if (options.copyDefaults()) {
            all.putAll(defaults);
        }
        all.putAll(values);
        Map<String, Object> tree = new LinkedHashMap<>();
        all.forEach((path, value) -> nest(tree, path, value));
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n", -1)) {
                text.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            }
        }
        text.append(tree.isEmpty() ? "" : new Yaml(dump).dump(tree));
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }

    private static void flatten(String prefix, Map<?, ?> map, Map<String, Object> out) {
        map.forEach((key, value) -> {
            String path = prefix + key;
            if (value instanceof Map<?, ?> child) {
                flatten(path + ".", child, out);
            } else {
                out.put(path, value);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void nest(Map<String, Object> tree, String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            tree.put(path, value);
            return;
        }
        Object child = tree.computeIfAbsent(path.substring(0, dot), k -> new LinkedHashMap<String, Object>());
        nest((Map<String, Object>) child, path.substring(dot + 1), value);
    }
}
