/*
 * Holds the value types that configuration files are mapped to: two enums, an embed field class,
 * an embed record, and two classes that pair a permission or a group with a role and an
 * AuthorityType. The @Configuration classes keep a public no-argument constructor beside the full
 * one and offer only getters. Embed can also be built from a plain map of field names to values.
 */
package me.nordavio.discordsynthesis.core.configuration;

import de.exlll.configlib.Comment;
import de.exlll.configlib.Configuration;

import java.util.List;
import java.util.Map;

/**
 * Shared configuration types.
 * These classes represent complex types used in configuration files.
 */
public final class SharedConfigTypes {

    /**
     * SyncPermission and SyncGroup store this value as given, with no check on it.
     */
    public enum AuthorityType {
        DISCORD, MINECRAFT
    }

    public enum ChatSyncType {
        TEXT, WEBHOOK, EMBED
    }

    @Configuration
    public static class EmbedField {
        @Comment("Field title")
        private String name = "";
        
        @Comment("Field value")
        private String value = "";
        
        @Comment("Whether this field should be displayed inline")
        private boolean inline = false;

        /**
         * Leaves the declared defaults in place, so name and value read as empty strings rather
         * than null, and inline as false.
         */
        public EmbedField() {
        }

        public EmbedField(String name, String value, boolean inline) {
            this.name = name;
            this.value = value;
            this.inline = inline;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public boolean isInline() {
            return inline;
        }
    }

    /**
     * Colour is kept as three separate ints with no range check, so a value outside 0 to 255 is
     * stored unchanged.
     */
    public record Embed(
        @Comment("Title of the embed")
        String title,
        
        @Comment("URL of the thumbnail image")
        String thumbnailUrl,
        
        @Comment("Description of the embed")
        String description,
        
        @Comment("Footer of the embed")
        String footer,
        
        @Comment("Footer image URL")
        String footerImageUrl,
        
        @Comment("Author name (leave empty to hide)")
        String author,
        
        @Comment("Author URL (leave empty to hide)")
        String authorUrl,
        
        @Comment("Author icon URL (leave empty to hide)")
        String authorIconUrl,
        
        @Comment("Image URL (large image below description, leave empty to hide)")
        String imageUrl,
        
        @Comment("Whether to add a timestamp to the embed")
        boolean timestamp,
        
        @Comment("Fields of the embed")
        List<EmbedField> fields,
        
        @Comment("RGB: Color of the embed")
        int R, int G,
        int B
    ) {
        /**
         * Author, author URL, author icon URL and image URL are set to empty strings and timestamp
         * to false, so only the given parts are filled.
         */
        public Embed(
            String title,
            String thumbnailUrl,
            String description,
            String footer,
            String footerImageUrl,
            Map<String, String> fieldMap,
            int r, int g, int b
        ) {
            // Each map entry becomes one non-inline EmbedField, in the map's own iteration order.
            // For example, {"Rank": "Gold"} gives one field named Rank with value Gold. fieldMap
            // must not be null, and Stream.toList returns an unmodifiable list.
            this(
                title,
                thumbnailUrl,
                description,
                footer,
                footerImageUrl,
                "",
                "",
                "",
                "",
                false,
                fieldMap.entrySet().stream()
                    .map(e -> new EmbedField(e.getKey(), e.getValue(), false))
                    .toList(),
                r, g, b
            );
        }
    }

    @Configuration
    public static class SyncPermission {
        private String permission;
        private String role;
        private AuthorityType authority;

        public SyncPermission(String permission, String role, AuthorityType authority) {
            this.permission = permission;
            this.role = role;
            this.authority = authority;
        }

        /**
         * No field declares a default, so all three getters return null until the fields are set.
         */
        public SyncPermission() {
        }

        public String getPermission() {
            return permission;
        }

        public String getRole() {
            return role;
        }

        public AuthorityType getAuthority() {
            return authority;
        }
    }

    @Configuration
    public static class SyncGroup {
        private String group;
        private String role;
        private AuthorityType authority;

        public SyncGroup(String group, String role, AuthorityType authority) {
            this.group = group;
            this.role = role;
            this.authority = authority;
        }

        /**
         * As in SyncPermission, this constructor leaves group, role and authority null.
         */
        public SyncGroup() {
        }

        public String getGroup() {
            return group;
        }

        public String getRole() {
            return role;
        }

        public AuthorityType getAuthority() {
            return authority;
        }
    }
}
