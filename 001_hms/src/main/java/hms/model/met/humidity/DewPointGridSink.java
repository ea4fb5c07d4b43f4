/*
 * A component type that GridDewPointMet notifies of grid name changes and disaggregation setting
 * changes; both hooks do nothing here.
 */
package hms.model.met.humidity;

import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.met.MetComponent;

public class DewPointGridSink extends MetComponent {
	public DewPointGridSink(GridDewPointMet method) {
		super(method);
	}

	public void onGridName(String name) {
	}

	public void onSourceChanged(DisaggregationSettings settings) {
	}
}
