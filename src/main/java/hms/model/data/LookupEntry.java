package hms.model.data;

import hec.heclib.util.HecDouble;

import hms.MessageLog;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * One row of a grid's parameter lookup table: the cell values it applies to (one match value, or
 * a range from a lower to an upper bound) and how a matching cell value is adjusted (multiplied
 * by, increased by or replaced with the adjustment). Rows are ordered by the value they key on.
 */
public class LookupEntry implements Comparable<LookupEntry> {

    /** How the adjustment acts on a matching value. */
    public enum AdjustmentType {
        FACTOR("Factor"), INCREMENT("Increment"), VALUE("Value");

        private final String internalName;

        AdjustmentType(String internalName) {
            this.internalName = internalName;
        }

        @Override
        public String toString() {
            return internalName;
        }

        static AdjustmentType fromName(String name) {
            for (AdjustmentType type : values()) {
                if (type.internalName.equalsIgnoreCase(name.trim())) {
                    return type;
                }
            }
            return FACTOR;
        }
    }

    private final HecDouble matchValue;

    private final HecDouble lowerBound;

    private final HecDouble upperBound;

    private boolean range;

    private final HecDouble adjustment;

    private AdjustmentType adjustmentType = AdjustmentType.FACTOR;

    private ParameterLookupTable table;

    public LookupEntry() {
        matchValue = new HecDouble();
        lowerBound = new HecDouble();
        upperBound = new HecDouble();
        adjustment = new HecDouble();
    }

    /** A copy of the row for another table. */
    public LookupEntry(LookupEntry source, ParameterLookupTable table) {
        matchValue = new HecDouble(source.matchValue);
        lowerBound = new HecDouble(source.lowerBound);
        upperBound = new HecDouble(source.upperBound);
        range = source.range;
        adjustment = new HecDouble(source.adjustment);
        adjustmentType = source.adjustmentType;
        this.table = table;
    }

    public boolean isRange() {
        return range;
    }

    public HecDouble getMatchValue() {
        return matchValue;
    }

    public HecDouble getLowerBound() {
        return lowerBound;
    }

    public HecDouble getUpperBound() {
        return upperBound;
    }

    public HecDouble getAdjustment() {
        return adjustment;
    }

    public AdjustmentType getAdjustmentType() {
        return adjustmentType;
    }

    void setTable(ParameterLookupTable table) {
        this.table = table;
    }

    /** Leaves the table the row was in. */
    void detach() {
        table = null;
    }

    /** The value the row keys on: its lower bound for a range, else its match value. */
    private HecDouble key() {
        return range ? lowerBound : matchValue;
    }

    /** Order of the rows by the value they key on; 0 for rows keyed on the same value. */
    public int compareOrder(LookupEntry other) {
        return new HecDoubleComparator().compare(key(), other.key());
    }

    @Override
    public int compareTo(LookupEntry other) {
        return compareOrder(other);
    }

    /**
     * Counts what makes the row unusable: an adjustment that is not set, a range bound that is
     * not set, or a range whose lower bound is above its upper bound.
     */
    int validate(MessageLog log) {
        int errors = 0;
        if (!adjustment.isDefined()) {
            errors++;
        }
        if (range) {
            if (!lowerBound.isDefined() || !upperBound.isDefined()) {
                errors++;
            } else if (lowerBound.greaterThan(upperBound)) {
                errors++;
            }
        }
        return errors;
    }

    /** Writes the row as a Lookup Parameter Adjuster block of the table. */
    void writeTo(PrintWriter writer) {
        String indent = "          ";
        writer.println(indent + "Lookup Parameter Adjuster: ");
        if (range) {
            writer.println(indent + "  Lower Bound: " + lowerBound);
            writer.println(indent + "  Upper Bound: " + upperBound);
        } else {
            writer.println(indent + "  Match Value: " + matchValue);
        }
        writer.println(indent + "  Adjustment Type: " + adjustmentType);
        if (adjustment.isDefined()) {
            writer.println(indent + "  Adjustment: " + adjustment);
        }
        writer.println(indent + "End Lookup Parameter Adjuster: ");
    }

    /**
     * Reads the row from the first Lookup Parameter Adjuster block of the list that is not read
     * yet, marking the entries it takes.
     */
    void loadFrom(List<PropertyEntry> entries) {
        boolean inBlock = false;
        for (PropertyEntry entry : entries) {
            if (entry.handled) {
                continue;
            }
            if (!inBlock) {
                inBlock = entry.key.equalsIgnoreCase("LookupParameterAdjuster");
                continue;
            }
            if (entry.key.equalsIgnoreCase("MatchValue")) {
                matchValue.set(entry.value);
                range = false;
            } else if (entry.key.equalsIgnoreCase("LowerBound")) {
                lowerBound.set(entry.value);
                range = true;
            } else if (entry.key.equalsIgnoreCase("UpperBound")) {
                upperBound.set(entry.value);
                range = true;
            } else if (entry.key.equalsIgnoreCase("AdjustmentType")) {
                adjustmentType = AdjustmentType.fromName(entry.value);
            } else if (entry.key.equalsIgnoreCase("Adjustment")) {
                adjustment.set(entry.value);
            } else if (entry.key.equalsIgnoreCase("EndLookupParameterAdjuster")) {
                entry.handled = true;
                break;
            } else {
                continue;
            }
            entry.handled = true;
        }
    }
}
