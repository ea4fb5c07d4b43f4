/*
 * Identifier that also exposes an integer index and a slot.
 */
package hms.model.basin.identifiers;

public interface IndexedIdentifier extends Identifier {

    int getIndex();

    int getSlot();

}
