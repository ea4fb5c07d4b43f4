package hms.model.data;

import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;
import hec.heclib.util.intContainer;
import hms.ErrorDestination;
import hms.ErrorProcessor;
import hms.grid.DoubleRaster;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.model.data.grid.GridData2;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.measure.Unit;
import javax.measure.UnitConverter;

/**
 * An imported ASCII or GeoTIFF grid (a GridData2 of one raster) as the code that reads a store grid
 * record reads it (the gridded temperature method, the gridded temperature index snow's initial
 * grids): the same raster at every step, its rows from the bottom up on the lower-left cell origin
 * as store grids lie.
 */
public class FileGridRecord extends DataEntry {

    public final GridData2 file;

    /** The grids read of each file raster, by unit system, file units and type (getValueAt); a raster no longer held drops its own. */
    private static final Map<DoubleRaster, Map<List<Object>, GridData>> READ = Collections.synchronizedMap(new WeakHashMap<>());

    public FileGridRecord(GridData2 file) {
        super(file.getName3(), file.getType(), ModelRegistry.getGridManager());
        this.file = file;
    }

    /** The raster's values as a grid in the units of the unit system (getFloatRaster). */
    @Override
    public synchronized GridData getGridDataAt(HecTime startTime, int units, intContainer error) {
        FloatRaster raster = getFloatRaster(startTime, null, units);
        GridData data = new GridData();
        error.value = raster == null ? -1 : 0;
        if (raster != null) {
            data.initGridData(raster.getData(1), getGridInfo());
        }
        return data;
    }

    /** The raster's values over any window (getGridDataAt): it holds at every step. */
    @Override
    public synchronized GridData getGridDataBetween(HecTime startTime, HecTime endTime, int units, intContainer error) {
        return getGridDataAt(startTime, units, error);
    }

    /**
     * The raster's value at the cell (getGridDataAt), in the units of the unit system; -Float.MAX_VALUE
     * for none. The grid is read once for each raster the file holds (GridData2 keeps the one it
     * loaded), unit system, file units and type, not at every cell.
     */
    @Override
    public synchronized double getValueAt(int i, int j, int units) {
        DoubleRaster raster = file.getLoadedGrid();
        GridData data = raster == null ? null : READ.computeIfAbsent(raster, r -> new ConcurrentHashMap<>())
                .computeIfAbsent(Arrays.asList(units, file.getUnits(), getType()), key -> getGridDataAt((HecTime) null, units, new intContainer()));
        return data == null ? -Float.MAX_VALUE : data.getValueAt(i, j);
    }

    /** The raster's value at the cell as the file holds it (no unit system, 0: a store record's read as stored). */
    @Override
    public synchronized double getValueAt(int i, int j) {
        return getValueAt(i, j, 0);
    }

    /** Posts the file's errors (missing, blank); true when it has none. */
    @Override
    public boolean checkAllRecords(boolean isExtensiveSearch) {
        Collection<String> errors = file.getErrors();
        errors.forEach(message -> ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST));
        return errors.isEmpty();
    }

    /** The raster's values, from the file's units into those of the unit system (1 U.S., 2 SI). */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public FloatRaster getFloatRaster(HecTime startTime, HecTime endTime, int units) {
        DoubleRaster raster = file.getLoadedGrid();
        if (raster == null) {
            return null;
        }
        Unit to = UnitSet.forType(getType()).getUnit(units);
        UnitConverter converter = file.getUnits() == null || to == null ? null : ((Unit) file.getUnits()).getConverterTo(to);
        GridDefinition grid = raster.getGrid();
        double[] cells = raster.getBand(1);
        float[] data = new float[cells.length];
        for (int row = 0; row < grid.getNy(); row++) {
            int from = (grid.getDy() < 0 ? grid.getNy() - 1 - row : row) * grid.getNx();
            for (int col = 0; col < grid.getNx(); col++) {
                double value = cells[from + col];
                data[row * grid.getNx() + col] = value == raster.getNoDataValue() ? -3.4028235E38F
                        : (float) (converter == null ? value : converter.convert(value));
            }
        }
        double dy = Math.abs(grid.getDy());
        return FloatRaster.builder().setGrid(GridDefinition.builder().setOriginX(grid.getOriginX())
                .setOriginY(grid.getDy() < 0 ? grid.getOriginY() + grid.getDy() * grid.getNy() : grid.getOriginY())
                .setDx(grid.getDx()).setDy(dy).setNx(grid.getNx()).setNy(grid.getNy()).setCrs(grid.getCrs()).build())
                .setBands(1).setData(data).setNoData(-3.4028235E38F).build();
    }

    /** The cells of the file's grid, counted from the origin in cells of its size. */
    @Override
    public GridInfo getGridInfo() {
        GridDefinition grid = getFloatRaster((HecTime) null, null, 2).getGrid();
        SpecifiedGridInfo info = new SpecifiedGridInfo();
        info.setCellInfo((int) Math.round(grid.getOriginX() / grid.getDx()), (int) Math.round(grid.getOriginY() / grid.getDy()),
                grid.getNx(), grid.getNy(), (float) grid.getDx());
        info.setSpatialReferenceSystem(grid.getCrs());
        return info;
    }

    /** The raster holds at all times: from the earliest time there is. */
    @Override
    public HecTime getEarliestTime() {
        return new HecTime("01Jan1900", "0000");
    }
}
