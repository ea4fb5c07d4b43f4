/*
 * Paired data node bound to a basin model and built from a pattern set, junction data or table
 * data; each constructor hands its collection to the matching parent constructor.
 */
package hms.model.basin;

import hms.model.data.JunctionData;
import hms.model.data.PairedDataNode;
import hms.model.data.PatternSet;
import hms.model.data.TableData;

class BasinCollectionWrapper extends PairedDataNode implements BasinComponent {
	final BasinModel basin;

	// for PatternSet
	public BasinCollectionWrapper(BasinModel basin, PatternSet collection) {
		super(collection);
		this.basin = basin;
	}

	// for JunctionData
	public BasinCollectionWrapper(BasinModel basin, JunctionData collection) {
		super(collection);
		this.basin = basin;
	}

	// for TableData
	public BasinCollectionWrapper(BasinModel basin, TableData collection) {
		super(collection);
		this.basin = basin;
	}

	@Override
	public void detach() {
		super.detach();
	}
}
