package hms.model.basin.diversion;

import hms.model.basin.Diversion;
import hms.model.basin.diverter.DiversionType;

/**
 * The diverter of a diversion that diverts nothing: the whole inflow goes on downstream. A new
 * diversion element starts with one, and an element whose regulation is switched off gets one.
 */
public class NoneDiverter extends Diverter {

	public NoneDiverter(Diversion element) {
		super(element);
	}

	public NoneDiverter(NoneDiverter source, Diversion element) {
		super(source, element);
	}

	@Override
	public DiversionType getDiverterType() {
		return DiversionType.NONE;
	}
}
