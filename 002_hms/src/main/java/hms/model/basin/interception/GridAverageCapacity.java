/*
 * Computes an area-weighted average interception capacity from a storage-capacity grid over the
 * cells of the model's subbasin. computeCapacity must run before getCapacity. It resets the result
 * to the sentinel and replaces it only when at least one cell gives a value, so getCapacity
 * reports an error and throws whenever no usable cell was found.
 */
package hms.model.basin.interception;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException;
import hms.model.basin.CellElement;
import hms.model.basin.Subbasin2;
import hms.model.basin.canopy.InterceptionCapacityType;
import hms.model.data.GridType;
import hms.model.data.DataEntry;
import hms.model.data.ModelRegistry;

import java.util.List;

public class GridAverageCapacity extends GridCapacityMethod {

	// -Float.MAX_VALUE marks a capacity that could not be computed
	private double averageCapacity;
	
	/**
	 * Get display method enumeration.
	 */
	
	@Override
	public InterceptionCapacityType getType () {
		return InterceptionCapacityType.FIXED_GRID;
	}
	
	@Override
	protected double getCapacity() {
		if (averageCapacity == -Float.MAX_VALUE) {
			Object[] listObjects = new Object[1];
			listObjects[0] = getModel().getSubbasin().getName();
			ErrorProcessor.notifyError(45121, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException(ErrorProcessor.getMessage(45121, listObjects));	
		}
		return averageCapacity;
	}
	
	@Override
	protected void computeCapacity() {
		// Resetting first means an average from an earlier run never survives a subbasin with no
		// grid or with no valid cells.
		averageCapacity = -Float.MAX_VALUE;
		DataEntry data = ModelRegistry.getData(getGridReference(), GridType.STORAGE_CAPACITY);
		Subbasin2 subbasin = getModel().getSubbasin();
		if (subbasin.hasGrid()) {
			double totalArea = 0;
			double totalCapacity = 0;
			int invalidCells = 0;
			List<CellElement> cells = subbasin.getGrid().getCells();
			for (CellElement cell : cells) {
				double area = cell.getArea();
				int[] at = cell.getLocation().getGridCell(data.getGridInfo());
				double capacity = data.getValue(at[0], at[1]);
				// Sentinel cells are counted but kept out of both sums; for example, areas 1 and 3
				// with capacities 2 and 4 give (2 + 12) / 4 = 3.5.
				if (capacity != -Float.MAX_VALUE) {
					totalArea += area;
					totalCapacity += area * capacity;
				} else {
					invalidCells++;
				}
			}
			if (invalidCells > 0) {
				Object[] listObjects = new Object[3];
				listObjects[0] = invalidCells;
				listObjects[1] = cells.size();
				listObjects[2] = subbasin.getName();
				ErrorProcessor.notifyError(45120, listObjects, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			// A zero total area, as when every cell is invalid, leaves the sentinel in place.
			if (totalArea > 0) {
				averageCapacity = (totalCapacity / totalArea);
			}
		}
	}
}
