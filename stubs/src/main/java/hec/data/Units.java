/*
 * A small replacement of an outside library class (hec.data.Units), written from the project's
 * own calls; only the members the project uses.
 *
 * Unit names as hydrologic data carry them ("MM", "IN", "CFS", "DEG C", "ACRE-FT", ...) are looked
 * up in one table of javax.measure units built on indriya, si-units and systems-common; values
 * are converted with the units' own converters. Each name also belongs to a unit system:
 * 1 English, 2 SI, 0 for units of neither (percent, hours).
 */
package hec.data;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.measure.IncommensurableException;
import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.UnconvertibleException;
import javax.measure.UnitConverter;

import systems.uom.common.USCustomary;
import tech.units.indriya.AbstractUnit;

public final class Units {

    public static final int UNDEFINED_SYSTEM = 0;
    public static final int ENGLISH = 1;
    public static final int SI = 2;

    /** The missing value, which conversions leave as it is. */
    private static final double MISSING = -3.4028234663852886E38;

    private record Entry(Unit<?> unit, int system) {
    }

    private static final Map<String, Entry> TABLE = new HashMap<>();

    static {
        Unit<?> m = tech.units.indriya.unit.Units.METRE;
        Unit<?> mm = MetricPrefix.MILLI(tech.units.indriya.unit.Units.METRE);
        Unit<?> cm = MetricPrefix.CENTI(tech.units.indriya.unit.Units.METRE);
        Unit<?> km = MetricPrefix.KILO(tech.units.indriya.unit.Units.METRE);
        Unit<?> s = tech.units.indriya.unit.Units.SECOND;
        Unit<?> hr = tech.units.indriya.unit.Units.HOUR;
        Unit<?> day = tech.units.indriya.unit.Units.DAY;
        Unit<?> m2 = tech.units.indriya.unit.Units.SQUARE_METRE;
        Unit<?> m3 = tech.units.indriya.unit.Units.CUBIC_METRE;
        Unit<?> kg = tech.units.indriya.unit.Units.KILOGRAM;
        Unit<?> pa = tech.units.indriya.unit.Units.PASCAL;
        Unit<?> w = tech.units.indriya.unit.Units.WATT;
        Unit<?> ft = USCustomary.FOOT;
        Unit<?> in = USCustomary.INCH;
        Unit<?> mi = USCustomary.MILE;
        Unit<?> ft3 = USCustomary.CUBIC_FOOT;
        Unit<?> acft = USCustomary.ACRE_FOOT;
        Unit<?> ton = USCustomary.TON;
        Unit<?> tonne = kg.multiply(1000);

        put(SI, mm, "MM", "MILLIMETER", "MILLIMETERS", "MILLIMETRE", "MILLIMETRES");
        put(SI, cm, "CM", "CENTIMETER", "CENTIMETERS");
        put(SI, m, "M", "METER", "METERS", "METRE", "METRES");
        put(SI, km, "KM", "KILOMETER", "KILOMETERS");
        put(ENGLISH, in, "IN", "INCH", "INCHES");
        put(ENGLISH, ft, "FT", "FEET", "FOOT");
        put(ENGLISH, mi, "MI", "MILE", "MILES");

        put(SI, m2, "M2", "M^2", "SQ M");
        put(SI, km.multiply(km), "KM2", "KM^2", "SQ KM");
        put(SI, m2.multiply(10000), "HA", "HECTARE", "HECTARES");
        put(ENGLISH, USCustomary.SQUARE_FOOT, "FT2", "FT^2", "SQ FT");
        put(ENGLISH, mi.multiply(mi), "MI2", "MI^2", "SQ MI");
        put(ENGLISH, USCustomary.ACRE, "ACRE", "ACRES", "AC");

        put(SI, m3, "M3", "M^3", "CU M");
        put(SI, m3.multiply(1000), "1000 M3", "1000M3", "THOUSAND M3");
        put(ENGLISH, ft3, "FT3", "FT^3", "CU FT");
        put(ENGLISH, acft, "AC-FT", "ACRE-FT", "ACRE-FEET", "AF");
        put(ENGLISH, acft.multiply(1000), "1000 AC-FT", "KAF");
        put(ENGLISH, ft3.divide(s).multiply(day), "DSF", "CFS-DAY", "CFS-DAYS");

        put(SI, m3.divide(s), "CMS", "M3/S", "M^3/S");
        put(ENGLISH, ft3.divide(s), "CFS", "FT3/S", "FT^3/S");
        put(ENGLISH, ft3.divide(s).multiply(1000), "1000 CFS", "KCFS");

        put(SI, mm.divide(hr), "MM/HR");
        put(SI, mm.divide(day), "MM/DAY");
        put(ENGLISH, in.divide(hr), "IN/HR");
        put(ENGLISH, in.divide(day), "IN/DAY");
        put(SI, m.divide(s), "M/S", "MPS");
        put(SI, km.divide(hr), "KM/HR", "KPH", "KMH");
        put(ENGLISH, ft.divide(s), "FT/S", "FPS");
        put(ENGLISH, USCustomary.MILE_PER_HOUR, "MPH", "MI/HR");

        put(SI, tech.units.indriya.unit.Units.CELSIUS, "DEG C", "DEGC", "C", "CELSIUS");
        put(ENGLISH, USCustomary.FAHRENHEIT, "DEG F", "DEGF", "F", "FAHRENHEIT");

        put(SI, w.divide(m2), "W/M2", "W/M^2", "WATT/M2");
        put(ENGLISH, w.divide(m2).multiply(41840.0 / 60.0), "LANGLEY/MIN", "LY/MIN");
        put(SI, pa.multiply(1000), "KPA");
        put(SI, pa.multiply(100), "MB", "MBAR", "HPA");
        put(ENGLISH, pa.multiply(3386.389), "IN-HG", "INHG");

        put(SI, kg, "KG");
        put(SI, tonne, "TONNE", "TONNES");
        put(ENGLISH, ton, "TON", "TONS");
        put(SI, tonne.divide(day), "TONNES/DAY");
        put(ENGLISH, ton.divide(day), "TONS/DAY");
        put(SI, kg.divide(m3).divide(1000), "MG/L");

        put(UNDEFINED_SYSTEM, tech.units.indriya.unit.Units.PERCENT, "%", "PERCENT");
        put(UNDEFINED_SYSTEM, AbstractUnit.ONE, "UNIT", "UNITS", "NONE");
        put(UNDEFINED_SYSTEM, hr, "HR", "HOUR", "HOURS");
        put(UNDEFINED_SYSTEM, tech.units.indriya.unit.Units.MINUTE, "MIN", "MINUTE", "MINUTES");
        put(UNDEFINED_SYSTEM, day, "DAY", "DAYS");
    }

    private Units() {
    }

    private static void put(int system, Unit<?> unit, String... names) {
        Entry e = new Entry(unit, system);
        for (String n : names) {
            TABLE.put(n, e);
        }
    }

    private static Entry lookup(String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
        Entry e = TABLE.get(key);
        if (e == null) {
            e = TABLE.get(key.replace(" ", ""));
        }
        return e;
    }

    /** The unit a units name stands for, or null when the name is not known. */
    public static Unit<?> getBestMatch(String name) {
        Entry e = lookup(name);
        return e == null ? null : e.unit();
    }

    /** The unit system of a units name: 1 English, 2 SI, 0 unknown or neither. */
    public static int getUnitSystemForUnits(String name) {
        Entry e = lookup(name);
        return e == null ? UNDEFINED_SYSTEM : e.system();
    }

    /**
     * Converts the values in place from one unit to another; missing values stay missing.
     * Throws when either unit is unknown or the two measure different things.
     */
    public static void convertUnits(double[] values, Unit<?> from, Unit<?> to) throws UnitsConversionException {
        if (from == null || to == null) {
            throw new UnitsConversionException("Unknown units: " + from + " to " + to);
        }
        if (values == null || from.equals(to)) {
            return;
        }
        UnitConverter converter;
        try {
            converter = from.getConverterToAny(to);
        } catch (IncommensurableException | UnconvertibleException e) {
            throw new UnitsConversionException("Cannot convert " + from + " to " + to, e);
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] != MISSING && !Double.isNaN(values[i])) {
                values[i] = converter.convert(values[i]);
            }
        }
    }
}
