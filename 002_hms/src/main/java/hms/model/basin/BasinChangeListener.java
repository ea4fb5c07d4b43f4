package hms.model.basin;

import hms.model.data.DataGage;
import hms.model.data.ModelListenerBase;

/**
 * Private utility class for {@link Subbasin2} to notify of data changes.
 *
 * Clears the up-to-date flag of the subbasin whenever the observed data changes.
 *
 */
class BasinChangeListener extends ModelListenerBase {
	private Subbasin2 basin;

	public BasinChangeListener(final Subbasin2 basin, final DataGage gageData) {
		super(gageData);
		this.basin = basin;
	}

	@Override
	public void release() {
		// Let the base class release first, then drop the subbasin reference.
		super.release();
		this.basin = null;
	}

	/**
	 * Every markDirty variant ignores its arguments and clears the flag, so any reported gage data
	 * change marks the subbasin stale.
	 */
	@Override
	public void markDirty(String param) {
		basin.upToDate = false;
	}

	@Override
	public void markDirty2(String param) {
		basin.upToDate = false;
	}

	@Override
	public void markDirty(String param, String param2) {
		basin.upToDate = false;
	}

	@Override
	public void markDirty() {
		basin.upToDate = false;
	}

	@Override
	public void markDirty(int param) {
		basin.upToDate = false;
	}

	@Override
	public void markDirty2(int param) {
		basin.upToDate = false;

	}
};
