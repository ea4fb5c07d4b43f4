package hms.model.basin.diversion;

import hms.model.basin.Diversion;
import hms.model.basin.component.ElementTypeEvent;

/**
 * The EFFICIENCY sediment method of a diversion element: it diverts a fraction of the inflow's
 * sediment. The method belongs to one diversion element.
 */
public class EfficiencySediment extends ElementTypeEvent {
	private final Diversion element;

	public EfficiencySediment(Diversion element) {
		this.element = element;
	}

	public EfficiencySediment(EfficiencySediment source, Diversion element) {
		this(element);
	}

	@Override
	public SedimentMethod getSedimentType() {
		return SedimentMethod.EFFICIENCY;
	}
}
