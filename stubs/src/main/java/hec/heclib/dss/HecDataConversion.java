/*
 * A small replacement of an outside library class (hec.heclib.dss.HecDataConversion), written from
 * the project's own calls; only the members the project uses.
 *
 * Unit systems and conversions, on javax.measure units from indriya and systems-common.
 *
 * Unit systems: 1 English, 2 SI, 0 for units of neither or unknown units. Units names are read
 * without regard to case or extra blanks; each English name has an SI counterpart and back
 * ("CFS" and "M3/S", "IN" and "MM", "AC-FT" and "1000 M3", "DEG F" and "DEG C", ...), which is
 * what convertUnits relabels a series with.
 *
 * Unit codes, as the project passes them: the hundreds digit is the system of the code (1 SI,
 * 2 English), the rest the quantity: 00 m/ft, 01 mm/in, 03 km/mi, 10 m2/ft2, 20 m3/ft3,
 * 22 1000 m3/acre-ft, 30 deg C/deg F, 70 kg/lb, 71 tonne/ton, 90 km/h/mph, 91 m/s/ft/s.
 * conversionFactor(from, to) is what a value in "from" is multiplied by to give it in "to"
 * (-1 when the codes are unknown or measure different things).
 */
package hec.heclib.dss;

import hec.heclib.util.stringContainer;
import hec.io.TimeSeriesContainer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.measure.IncommensurableException;
import javax.measure.MetricPrefix;
import javax.measure.UnconvertibleException;
import javax.measure.Unit;
import javax.measure.UnitConverter;

import systems.uom.common.USCustomary;
import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

public final class HecDataConversion {

    private static final double MISSING = -3.4028234663852886E38;

    private static final Map<Integer, Unit<?>> CODES = new HashMap<>();

    /** A units name: its unit, its system and the name of its counterpart in the other system. */
    private record Name(String name, Unit<?> unit, int system, String counterpart) {
    }

    private static final Map<String, Name> NAMES = new HashMap<>();

    static {
        Unit<?> m = Units.METRE;
        Unit<?> mm = MetricPrefix.MILLI(Units.METRE);
        Unit<?> km = MetricPrefix.KILO(Units.METRE);
        Unit<?> m2 = Units.SQUARE_METRE;
        Unit<?> m3 = Units.CUBIC_METRE;
        Unit<?> s = Units.SECOND;
        Unit<?> hr = Units.HOUR;
        Unit<?> day = Units.DAY;
        Unit<?> kg = Units.KILOGRAM;
        Unit<?> tonne = Units.KILOGRAM.multiply(1000);
        Unit<?> ft = USCustomary.FOOT;
        Unit<?> in = USCustomary.INCH;
        Unit<?> mi = USCustomary.MILE;
        Unit<?> lb = USCustomary.POUND;

        CODES.put(100, m);
        CODES.put(200, ft);
        CODES.put(101, mm);
        CODES.put(201, in);
        CODES.put(103, km);
        CODES.put(203, mi);
        CODES.put(110, m2);
        CODES.put(210, USCustomary.SQUARE_FOOT);
        CODES.put(120, m3);
        CODES.put(220, USCustomary.CUBIC_FOOT);
        CODES.put(122, m3.multiply(1000));
        CODES.put(222, USCustomary.ACRE_FOOT);
        CODES.put(130, Units.CELSIUS);
        CODES.put(230, USCustomary.FAHRENHEIT);
        CODES.put(170, kg);
        CODES.put(270, lb);
        CODES.put(171, tonne);
        CODES.put(271, USCustomary.TON);
        CODES.put(190, Units.KILOMETRE_PER_HOUR);
        CODES.put(290, USCustomary.MILE_PER_HOUR);
        CODES.put(191, Units.METRE_PER_SECOND);
        CODES.put(291, ft.divide(s));

        pair("IN", in, "MM", mm);
        pair("FT", ft, "M", m);
        pair("FEET", ft, "METERS", m);
        pair("MI", mi, "KM", km);
        pair("FT2", USCustomary.SQUARE_FOOT, "M2", m2);
        pair("ACRE", USCustomary.ACRE, "M2", m2);
        pair("ACRE", USCustomary.ACRE, "THOU M2", m2.multiply(1000));
        pair("MI2", mi.multiply(mi), "KM2", km.multiply(km));
        pair("SQ MI", mi.multiply(mi), "KM2", km.multiply(km));
        pair("FT3", USCustomary.CUBIC_FOOT, "M3", m3);
        pair("ACFT", USCustomary.ACRE_FOOT, "M3", m3);
        pair("ACFT", USCustomary.ACRE_FOOT, "THOU M3", m3.multiply(1000));
        pair("AC-FT", USCustomary.ACRE_FOOT, "1000 M3", m3.multiply(1000));
        pair("ACRE-FT", USCustomary.ACRE_FOOT, "THOU M3", m3.multiply(1000));
        pair("CFS", USCustomary.CUBIC_FOOT.divide(s), "M3/S", m3.divide(s));
        pair("CFS", USCustomary.CUBIC_FOOT.divide(s), "CMS", m3.divide(s));
        pair("IN/HR", in.divide(hr), "MM/HR", mm.divide(hr));
        pair("IN/DAY", in.divide(day), "MM/DAY", mm.divide(day));
        pair("IN/IN", AbstractUnit.ONE, "MM/MM", AbstractUnit.ONE);
        pair("DEG F", USCustomary.FAHRENHEIT, "DEG C", Units.CELSIUS);
        pair("DEGF-D", Units.KELVIN.multiply(5.0 / 9).multiply(day), "DEGC-D", Units.KELVIN.multiply(day));
        pair("IN/DEG-D", in.divide(Units.KELVIN.multiply(5.0 / 9).multiply(day)), "MM/DEG-D", mm.divide(Units.KELVIN.multiply(day)));
        pair("MPH", USCustomary.MILE_PER_HOUR, "KPH", Units.KILOMETRE_PER_HOUR);
        pair("FT/S", ft.divide(s), "M/S", Units.METRE_PER_SECOND);
        pair("LANG/MIN", Units.WATT.divide(m2).multiply(41840.0 / 60.0), "W/M2", Units.WATT.divide(m2));
        pair("IN HG", Units.PASCAL.multiply(3386.389), "KPA", Units.PASCAL.multiply(1000));
        pair("IN-HG", Units.PASCAL.multiply(3386.389), "KPA", Units.PASCAL.multiply(1000));
        pair("LB", lb, "KG", kg);
        pair("TONS", USCustomary.TON, "TONNES", tonne);
        pair("TONS/DAY", USCustomary.TON.divide(day), "TONNES/DAY", tonne.divide(day));
    }

    private HecDataConversion() {
    }

    /** Records an English name and an SI name as each other's counterparts (the first pair named wins). */
    private static void pair(String english, Unit<?> englishUnit, String si, Unit<?> siUnit) {
        NAMES.putIfAbsent(english, new Name(english, englishUnit, 1, si));
        NAMES.putIfAbsent(si, new Name(si, siUnit, 2, english));
    }

    private static Name lookup(String units) {
        if (units == null) {
            return null;
        }
        return NAMES.get(units.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", " "));
    }

    /** The unit system of a units name: 1 English, 2 SI, 0 neither or unknown. */
    public static int getUnitSystem(String units) {
        Name n = lookup(units);
        if (n != null) {
            return n.system();
        }
        return hec.data.Units.getUnitSystemForUnits(units);
    }

    private static UnitConverter converter(Unit<?> from, Unit<?> to) {
        if (from == null || to == null) {
            return null;
        }
        try {
            return from.getConverterToAny(to);
        } catch (IncommensurableException | UnconvertibleException e) {
            return null;
        }
    }

    /** What a value in the "from" code is multiplied by to give it in the "to" code; -1 when unknown. */
    public static double conversionFactor(int fromCode, int toCode) {
        UnitConverter c = converter(CODES.get(fromCode), CODES.get(toCode));
        if (c == null) {
            return -1;
        }
        return c.convert(1.0) - c.convert(0.0);
    }

    /** Converts the first count values from one unit code to another, in place; missing values stay. */
    public static void convertDoubleUnits(double[] values, int count, int fromCode, int toCode) {
        UnitConverter c = converter(CODES.get(fromCode), CODES.get(toCode));
        if (c == null || values == null) {
            return;
        }
        for (int i = 0; i < Math.min(count, values.length); i++) {
            if (values[i] != MISSING) {
                values[i] = c.convert(values[i]);
            }
        }
    }

    /** Converts the first count values from one unit code to another, in place; missing values stay. */
    public static void convertUnits(float[] values, int count, int fromCode, int toCode) {
        UnitConverter c = converter(CODES.get(fromCode), CODES.get(toCode));
        if (c == null || values == null) {
            return;
        }
        for (int i = 0; i < Math.min(count, values.length); i++) {
            if (values[i] != (float) MISSING) {
                values[i] = (float) c.convert(values[i]);
            }
        }
    }

    /**
     * Converts the first count values, in the units named in units, from one unit system to the
     * other, and puts the counterpart's name in units. Returns 0, or -1 (values unchanged) when
     * the units have no counterpart in the other system.
     */
    public static int convertUnits(double[] values, int count, int fromSystem, int toSystem, stringContainer units) {
        if (fromSystem == toSystem) {
            return 0;
        }
        Name from = lookup(units.string);
        if (from == null || from.system() != fromSystem) {
            return -1;
        }
        Name to = NAMES.get(from.counterpart());
        UnitConverter c = converter(from.unit(), to.unit());
        if (to.system() != toSystem || c == null) {
            return -1;
        }
        for (int i = 0; i < Math.min(count, values.length); i++) {
            if (values[i] != MISSING) {
                values[i] = c.convert(values[i]);
            }
        }
        units.string = to.name();
        return 0;
    }

    /**
     * Converts a series to the given unit system: its values and its units name. A series already
     * in that system, or in units of neither system, is left as it is.
     */
    public static void convertUnits(TimeSeriesContainer series, int toSystem) {
        Name from = lookup(series.units);
        if (from == null || from.system() == toSystem || series.values == null) {
            return;
        }
        stringContainer units = new stringContainer();
        units.string = series.units;
        int count = Math.min(series.numberValues, series.values.length);
        if (convertUnits(series.values, count, from.system(), toSystem, units) == 0) {
            series.units = units.string;
        }
    }
}
