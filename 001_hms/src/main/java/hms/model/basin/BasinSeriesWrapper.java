/*
 * Data set listener tied to a basin model; detaching only defers to the parent listener.
 */
package hms.model.basin;

import hms.model.data.DataGage;
import hms.model.data.DataSetListener;

class BasinSeriesWrapper extends DataSetListener implements BasinComponent {
	final BasinModel basin;

	public BasinSeriesWrapper(BasinModel basin, DataGage dataSet) {
		super(dataSet);
		this.basin = basin;
	}

	@Override
	public void detach() {
		super.detach();

	}
}
