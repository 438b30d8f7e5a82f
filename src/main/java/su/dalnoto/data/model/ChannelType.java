/*
 * Two channel kinds, public and private, with a list of both built once from values().
 */
package su.dalnoto.data.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ChannelType {
    PUBLIC,
    PRIVATE;

    private static final EnumEntries<ChannelType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ChannelType> getEntries() {
        return ENTRIES;
    }
}
