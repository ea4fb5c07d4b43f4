package hms.model.data.grid.mapping;

import hms.Messages;

/**
 * How the values of a grid file are turned into the grid's values: used as they are (NONE), or
 * taken as integer indexes into a table of values (INDEXED), the two mappings the grid editors
 * offer for roughness grids.
 */
public enum MappingType {
    NONE("Grid_Mapping_None"),
    INDEXED("Grid_Mapping_Indexed");

    private final String key;

    MappingType(String key) {
        this.key = key;
    }

    /** The name shown in the editors. */
    public String getDisplayName() {
        return Messages.getString(key);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
