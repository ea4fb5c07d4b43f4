/*
 * Contract for basin identifiers: a name, a string form and a validity check.
 */
package hms.model.basin.identifiers;

public interface Identifier {

    String getName();

    @Override
    String toString();

    boolean isValid();

}
