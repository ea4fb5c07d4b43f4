package hms.model.basin.reservoir;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.basin.Reservoir;

import java.util.ArrayList;
import java.util.List;

/**
 * A reservoir sediment method that traps by the pool's capacity against its inflow (the inflow
 * method of the reservoir sediment editor): the elevation at which the pool is at capacity, the
 * annual inflow volume and the two constants A and B of the trap-efficiency curve. Each setting
 * changed tells the method's {@link ReservoirInflowListener}s.
 */
public abstract class ReservoirInflow extends ReservoirSediment implements TrapSedimentMethod {
	private final ParamRange capacityElevation;
	private final ParamRange annualInflowVolume;
	private final ParamRange constantA;
	private final ParamRange constantB;

	protected ReservoirInflow(Reservoir reservoir) {
		super(reservoir);
		int units = reservoir.getUnitSystem();
		capacityElevation = new ParamRange(-420.0, 8850.0, 2, Dimension2.LENGTH_MEDIUM, "METERS", "FEET");
		capacityElevation.setUnitSystem(units);
		annualInflowVolume = new ParamRange(0.1, 1.0E10, 2, Dimension2.VOLUME_LARGE, "1000 M3", "AC-FT");
		annualInflowVolume.setUnitSystem(units);
		constantA = new ParamRange(90.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "", "");
		constantB = new ParamRange(4.0, 9.0, 2, Dimension2.NON_DIMENSIONAL, "", "");
	}

	@Override
	protected void copySettings(ReservoirSediment source) {
		ReservoirInflow other = (ReservoirInflow) source;
		capacityElevation.setValue(other.capacityElevation);
		annualInflowVolume.setValue(other.annualInflowVolume);
		constantA.setValue(other.constantA);
		constantB.setValue(other.constantB);
	}

	public ParamRange getCapacityElevation() {
		return capacityElevation;
	}

	public ParamRange getAnnualInflowVolume() {
		return annualInflowVolume;
	}

	public ParamRange getConstantA() {
		return constantA;
	}

	public ParamRange getConstantB() {
		return constantB;
	}

	public void setCapacityElevation(String text) {
		if (update(capacityElevation, text)) {
			inflowListeners().forEach(l -> l.capacityElevationChanged(new ParamRange(capacityElevation)));
		}
	}

	public void setAnnualInflowVolume(String text) {
		if (update(annualInflowVolume, text)) {
			inflowListeners().forEach(l -> l.annualInflowVolumeChanged(new ParamRange(annualInflowVolume)));
		}
	}

	public void setConstantA(String text) {
		if (update(constantA, text)) {
			inflowListeners().forEach(l -> l.constantAChanged(new ParamRange(constantA)));
		}
	}

	public void setConstantB(String text) {
		if (update(constantB, text)) {
			inflowListeners().forEach(l -> l.constantBChanged(new ParamRange(constantB)));
		}
	}

	/** Parses the text into the setting; false (and nothing marked) when the text is unchanged. */
	private boolean update(ParamRange setting, String text) {
		String value = text == null ? "" : text.trim();
		if (setting.toString().equals(value)) {
			return false;
		}
		setting.parse(value);
		reservoir.setModified();
		return true;
	}

	private List<ReservoirInflowListener> inflowListeners() {
		List<ReservoirInflowListener> result = new ArrayList<>();
		synchronized (listeners) {
			for (SedimentListener l : listeners) {
				if (l instanceof ReservoirInflowListener inflow) {
					result.add(inflow);
				}
			}
		}
		return result;
	}
}
