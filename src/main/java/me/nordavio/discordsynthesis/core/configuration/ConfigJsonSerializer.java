/*
 * Converts the configuration objects to and from JSON text through one shared Gson instance. Each
 * serialize method has a matching deserialize method for the same type.
 */
package me.nordavio.discordsynthesis.core.configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ConfigJsonSerializer {

    /**
     * Pretty printing spreads the output over several lines. serializeNulls writes a null field as
     * an explicit null entry instead of leaving the key out, so the JSON shows every field.
     */
    private static final Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .serializeNulls()
            .create();

    public static String serializeConfig(ConfigRoot config) {
        return gson.toJson(config);
    }

    public static ConfigRoot deserializeConfig(String json) {
        return gson.fromJson(json, ConfigRoot.class);
    }

    public static String serializeChannels(ChannelsConfig config) {
        return gson.toJson(config);
    }

    public static ChannelsConfig deserializeChannels(String json) {
        return gson.fromJson(json, ChannelsConfig.class);
    }

    public static String serializeFeatures(FeaturesConfig config) {
        return gson.toJson(config);
    }

    public static FeaturesConfig deserializeFeatures(String json) {
        return gson.fromJson(json, FeaturesConfig.class);
    }

    public static String serializeMessages(MessagesConfig config) {
        return gson.toJson(config);
    }

    public static MessagesConfig deserializeMessages(String json) {
        return gson.fromJson(json, MessagesConfig.class);
    }


    /**
     * Both deprecated methods are thin aliases: they delegate to serializeMessages and
     * deserializeMessages and give identical results.
     */
    @Deprecated
    public static String serializeMessagesConfig(MessagesConfig config) {
        return serializeMessages(config);
    }

    @Deprecated
    public static MessagesConfig deserializeMessagesConfig(String json) {
        return deserializeMessages(json);
    }
}
