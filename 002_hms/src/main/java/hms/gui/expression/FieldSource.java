package hms.gui.expression;

import hms.model.element.ElementType;

import java.util.Set;

public interface FieldSource {
    /**
     * Fetch available expressions for the specified {@link ElementType}.  Implementers of this
     * must retain the order from the original source if possible, since the order almost certainly
     * says something semantically meaningful about the data.
     */
    Set fieldsFor(ElementType elementType);

    /**
     * Return all fields that are available for the system-of-measurement which could be useful in
     * an expression.  Order is not guaranteed, and duplicates are not allowed.
     */
    Set allFields();

    /**
     * Drops a trailing unit in parentheses, e.g. "Reach Length (KM)" gives "Reach Length".
     */
    default String stripUnit(String display) {
        // A parenthesis with no whitespace before it is not split off: "Area(km2)" is returned
        // unchanged.
        return (display.contains("(") ?
            display.split("\\s\\(")[0] : display);
    }
}
