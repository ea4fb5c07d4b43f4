/*
 * Turns a GridRecord into a GridData2, copying its name, description and type, passing its record
 * data source through as it is, and mapping its data units to a unit.
 */
package hms.model.data.grid;

import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.datasource.DataSource;
import hms.model.data.UnitLookup;

import javax.measure.Unit;

public class GridDataConverter {

    /**
     * Convert a GridRecord grid into a GridData2 grid.
     */
    public static GridData2 convertToGrid(GridRecord current) {
        String name = current.getName3();
        String desc = current.getDescription();
        GridType type = current.getType();
        DataSource dataSource = current.getDataSource2();
        Unit unit = UnitLookup.toUnit(current.getDataUnits2());
        // GridDataBuilder throws unless the record's data-source path ends in asc, dss, tif or
        // tiff.
        return GridData2.builder().setName(name).setDescription(desc).setType(type).setDataSource(dataSource).setUnits(unit).build();
    }
}
