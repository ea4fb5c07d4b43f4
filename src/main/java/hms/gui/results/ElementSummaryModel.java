/*
 * Turns one element's computed outflow into a three-row table, each row holding a label, a value
 * and its units. Either load replaces the cached OutflowSummary and tells listening tables to read
 * everything again.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.basin.BasinElement4;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;

import java.util.Locale;

import javax.swing.table.AbstractTableModel;

/**
 * The summary table of one computed element: peak discharge, time of peak and outflow volume,
 * one line each, with their units.
 */
public class ElementSummaryModel extends AbstractTableModel {

    private static final String[] ROW_KEYS = { "ElemSum_PeakDischarge", "ElemSum_TimeOfPeak", "ElemSum_Volume" };

    /**
     * Null when the element has no outflow; the table then has no rows, so getValueAt is never
     * asked to read it.
     */
    private OutflowSummary summary;

    public ElementSummaryModel(BasinElement4 element) {
        load(element);
    }

    /** Reads the element's computed outflow again. */
    public void load(BasinElement4 element) {
        load(element.getOutflow());
    }

    /** Reads the outflow given (the compute's of the element). */
    void load(TimeSeriesRecord outflow) {
        // Firing the change lets an attached JTable ask again for the row count, which goes from 3
        // to 0 or back.
        summary = outflow == null ? null : new OutflowSummary(outflow);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return summary == null ? 0 : ROW_KEYS.length;
    }

    @Override
    public int getColumnCount() {
        // Column 0 is the label, column 1 the value and column 2 the units.
        return 3;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == 0) {
            return Messages.getString(ROW_KEYS[row]);
        }
        switch (row) {
            case 0:
                if (column == 2) {
                    return summary.getFlowUnits();
                }
                // With 2 decimal places the pattern is "%.2f", so a peak of 123.456 shows as
                // "123.46"; a NaN peak shows blank.
                return Double.isNaN(summary.getPeak()) ? "" : String.format(Locale.ENGLISH, "%." + ModelRegistry.getModel().getDecimalPlaces() + "f", summary.getPeak());
            case 1:
                if (column == 2) {
                    return "";
                }
                // Uses GlobalSummaryModel's formatter so both sheets show peak times alike; this
                // row has no units cell.
                return summary.getPeakTime() == null ? "" : GlobalSummaryModel.TIME_FORMAT.format(summary.getPeakTime());
            default:
                if (column == 2) {
                    return summary.getVolumeUnits();
                }
                return String.format(Locale.ENGLISH, "%." + ModelRegistry.getModel().getDecimalPlaces() + "f", summary.getVolume());
        }
    }
}
