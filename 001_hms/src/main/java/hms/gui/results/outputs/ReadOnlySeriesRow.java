/*
 * A row that reports itself as not editable, so the table model refuses any change to its cells.
 */
package hms.gui.results.outputs;

import hms.model.data.DataElement;

class ReadOnlySeriesRow extends SeriesRow {

    ReadOnlySeriesRow(boolean included, String series, DataElement element, String label) {
        super(included, series, element, label);
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
