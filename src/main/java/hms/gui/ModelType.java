package hms.gui;

import hms.Messages;

/**
 * The orders a model's element table can be sorted in (the sort-method drop-down); each renders
 * as the text its callers compare the selection with.
 */
public enum ModelType {
    ALPHABETIC("Global_Sort_Alphabetic"),
    HYDROLOGIC("Global_Sort_Hydrologic");

    private final String key;

    ModelType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return Messages.getString(key);
    }
}
