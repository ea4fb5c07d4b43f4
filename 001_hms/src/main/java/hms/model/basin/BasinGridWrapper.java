/*
 * Parameter table adapter bound to a basin model, whose detach simply defers to the adapter.
 */
package hms.model.basin;

import hms.model.data.GridRecord;
import hms.model.data.ParameterTableAdapter;

class BasinGridWrapper extends ParameterTableAdapter implements BasinComponent {
	final BasinModel basin;

	public BasinGridWrapper(BasinModel basin, GridRecord model) {
		super(model);
		this.basin = basin;
	}

	@Override
	public void detach() {
		super.detach();
	}

}
