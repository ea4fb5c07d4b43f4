package hms.gui;

import hms.Messages;

/**
 * The kinds of filter a met table can be narrowed by; each renders as the text of its filter key,
 * the same text the filters themselves (hms.gui.filter) give.
 */
public enum OptionType {
    NO_FILTER("NoFilter"),
    BASIN_FILTER("BasinFilter"),
    CP_FILTER("CpFilter"),
    ZONE_FILTER("ZoneFilter");

    private final String key;

    OptionType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return Messages.getString(key);
    }
}
