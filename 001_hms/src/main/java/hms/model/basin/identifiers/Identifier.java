/*
 * Contract for basin identifiers: a name, a string form and a validity check.
 */
package hms.model.basin.identifiers;

public interface Identifier {

    String getName();

    @Override
    String toString();

    boolean isValid();

    /** The identifier as met methods key their elements: the name. */
    default String getIdentifier() {
        return getName();
    }

    /** The identifier as the radiation methods key their records: the name. */
    default String getId() {
        return getName();
    }

}
