package hms.gui.sediment;

import hms.model.basin.identifiers.Identifier;

/**
 * An element the expression calculator writes results into: the calculator keys the elements by
 * their identifier and sets each result, formatted as text, under the parameter key the
 * expression was written for.
 */
public interface SedimentElement {

    /** The identifier the calculator keys this element by. */
    Identifier getId();

    /** Sets the named parameter of this element to the given value text. */
    void setValue(String key, String value);
}
