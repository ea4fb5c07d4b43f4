package hms.model.basin.diversion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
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

	/** No part of the program holds the efficiency rule or its values: a run with it stops (ERROR 40374). */
	@Override
	public int validateSettings(MessageLog log) {
		log.reportError(40374, new Object[] {element.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return 1;
	}
}
