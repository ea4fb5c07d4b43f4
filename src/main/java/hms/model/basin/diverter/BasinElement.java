package hms.model.basin.diverter;

import hms.model.basin.BasinElement2;
import hms.model.basin.diversion.Diverter;

/**
 * The diverter kinds of this package (inflow-diversion table, constant, specified, pump, lateral
 * weir) extend the diversion element's Diverter through this class, which adds the copy by the
 * name and type they use: copyFrom(BasinElement) and its other name assignFrom. The copy takes the
 * source's limits; each kind then copies its own settings when the source is of its kind.
 */
public abstract class BasinElement extends Diverter {

	public BasinElement(BasinElement2 element) {
		super(element);
	}

	public BasinElement(BasinElement source, BasinElement2 element) {
		super(source, element);
	}

	@Override
	public synchronized void copyFrom(Diverter source) {
		if (source instanceof BasinElement) {
			copyFrom((BasinElement) source);
		} else {
			super.copyFrom(source);
		}
	}

	public synchronized void copyFrom(BasinElement source) {
		assignFrom(source);
	}

	public synchronized void assignFrom(BasinElement source) {
		super.copyFrom(source);
	}
}
