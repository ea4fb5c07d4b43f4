package hms.model.basin.hydraulics;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.basin.BasinElement2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * An orifice outlet: a number of identical barrels, each an opening of area A whose centre is at
 * elevation z, passing Q = n C A sqrt(2 g H) under the head H = h - z of the pool at elevation h
 * over the centre (0 for no head). Values are in the element's units. In a basin file it is the
 * block "Outlet: Orifice" with its "Barrels", "Elevation", "Area" and "Coefficient" records.
 */
public class OutletRatingElement extends HydraulicStructure {

    private final ParamRange barrels = new ParamRange(1.0);
    private final ParamRange elevation = new ParamRange();
    private final ParamRange area = new ParamRange();
    private final ParamRange coefficient = new ParamRange();

    public OutletRatingElement(BasinElement2 element) {
        super(StructureType.ORIFICE, element);
    }

    public ParamRange getBarrels() {
        return barrels;
    }

    public int setBarrels(String value) {
        return set(barrels, value, RatingListener::onBarrelsChanged);
    }

    /** The elevation of the centre of the opening. */
    public ParamRange getElevation() {
        return withUnits(elevation, Dimension2.LENGTH_MEDIUM);
    }

    public int setElevation(String value) {
        return set(elevation, value, RatingListener::onElevationChanged);
    }

    public ParamRange getArea() {
        return withUnits(area, Dimension2.AREA_SMALL);
    }

    public int setArea(String value) {
        return set(area, value, RatingListener::onAreaChanged);
    }

    public ParamRange getCoefficient() {
        return coefficient;
    }

    public int setCoefficient(String value) {
        return set(coefficient, value, RatingListener::onCoefficientChanged);
    }

    private int set(ParamRange value, String text, BiConsumer<RatingListener, ParamRange> event) {
        String before = value.toString();
        int errors = value.parse(text);
        if (!before.equals(value.toString())) {
            ParamRange copy = new ParamRange(value);
            List<Object> copyOf;
            synchronized (listeners) {
                copyOf = new ArrayList<>(listeners);
            }
            copyOf.stream().filter(RatingListener.class::isInstance).map(RatingListener.class::cast)
                    .forEach(l -> event.accept(l, copy));
        }
        return errors;
    }

    @Override
    public double getFlowAt(double pool) {
        if (validate() > 0) {
            return 0.0;
        }
        return barrels.value() * orificeFlow(coefficient.value(), area.value(), pool - elevation.value());
    }

    @Override
    public int validate() {
        int errors = 0;
        if (!barrels.hasValue() || barrels.value() < 0.0) {
            errors++;
        }
        if (!elevation.hasValue()) {
            errors++;
        }
        if (!area.hasValue() || area.value() <= 0.0) {
            errors++;
        }
        if (!coefficient.hasValue() || coefficient.value() <= 0.0) {
            errors++;
        }
        return errors;
    }

    @Override
    protected boolean readRecord(String key, String value) {
        switch (key.toLowerCase()) {
            case "barrels" -> barrels.parse(value);
            case "elevation" -> elevation.parse(value);
            case "area" -> area.parse(value);
            case "coefficient" -> coefficient.parse(value);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void writeValues(PrintWriter writer) {
        write(writer, "Barrels", barrels);
        write(writer, "Elevation", elevation);
        write(writer, "Area", area);
        write(writer, "Coefficient", coefficient);
    }

    private static void write(PrintWriter writer, String name, ParamRange value) {
        if (value.hasValue()) {
            writer.println("     " + name + ": " + value.value());
        }
    }
}
