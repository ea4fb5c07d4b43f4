package hms.gui.results;

import hec.heclib.dss.HecDssCatalog;
import hms.Messages;
import hms.client.view.ElementSelector;
import hms.model.basin.BasinElement4;
import hms.model.data.DataElement;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ModelRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.ComputeResult;
import hms.model.element.Run;
import hms.model.element.SaveOption;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.Trial;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * The time-series table of one computed element: date, time, outflow and each other series the
 * element computed that the compute's output controls select (headed by its C part), at every step
 * of the run's window (a missing value shows empty); a computed run's, trial's, depth-area or
 * uncertainty analysis's columns are the element's records in its store, which holds those of the series the output
 * controls selected when it computed.
 */
public class TimeSeriesTableModel extends AbstractTableModel {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("ddMMMyyyy", Locale.ENGLISH);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);

    private TimeSeriesRecord outflow;
    private final List<TimeSeriesRecord> columns = new ArrayList<>();
    /** The compute whose output controls select the columns; null for every computed series. */
    private final ComputeResult compute;

    public TimeSeriesTableModel(BasinElement4 element) {
        this(element, null);
    }

    public TimeSeriesTableModel(BasinElement4 element, ComputeResult compute) {
        this.compute = compute;
        load(element);
    }

    /** Reads the element's computed series again. */
    public void load(BasinElement4 element) {
        outflow = element.getOutflow();
        columns.clear();
        columns.add(outflow);
        Set<String> parts = new LinkedHashSet<>();
        if ((compute instanceof Run || compute instanceof Trial || compute instanceof DepthAreaAnalysis || compute instanceof MonteCarloAnalysis) && compute.hasResults()) {
            // the compute's records of the element in its store (a trial's, depth-area point's or
            // uncertainty analysis's last sample's under its own F part), in the order written: after a reopen the element holds no
            // computed series
            for (String path : new HecDssCatalog(compute.getDssFileName()).getCatalog(false,
                    "/*/" + element.getName() + "/*/*/*/" + compute.getFPart() + "/")) {
                parts.add(path.split("/")[3]);
            }
            for (String part : parts) {
                TimeSeriesRecord kept = part.equalsIgnoreCase("FLOW") || ElementSelector.isObserved(SeriesKind.fromName(part.replace('-', '_')))
                        ? null : DepthAreaAnalysis.storedSeries(compute.getDssFileName(), element.getName(), part, compute.getFPart(), compute.getTimeWindow());
                if (kept != null) {
                    columns.add(kept);
                }
            }
        }
        // then the series of the compute's kinds (those of its met model) the element computed in
        // this session for this compute (a trial's as it kept them; under its F part, not a later
        // compute's; named by their C part) that its store does not hold, and those it read from
        // its gages over the run's window (listed read-only in the output controls: always included)
        CalibrationSummaryPanel.readObservedFlow(compute, element);
        List<DataElement> own = compute == null ? null : ElementSelector.selectFrom(compute.getMetId(), List.of(element));
        for (Object o : compute instanceof Trial trial ? trial.getTimeSeriesList(element) : element.getTimeSeriesList()) {
            HmsTimeSeries series = (HmsTimeSeries) o;
            if (series.getSource() instanceof TimeSeriesRecord record && record != outflow && series.getTag() != null
                    && !record.getSeries().cPart().isEmpty()
                    && (compute == null || ElementSelector.isObserved(series.getTag().getKind()) || own.contains(DataElement.of(series.getTag().getKind())) && record.getSeries().fPart().equals(compute.getFPart()) && compute.getSelector().isIncluded(element.getName(),
                            DataElement.of(series.getTag().getKind()), compute.getTimeStep(),
                            SaveOption.ALL)) && !parts.contains(String.valueOf(record.getSeries().cPart()).toUpperCase(Locale.ROOT))) {
                columns.add(record);
            }
        }
        fireTableStructureChanged();
    }

    /** Reads the outflow given (the compute's of the element) in place of the element's. */
    void load(TimeSeriesRecord outflow) {
        this.outflow = outflow;
        if (outflow == null) {
            // a run without results: no series, no rows
            columns.clear();
            fireTableStructureChanged();
            return;
        }
        columns.set(0, outflow);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return outflow == null || outflow.getStartTime() == null ? 0 : outflow.size();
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
                return v <= -3.0E38 ? "" : String.format(Locale.ENGLISH, "%." + ModelRegistry.getModel().getDecimalPlaces() + "f", v);
        }
    }
}
