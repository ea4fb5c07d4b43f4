package hms.gui.diameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The editor rows of element names: each name has one row, made the first time it is asked for.
 */
public final class Descriptors {

    private static final Map<String, EditorRow> ROWS = new ConcurrentHashMap<>();

    private Descriptors() {
    }

    /** The row of the element with this name. */
    public static EditorRow lookup(String name) {
        return ROWS.computeIfAbsent(name, EditorRow::new);
    }

    /** The row of the element with this name (the name the Green and Ampt rows use). */
    public static EditorRow descriptorFor(String name) {
        return lookup(name);
    }

    /** The row of the element with this name (the name the routing rows use). */
    public static EditorRow find(String name) {
        return lookup(name);
    }

    /** The row of the element with this name (the name the groundwater rows use). */
    public static EditorRow getRow(String name) {
        return lookup(name);
    }
}
