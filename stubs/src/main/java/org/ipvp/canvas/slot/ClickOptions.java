// Stand-in for the canvas menu library (org.ipvp.canvas, not served): only the members the plugin calls.
package org.ipvp.canvas.slot;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.event.inventory.ClickType;

/** Which click types a slot reacts to. */
public class ClickOptions {
    private final Set<ClickType> allowed;

    private ClickOptions(Set<ClickType> allowed) {
        this.allowed = allowed;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isAllowedClickType(ClickType type) {
        return allowed.contains(type);
    }

    public static class Builder {
        private final EnumSet<ClickType> allowed = EnumSet.noneOf(ClickType.class);

        public Builder allow(ClickType... types) {
            allowed.addAll(Set.of(types));
            return this;
        }

        public ClickOptions build() {
            return new ClickOptions(EnumSet.copyOf(allowed));
        }
    }
}
