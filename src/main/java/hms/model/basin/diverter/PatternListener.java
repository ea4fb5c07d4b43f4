package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;

import hms.model.basin.diversion.Diverter;

/** Listener on a constant-flow diverter: told when its flow pattern or its flow value changes. */
public class PatternListener extends DiverterObserver {

	public PatternListener(Diverter diverter) {
		super(diverter);
	}

	public void patternChanged(String patternName) {
	}

	public void flowChanged(HecDouble flow) {
	}
}
