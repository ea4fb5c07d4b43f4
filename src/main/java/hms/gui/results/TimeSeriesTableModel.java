package hms.gui.results;

import hms.Messages;
import hms.model.basin.BasinElement4;
import hms.model.data.TimeSeriesRecord;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

/**
 * The time-series table of one computed element: date, time, outflow and each other series the
 * element computed that the compute's output controls select (headed by its C part), at every step
 * of the run's window (a missing value shows empty), as a run's store holds them.
 */
public class TimeSeriesTableModel extends AbstractTableModel {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("ddMMMyyyy", Locale.ENGLISH);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);

    private TimeSeriesRecord outflow;
    private final java.util.List<TimeSeriesRecord> columns = new java.util.ArrayList<>();
    /** The compute whose output controls select the columns; null for every computed series. */
    private final hms.model.element.ComputeResult compute;

    public TimeSeriesTableModel(BasinElement4 element) {
        this(element, null);
    }

    public TimeSeriesTableModel(BasinElement4 element, hms.model.element.ComputeResult compute) {
        this.compute = compute;
        load(element);
    }

    /** Reads the element's computed series again. */
    public void load(BasinElement4 element) {
        outflow = element.getOutflow();
        columns.clear();
        columns.add(outflow);
        for (Object o : element.getTimeSeriesList()) {
            hms.model.data.HmsTimeSeries series = (hms.model.data.HmsTimeSeries) o;
            if (series.getSource() instanceof TimeSeriesRecord record && record != outflow && series.getTag() != null
                    && !hms.client.view.ElementSelector.isObserved(series.getTag().getKind())
                    && (compute == null || compute.getSelector().isIncluded(element.getName(),
                            hms.model.data.DataElement.of(series.getTag().getKind()), compute.getTimeStep(),
                            hms.model.element.SaveOption.ALL))) {
                hms.model.data.TimeSeriesRecord kept = compute instanceof hms.model.element.Run run && run.hasResults()
                        ? hms.model.deptharea.DepthAreaAnalysis.storedSeries(run.getStoreFile(), element.getName(),
                                record.getSeries().cPart(), run.getFPart(), run.getTimeWindow()) : null;
                columns.add(kept != null ? kept : record);
            }
        }
        fireTableStructureChanged();
    }

    /** Reads the outflow given (the compute's of the element) in place of the element's. */
    void load(TimeSeriesRecord outflow) {
        this.outflow = outflow;
        columns.set(0, outflow);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return outflow.getStartTime() == null ? 0 : outflow.size();
    }

    @Override
    public int getColumnCount() {
        return 2 + columns.size();
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return Messages.getString("TSTable_Date");
            case 1:
                return Messages.getString("TSTable_Time");
            case 2:
                return Messages.getString("TSTable_Outflow") + " (" + outflow.getBaseUnits() + ")";
            default:
                TimeSeriesRecord series = columns.get(column - 2);
                return series.getSeries().cPart() + " (" + series.getBaseUnits() + ")";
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
                double v = columns.get(column - 2).getValueAt(time);
                return v <= -3.0E38 ? "" : String.format(Locale.ENGLISH, "%.2f", v);
        }
    }
}
