/*
 * Mutable row of the output table holding the include flag, series name, data element and interval
 * label, which the table model edits in place.
 */
package hms.gui.results.outputs;

import hms.model.data.DataElement;

class SeriesRow {
     boolean included;
     String series;
     DataElement element;
     String label;

    SeriesRow(boolean included, String series, DataElement element, String label) {
        this.included = included;
        this.series = series;
        this.element = element;
        this.label = label;
    }

    boolean isEditable() {
        return true;
    }
}
