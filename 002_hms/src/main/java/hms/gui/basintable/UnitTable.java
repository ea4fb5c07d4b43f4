/*
 * Resolves a column header's text to the unit it displays.
 */
package hms.gui.basintable;

import javax.measure.Unit;

public interface UnitTable {
    Unit getUnit(String headerId);
}
