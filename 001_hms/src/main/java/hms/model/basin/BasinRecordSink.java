/*
 * Forwards gage updates from a gage manager to the owning basin model. Each stored or renamed
 * record is reported to the basin, which is acquired for the call and released afterward. A
 * NullPointerException along the way is logged as a warning.
 */
package hms.model.basin;

import hms.model.data.DataGage;
import hms.model.data.DataListenerAdapter;
import hms.model.data.GageManager;

import java.util.logging.Level;

/**
 * a direct connection between {@link BasinModel} and {@link GageManager} for gage updates
 *
 * @see DataListenerAdapter
 */

class BasinRecordSink extends DataListenerAdapter {

	final BasinModel basin;

	public BasinRecordSink(BasinModel basin, GageManager dataManager) {
		super(dataManager);
		this.basin = basin;
	}

	@Override
	public void onReset() {
		super.onReset();
	}

	@Override
	public void storeRecord(DataGage gage) {
		try {
			basin.acquire().dataChanged(gage.getGageName(), gage.getGageType());
		} catch (NullPointerException e) {
			BasinModel.LOGGER.log(Level.WARNING, e, e::getMessage);
		} finally {
			basin.release();
		}

	}

	@Override
	public void gageRemoved(DataGage gage) {
		try {
			basin.acquire().dataRemoved(gage.getGageName(), gage.getGageType());
		} catch (NullPointerException e) {
			BasinModel.LOGGER.log(Level.WARNING, e, e::getMessage);
		} finally {
			basin.release();
		}
	}

	@Override
	public void storeRecordWithName(String name, DataGage gage) {
		try {
			// Passes the given name together with the gage's current name and type.
			basin.acquire().dataRenamed(name, gage.getGageName(), gage.getGageType());
		} catch (NullPointerException e) {
			BasinModel.LOGGER.log(Level.WARNING, e, e::getMessage);
		} finally {
			basin.release();
		}
	}
}
