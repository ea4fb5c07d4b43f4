package hms.model.met.frequency;

import hec.heclib.util.HecTime;

import hms.model.data.PairedDataNode;
import hms.model.data.TableData;

/**
 * Watches the cumulative percentage table a specified pattern builds its hyetograph from: when
 * the table's data change, the pattern's storm is marked changed, so its hyetographs are built
 * again from the new table. dispose stops the watching.
 */
class PatternCurveBuilder extends PairedDataNode {

    private final SpecifiedPattern pattern;

    PatternCurveBuilder(SpecifiedPattern pattern, TableData table) {
        super(table);
        this.pattern = pattern;
    }

    @Override
    public void onTimeChanged(HecTime time) {
        if (pattern.getStorm() != null) {
            pattern.getStorm().markChanged();
        }
    }

    public void dispose() {
        detach();
    }
}
