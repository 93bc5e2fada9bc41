package me.nordavio.discordsynthesis.core;

/**
 * A pair of values; public fields, since callers read them directly.
 */
public class Tuple<A, B> {
    /**
     * Neither value is checked, so either item may be null.
     */
    public final A item1;
    public final B item2;

    public Tuple(A item1, B item2) {
        this.item1 = item1;
        this.item2 = item2;
    }
}
