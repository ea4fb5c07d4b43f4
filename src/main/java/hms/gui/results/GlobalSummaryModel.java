package hms.gui.results;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import javax.swing.table.AbstractTableModel;

/**
 * The global summary of a computed run: one row per element of its basin (or per element named),
 * with the peak discharge, its time and the volume of the element's computed outflow.
 */
public class GlobalSummaryModel extends AbstractTableModel {

    static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("ddMMMyyyy, HH:mm", Locale.ENGLISH);

    private static final String[] COLUMN_KEYS = { "GlobalSum_Element", "GlobalSum_PeakDischarge",
            "GlobalSum_TimeOfPeak", "GlobalSum_Volume" };

    private final List<String> names = new ArrayList<String>();
    private final List<OutflowSummary> rows = new ArrayList<OutflowSummary>();
    /** The outflow of an element the rows summarise (the compute's, GlobalSummaryFrame.outflowOf). */
    Function<BasinElement4, TimeSeriesRecord> outflow = BasinElement4::getOutflow;

    /** The rows of the elements named; with no names given, of every element of the basin. */
    public GlobalSummaryModel(Basin basin, List<?> elementNames) {
        load(basin, elementNames);
    }

    /** Reads the rows again from the basin's elements (after a new compute). */
    public void load(Basin basin, List<?> elementNames) {
        names.clear();
        rows.clear();
        if (basin != null) {
            if (elementNames == null || elementNames.isEmpty()) {
                for (BasinElement4 element : basin.getElements()) {
                    add(element);
                }
            } else {
                for (Object name : elementNames) {
                    BasinElement4 element = basin.getElement(String.valueOf(name));
                    if (element != null) {
                        add(element);
                    }
                }
            }
        }
        fireTableDataChanged();
    }

    /** A row of the element, when the compute has its outflow. */
    private void add(BasinElement4 element) {
        TimeSeriesRecord series = outflow.apply(element);
        if (series != null) {
            names.add(element.getName());
            rows.add(new OutflowSummary(series));
        }
    }

    public OutflowSummary getSummary(int row) {
        return rows.get(row);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_KEYS.length;
    }

    @Override
    public String getColumnName(int column) {
        String name = Messages.getString(COLUMN_KEYS[column]);
        if (!rows.isEmpty() && column == 1) {
            return name + " (" + rows.get(0).getFlowUnits() + ")";
        }
        if (!rows.isEmpty() && column == 3) {
            return name + " (" + rows.get(0).getVolumeUnits() + ")";
        }
        return name;
    }

    @Override
    public Object getValueAt(int row, int column) {
        OutflowSummary s = rows.get(row);
        switch (column) {
            case 0:
                return names.get(row);
            case 1:
                return Double.isNaN(s.getPeak()) ? "" : String.format(Locale.ENGLISH, "%." + ModelRegistry.getModel().getDecimalPlaces() + "f", s.getPeak());
            case 2:
                return s.getPeakTime() == null ? "" : TIME_FORMAT.format(s.getPeakTime());
            default:
                return String.format(Locale.ENGLISH, "%." + ModelRegistry.getModel().getDecimalPlaces() + "f", s.getVolume());
        }
    }
}
