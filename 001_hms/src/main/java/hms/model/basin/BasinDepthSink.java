/*
 * Relays paired data changes from a data catalog to the basin model. Removing paired data reports
 * a change under its full name, and replacing it reports a rename from the given name. The basin
 * is acquired for each call and released afterward, and NullPointerExceptions are logged.
 */
package hms.model.basin;

import hms.model.data.DataCatalog;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;

import java.util.logging.Level;

/**
 * a direct link between {@link BasinModel} and {@link DataCatalog} for paired data updates
 *
 * @see PairedDataEditor
 */
class BasinDepthSink extends PairedDataEditor {

	final BasinModel basin;

	public BasinDepthSink(BasinModel basin, DataCatalog depthManger) {
		super(depthManger);
		this.basin = basin;
	}

	@Override
	public void onReset() {
		super.onReset();
	}

	@Override
	public void removePairedData(PairedData data) {
		try {
			basin.acquire().dataChanged(data.getFullName(), data.getType());
		} catch (NullPointerException e) {
			BasinModel.LOGGER.log(Level.WARNING, e, e::getMessage);
		} finally {
			basin.release();
		}
	}

	@Override
	public void replacePairedData(String pairedDataName, PairedData data) {
		try {
			basin.acquire().dataRenamed(pairedDataName, data.getFullName(), data.getType());
		} catch (NullPointerException e) {
			BasinModel.LOGGER.log(Level.WARNING, e, e::getMessage);
		} finally {
			basin.release();
		}
	}
}
