package hms.gui.calculator;

import hms.Messages;
import hms.gui.expression.UnitFieldSource;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.measure.spi.SystemOfUnits;

/**
 * The parameters a calculator expression may name in square brackets for a basin: the element's
 * own area characteristic and the GIS characteristics of its subbasins and reaches in the unit
 * system of the basin's characteristics (the calculator's field names, {@link UnitFieldSource}).
 */
public final class ParameterCatalog {

    private final UnitFieldSource fields;

    private ParameterCatalog(SystemOfUnits units) {
        fields = UnitFieldSource.forUnits(units);
    }

    public static ParameterCatalog of(SystemOfUnits units) {
        return new ParameterCatalog(units);
    }

    /** The names an expression may use, the area characteristic first. */
    public Set<String> names() {
        Set<String> names = new LinkedHashSet<>();
        names.add(Messages.get("AreaCharacteristic"));
        for (Object field : fields.allFields()) {
            names.add((String) field);
        }
        return names;
    }

    /** The name of the characteristic a field name stands for (its unit removed). */
    public String keyFor(String name) {
        return fields.stripUnit(name);
    }
}
