package me.nordavio.discordsynthesis.core.api;

/**
 * Order in which Subscribe listeners run; a lower slot runs first, so MONITOR sees the final state.
 */
public enum ListenerPriority {
    LOWEST(0),
    LOW(1),
    NORMAL(2),
    HIGH(3),
    HIGHEST(4),
    MONITOR(5);

    /**
     * Slots follow declaration order, 0 to 5; a new level needs its own slot.
     */
    private final int slot;

    ListenerPriority(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }
}
