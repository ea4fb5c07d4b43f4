package hms.model.met.radiation.bristowcampbell;

import hms.ParamRange;
import hms.model.TimeStep;
import hms.model.met.MetRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * The radiation of one subbasin record of a Bristow-Campbell method: each step's value is
 * computed by the method at the record's place when first asked for and then kept, until the
 * method's parameters or grid change. The identifier is the record's, by which the method finds
 * it; the range gives the units of the values.
 */
class CurrentRecord implements RadiationRecord {

    private final MetRecord record;
    private final ParamRange range;
    private final Map<TimeStep, Double> values = new HashMap<>();
    private String identifier;

    CurrentRecord(MetRecord record, ParamRange range) {
        this.record = record;
        this.range = range;
    }

    /** A record of another subbasin with the same units; its values are computed again. */
    CurrentRecord(CurrentRecord source, MetRecord record) {
        this(record, new ParamRange(source.range));
    }

    void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    String getIdentifier() {
        return identifier;
    }

    @Override
    public synchronized double getValueAt(TimeStep step) {
        Double value = values.get(step);
        if (value == null) {
            RadiationMethod method = RadiationMethod.of(record);
            value = method == null || record.getLocation() == null || !record.getLocation().isSelectable()
                    ? Double.NaN : method.computeValue(record.getLocation(), step);
            values.put(step, value);
        }
        return value;
    }

    @Override
    public synchronized void clear() {
        values.clear();
    }
}
