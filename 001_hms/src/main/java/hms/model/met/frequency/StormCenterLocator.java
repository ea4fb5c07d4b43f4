/*
 * Finds the storm center of a gridded record as the cell with the largest precipitation summed
 * over every grid in its DSS series. It returns that cell's coordinates as lengths, or as offsets
 * from them. The sum reads every catalogued path that matches the record's pathname apart from its
 * D and E parts. The center is computed once on first use and then cached; invalidate only lowers
 * a validity flag and leaves the center in place. buildGridPrecip uses the same summing to produce
 * a raster.
 */
package hms.model.met.frequency;

import hec.heclib.dss.DSSPathname;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;

import hms.model.data.GridRecord;
import hms.model.data.grid.DataItem;
import hms.model.data.event.ChangeNotifier;
import hms.grid.FloatRaster;
import hms.terrain.raster.Grid;
import hms.core.spatial.SpatialReferenceUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;

import tech.units.indriya.quantity.Quantities;

/**
 * The StormCenterLocator class locates the storm center as the grid cell
 * with the largest summed precipitation.
 */
public class StormCenterLocator {
	private final DataItem dataSource;
	private volatile Quantity<Length> centerX;
	private volatile Quantity<Length> centerY;
	
	/**
	 * Starts true, and only invalidate changes it; nothing in this class sets it back.
	 */
	AtomicBoolean valid;

	public StormCenterLocator(GridRecord dataSource) {
		this.dataSource = dataSource;
		valid = new AtomicBoolean();
		valid.set(true);
	}


	/**
	 * Returns the given x-coordinate relative to the storm center.
	 * 
	 * @param locX The x-coordinate
	 */
	Quantity<Length> relativeToCenterX(Quantity<Length> locX) {
		// Subtracts the lazily computed center, so the first call reads and sums every grid in the
		// series.
		return locX.subtract(getCenterX());
	}


	/**
	 * Returns the given y-coordinate relative to the storm center.
	 *
	 * @param locY The y-coordinate
	 */
	Quantity<Length> relativeToCenterY(Quantity<Length> locY) {
		return locY.subtract(getCenterY());
	}

	private Quantity<Length> getCenterX() {
		Quantity<Length> val = centerX;
		if (val != null) {
			return val;
		}
		// Double-checked locking; computeCenter sets both coordinates, so whichever getter runs
		// first also fills the other.
		synchronized(this) {
			if (centerX == null) {
				computeCenter();
			}
			return centerX;
		}
	}

	private Quantity<Length> getCenterY() {
		Quantity<Length> val = centerY;
		if (val != null) {
			return val;
		}
		synchronized(this) {
			if (centerY == null) {
				computeCenter();
			}
			return centerY;
		}
	}
	
	public Coordinate	getCenter() {
		double x = getCenterX().getValue().doubleValue();
		double y = getCenterY().getValue().doubleValue();
		return new Coordinate(x, y);
	}

	/**
	 * Determines the center of the storm: the precipitation of all grids
	 * in the record is summed and the cell with the largest total is taken.
	 */
	@SuppressWarnings("unchecked")
	private void	computeCenter() {		
		float[] data = sumGridData();
		
		Grid grid = dataSource.getGrid();
		int size = grid.getCellCount();
		int maxLoc = 0;
		// Float.MIN_VALUE is the smallest positive float, so only a cell with a positive total can
		// win; if no cell has one, cell 0 becomes the center.
		float maxVal = Float.MIN_VALUE;

		for (int i = 0; i < size; i++) {
			// The strict comparison keeps the first of equal maxima: for totals {0, 4, 7, 7}, cell
			// 2 is chosen.
			if (data[i] > maxVal) {
				maxVal = data[i];
				maxLoc = i;
			}
		}

		Coordinate c = grid.getCellCoordinate(maxLoc);
		// The coordinate unit comes from the grid's units name, not from the precipitation units.
		Unit unit = SpatialReferenceUtils.parseUnit(grid.getSpatialReference());
		centerX = Quantities.getQuantity(c.getX(), unit);
		centerY = Quantities.getQuantity(c.getY(), unit);
	}
	
	@SuppressWarnings("boxing")
	private float[] sumGridData() {
		ChangeNotifier source = dataSource.getDataSource();
		String dssFile = source.getDssFileName();
		String path = source.getPathname();
		GriddedData griddedData = new GriddedData();
		griddedData.setDSSFileName(dssFile);
		DSSPathname pn = new DSSPathname(path);
		// Wildcard D and E parts make the catalog list every grid of the same series, one path per
		// time window.
		pn.setDPart("*");
		pn.setEPart("*");
		String[] catalog = griddedData.getCatalog(false, pn.toString());

		// The first catalogued grid sets the cell counts for the sum, so every grid is expected to
		// have the same size; an empty catalog fails on this index.
		griddedData.setPathname(catalog[0]);
		GridInfo gi = griddedData.retrieveGriddedData();
		int xCells = gi.getNumberOfCellsX();
		int yCells = gi.getNumberOfCellsY();
		float[] data = new float[xCells * yCells];

		for (String c : catalog) {
			int[] status = new int[1];
			griddedData.setPathname(c);
			GridData gd = new GridData();
			griddedData.retrieveGriddedData(true, gd, status);
			// A grid that fails to load, shown by a non-zero status, is left out of the sum and
			// does not stop it.
			if (status[0] == 0) {
				float[] gridData = gd.getData();
				// Cells are matched by index across grids, so a cell that is no-data in every grid
				// ends with a total of 0.
				for (int i = 0; i < gridData.length; i++) {
					float val = gridData[i];
					// skip no-data cells
					if (val == -3.4028235E38F) {
						continue;
					} else {
						data[i] += val;
					}
				}
			}
		}
		return data;
	}

	/**
	 * Builds a raster on the data source's grid holding the summed
	 * precipitation of all grids in the record.
	 * @return Raster of the summed precipitation
	 */
	public FloatRaster buildGridPrecip() {
		// Sums the grids again on every call and leaves the cached center alone. Cells with no
		// data in any grid hold 0 here, not the raster's no-data value.
		float[] data = sumGridData();
		
		Grid grid = dataSource.getGrid();
		return FloatRaster.builder()
				.setGrid(grid.toDefinition())
				.setBands(1)
				.setNoData(-3.4028235E38F)
				.setData(data)
				.build();
	}
	
	public void	invalidate() {
		this.valid.set(false);
	}
	
	public boolean	isValid() {
		return valid.get();
	}
}
