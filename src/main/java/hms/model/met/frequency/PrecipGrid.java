package hms.model.met.frequency;

import hms.terrain.zonal.ZonalResult;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import tech.units.indriya.quantity.Quantities;

/**
 * The precipitation depths of a grid averaged over each subbasin of a basin (one zonal result per
 * subbasin, named by the subbasin), in the grid's units. GridPrecipComputer makes it and the
 * hypothetical storm reads each subbasin's depth from it.
 */
public class PrecipGrid {

    private final ZonalResult[] results;
    private final Unit<Length> unit;

    public PrecipGrid(ZonalResult[] results, Unit<Length> unit) {
        this.results = results;
        this.unit = unit;
    }

    /** The depth of the named subbasin; NaN when the grid holds no result of that name. */
    public Quantity<Length> getDepth(String name) {
        for (ZonalResult result : results) {
            if (result.getName().equals(name)) {
                return Quantities.getQuantity(result.getValue(), unit);
            }
        }
        return Quantities.getQuantity(Double.NaN, unit);
    }
}
