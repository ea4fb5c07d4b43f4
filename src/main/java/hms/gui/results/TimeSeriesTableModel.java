package hms.gui.results;

import hms.Messages;
import hms.model.basin.BasinElement4;
import hms.model.data.TimeSeriesRecord;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

/**
 * The time-series table of one computed element: date, time and outflow at every step of the
 * run's window (a missing value shows empty).
 */
public class TimeSeriesTableModel extends AbstractTableModel {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("ddMMMyyyy", Locale.ENGLISH);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);

    private TimeSeriesRecord outflow;

    public TimeSeriesTableModel(BasinElement4 element) {
        load(element);
    }

    /** Reads the element's computed outflow again. */
    public void load(BasinElement4 element) {
        load(element.getOutflow());
    }

    /** Reads the outflow given (the compute's of the element). */
    void load(TimeSeriesRecord outflow) {
        this.outflow = outflow;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return outflow.getStartTime() == null ? 0 : outflow.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return Messages.getString("TSTable_Date");
            case 1:
                return Messages.getString("TSTable_Time");
            default:
                return Messages.getString("TSTable_Outflow") + " (" + outflow.getBaseUnits() + ")";
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        LocalDateTime time = outflow.getStartTime().plusMinutes((long) row * outflow.getInterval());
        switch (column) {
            case 0:
                return DATE.format(time);
            case 1:
                return TIME.format(time);
            default:
                double v = outflow.getValue(row);
                return v <= -3.0E38 ? "" : String.format(Locale.ENGLISH, "%.2f", v);
        }
    }
}
