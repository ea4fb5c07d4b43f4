package hms.model.met.gage;

import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;
import java.util.Objects;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.format.MeasurementParseException;
import javax.measure.quantity.Length;

import tech.units.indriya.format.SimpleUnitFormat;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * One gage of a {@link PrecipGageSet}: the name of the gage record it stands for and the length
 * value that the set attaches to the gage's point. Two references are equal when they name the
 * same gage (the set compares the lengths itself). In a met file a reference is a "Gage" line,
 * optionally followed by a "Gage Length" line holding the number and its unit.
 */
public class GageRef {

    private static final String GAGE_KEY = "Gage";
    private static final String LENGTH_KEY = "GageLength";

    private final String name;
    private final Quantity<Length> length;

    public GageRef(String name, Quantity<Length> length) {
        this.name = name;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    /** The reference of the same length to the gage of another name. */
    public GageRef named(String name) {
        return new GageRef(name, length);
    }

    /** The length in the given unit. */
    public float getLength(Unit<Length> unit) {
        return length.to(unit).getValue().floatValue();
    }

    /**
     * The reference of the first "Gage" entry not yet handled (marked handled), with the length of
     * a "Gage Length" entry right after it; null when there is none.
     */
    public static GageRef fromProperties(List<PropertyEntry> properties) {
        for (int i = 0; i < properties.size(); i++) {
            PropertyEntry entry = properties.get(i);
            if (entry.handled || !GAGE_KEY.equalsIgnoreCase(entry.key)) {
                continue;
            }
            entry.handled = true;
            Quantity<Length> length = Quantities.getQuantity(0, Units.METRE);
            if (i + 1 < properties.size()) {
                PropertyEntry next = properties.get(i + 1);
                if (!next.handled && LENGTH_KEY.equalsIgnoreCase(next.key)) {
                    next.handled = true;
                    length = parseLength(next.value, length);
                }
            }
            return new GageRef(entry.value, length);
        }
        return null;
    }

    private static Quantity<Length> parseLength(String text, Quantity<Length> fallback) {
        String[] parts = text.trim().split("\\s+", 2);
        try {
            double value = Double.parseDouble(parts[0]);
            Unit<Length> unit = parts.length > 1
                    ? SimpleUnitFormat.getInstance().parse(parts[1]).asType(Length.class)
                    : Units.METRE;
            return Quantities.getQuantity(value, unit);
        } catch (NumberFormatException | MeasurementParseException | ClassCastException e) {
            return fallback;
        }
    }

    public void write(PrintWriter writer) {
        writer.println("     Gage: " + name);
        writer.println("     Gage Length: " + length.getValue() + " " + length.getUnit());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GageRef other && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
