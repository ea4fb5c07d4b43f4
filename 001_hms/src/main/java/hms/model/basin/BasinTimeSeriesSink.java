/*
 * Applies the same pattern to grid items: when the grid manager stores or renames an item, the
 * basin model is acquired, told of the change by item name and type, and released.
 * NullPointerExceptions are logged as warnings.
 */
package hms.model.basin;

import hms.model.data.DataListenerBase;
import hms.model.data.GridManager;
import hms.model.data.grid.DataItem;

import java.util.logging.Level;

/**
 * updates {@link BasinModel} when the {@link GridManager} changes
 *
 * @see DataListenerBase
 */
class BasinTimeSeriesSink extends DataListenerBase {
	final BasinModel basin;

	public BasinTimeSeriesSink(BasinModel basin, GridManager dataManager) {
		super(dataManager);
		this.basin = basin;
	}

	@Override
	public void onReset() {
		super.onReset();
	}

	@Override
	public void storeRecord(DataItem item) {
		try {
			basin.acquire().dataChanged(item.getName3(), item.getType());
		} catch (NullPointerException e) {
			BasinModel.LOGGER.log(Level.WARNING, e, e::getMessage);
		} finally {
			basin.release();
		}

	}

	@Override
	public void storeRecordWithName(String name, DataItem item) {
		// a refused rename hands no grid
		if (item == null)
			return;
		try {
			// Passes the given name together with the item's current name and type.
			basin.acquire().dataRenamed(name, item.getName3(), item.getType());
		} catch (NullPointerException e) {
			BasinModel.LOGGER.log(Level.WARNING, e, e::getMessage);
		} finally {
			basin.release();
		}
	}
}
