/*
 * Chooses the US or metric unit table once, from a system of units, and forwards header lookups to
 * it.
 */
package hms.gui.basintable;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import systems.uom.common.USCustomary;

public class UnitLookup {
    private final UnitTable table;

    private UnitLookup(SystemOfUnits units) {
        // Only a system equal to USCustomary's instance selects US units; any other falls back to
        // metric, and null throws NullPointerException.
        if (units.equals(USCustomary.getInstance())) {
            this.table = UsUnitTable.create();
        } else {
            this.table = MetricUnitTable.create();
        }
    }

    public static UnitLookup create(SystemOfUnits units) {
        return new UnitLookup(units);
    }

    public Unit getUnit(String headerId) {
        return table.getUnit(headerId);
    }

}
