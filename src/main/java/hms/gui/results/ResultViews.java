package hms.gui.results;

import hms.Hms;
import hms.Messages;
import hms.gui.DialogManager;
import hms.gui.UserPreferences;
import hms.io.TimeUtil;
import hms.map.MapFrame;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.data.MeasuredValue;
import hms.model.data.ModelRegistry;
import hms.model.data.SpatialVariable;
import hms.model.data.TimeSeriesRecord;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.Run;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeItem;
import hms.model.project.RunManagerObserver;
import hms.variables.hdf.HdfResultsWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.File;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import hec.heclib.dss.HecDssCatalog;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

/**
 * The Results menu's views of an analysis kind that DialogManager.showResults names beside the
 * run's sheets: the point views of a depth-area analysis and the preview, observed-flow and peak
 * views are the run's sheets (graph, summary, time-series table, global summary) of the compute;
 * the samples and statistics of an uncertainty analysis are sheets of the peak outflow its
 * element reached in each sample; the peaks of an ensemble analysis's members are a sheet of each
 * element's peak outflow in each member, and an element's graph and time-series table of an
 * ensemble analysis show its outflow in each member.
 */
public final class ResultViews {

    private final DialogManager manager;

    public ResultViews(DialogManager manager) {
        this.manager = manager;
    }

    /** Shows the view named of the compute; false when it is not one of these. */
    public boolean show(String view, ComponentType type, String computeName, List<?> elementNames) {
        String sheet = switch (view) {
            case "PreviewGraph", "ObservedFlow", "PeakFlowGraph", "DepthAreaPointGraph" -> "Graph";
            case "DepthAreaPointSummary" -> "SummaryTable";
            case "DepthAreaPointTable" -> "TimeSeriesTable";
            case "PeakFlowSummary" -> "GlobalSummary";
            default -> null;
        };
        if (sheet != null) {
            List<?> names = elementNames;
            if (ModelRegistry.getProject() != null
                    && ComputeFinder.find(ModelRegistry.getProject(), type, computeName) instanceof DepthAreaAnalysis analysis) {
                // the points of a depth-area analysis are its elements: those named, else all
                names = names.isEmpty() ? analysis.getElementNames() : names.stream().filter(analysis.getElementNames()::contains).toList();
            }
            manager.showResults(sheet, type, computeName, names);
            return true;
        }
        Project project = ModelRegistry.getProject();
        ComputeResult compute = project == null ? null : ComputeFinder.find(project, type, computeName);
        if (view.equals("DepthAreaGraph") && compute instanceof DepthAreaAnalysis analysis) {
            DepthAreaGraphFrame frame = new DepthAreaGraphFrame(analysis);
            Hms.hmsFrame().addFrame(frame);
            manager.addDialog(frame);
            return true;
        }
        if ((view.equals("SpatialAnimation") || view.equals("SpatialResults")) && compute != null) {
            showAnimation(project, compute);
            return true;
        }
        if (view.equals("CompareResults") && compute != null) {
            for (Object name : elementNames) {
                CompareResultsFrame frame = new CompareResultsFrame(compute, String.valueOf(name));
                Hms.hmsFrame().addFrame(frame);
                manager.addDialog(frame);
            }
            return true;
        }
        if (view.equals("SpatialStatistics") && compute != null) {
            SpatialStatisticsFrame frame = new SpatialStatisticsFrame(compute);
            Hms.hmsFrame().addFrame(frame);
            manager.addDialog(frame);
            return true;
        }
        FrequencyAnalysis frequency = project == null || type != ComponentType.FREQUENCY_ANALYSIS ? null
                : project.getFrequencyAnalysisManager().getAnalysis(computeName);
        if (frequency != null && (view.startsWith("GlobalSummary") || view.startsWith("SummaryTable"))) {
            FrequencyCurveFrame frame = new FrequencyCurveFrame(frequency, elementNames);
            Hms.hmsFrame().addFrame(frame);
            manager.addDialog(frame);
            return true;
        }
        EnsembleAnalysis ensemble = project == null || type != ComponentType.ENSEMBLE_ANALYSIS ? null
                : project.getEnsembleAnalysisManager().getAnalysis(computeName);
        if (ensemble != null && (view.startsWith("GlobalSummary") || view.startsWith("SummaryTable"))) {
            EnsemblePeaksFrame frame = new EnsemblePeaksFrame(ensemble, elementNames);
            Hms.hmsFrame().addFrame(frame);
            manager.addDialog(frame);
            return true;
        }
        if (ensemble != null && (view.startsWith("Graph") || view.startsWith("TimeSeriesTable"))) {
            for (Object name : elementNames) {
                EnsembleSeriesFrame frame = new EnsembleSeriesFrame(ensemble, String.valueOf(name), view.startsWith("Graph"));
                Hms.hmsFrame().addFrame(frame);
                manager.addDialog(frame);
            }
            return true;
        }
        if (!(compute instanceof MonteCarloAnalysis analysis)) {
            return false;
        }
        UncertaintyFrame frame = new UncertaintyFrame(analysis, view.equals("UncertaintyStatistics"));
        Hms.hmsFrame().addFrame(frame);
        manager.addDialog(frame);
        return true;
    }

    /**
     * The spatial results of the compute play on the map of its basin (opened when no map is):
     * the animation toolbar, shown in the main window, offers the variables of the compute's
     * spatial results file.
     */
    private static void showAnimation(Project project, ComputeResult compute) {
        BasinModel proxy = project.getBasinProxy(compute.getBasinName());
        if (Hms.hmsFrame().getActiveMapFrame() == null && proxy != null) {
            Hms.hmsFrame().addFrame(new MapFrame(proxy));
        }
        UserPreferences.getInstance().setSpatialResultsToolbarShown(true);
    }

    /** A sheet of one read-only table that refresh fills, kept current as its compute computes again. */
    abstract static class TableFrame extends ResultFrame {

        final DefaultTableModel tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        TableFrame(ComputeResult compute, String title) {
            super(compute, title);
            setTitle(getSheetTitle());
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
            refresh();
            updater = new ResultUpdater(compute, this);
            fitSize();
        }

        public DefaultTableModel getTableModel() {
            return tableModel;
        }
    }

    /**
     * The statistics of a compute's spatial results: for each subbasin and variable of its
     * spatial results file, the minimum, mean and maximum over the compute's steps.
     */
    public static class SpatialStatisticsFrame extends TableFrame {

        public SpatialStatisticsFrame(ComputeResult compute) {
            super(compute, MessageFormat.format(Messages.getString("SpatialStat_Title"), compute.getName()));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void refresh() {
            List<Object[]> rows = new ArrayList<>();
            File file = new File(((ComputeResult) model).getOutput(null).getSpatialResultsFile(true));
            if (file.isFile()) {
                HdfResultsWriter reader = new HdfResultsWriter(file.getPath(), true);
                try {
                    for (SpatialVariable variable : (Collection<SpatialVariable>) reader.readVariables()) {
                        DescriptiveStatistics stats = new DescriptiveStatistics();
                        for (Object time : reader.readTimes(variable)) {
                            variable.setTime(TimeUtil.toHecTime((ZonedDateTime) time));
                            for (double v : reader.readValues(variable)) {
                                stats.addValue(v);
                            }
                        }
                        rows.add(new Object[] { variable.getDssType(), variable.getLabel(), format(stats.getMin()),
                                format(stats.getMean()), format(stats.getMax()) });
                    }
                } finally {
                    reader.close();
                }
            }
            rows.sort(Comparator.comparing((Object[] r) -> (String) r[0]).thenComparing(r -> (String) r[1]));
            tableModel.setDataVector(rows.toArray(new Object[0][]), new Object[] { Messages.getString("SpatialStat_Element"),
                    Messages.getString("SpatialStat_Variable"), Messages.getString("UncStat_Minimum"),
                    Messages.getString("UncStat_Mean"), Messages.getString("UncStat_Maximum") });
        }
    }

    /**
     * Results > Depth-Area Graph: the peak outflow each point of a depth-area analysis computed
     * (its own storm area), plotted against the drainage area above the point, the points joined
     * in order of area.
     */
    public static class DepthAreaGraphFrame extends ResultFrame {

        /** The drainage area and peak outflow of each computed point, in order of area. */
        private double[][] curve = new double[0][];

        private final JPanel plot = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                int left = 50;
                int bottom = getHeight() - 30;
                int width = getWidth() - left - 20;
                int height = bottom - 20;
                g.drawLine(left, bottom, left + width, bottom);
                g.drawLine(left, bottom, left, bottom - height);
                g.drawString(Messages.getString("DepthAreaGraph_Area"), left + width / 2, getHeight() - 8);
                g.drawString(Messages.getString("DepthAreaGraph_Peak"), 4, 14);
                double maxArea = Arrays.stream(curve).mapToDouble(p -> p[0]).max().orElse(1.0);
                double maxPeak = Arrays.stream(curve).mapToDouble(p -> p[1]).max().orElse(1.0);
                int[] xs = new int[curve.length];
                int[] ys = new int[curve.length];
                for (int i = 0; i < curve.length; i++) {
                    xs[i] = left + (int) (width * curve[i][0] / (maxArea > 0 ? maxArea : 1.0));
                    ys[i] = bottom - (int) (height * curve[i][1] / (maxPeak > 0 ? maxPeak : 1.0));
                    g.fillOval(xs[i] - 3, ys[i] - 3, 6, 6);
                }
                g.drawPolyline(xs, ys, curve.length);
            }
        };

        public DepthAreaGraphFrame(DepthAreaAnalysis analysis) {
            super(analysis, MessageFormat.format(Messages.getString("DepthAreaGraph_Title"), analysis.getName()));
            setTitle(getSheetTitle());
            getContentPane().setLayout(new BorderLayout());
            plot.setPreferredSize(new Dimension(420, 300));
            getContentPane().add(plot, BorderLayout.CENTER);
            refresh();
            updater = new ResultUpdater(analysis, this);
            fitSize();
        }

        @Override
        public void refresh() {
            DepthAreaAnalysis analysis = (DepthAreaAnalysis) model;
            List<double[]> points = new ArrayList<>();
            for (String name : analysis.getElementNames()) {
                BasinElement2 element = analysis.getElement(name);
                if (element != null && analysis.getOutflow(name) != null) {
                    points.add(new double[] { element.getCumulativeArea().doubleValue(),
                            new OutflowSummary(analysis.getOutflow(name)).getPeak() });
                }
            }
            points.sort(Comparator.comparingDouble(p -> p[0]));
            curve = points.toArray(new double[0][]);
            plot.repaint();
        }
    }

    /**
     * The element's computed outflow in each simulation run of the project that has results, as
     * the runs wrote it to their store files: one row per run with the peak, the time of the peak
     * and the volume (as the summary tables compute them), kept current as any of the runs computes.
     */
    public static class CompareResultsFrame extends ResultFrame {

        private final String elementName;
        /** The updaters of the project's other runs, whose computes change the rows too. */
        private final List<ResultUpdater> others = new ArrayList<>();
        /** Gives each run created after the sheet opened an updater too. */
        private final RunManagerObserver runs;
        private final DefaultTableModel tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        public CompareResultsFrame(ComputeResult compute, String elementName) {
            super(compute, MessageFormat.format(Messages.getString("CompareResults_Title"), elementName));
            this.elementName = elementName;
            setTitle(getSheetTitle());
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
            refresh();
            updater = new ResultUpdater(compute, this);
            ModelRegistry.getProject().getRunManager().getRuns().stream().filter(run -> run != compute)
                    .forEach(run -> others.add(new ResultUpdater(run, this)));
            runs = new RunManagerObserver(ModelRegistry.getProject().getRunManager()) {
                @Override
                public void runAdded(Run run) {
                    others.add(new ResultUpdater(run, CompareResultsFrame.this));
                }
            };
            fitSize();
        }

        public DefaultTableModel getTableModel() {
            return tableModel;
        }

        @Override
        public void close() {
            runs.detach();
            others.forEach(ResultUpdater::release);
            super.close();
        }

        @Override
        public void refresh() {
            List<Object[]> rows = new ArrayList<>();
            // the units of the first row's run head the columns, as the Global Summary's, and each
            // other run's outflow is converted into their unit system
            String[] units = null;
            int system = 0;
            Project project = ModelRegistry.getProject();
            for (Run run : project == null ? List.<Run>of()
                    : project.getRunManager().getRuns()) {
                if (!run.hasResults()) {
                    continue;
                }
                HecDssCatalog catalog = new HecDssCatalog(run.getStoreFile());
                String[] records = catalog.getCatalog(true, "/*/" + elementName + "/FLOW/*/*/RUN:" + run.getName() + "/");
                if (records.length == 0) {
                    continue;
                }
                HecTimeSeries store = new HecTimeSeries();
                store.setDSSFileName(run.getStoreFile());
                store.setPathname(records[0]);
                TimeSeriesContainer series = new TimeSeriesContainer();
                store.read(series, true);
                store.done();
                system = system != 0 ? system : HecDataConversion.getUnitSystem(series.units);
                HecDataConversion.convertUnits(series, system);
                double peak = Double.NaN;
                int peakTime = 0;
                double volume = 0.0;
                for (int i = 0; i < series.numberValues; i++) {
                    double v = series.values[i];
                    if (v <= -3.0E38) {
                        continue;
                    }
                    if (Double.isNaN(peak) || v > peak) {
                        peak = v;
                        peakTime = series.times[i];
                    }
                    if (i > 0 && series.values[i - 1] > -3.0E38) {
                        volume += 0.5 * (v + series.values[i - 1]) * (series.times[i] - series.times[i - 1]) * 60.0;
                    }
                }
                boolean english = "CFS".equalsIgnoreCase(series.units);
                units = units != null ? units : new String[] { " (" + series.units + ")", english ? " (AC-FT)" : " (1000 M3)" };
                HecTime time = new HecTime();
                time.set(peakTime);
                rows.add(new Object[] { run.getName(), format(peak), Double.isNaN(peak) ? "" : time.dateAndTime(),
                        format(english ? volume / 43560.0 : volume / 1000.0) });
            }
            tableModel.setDataVector(rows.toArray(new Object[0][]), new Object[] { Messages.getString("CompareResults_Run"),
                    Messages.getString("GlobalSum_PeakDischarge") + (units == null ? "" : units[0]), Messages.getString("GlobalSum_TimeOfPeak"),
                    Messages.getString("GlobalSum_Volume") + (units == null ? "" : units[1]) });
        }
    }

    private static String format(double value) {
        return Double.isNaN(value) ? "" : String.format(Locale.ENGLISH, "%." + ModelRegistry.getModel().getDecimalPlaces() + "f", value);
    }

    /**
     * The samples sheet (one row per sample: its number and the peak outflow of the analysis's
     * element) or the statistics sheet (count, mean, standard deviation, minimum, median and
     * maximum of those peaks) of an uncertainty analysis, kept current as it computes again.
     */
    public static class UncertaintyFrame extends TableFrame {

        private final MonteCarloAnalysis analysis;
        private final boolean statistics;

        public UncertaintyFrame(MonteCarloAnalysis analysis, boolean statistics) {
            this.analysis = analysis;
            this.statistics = statistics;
            super(analysis, MessageFormat.format(Messages.getString(statistics ? "UncStat_Title" : "UncSample_Title"),
                    analysis.getElementName(), analysis.getName()));
        }

        @Override
        public void refresh() {
            List<Double> peaks = analysis.getSamplePeaks();
            if (!statistics) {
                Object[][] rows = new Object[peaks.size()][];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = new Object[] { i + 1, format(peaks.get(i)) };
                }
                tableModel.setDataVector(rows, new Object[] { Messages.getString("UncSample_Sample"),
                        Messages.getString("UncSample_PeakOutflow") });
                return;
            }
            DescriptiveStatistics stats = new DescriptiveStatistics();
            peaks.stream().filter(p -> !p.isNaN()).forEach(stats::addValue);
            String[] keys = { "UncStat_Count", "UncStat_Mean", "UncStat_StdDev", "UncStat_Minimum", "UncStat_Median",
                    "UncStat_Maximum" };
            double[] values = { stats.getN(), stats.getMean(), stats.getStandardDeviation(), stats.getMin(),
                    stats.getPercentile(50), stats.getMax() };
            Object[][] rows = new Object[keys.length][];
            for (int i = 0; i < keys.length; i++) {
                rows[i] = new Object[] { Messages.getString(keys[i]), i == 0 ? String.valueOf(stats.getN()) : format(values[i]) };
            }
            tableModel.setDataVector(rows, new Object[] { Messages.getString("UncStat_Statistic"),
                    Messages.getString("UncSample_PeakOutflow") });
        }
    }

    /**
     * The peak outflows of an ensemble analysis: one row per element (the elements selected, else
     * all of its basin) with its peak outflow as each member computed it, the members in their order.
     */
    public static class EnsemblePeaksFrame extends TableFrame {

        private final EnsembleAnalysis analysis;
        private final List<?> elementNames;

        public EnsemblePeaksFrame(EnsembleAnalysis analysis, List<?> elementNames) {
            this.analysis = analysis;
            this.elementNames = elementNames;
            super(analysis, MessageFormat.format(Messages.getString("EnsemblePeaks_Title"), analysis.getName()));
        }

        @Override
        public void refresh() {
            List<Object> columns = new ArrayList<>();
            columns.add(Messages.getString("GlobalSum_Element"));
            // the members computed, in their order (getMemberOutflow counts them from 1), each
            // headed with its basin's flow unit, as the member's peaks are in its basin's units
            for (ComputeItem member : analysis.getMembers()) {
                BasinModel proxy = ModelRegistry.getProject().getBasinProxy(member.getRunData().getBasinName());
                columns.add(proxy == null ? member.getName() : member.getName() + " (" + new MeasuredValue("M3/S", "CFS",
                        MeasuredValue.conversionFactor(120, 220)).getUnits(proxy.getModel().getUnitSystem()) + ")");
                if (proxy != null) {
                    proxy.release();
                }
            }
            List<Object[]> rows = new ArrayList<>();
            Basin basin = GlobalSummaryFrame.basinOf(analysis);
            for (String name : basin == null ? List.<String>of() : basin.getElementNames()) {
                if (!elementNames.isEmpty() && !elementNames.contains(name)) {
                    continue;
                }
                Object[] row = new Object[columns.size()];
                row[0] = name;
                for (int i = 1; i < row.length; i++) {
                    double[] outflow = analysis.getMemberOutflow(i, name);
                    row[i] = outflow == null ? "" : format(Arrays.stream(outflow).max().orElse(Double.NaN));
                }
                rows.add(row);
            }
            tableModel.setDataVector(rows.toArray(new Object[0][]), columns.toArray());
        }
    }

    /**
     * The outflow of one element as each member of an ensemble analysis computed it, over the
     * member's time window (its run's control specification) at its time step: a graph of one
     * curve per member, or a table of one column per member at each time of their windows.
     */
    public static class EnsembleSeriesFrame extends ResultFrame {

        private final EnsembleAnalysis analysis;
        private final String elementName;
        /** The graph; null for the table. */
        private final G2dPanel graph;
        private final DefaultTableModel tableModel = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        public EnsembleSeriesFrame(EnsembleAnalysis analysis, String elementName, boolean graph) {
            super(analysis, MessageFormat.format(Messages.getString(graph ? "EnsembleGraph_Title" : "TSTable_Title"),
                    elementName, analysis.getName()));
            this.analysis = analysis;
            this.elementName = elementName;
            this.graph = graph ? new G2dPanel() : null;
            setTitle(getSheetTitle());
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(graph ? this.graph : new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
            refresh();
            updater = new ResultUpdater(analysis, this);
            fitSize();
        }

        public G2dPanel getGraph() {
            return graph;
        }

        public DefaultTableModel getTableModel() {
            return tableModel;
        }

        @Override
        public void refresh() {
            List<Object> columns = new ArrayList<>(List.of(Messages.getString("TSTable_Date"), Messages.getString("TSTable_Time")));
            List<TimeSeriesRecord> records = new ArrayList<>();
            TreeSet<LocalDateTime> times = new TreeSet<>();
            PlotLayout layout = new PlotLayout();
            layout.setHasLegend(true);
            ViewportLayout viewport = layout.addViewport(1.0);
            LineStyleFactory styles = new LineStyleFactory();
            List<ComputeItem> members = analysis.getMembers();
            for (int i = 0; i < members.size(); i++) {
                // getMemberOutflow counts the members from 1
                double[] outflow = analysis.getMemberOutflow(i + 1, elementName);
                ComputeResult member = members.get(i).getRunData();
                HecTime[] window = analysis.windowOf(member);
                BasinModel proxy = ModelRegistry.getProject().getBasinProxy(member.getBasinName());
                if (outflow == null || window[0] == null || proxy == null) {
                    continue;
                }
                // the member's outflow is in its basin's units
                TimeSeriesRecord record = new TimeSeriesRecord(DssDataType.INST_VAL, proxy.getModel().getUnitSystem(),
                        new MeasuredValue("M3/S", "CFS", MeasuredValue.conversionFactor(120, 220)));
                proxy.release();
                record.setTimeWindow(window[0], window[1], analysis.timeStepOf(member));
                record.setValues(outflow);
                for (int k = 0; k < record.size(); k++) {
                    times.add(record.getStartTime().plusMinutes((long) k * record.getInterval()));
                }
                columns.add(member.getName() + " (" + record.getBaseUnits() + ")");
                // a second unit group goes on the Y2 axis, labelled with its units (as ResultsPlotPanel
                // puts a paired group)
                String axis = records.isEmpty() || records.get(0).getBaseUnits().equals(record.getBaseUnits()) ? "Y1" : "Y2";
                records.add(record);
                viewport.setAxisLabel(axis, record.getBaseUnits());
                viewport.addCurve(axis, GraphPanel.dataSet(member.getName(), record),
                        styles.lineProperties(record.getDataType().toString(), ResultVariable.FLOW));
            }
            List<Object[]> rows = new ArrayList<>();
            for (LocalDateTime time : times) {
                Object[] row = new Object[columns.size()];
                row[0] = TimeSeriesTableModel.DATE.format(time);
                row[1] = TimeSeriesTableModel.TIME.format(time);
                for (int c = 2; c < row.length; c++) {
                    double v = records.get(c - 2).getValueAt(time);
                    row[c] = v <= -3.0E38 ? "" : format(v);
                }
                rows.add(row);
            }
            tableModel.setDataVector(rows.toArray(new Object[0][]), columns.toArray());
            if (graph != null) {
                graph.buildComponents(layout);
                graph.repaint();
            }
        }
    }

    /**
     * The flow frequency curves of a frequency analysis: one row per element (the elements
     * selected, else all it computed) with its peak flow at each ordinate's exceedance
     * probability, from the most to the least frequent.
     */
    public static class FrequencyCurveFrame extends TableFrame {

        private final FrequencyAnalysis analysis;
        private final List<?> elementNames;

        public FrequencyCurveFrame(FrequencyAnalysis analysis, List<?> elementNames) {
            this.analysis = analysis;
            this.elementNames = elementNames;
            super(analysis, MessageFormat.format(Messages.getString("FrequencyCurve_Title"), analysis.getName()));
        }

        @Override
        public void refresh() {
            List<String> names = analysis.getElementNames();
            if (!elementNames.isEmpty()) {
                names = names.stream().filter(n -> elementNames.contains(n)).toList();
            }
            List<Object> columns = new ArrayList<>();
            columns.add(Messages.getString("SpatialStat_Element"));
            List<Object[]> rows = new ArrayList<>();
            for (String name : names) {
                double[][] curve = analysis.getCurve(name);
                if (columns.size() == 1) {
                    for (double probability : curve[0]) {
                        columns.add(probability + "%");
                    }
                }
                Object[] row = new Object[curve[1].length + 1];
                row[0] = name;
                for (int i = 0; i < curve[1].length; i++) {
                    row[i + 1] = format(curve[1][i]);
                }
                rows.add(row);
            }
            tableModel.setDataVector(rows.toArray(new Object[0][]), columns.toArray());
        }
    }
}
