/*
 * Runs a chat message through an ordered list of filter entries, each matching by regex, whole
 * text or substring, all ignoring case, and then blocking it, rewriting it, or just recording the
 * hit. process walks the entries in list order, so text rewritten by an earlier REPLACE entry is
 * what later entries see, and the first matching BLOCK entry ends the run. The result tells the
 * caller whether the message may pass, its final text, and which entries fired, each named by its
 * description or, when that is empty, by its pattern.
 */
package me.nordavio.discordsynthesis.core.util;

import de.exlll.configlib.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ChatFilter {

    public enum FilterType {
        REGEX,
        EXACT,
        CONTAINS
    }

    public enum FilterAction {
        BLOCK,
        REPLACE,
        WARN
    }

    @Configuration
    public static class FilterEntry {
        private FilterType type;
        private String pattern;
        private FilterAction action;
        private String replacement;
        private String description;

        /**
         * Marked transient so the cached compiled regex is not part of the stored entry;
         * getCompiledPattern builds it on first use.
         */
        private transient Pattern compiledPattern;

        /**
         * With these defaults the pattern is empty, and every string contains the empty string, so
         * such an entry matches any non-empty message and blocks it.
         */
        public FilterEntry() {
            this.type = FilterType.CONTAINS;
            this.pattern = "";
            this.action = FilterAction.BLOCK;
            this.replacement = "[FILTERED]";
            this.description = "";
        }

        public FilterEntry(FilterType type, String pattern, FilterAction action, String replacement) {
            this.type = type;
            this.pattern = pattern;
            this.action = action;
            this.replacement = replacement;
            this.description = "";
        }

        public FilterEntry(FilterType type, String pattern, FilterAction action, String replacement, String description) {
            this.type = type;
            this.pattern = pattern;
            this.action = action;
            this.replacement = replacement;
            this.description = description;
        }

        public FilterType getType() {
            return type;
        }

        public String getPattern() {
            return pattern;
        }

        public FilterAction getAction() {
            return action;
        }

        public String getReplacement() {
            return replacement;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Returns null for non-REGEX entries and for patterns that fail to compile; a failed
         * compile is not cached, so it is attempted again on every call.
         */
        public Pattern getCompiledPattern() {
            if (type != FilterType.REGEX) return null;
            if (compiledPattern == null) {
                try {
                    compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                } catch (PatternSyntaxException ignored) {
                    return null;
                }
            }
            return compiledPattern;
        }
    }

    public static class FilterResult {
        private final boolean allowed;
        private final String message;
        private final List<String> triggeredFilters;

        private FilterResult(boolean allowed, String message, List<String> triggeredFilters) {
            this.allowed = allowed;
            this.message = message;
            this.triggeredFilters = triggeredFilters;
        }

        /**
         * An allowed result carries no triggered names, so wasFiltered reports false for it.
         */
        public static FilterResult allowed(String message) {
            return new FilterResult(true, message, new ArrayList<>());
        }

        public static FilterResult blocked() {
            // The message is null here, so callers must check isAllowed before using getMessage.
            return new FilterResult(false, null, new ArrayList<>());
        }

        public static FilterResult filtered(String message, List<String> triggeredFilters) {
            return new FilterResult(true, message, triggeredFilters);
        }

        public boolean isAllowed() {
            return allowed;
        }

        public String getMessage() {
            return message;
        }

        public List<String> getTriggeredFilters() {
            return triggeredFilters;
        }

        /**
         * A blocked result carries an empty list, so this reports false for it even though an
         * entry fired.
         */
        public boolean wasFiltered() {
            return !triggeredFilters.isEmpty();
        }
    }

    public static FilterResult process(String message, List<FilterEntry> filters) {
        // Null or empty messages pass unchanged without any filter being consulted.
        if (message == null || message.isEmpty()) {
            return FilterResult.allowed(message);
        }

        String processed = message;
        List<String> triggered = new ArrayList<>();

        for (FilterEntry filter : filters) {
            // Matching uses the already rewritten text, so a REPLACE entry can stop a later entry
            // from matching.
            if (!matches(processed, filter)) {
                continue;
            }

            String filterName = filter.getDescription().isEmpty() ? filter.getPattern() : filter.getDescription();
            triggered.add(filterName);

            switch (filter.getAction()) {
                case BLOCK:
                    // Returning here drops the names gathered so far and skips all later entries.
                    return FilterResult.blocked();
                case REPLACE:
                    processed = replace(processed, filter);
                    break;
                // WARN only records the entry's name and leaves the text unchanged.
                case WARN:
                    break;
            }
        }

        // Example: a CONTAINS entry for "bad" with REPLACE and "***" turns "so BAD day" into "so
        // *** day", returned as filtered with one name.
        if (!triggered.isEmpty()) {
            return FilterResult.filtered(processed, triggered);
        }

        return FilterResult.allowed(processed);
    }

    private static boolean matches(String message, FilterEntry filter) {
        switch (filter.getType()) {
            case REGEX:
                Pattern pattern = filter.getCompiledPattern();
                if (pattern == null) return false;
                // find() succeeds on a match anywhere in the message, not only on the whole text.
                return pattern.matcher(message).find();
            case EXACT:
                return message.equalsIgnoreCase(filter.getPattern());
            case CONTAINS:
                return message.toLowerCase().contains(filter.getPattern().toLowerCase());
        }
        return false;
    }

    private static String replace(String message, FilterEntry filter) {
        switch (filter.getType()) {
            case REGEX:
                Pattern pattern = filter.getCompiledPattern();
                if (pattern == null) return message;
                Matcher matcher = pattern.matcher(message);
                // replaceAll treats $ and backslash in the replacement as group references and
                // escapes, unlike the CONTAINS path, which inserts the replacement literally.
                return matcher.replaceAll(filter.getReplacement());
            case EXACT:
                if (message.equalsIgnoreCase(filter.getPattern())) {
                    // An EXACT replacement swaps out the entire message, since the whole text is
                    // the match.
                    return filter.getReplacement();
                }
                return message;
            case CONTAINS:
                return replaceIgnoreCase(message, filter.getPattern(), filter.getReplacement());
        }
        return message;
    }

    /**
     * Searches lowercased copies but copies text from the original, so unmatched parts keep their
     * case; an empty target is returned unchanged because indexOf would otherwise find it at the
     * same spot forever.
     */
    private static String replaceIgnoreCase(String source, String target, String replacement) {
        if (target.isEmpty()) return source;

        StringBuilder result = new StringBuilder();
        String sourceLower = source.toLowerCase();
        String targetLower = target.toLowerCase();
        int index = 0;
        int matchIndex;

        while ((matchIndex = sourceLower.indexOf(targetLower, index)) != -1) {
            result.append(source, index, matchIndex);
            result.append(replacement);
            // Jumping past the match keeps inserted text from being rescanned and skips overlaps:
            // target "aa" in "aaa" with "x" gives "xa".
            index = matchIndex + target.length();
        }
        result.append(source.substring(index));

        return result.toString();
    }
}
