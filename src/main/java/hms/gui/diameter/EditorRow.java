package hms.gui.diameter;

import java.util.Objects;

/**
 * The row of a basin parameter table that belongs to one element, known by the element's name.
 * Rows with the same name are equal, so a row keys the per-element maps of the tables and of the
 * feature sources (subbasin geometries by row).
 */
public final class EditorRow {

    private final String name;

    EditorRow(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EditorRow row && Objects.equals(name, row.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
