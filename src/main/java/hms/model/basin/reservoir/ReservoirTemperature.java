package hms.model.basin.reservoir;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.ParameterTypes;
import hms.model.basin.Reservoir;
import hms.model.data.DataComparators;
import hms.model.data.GageType;
import hms.model.data.TimeSeriesRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A reservoir sediment method that settles its grains at the temperature of the pool's water: an
 * average water temperature, or (specified) the temperature recorded by a water temperature gage
 * in each period. Each setting changed tells the method's {@link ReservoirTemperatureListener}s.
 */
public abstract class ReservoirTemperature extends ReservoirSediment implements TrapSedimentMethod {
	/** 12.778 C (55 F), the water temperature the reservoir sediment methods start from. */
	private static final double DEFAULT_TEMPERATURE = 12.778;

	private boolean temperatureSpecified;
	private final ParamRange averageTemperature;
	private final WaterTemperatureGage temperatureGage;

	protected ReservoirTemperature(Reservoir reservoir) {
		super(reservoir);
		int units = reservoir.getUnitSystem();
		averageTemperature = new ParamRange(ParameterTypes.WATER_TEMPERATURE, units);
		averageTemperature.setValue(units == 1 ? DEFAULT_TEMPERATURE * 9.0 / 5.0 + 32.0 : DEFAULT_TEMPERATURE);
		temperatureGage = new WaterTemperatureGage(reservoir);
	}

	@Override
	protected void copySettings(ReservoirSediment source) {
		ReservoirTemperature other = (ReservoirTemperature) source;
		temperatureSpecified = other.temperatureSpecified;
		averageTemperature.setValue(other.averageTemperature);
		temperatureGage.setName(other.getTemperatureGage());
	}

	/** True when the temperature is the one a gage recorded, not the average. */
	public boolean isTemperatureSpecified() {
		return temperatureSpecified;
	}

	public void setTemperatureSpecified(boolean specified) {
		if (temperatureSpecified == specified) {
			return;
		}
		temperatureSpecified = specified;
		reservoir.setModified();
		temperatureListeners().forEach(l -> l.temperatureMethodChanged(specified));
	}

	public ParamRange getAverageTemperature() {
		return averageTemperature;
	}

	public void setAverageTemperature(String text) {
		String value = text == null ? "" : text.trim();
		if (averageTemperature.toString().equals(value)) {
			return;
		}
		averageTemperature.parse(value);
		reservoir.setModified();
		ParamRange copy = new ParamRange(averageTemperature);
		temperatureListeners().forEach(l -> l.averageTemperatureChanged(copy));
	}

	/** The name of the water temperature gage; empty without one. */
	public String getTemperatureGage() {
		String name = temperatureGage.getName();
		return name == null ? "" : name;
	}

	public void setTemperatureGage(String name) {
		String value = name == null ? "" : name;
		if (getTemperatureGage().equals(value)) {
			return;
		}
		temperatureGage.setName(value);
		reservoir.setModified();
		temperatureListeners().forEach(l -> l.temperatureGageChanged(value));
	}

	/**
	 * The water temperature of period i in degrees C: the gage's record there when the temperature
	 * is specified (missing without one), otherwise the average.
	 */
	protected double temperatureAt(int i) {
		double t;
		if (temperatureSpecified) {
			if (temperatureGage.compute(reservoir.getRun()) != 0) {
				return MISSING;
			}
			TimeSeriesRecord recorded = temperatureGage.getObservedSeries();
			t = i < recorded.size() ? recorded.getValue(i) : MISSING;
			// the gage is read in the basin's units
			return t == MISSING || reservoir.getUnitSystem() != 1 ? t : (t - 32.0) * 5.0 / 9.0;
		}
		t = averageTemperature.getValue().value();
		return reservoir.getUnitSystem() == 1 ? (t - 32.0) * 5.0 / 9.0 : t;
	}

	@Override
	public int compute(boolean defer) {
		temperatureGage.setValid(false);
		return super.compute(defer);
	}

	/** A specified temperature needs a gage named (ERROR 44600) that exists (ERROR 44601), as 001 AbstractSediment. */
	@Override
	public int validate(Reservoir owner) {
		if (temperatureSpecified && getTemperatureGage().isEmpty()) {
			owner.reportError(44600, new Object[] {owner.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return 1;
		}
		if (temperatureSpecified && temperatureGage.getGageData() == null) {
			owner.reportError(44601, new Object[] {getTemperatureGage()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return 1;
		}
		return 0;
	}

	@Override
	public int countValues(String oldName, String newName, GageType type) {
		if (type == GageType.TEMPERATURE_GAGE && !getTemperatureGage().isEmpty()
				&& DataComparators.nameComparator().compare(getTemperatureGage(), oldName) == 0) {
			setTemperatureGage(newName);
			return 1;
		}
		return 0;
	}

	@Override
	public int countValuesByName(String name, GageType type) {
		if (type == GageType.TEMPERATURE_GAGE && !getTemperatureGage().isEmpty()
				&& DataComparators.nameComparator().compare(getTemperatureGage(), name) == 0) {
			setTemperatureGage("");
			return 1;
		}
		return 0;
	}

	@Override
	public void dispose() {
		temperatureGage.dispose();
		super.dispose();
	}

	private List<ReservoirTemperatureListener> temperatureListeners() {
		List<ReservoirTemperatureListener> result = new ArrayList<>();
		synchronized (listeners) {
			for (SedimentListener l : listeners) {
				if (l instanceof ReservoirTemperatureListener temperature) {
					result.add(temperature);
				}
			}
		}
		return result;
	}
}
