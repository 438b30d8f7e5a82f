package su.dalnoto.data.model;

import i1.a_2;

public enum ChannelType {
    PUBLIC,
    PRIVATE;

    /**
     * This is built once at class load from values(): PUBLIC, then PRIVATE.
     */
    private static final R2.a_2 $ENTRIES = a_2.m(values());

    public static R2.a_2 getEntries() {
        return $ENTRIES;
    }
}
