/*
 * Gives PrecipHandlerBase a listener whose name, data, flag, item and label callbacks all do
 * nothing, so none of these events triggers any work here.
 */
package hms.model.met.frequency;

import hms.ParamRange;
import hms.model.data.grid.disaggregation.DisaggregationSettings;

public class NoOpListener extends PrecipHandlerBase {

	public NoOpListener(GriddedPrecipitation gridded) {
		super(gridded);
	}

	public void onNameChanged(String v) {
	}

	public void onDataChanged(DisaggregationSettings ds) {
	}

	public void onFlagChanged(boolean flag) {
	}

	public void onItemAdded(ParamRange r) {
	}

	public void onItemRemoved(ParamRange r) {
	}

	public void onLabelChanged(String label) {
	}

}
