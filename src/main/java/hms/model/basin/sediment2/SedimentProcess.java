package hms.model.basin.sediment2;

/**
 * The sediment computation an element runs besides its sediment methods (its sediment
 * transport through the element), as far as the methods reach it: it keeps its results in the
 * element's unit system, which the methods pass on when the element changes (updateDependents).
 */
public class SedimentProcess {
	private int unitSystem = 2;

	public void setUnitSystem(int unitSystem) {
		this.unitSystem = unitSystem;
	}

	public int getUnitSystem() {
		return unitSystem;
	}
}
