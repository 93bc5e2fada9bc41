package me.nordavio.discordsynthesis.core.configuration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles migration of embed field configurations from map format to list format.
 * Converts YAML fields sections that might be in invalid formats into proper list format.
 */
public class YamlFieldMigrator {
    private final Logger logger;

    public YamlFieldMigrator(Logger logger) {
        this.logger = logger;
    }

    /**
     * Migrates a YAML file to convert embed fields from map format to list format.
     * Converts {@code fields: {}} to {@code fields: []} and inline or expanded map
     * representations to a list of name/value entries.
     *
     * @param yamlFile the file to migrate
     * @return true if migration was performed
     */
    public boolean migrateEmbedFields(File yamlFile) {
        if (!yamlFile.exists()) {
            return false;
        }

        try {
            List<String> lines = Files.readAllLines(yamlFile.toPath(), StandardCharsets.UTF_8);
            boolean migrated = false;
            List<String> newLines = new ArrayList<>();

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                String trimmed = line.trim();

                // Check if this line contains "fields:" 
                if (trimmed.startsWith("fields:")) {
                    // The offset 7 is the length of "fields:", so fieldsValue is whatever follows
                    // the key on the same line, e.g. "{a: b}" for "fields: {a: b}".
                    String fieldsValue = trimmed.substring(trimmed.indexOf("fields:") + 7).trim();
                    String indent = getIndent(line);
                    
                    // Case 1: Empty braces
                    if (fieldsValue.equals("{}")) {
                        newLines.add(indent + "fields: []");
                        migrated = true;
                        // The braces are literal text in the message, not logger placeholders.
                        logger.info("Migrated empty embed fields from {} to []");
                        continue;
                    }

                    // Case 2: Inline map with content - need to parse and convert
                    // This handles cases like: fields: {key: value, key2: value2}
                    if (fieldsValue.startsWith("{")) {
                        // Extract the inline map content - it might span multiple lines
                        StringBuilder mapContent = new StringBuilder(fieldsValue);
                        // Keeps joining following lines until the text ends with "}", so a map
                        // split over several lines is read as one string; if no closing brace is
                        // found it stops at end of file.
                        int start = i;
                        while (!mapContent.toString().trim().endsWith("}") && i + 1 < lines.size()) {
                            i++;
                            mapContent.append(" ").append(lines.get(i).trim());
                        }

                        // Parse the map content into individual key-value pairs
                        Map<String, String> fieldMap = parseInlineFieldMap(mapContent.toString());
                        
                        // When the inline map parses to no entries, the original "fields:" line
                        // falls through and is kept unchanged, and the lines joined above are
                        // copied as they were.
                        if (fieldMap.isEmpty()) {
                            i = start;
                        } else {
                            // Convert to list format with proper indentation
                            newLines.add(indent + "fields:");
                            for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
                                // Each entry becomes a list item two spaces deeper than "fields:",
                                // with name and value double-quoted and escaped so quotes and
                                // backslashes survive.
                                newLines.add(indent + "  - name: \"" + escapeYamlString(entry.getKey()) + "\"");
                                newLines.add(indent + "    value: \"" + escapeYamlString(entry.getValue()) + "\"");
                                newLines.add(indent + "    inline: false");
                            }
                            migrated = true;
                            logger.info("Migrated inline embed fields from map to list format (found " + fieldMap.size() + " fields)");
                            continue;
                        }
                    }
                    // Case 3: Empty value (might be followed by map entries or list items)
                    else if (fieldsValue.isEmpty()) {
                        // Check if next lines contain map entries (key: value) OR list items (- ...)
                        Map<String, String> fieldMap = new LinkedHashMap<>();
                        // Look ahead past blank and comment lines to decide whether the block
                        // below is already a list.
                        int nextIdx = i + 1;
                        int lineIndentLength = indent.length();
                        // Map entries are only recognised at exactly two spaces deeper than the
                        // "fields:" line; deeper or shallower lines end the scan.
                        int fieldIndentLength = lineIndentLength + 2;
                        boolean hasListItems = false;
                        
                        // Skip empty lines and comments to find first real line
                        while (nextIdx < lines.size()) {
                            String nextLine = lines.get(nextIdx);
                            String nextTrimmed = nextLine.trim();
                            
                            // Skip empty lines and comments
                            if (nextTrimmed.isEmpty() || nextTrimmed.startsWith("#")) {
                                nextIdx++;
                                continue;
                            }
                            
                            // Found a non-empty, non-comment line; check if it's a list item (starts with -)
                            if (nextTrimmed.startsWith("-")) {
                                hasListItems = true;
                            }
                            break;
                        }
                        
                        // If already in list format, keep as-is
                        if (hasListItems) {
                            newLines.add(line);
                            continue;
                        }
                        
                        // Otherwise, look for map entries
                        int j = nextIdx;
                        while (j < lines.size()) {
                            String mapLine = lines.get(j);
                            String mapTrimmed = mapLine.trim();
                            
                            if (mapTrimmed.isEmpty() || mapTrimmed.startsWith("#")) {
                                j++;
                                continue;
                            }
                            
                            String mapIndent = getIndent(mapLine);
                            int mapIndentLength = mapIndent.length();
                            
                            // A line at or above the key's indent, or a list item, means the
                            // fields block has ended.
                            if (mapIndentLength <= lineIndentLength || mapTrimmed.startsWith("-")) {
                                break;
                            }
                            
                            if (mapIndentLength != fieldIndentLength || !mapLine.contains(":")) {
                                break;
                            }
                            
                            int colonIdx = mapTrimmed.indexOf(":");
                            if (colonIdx > 0) {
                                String keyPart = mapTrimmed.substring(0, colonIdx).trim();
                                String valuePart = mapTrimmed.substring(colonIdx + 1).trim();
                                
                                keyPart = stripQuotes(keyPart);
                                valuePart = stripQuotes(valuePart);
                                
                                // Entries with an empty key or value, or a key containing "{",
                                // are skipped but still consumed, so they vanish from the
                                // rewritten file.
                                if (!keyPart.isEmpty() && !valuePart.isEmpty() && 
                                    !keyPart.contains("{")) {
                                    fieldMap.put(keyPart, valuePart);
                                }
                            }
                            j++;
                        }
                        
                        if (!fieldMap.isEmpty()) {
                            // Convert to list format
                            newLines.add(indent + "fields:");
                            for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
                                newLines.add(indent + "  - name: \"" + escapeYamlString(entry.getKey()) + "\"");
                                newLines.add(indent + "    value: \"" + escapeYamlString(entry.getValue()) + "\"");
                                newLines.add(indent + "    inline: false");
                            }
                            migrated = true;
                            logger.info("Migrated expanded embed fields from map to list format (found " + fieldMap.size() + " fields)");
                            // Resume after the last scanned line; the loop's i++ lands on j, so
                            // the consumed map lines are not copied again.
                            i = j - 1;
                            continue;
                        }
                    }
                }

                // Keep the line as-is if no migration was needed
                newLines.add(line);
            }

            // Write back if migration occurred
            if (migrated) {
                // The file is rewritten only when at least one block changed, leaving untouched
                // files byte-for-byte as they were.
                Files.write(yamlFile.toPath(), newLines, StandardCharsets.UTF_8);
                logger.info("Successfully migrated embed fields in " + yamlFile.getName());
                return true;
            }

            return false;
        } catch (IOException e) {
            // Any read or write failure is logged and reported as no migration rather than thrown
            // to the caller.
            logger.warning("Failed to migrate embed fields: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses an inline map representation into a map of field names to values.
     * Handles formats like:
     * - {key1: value1, key2: value2}
     * - {"key 1": "value 1"}
     */
    private Map<String, String> parseInlineFieldMap(String mapStr) {
        Map<String, String> result = new LinkedHashMap<>();
        
        // Remove braces
        String content = mapStr.trim();
        if (content.startsWith("{")) {
            content = content.substring(1);
        }
        if (content.endsWith("}")) {
            content = content.substring(0, content.length() - 1);
        }

        // Match comma-separated key: value pairs; a quoted key or value may hold commas and colons
        Pattern entryPattern = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^']|'')*'|[^:,]+):\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^']|'')*'|[^,}]+)");
        Matcher matcher = entryPattern.matcher(content);
        
        while (matcher.find()) {
            String key = matcher.group(1).trim();
            String value = matcher.group(2).trim();
            
            // Remove quotes from key and value if present
            key = stripQuotes(key);
            value = stripQuotes(value);
            
            result.put(key, value);
        }

        return result;
    }

    /**
     * Returns the leading whitespace exactly as written, so tabs and spaces are preserved when
     * re-indenting.
     */
    private String getIndent(String line) {
        int i = 0;
        while (i < line.length() && Character.isWhitespace(line.charAt(i))) {
            i++;
        }
        return line.substring(0, i);
    }

    /**
     * Removes one pair of matching outer quotes only; a lone or mismatched quote is left in place.
     * Inside single quotes YAML writes a quote twice, so '' becomes '.
     */
    private String stripQuotes(String str) {
        str = str.trim();
        if ((str.startsWith("\"") && str.endsWith("\"")) || 
            (str.startsWith("'") && str.endsWith("'"))) {
            String inner = str.substring(1, str.length() - 1);
            return str.startsWith("'") ? inner.replace("''", "'") : inner;
        }
        return str;
    }

    /**
     * Null becomes an empty string; backslashes are escaped before quotes so the added escapes are
     * not doubled.
     */
    private String escapeYamlString(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
