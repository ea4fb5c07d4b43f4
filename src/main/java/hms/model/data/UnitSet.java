package hms.model.data;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.measure.Unit;

import hec.heclib.dss.HecDataConversion;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.TransformedUnit;

/**
 * The units a grid of a given type may hold its values in: the units names the grid record's
 * check accepts for the type (GridRecord.unitsErrors), as units; names for values without
 * dimension ("UNDEF") stand for the unit one. A grid's units may be one of these scaled by a
 * factor (the unit divided by the factor, as the grid editor stores them).
 */
public final class UnitSet {

    private final Set<Unit<?>> units;

    private final List<String> names;

    private UnitSet(List<String> names) {
        this.names = names;
        Set<Unit<?>> set = new LinkedHashSet<>();
        for (String name : names) {
            Unit<?> unit = name.isEmpty() || name.equals("UNDEF") ? AbstractUnit.ONE : UnitLookup.toUnit(name);
            if (unit != null) {
                set.add(unit);
            }
        }
        this.units = set;
    }

    /** The units a grid of the type may hold. */
    public static UnitSet forType(GridType type) {
        return new UnitSet(switch (type) {
            case AIR_PRESSURE -> List.of("KPA", "INHG");
            case PRECIPITATION_STORM_DURATION, PRECIPITATION_STORM_TIME_TO_PEAK -> List.of("MIN");
            case ALBEDO, ASPECT, CROP_COEFFICIENT, ROUGHNESS, SCS_CURVE_NUMBER, WATER_CONTENT -> List.of("UNDEF");
            case COLD_CONTENT, EVAPOTRANSPIRATION, LIQUID_WATER_CONTENT, MOISTURE_DEFICIT, PRECIPITATION,
                    SNOW_WATER_EQUIVALENT, STORAGE_CAPACITY, WATER_POTENTIAL, PRECIPITATION_FREQUENCY,
                    PRECIPITATION_NORMAL -> List.of("IN", "MM");
            case COLD_CONTENT_ATI, TEMPERATURE -> List.of("DEG F", "DEG C");
            case ELEVATION, FLOW_LENGTH, SNOW_DEPTH -> List.of("FT", "M");
            case ENERGY -> List.of("J/M2", "BTU/FT2");
            case HUMIDITY, IMPERVIOUS_AREA -> List.of("%");
            case RADIATION -> List.of("LANGLEY/MIN", "W/M2");
            case MELT_RATE_ATI -> List.of("DEGF-DAY", "DEGC-DAY");
            case PERCOLATION_RATE -> List.of("IN/HR", "MM/HR");
            case SLOPE -> List.of("%", "UNDEF");
            case STORAGE_COEFFICIENT -> List.of("HR");
            case WIND_SPEED -> List.of("KPH", "MPH");
            default -> List.of();
        });
    }

    public Set<Unit<?>> getUnits() {
        return units;
    }

    /**
     * The unit of the set the given unit is made from: itself when it is one of the set, else the
     * one it equals in value (as "mm/h" read back from the project file), else the unit it
     * scales, else the first unit of the set it converts to; null if none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Unit<?> getBaseUnit(Unit<?> unit) {
        if (units.contains(unit)) {
            return unit;
        }
        for (Unit candidate : units) {
            if (candidate.isCompatible(unit) && candidate.isEquivalentTo(unit)) {
                return candidate;
            }
        }
        if (unit instanceof TransformedUnit<?> transformed && units.contains(transformed.getParentUnit())) {
            return transformed.getParentUnit();
        }
        for (Unit<?> candidate : units) {
            if (candidate.isCompatible(unit)) {
                return candidate;
            }
        }
        return null;
    }

    /** The unit of the set in the unit system (1 U.S., 2 SI), as its name says; null when none is. */
    public Unit<?> getUnit(int unitSystem) {
        for (String name : names) {
            if (HecDataConversion.getUnitSystem(name) == unitSystem) {
                return UnitLookup.toUnit(name);
            }
        }
        return null;
    }

    /**
     * The factor the base unit was divided by to give the unit: 2 for a unit that is half the
     * base unit; 1 when the unit has no base in the set.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public double getScaleFactor(Unit<?> unit) {
        Unit base = getBaseUnit(unit);
        if (base == null) {
            return 1.0;
        }
        return 1.0 / ((Unit) unit).getConverterTo(base).convert(1.0);
    }
}
