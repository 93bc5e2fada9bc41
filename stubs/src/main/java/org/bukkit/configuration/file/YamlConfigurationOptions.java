// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.configuration.file;

/** How a {@link YamlConfiguration} saves: with or without its defaults, under which header. */
public class YamlConfigurationOptions {
    private boolean copyDefaults;
    private String header;

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }

    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }
}
