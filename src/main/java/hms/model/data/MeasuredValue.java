package hms.model.data;

import hec.heclib.dss.HecDataConversion;

/**
 * The units of a series in the two unit systems and how a value moves between them: the SI units
 * (unit system 2), the English units (unit system 1) and the factor an SI value is multiplied by
 * to give it in English units; temperatures instead go from degrees C to degrees F with the
 * offset. The static factors take HecDataConversion unit codes (hundreds digit 1 SI, 2 English,
 * e.g. 120 and 220 for M3/S and CFS). 002 calls this type UnitConversion, 003 UnitValue.
 */
public class MeasuredValue {
	private final String siUnits;
	private final String englishUnits;
	private final double factor;
	private final boolean temperature;

	public MeasuredValue(String siUnits, String englishUnits, double factor) {
		this.siUnits = siUnits;
		this.englishUnits = englishUnits;
		this.factor = factor;
		this.temperature = false;
	}

	/** Units whose values convert with an offset (temperature) when the flag is true. */
	public MeasuredValue(String siUnits, String englishUnits, boolean temperature) {
		this.siUnits = siUnits;
		this.englishUnits = englishUnits;
		this.factor = temperature ? 1.8 : 1.0;
		this.temperature = temperature;
	}

	public MeasuredValue(MeasuredValue other) {
		this.siUnits = other.siUnits;
		this.englishUnits = other.englishUnits;
		this.factor = other.factor;
		this.temperature = other.temperature;
	}

	/** What a value in the "from" unit code is multiplied by to give it in the "to" code. */
	public static double conversionFactor(int fromCode, int toCode) {
		return HecDataConversion.conversionFactor(fromCode, toCode);
	}

	public static double getConversionFactor(int fromCode, int toCode) {
		return conversionFactor(fromCode, toCode);
	}

	public static double factor(int fromCode, int toCode) {
		return conversionFactor(fromCode, toCode);
	}

	public static double getFactor(int fromCode, int toCode) {
		return conversionFactor(fromCode, toCode);
	}

	public static double convert(int fromCode, int toCode) {
		return conversionFactor(fromCode, toCode);
	}

	public static double lookupFactor(int fromCode, int toCode) {
		return conversionFactor(fromCode, toCode);
	}

	public String getMetricUnits() {
		return siUnits;
	}

	public String getEnglishUnits() {
		return englishUnits;
	}

	/** The units in unit system 1 (English) or 2 (SI). */
	public String getUnits(int unitSystem) {
		return unitSystem == 1 ? englishUnits : siUnits;
	}

	public double getFactor() {
		return factor;
	}

	/** A value in the other system converted into unitSystem: 1 from SI to English, 2 back. */
	public double convert(double value, int unitSystem) {
		if (unitSystem == 1) {
			return temperature ? value * factor + 32.0 : value * factor;
		}
		return temperature ? (value - 32.0) / factor : value / factor;
	}

	/** Converts the values in place into unitSystem, as convert(double, int) does one value. */
	public void convert(double[] values, int unitSystem) {
		for (int i = 0; i < values.length; i++) {
			values[i] = convert(values[i], unitSystem);
		}
	}
}
