package hms.gui.explorer;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.gui.basin.ParameterEntryPanel;
import hms.io.ControlDurations;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.data.DataGage;
import hms.model.data.ModelRegistry;
import hms.model.data.ParameterValueAnnualPattern;
import hms.model.data.PatternParameter;
import hms.model.data.PatternSet;
import hms.model.data.TableData;
import hms.model.data.XYTable;
import hms.model.data.TimeWindow;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.Run;
import hms.model.project.ControlHandle;
import hms.util.DefaultLabels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The editors below the explorer's trees of the components that no first-commit panel edits: a
 * control specification (its time window and interval), a time-series gage (its data source,
 * units and series) and a paired-data table (its rows). Each shows the component's values; its
 * Apply button checks them as the create dialogs check theirs, gives them to the component and
 * saves it (the control's file, the project's gage or paired-data file).
 */
final class ComponentEditors {

    private ComponentEditors() {
    }

    /** The control specification's start, end and interval; Apply writes its file. */
    static Component control(Project project, String name) {
        ControlHandle control = project.findControl(name);
        if (control == null) {
            return null;
        }
        HecTime start = control.getStartTime();
        HecTime end = control.getEndTime();
        JTextField startDate = new JTextField(start != null && start.isDefined() ? start.date() : "", 12);
        JTextField startTime = new JTextField(start != null && start.isDefined() ? start.time() : "", 6);
        JTextField endDate = new JTextField(end != null && end.isDefined() ? end.date() : "", 12);
        JTextField endTime = new JTextField(end != null && end.isDefined() ? end.time() : "", 6);
        JComboBox<String> interval = new JComboBox<>(DefaultLabels.labels(-1).toArray(String[]::new));
        String shown = ControlDurations.toLabel(control.getTimeInterval());
        if (!DefaultLabels.labels(-1).contains(shown)) {
            interval.addItem(shown);
        }
        interval.setSelectedItem(shown);
        JPanel form = form("ControlEditor_StartDate", startDate, "ControlEditor_StartTime", startTime, "ControlEditor_EndDate",
                endDate, "ControlEditor_EndTime", endTime, "ControlEditor_Interval", interval);
        return editor(name, form, () -> {
            HecTime newStart = new HecTime(startDate.getText().trim(), startTime.getText().trim());
            HecTime newEnd = new HecTime(endDate.getText().trim(), endTime.getText().trim());
            int minutes = shown.equals(interval.getSelectedItem()) ? control.getTimeInterval()
                    : ControlDurations.fromLabel((String) interval.getSelectedItem());
            if (!newStart.isDefined() || !newEnd.isDefined() || newEnd.value() <= newStart.value() || minutes <= 0) {
                return Messages.getString("ControlEditor_Invalid");
            }
            ControlHandle current = project.control();
            project.openControl(name);
            project.control().setStartTime(newStart);
            project.control().setEndTime(newEnd);
            project.control().setTimeInterval(minutes);
            project.saveControl();
            if (current != null && !current.name().equals(name)) {
                project.openControl(current.name());
            }
            return null;
        });
    }

    /**
     * The gage's data source (store file and record), units, interval, location and series: a
     * time and value row per interval of each of the gage's time windows (of the one window given,
     * for a time-window node), the values those times hold in the store, edited when the gage's
     * data are entered by hand (a blank value is missing). Apply gives the gage what changed and
     * writes each window's values over its own times, then, when another interval is chosen, moves
     * the gage to it and shows its rows; then saves the project's gage file.
     */
    static Component gage(DataGage gage, TimeWindow only) {
        JTextField file = new JTextField(gage.getSourceDssName(), 24);
        JTextField record = new JTextField(gage.getSourcePathname(), 24);
        gage.getDataType(); // units the store does not give yet take the gage type's (DataGage.readDataTypeFromSeries)
        JTextField units = new JTextField(gage.getUnitsOrDefault(), 8);
        JComboBox<String> interval = new JComboBox<>(DefaultLabels.labels(-1).toArray(String[]::new));
        String shown = ControlDurations.toLabel(gage.getInterval());
        if (!DefaultLabels.labels(-1).contains(shown)) {
            interval.addItem(shown);
        }
        interval.setSelectedItem(shown);
        JTextField latitude = new JTextField(gage.getLatitudeObj().isDefined() ? String.valueOf(gage.getLatitudeObj().getDegrees()) : "", 10);
        JTextField longitude = new JTextField(gage.getLongitudeObj().isDefined() ? String.valueOf(gage.getLongitudeObj().getDegrees()) : "", 10);
        boolean manual = gage.isManualEntrySource();
        file.setEditable(!manual);
        record.setEditable(!manual);
        TimeSeriesContainer series = new TimeSeriesContainer();
        HecTimeSeries store = new HecTimeSeries();
        store.setDSSFileName(gage.getSourceDssName());
        store.setPathname(gage.getSourcePathname());
        store.read(series, true);
        store.done();
        Map<Integer, Double> stored = new HashMap<>();
        for (int i = 0; i < series.numberValues; i++) {
            stored.put(series.times[i], series.values[i]);
        }
        List<TimeWindow> windows = only != null ? List.of(only) : gage.getDataSourceInfo().getTimeWindows();
        List<Integer> times = new ArrayList<>();
        List<Integer> firstRows = new ArrayList<>();
        int step = gage.getInterval();
        for (TimeWindow window : step > 0 ? windows : List.<TimeWindow>of()) {
            firstRows.add(times.size());
            for (int t = window.getStartTime().value(); t <= window.getEndTime().value(); t += step) {
                times.add(t);
            }
        }
        if (times.isEmpty()) {
            // no windows to follow: the rows the store holds
            stored.keySet().stream().sorted().forEach(times::add);
        }
        Object[][] rows = new Object[times.size()][];
        for (int i = 0; i < rows.length; i++) {
            HecTime time = new HecTime();
            time.set(times.get(i));
            Double value = stored.get(times.get(i));
            rows[i] = new Object[] { time.dateAndTime(), value == null || value == HecTimeSeries.MISSING ? "" : String.valueOf(value) };
        }
        DefaultTableModel values = new DefaultTableModel(rows, new Object[] { Messages.getString("TSTable_Date"),
                Messages.getString("GageEditor_Value") }) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return manual && column == 1;
            }
        };
        JTable table = new JTable(values);
        JPanel form = form("GageEditor_File", file, "GageEditor_Record", record, "GageEditor_Units", units,
                "GageEditor_Interval", interval, "GageEditor_Latitude", latitude, "GageEditor_Longitude", longitude);
        JPanel content = new JPanel(new BorderLayout());
        content.add(form, BorderLayout.NORTH);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        return editor(gage.getName(), content, () -> {
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            double[] edited = new double[values.getRowCount()];
            boolean typed = false;
            for (int i = 0; i < edited.length; i++) {
                String text = String.valueOf(values.getValueAt(i, 1)).trim();
                typed |= !text.equals(rows[i][1]);
                try {
                    edited[i] = text.isEmpty() ? HecTimeSeries.MISSING : Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    return values.getValueAt(i, 0) + ": " + values.getValueAt(i, 1);
                }
            }
            double lat;
            double lon;
            try {
                lat = latitude.getText().isBlank() ? Double.NaN : Double.parseDouble(latitude.getText().trim());
                lon = longitude.getText().isBlank() ? Double.NaN : Double.parseDouble(longitude.getText().trim());
            } catch (NumberFormatException e) {
                return latitude.getText() + ", " + longitude.getText();
            }
            if (!manual && (!file.getText().trim().equals(gage.getSourceDssName())
                    || !record.getText().trim().equals(gage.getSourcePathname()))) {
                gage.setDssFileAndPath(file.getText().trim(), false, record.getText().trim());
            }
            gage.setUnitsAndSystem(units.getText().trim(), false, DataGage.UNIT_ASSIGN);
            gage.getLatitudeObj().setDegrees(lat);
            gage.getLongitudeObj().setDegrees(lon);
            int minutes = shown.equals(interval.getSelectedItem()) ? step : ControlDurations.fromLabel((String) interval.getSelectedItem());
            for (int w = 0; manual && (minutes == step || typed) && w < firstRows.size(); w++) {
                int from = firstRows.get(w);
                int to = w + 1 < firstRows.size() ? firstRows.get(w + 1) : edited.length;
                gage.writeArrayValues(windows.get(w).getStartTime(), windows.get(w).getEndTime(), step,
                        new HecDoubleArray(Arrays.copyOfRange(edited, from, to)));
            }
            if (minutes != step) {
                // the stored values, those typed included, move to the new interval (DataGage.setIntervalValue) and the rows follow it
                gage.setIntervalValue(minutes, true);
                SwingUtilities.invokeLater(() -> Hms.hmsFrame().getExplorer().showEditor("timeseries", gage.getName(),
                        gage(gage, only)));
            }
            ModelRegistry.getSeriesStore().save();
            return null;
        });
    }

    /**
     * The table's header (ParameterEntryPanel: its entry type, store file and record) and rows (X
     * and Y) edited, a blank row to add one; Apply gives the table the header's values, replaces
     * the rows of a table entered by hand and saves.
     */
    static Component pairedData(Project project, XYTable data) {
        HecDoubleArray x = new HecDoubleArray();
        HecDoubleArray y = new HecDoubleArray();
        int count = data.getValues(x, y);
        // a table with units shows them in its column heads
        DefaultTableModel rows = new DefaultTableModel(data instanceof TableData t && !t.getXUnits().isEmpty()
                ? new Object[] { "X (" + t.getXUnits() + ")", "Y (" + t.getYUnits() + ")" } : new Object[] { "X", "Y" }, 0);
        for (int i = 0; i < count; i++) {
            rows.addRow(new Object[] { String.valueOf(x.value(i)), String.valueOf(y.value(i)) });
        }
        keepBlankRow(rows);
        JTable table = new JTable(rows);
        ParameterEntryPanel header = new ParameterEntryPanel(project, data);
        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.add(header, BorderLayout.NORTH);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        return editor(data.getName(), content, () -> {
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            List<double[]> points = new ArrayList<>();
            for (int r = 0; r < rows.getRowCount(); r++) {
                String a = String.valueOf(rows.getValueAt(r, 0)).trim();
                String b = String.valueOf(rows.getValueAt(r, 1)).trim();
                if (a.isEmpty() && b.isEmpty()) {
                    continue;
                }
                try {
                    points.add(new double[] { Double.parseDouble(a), Double.parseDouble(b) });
                } catch (NumberFormatException e) {
                    return a + ", " + b;
                }
            }
            boolean external = data.isValid();
            String refused = header.apply();
            if (refused != null) {
                return refused;
            }
            if (!external && !data.isValid()) {
                data.setValues(new HecDoubleArray(points.stream().mapToDouble(p -> p[0]).toArray()),
                        new HecDoubleArray(points.stream().mapToDouble(p -> p[1]).toArray()));
            }
            ModelRegistry.getPointStore().save();
            return null;
        });
    }

    /**
     * A time pattern's editor: a row per date and time of the pattern with its value, and an empty
     * row to add one; a parameter value pattern also names the parameter it gives (the choice the
     * paired-data header offers as Parameter, PD_Parameter_L), which the snow parameter tables
     * filter their patterns by. Apply takes the parameter and the rows (dates as "01Jan2000, 00:00")
     * and saves the catalog.
     */
    static Component pattern(PatternSet data) {
        HecTimeArray times = new HecTimeArray();
        HecDoubleArray values = new HecDoubleArray();
        int count = data.getValues(times, values);
        DefaultTableModel rows = new DefaultTableModel(new Object[] { Messages.getString("PatternEditor_Date"), Messages.getString("PatternEditor_Value") }, 0);
        for (int i = 0; i < count; i++) {
            rows.addRow(new Object[] { times.element(i).dateAndTime(), String.valueOf(values.value(i)) });
        }
        keepBlankRow(rows);
        JTable table = new JTable(rows);
        JPanel content = new JPanel(new BorderLayout(4, 4));
        JComboBox<String> parameter = new JComboBox<>(Arrays.stream(PatternParameter.values())
                .map(PatternParameter::getDisplayString).toArray(String[]::new));
        if (data instanceof ParameterValueAnnualPattern annual) {
            parameter.setSelectedItem(annual.getParameter().getDisplayString());
            content.add(form("PD_Parameter_L", parameter), BorderLayout.NORTH);
        }
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        return editor(data.getName(), content, () -> {
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            List<HecTime> dates = new ArrayList<>();
            List<Double> points = new ArrayList<>();
            for (int r = 0; r < rows.getRowCount(); r++) {
                String a = String.valueOf(rows.getValueAt(r, 0)).trim();
                String b = String.valueOf(rows.getValueAt(r, 1)).trim();
                if (a.isEmpty() && b.isEmpty()) {
                    continue;
                }
                HecTime t = new HecTime();
                try {
                    if (t.set(a) != 0) {
                        return a;
                    }
                    points.add(Double.parseDouble(b));
                } catch (NumberFormatException e) {
                    return a + ", " + b;
                }
                dates.add(t);
            }
            PatternParameter chosen = PatternParameter.fromDisplayString(String.valueOf(parameter.getSelectedItem()));
            if (data instanceof ParameterValueAnnualPattern annual && annual.getParameter() != chosen) {
                annual.setParameter(chosen);
            }
            int[] minutes = dates.stream().mapToInt(HecTime::value).toArray();
            data.setValues(minutes, points.stream().mapToDouble(Double::doubleValue).toArray());
            ModelRegistry.getPointStore().save();
            return null;
        });
    }

    /** Gives the rows a blank last row, and another each time the last one is filled in. */
    private static void keepBlankRow(DefaultTableModel rows) {
        rows.addRow(new Object[] { "", "" });
        rows.addTableModelListener(e -> {
            int last = rows.getRowCount() - 1;
            if (e.getLastRow() >= last && (!String.valueOf(rows.getValueAt(last, 0)).isBlank()
                    || !String.valueOf(rows.getValueAt(last, 1)).isBlank())) {
                rows.addRow(new Object[] { "", "" });
            }
        });
    }

    /** A form of labelled fields: the label keys and fields in turn. */
    /**
     * A depth-area analysis's simulation run and its analysis points, chosen among the elements
     * of the run's basin model; Apply gives them to the analysis and writes the project's
     * analysis files.
     */
    static Component depthArea(Project project, DepthAreaAnalysis analysis) {
        JComboBox<String> run = new JComboBox<>();
        run.addItem("");
        project.getRunManager().getRuns().forEach(r -> run.addItem(r.getName()));
        run.setSelectedItem(analysis.getRunName());
        DefaultListModel<String> elements = new DefaultListModel<>();
        JList<String> points = new JList<>(elements);
        Runnable fill = () -> {
            elements.clear();
            Run chosen = project.getRunManager().getRun((String) run.getSelectedItem());
            Basin basin = chosen == null ? null : project.getBasin(chosen.getBasinName());
            (basin == null ? List.<String>of() : basin.getElementNames()).forEach(elements::addElement);
            for (String point : analysis.getElementNames()) {
                points.addSelectionInterval(elements.indexOf(point), elements.indexOf(point));
            }
        };
        fill.run();
        run.addActionListener(e -> fill.run());
        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.add(form("DepthAreaEditor_Run", run, "DepthAreaEditor_Points", new JLabel()), BorderLayout.NORTH);
        content.add(new JScrollPane(points), BorderLayout.CENTER);
        return editor(analysis.getName(), content, () -> {
            if (((String) run.getSelectedItem()).isEmpty() || points.getSelectedValuesList().isEmpty()) {
                return Messages.getString("DepthAreaEditor_Invalid");
            }
            analysis.setRunName((String) run.getSelectedItem());
            analysis.setElementNames(points.getSelectedValuesList());
            project.saveAnalyses();
            return null;
        });
    }

    private static JPanel form(Object... keysAndFields) {
        JPanel form = new JPanel(new GridLayout(0, 2, 6, 4));
        for (int i = 0; i < keysAndFields.length; i += 2) {
            form.add(new JLabel(Messages.getString((String) keysAndFields[i])));
            form.add((Component) keysAndFields[i + 1]);
        }
        return form;
    }

    /**
     * The editor: the component's name, its content and an Apply button that runs the apply step;
     * the step gives the text of what it refused (shown as an error), or null when applied.
     */
    private static Component editor(String name, Component content, Supplier<String> apply) {
        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.add(new JLabel(name), BorderLayout.NORTH);
        panel.add(content, BorderLayout.CENTER);
        JButton button = new JButton(Messages.getString("Global_Apply"));
        button.addActionListener(e -> {
            String refused = apply.get();
            if (refused != null) {
                JOptionPane.showMessageDialog(panel, refused, name, JOptionPane.ERROR_MESSAGE);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }
}
