/*
 * Stores a deposition percent for each grain type and uses it to cap how much of a reach's
 * sediment load can deposit. The percents are filled in three ways: by the constructors, by
 * applyRecords reading GrainType/PercentDeposition record pairs, and by text edits through
 * updateDepositionText. getCount validates only the grain types that the hydraulic elements
 * actually use, and computeLimit turns the element's percent into a multiplier on the load. Every
 * change marks the reach data dirty, then tells the GrainPercentListener registrations, passing
 * each one a copy of the new value.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.util.DataTimeUtil;
import hms.model.data.ModelRegistry;

import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Grain percent deposition method.
 */
public class GrainPercentDeposition extends DepositionLimiter {

    /* deposition percent as a quantity for each grain type */
    private final Map<GrainType, ParamRange> depositionByGrain = new EnumMap<>(GrainType.class);

    /**
     * Each GrainType constant, including UNSPECIFIED, gets its own 0–100 quantity, so a lookup by
     * any constant in the later methods finds an entry.
     */
    GrainPercentDeposition(SedimentReach model) {
        super(model);

        int precision = getReachData().getPrecision();

        for (GrainType grain : GrainType.values()) {
            ParamRange qty = new ParamRange(
                    0.0,
                    100.0,
                    2,
                    Dimension2.NON_DIMENSIONAL,
                    "%",
                    "%");
            qty.setPrecision(precision);

            depositionByGrain.put(grain, qty);
        }
    }

    /**
     * Each entry comes from other.getDeposition, which returns a new ParamRange, so the two
     * reaches never share a quantity object; precision is carried over from the copy rather than
     * read from this reach's data.
     */
    GrainPercentDeposition(GrainPercentDeposition other, SedimentReach model) {
        super(model);

        for (GrainType grain : GrainType.values()) {
            ParamRange qty = new ParamRange(other.getDeposition(grain));

            depositionByGrain.put(grain, qty);
        }
    }

    @Override
    public DepositionLimitMethod getMethod() {
        return DepositionLimitMethod.PERCENT;
    }

    @Override
    int getCount() {
        // Each grain type used by the elements adds at most one error. For example, three elements
        // of one grain type with an undefined percent give a count of 1, not 3.
        int count = 0;

        // check each grain type of the elements once
        ChildElement[] elements = getHydraulics().toArray();
        // Slot 0 is overwritten with the grain name before each message; slot 1 is the reach name.
        Object[] params = { null, getReachData().getName() };
        Set<GrainType> grainTypes = new HashSet<>();

        for (ChildElement element : elements) {
            GrainType grain = element.getGrainType();

            if (!grainTypes.contains(grain)) {
                params[0] = grain.name();
                ParamRange qty = depositionByGrain.get(grain);

                // undefined value?
                if (!qty.isDefined()) {
                    getReachData().add(49550, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
                // non-zero status?
                else if (qty.getStatus() != 0)  {
                    getReachData().add(49551, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }

                grainTypes.add(grain);
            }
        }

        return count;
    }

    @Override
    void setValue(int value) {
        // intentionally empty
    }

    @Override
    void applyRecords(List<PropertyEntry> records) {
        // Starting from UNSPECIFIED means a PercentDeposition record that comes before any
        // GrainType record lands in the UNSPECIFIED entry; EndGrainType restores that state.
        // Breaking at EndDepositionLimit leaves the later records unused for other readers.
        GrainType grainType = GrainType.UNSPECIFIED;
        ParamRange depositionPercent = new ParamRange();

        for (PropertyEntry record : records) {
            if (record.used) {
                continue;
            }

            if (record.name.equalsIgnoreCase("GrainType")) {
                record.used = true;
                grainType = GrainType.fromName(record.value);
            } else if (record.name.equalsIgnoreCase("PercentDeposition")) {
                record.used = true;
                depositionPercent.parse(record.value, 2);
                // updatePercent returns early when the value is unchanged, so reloading an
                // identical percent neither marks the data dirty nor notifies listeners.
                updatePercent(grainType, depositionPercent.getHecValue());
            } else if (record.name.equalsIgnoreCase("EndGrainType")) {
                record.used = true;
                grainType = GrainType.UNSPECIFIED;
            } else if (record.name.equalsIgnoreCase("EndDepositionLimit")) {
                record.used = true;
                break;
            }
        }
    }

    @Override
    public void writeSummary(PrintWriter writer) {
        super.writeSummary(writer);

        synchronized (this) {
            // the deposition percent of each grain type to report
            for (GrainType grain : GrainType.values()) {
                // The UNSPECIFIED entry is never written, so a percent that was loaded into it
                // does not appear in the summary.
                if (!grain.equals(GrainType.UNSPECIFIED)) {
                    writer.println("     Grain Type: " + grain);

                    ParamRange depositionPercent = depositionByGrain.get(grain);

                    if (depositionPercent.isDefined()) {
                        writer.println("     Percent Deposition: "
                                + depositionPercent.format(2));
                    }

                    writer.println("     End Grain Type: " + grain);
                }
            }
        }

        writer.println("     End Deposition Limit: " + getMethod());
    }

    /**
     * Gets the deposition percent quantity for a grain type.
     *
     * @param grain the mapping grain type
     * @return the deposition percent
     */
    public synchronized ParamRange getDeposition(GrainType grain) {
        // Callers get a copy, so editing it does not change the stored percent; a grain with no
        // entry yields a fresh empty 0–100 quantity.
        ParamRange qty = depositionByGrain.get(grain);

        if (qty != null) {
            return new ParamRange(qty);
        }

        return new ParamRange(
                0.0,
                100.0,
                2,
                Dimension2.NON_DIMENSIONAL,
                "%",
                "%");
    }

    /**
     * Updates the percentage for a grain type.
     *
     * @param grain the grain type
     * @param value the deposition percent value
     */
    private synchronized void updatePercent(GrainType grain, HecDouble value) {
        ParamRange qty = depositionByGrain.get(grain);

        if (DataTimeUtil.isEqual(qty.getHecValue(), value)) {
            return;
        }

        qty.setHecValue(value);

        notifyListeners(grain, new ParamRange(qty));
    }

    /**
     * Updates the deposition percent with textual input.
     *
     * @param grain the mapping grain type
     * @param text the grain percent text
     */
    public synchronized void updateDepositionText(GrainType grain, String text) {
        ParamRange qty = depositionByGrain.get(grain);

        // Matching the stored text skips both the unit-system parse and the notification.
        if (text.equals(qty.toString())) {
            return;
        }

        qty.setText(text, ModelRegistry.getProject().getUnitSystem());

        notifyListeners(grain, new ParamRange(qty));
    }

    @Override
    double computeLimit(double sedimentLoad, ChildElement element, double elapsedTime) {
        // the limit depends on the grain type of the element
        GrainType grainType = element.getGrainType();

        double multiplier = 1.0;
        ParamRange qty = depositionByGrain.get(grainType);

        if (qty.isDefined()) {
            // The percent becomes a fraction capped at 1, and an undefined percent leaves the full
            // load. For example, 40% on a load of 250 gives 0.4 × 250 = 100, while 150% is clamped
            // to 1.0 and gives 250.
            multiplier = Math.min(0.01 * qty.value(), 1.0);
        }

        return multiplier * sedimentLoad;
    }

    /**
     * Notifies that the percentage has changed.
     *
     * @param grain the grain type
     * @param value the changed percent
     */
    private void notifyListeners(GrainType grain, ParamRange value) {
        // The reach is marked dirty before any callback runs. Of the registrations in the
        // snapshot, only GrainPercentListener instances receive the grain and value.
        getReachData().markDirty();

        snapshot().stream()
                .filter(GrainPercentListener.class::isInstance)
                .map(GrainPercentListener.class::cast)
                .forEach(listener -> listener.onDepositionChanged(grain, value));
    }
}
