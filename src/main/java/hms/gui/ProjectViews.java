package hms.gui;

import hec.gfx2d.G2dPanel;
import hec.heclib.dss.HecDssCatalog;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.ObjectType;
import hms.copy.BasinElementLinkTask;
import hms.copy.DeleteTask;
import hms.copy.RenameTask;
import hms.fileutil.TaskExecutor;
import hms.flowpath.JunctionSnapper;
import hms.grid.io.GeoTiffGridWriter;
import hms.grid.io.GridReader;
import hms.gui.basintable.BasinCharacteristicsDialog;
import hms.gui.results.GlobalSummaryFrame;
import hms.gui.results.OutflowSummary;
import hms.gui.results.ResultsFrame;
import hms.io.TimeUtil;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.GageLink;
import hms.model.basin.ParameterBlock;
import hms.model.basin.Reach;
import hms.model.basin.ReachElement;
import hms.model.basin.Reservoir;
import hms.model.basin.SubbasinElement;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.basin.breakpoint.BreakPoint;
import hms.model.basin.clark.BasinTransform;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.interception.CanopyParameters;
import hms.model.basin.kwave.BasinChannel;
import hms.model.basin.kwave.KinematicWaveRoute;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.reservoir.ReservoirStorage;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.data.DataGage;
import hms.model.data.GageManager;
import hms.model.data.GageType;
import hms.model.data.GridEntryType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.TimeWindow;
import hms.model.data.UnitSet;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.grid.DataItem;
import hms.model.data.grid.GridData2;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.ComputeResult;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.forecast.DataRecord;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.UncertainParameter;
import hms.model.optimization.AnalysisMethod;
import hms.model.optimization.ObjectiveFunction;
import hms.model.optimization.SearchMethod;
import hms.model.optimization.Trial;
import hms.tasks.ElementImportTask;
import hms.tasks.NameResolver;
import hms.terrain.TerrainData;
import hms.terrain.raster.Grid;
import hms.util.DataTimeUtil;
import hms.variables.hdf.HdfResultsWriter;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import javax.measure.Unit;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * The views of the main window's File > Import and explorer Export entries, and of the GIS and
 * Tools entries that DialogManager.showProjectDialog names and no first-commit dialog holds: each
 * asks for what its job needs in the dialogs DialogManager's own imports use (a file chooser, a
 * choice, a name), checks it, and runs the engine code that does the job away from the event
 * thread.
 */
final class ProjectViews {

    /** The views shown here. */
    private static final Set<String> VIEWS = Set.of("ImportGage", "ImportGrid", "ImportElevation",
            "ImportBasinMap", "ImportHmsProject", "ExportGrid", "ComputeReachCharacteristics", "StorageOutflowTables",
            "ElevationAreaTables", "StandardReport", "StatisticsReport", "SimulationRunReport", "SnapElements", "ExportParameters",
            "BreakPointManager", "TrialSettings", "GraphProperties", "ParameterSample", "ReachTables",
            "RenameElements", "ImportParameters", "ExportAccumulatedPrecip", "ForecastZones", "InsertBreakPoints",
            "ReconnectElements");

    private final Frame owner;
    private final DialogManager manager;

    ProjectViews(Frame owner, DialogManager manager) {
        this.owner = owner;
        this.manager = manager;
    }

    /** Shows the view named; false when it is not one of these. */
    boolean show(String view) {
        if (!VIEWS.contains(view)) {
            return false;
        }
        if (ModelRegistry.getProject() == null) {
            return true;
        }
        switch (view) {
            case "ImportGage" -> importGage();
            case "ImportGrid" -> importGrid();
            case "ImportElevation" -> importElevation();
            case "ImportBasinMap" -> importBasinMap();
            case "ImportHmsProject" -> importProject();
            case "ExportGrid" -> exportGrid();
            case "ComputeReachCharacteristics" -> reachCharacteristics();
            case "StorageOutflowTables" -> storageOutflowTable();
            case "ElevationAreaTables" -> pairedTable(PairedDataType.ELEVATION_AREA_TABLE, (String) choose("TM_ReservoirTables_Table",
                    ModelRegistry.listPoints(PairedDataType.ELEVATION_AREA_TABLE).stream().map(PairedData::getLabel).toArray()));
            case "StandardReport", "StatisticsReport", "SimulationRunReport" -> report(view);
            case "SnapElements" -> snapElements();
            case "ExportParameters" -> exportParameters();
            case "BreakPointManager" -> manageBreakPoints();
            case "TrialSettings" -> trialSettings();
            case "GraphProperties" -> graphProperties();
            case "ParameterSample" -> parameterSample();
            case "ReachTables" -> reachTable();
            case "RenameElements" -> renameElements();
            case "ImportParameters" -> importParameters();
            case "ExportAccumulatedPrecip" -> exportAccumulatedPrecipitation();
            case "ForecastZones" -> new ForecastViews(owner).zones(
                    ModelRegistry.getCurrentCompute() instanceof DataRecord forecast ? forecast : null);
            case "InsertBreakPoints" -> insertBreakPoint();
            case "ReconnectElements" -> reconnectElement();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** The file the user picks with the given extensions; null when none is picked. */
    private File chooseFile(String title, boolean save, String... extensions) {
        JFileChooser chooser = new JFileChooser(ModelRegistry.projectDirectory());
        chooser.setDialogTitle(title);
        chooser.setFileFilter(new FileNameExtensionFilter("*." + String.join(", *.", extensions), extensions));
        int answer = save ? chooser.showSaveDialog(owner) : chooser.showOpenDialog(owner);
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** A name the user types, checked as the create dialogs check theirs; null when none. */
    private String askName(String key, String suggestion) {
        String name = (String) JOptionPane.showInputDialog(owner, Messages.getString(key), null,
                JOptionPane.QUESTION_MESSAGE, null, null, suggestion);
        if (name == null) {
            return null;
        }
        if (name.isBlank()) {
            error(key, Messages.getString("CM_CreateComponent_Name"));
            return null;
        }
        return name.trim();
    }

    private Object choose(String key, Object[] values) {
        if (values.length == 0) {
            error(key, Messages.getString(key + "_None"));
            return null;
        }
        return JOptionPane.showInputDialog(owner, Messages.getString(key), null, JOptionPane.QUESTION_MESSAGE, null,
                values, values[0]);
    }

    private void error(String titleKey, String message) {
        JOptionPane.showMessageDialog(owner, message, Messages.getString(titleKey), JOptionPane.ERROR_MESSAGE);
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * File > Import > Gages: a time-series gage of the kind picked, named by the user, takes its
     * series from a store file (the record picked among the file's time-series records, which the
     * gage then reads as an external store record) or from a CSV file of "date time, value" rows
     * at a regular interval (written into the project's store under the gage's own record); its
     * time window is the series'.
     */
    private void importGage() {
        GageType[] kinds = Arrays.stream(GageType.values()).filter(t -> t != GageType.UNKNOWN).toArray(GageType[]::new);
        GageType kind = (GageType) choose("FI_ImportGage_Type", kinds);
        if (kind == null) {
            return;
        }
        File file = chooseFile(Messages.getString("FI_ImportGage_L"), false, "dss", "csv");
        if (file == null) {
            return;
        }
        if (!file.isFile()) {
            error("FI_ImportGage_L", file.getPath());
            return;
        }
        GageManager gages = ModelRegistry.getSeriesStore();
        String name = askName("FI_ImportGage_Name", gages.makeUniqueName(kind, baseName(file)));
        if (name == null) {
            return;
        }
        if (!gages.isNameAvailable(kind, name)) {
            error("FI_ImportGage_L", name);
            return;
        }
        if (file.getName().toLowerCase().endsWith(".dss")) {
            String[] records = new HecDssCatalog(file.getPath()).getCatalog(true, "/*/*/*/*/*/*/");
            String record = (String) choose("FI_ImportGage_Record", records);
            if (record == null) {
                return;
            }
            TaskExecutor.submitSingle(() -> {
                DataGage gage = gages.addGage(name, "", kind);
                gage.setSourceType(GridEntryType.EXTERNAL_DSS);
                int status = gage.setDssFileAndPath(file.getAbsolutePath(), false, record);
                TimeSeriesContainer series = new TimeSeriesContainer();
                HecTimeSeries store = new HecTimeSeries();
                store.setDSSFileName(file.getAbsolutePath());
                store.setPathname(record);
                if (store.read(series, true) > 0) {
                    seriesWindow(gages, gage, series);
                }
                store.done();
                return status;
            });
            return;
        }
        TimeSeriesContainer series;
        try {
            series = readCsv(file);
        } catch (IOException | RuntimeException e) {
            error("FI_ImportGage_L", file.getName() + ": " + e.getMessage());
            return;
        }
        TaskExecutor.submitSingle(() -> {
            DataGage gage = gages.addGage(name, "", kind);
            gage.setIntervalValue(series.interval, true);
            String path = gage.buildDssPathname(null);
            gage.setDssPathname(path, true);
            HecTimeSeries store = new HecTimeSeries();
            store.setDSSFileName(gage.getDataSourceInfo().getDssFileName());
            series.fullName = path;
            series.units = gage.getUnitsOrDefault();
            series.type = kind == GageType.PRECIP_GAGE ? "PER-CUM" : "INST-VAL";
            int status = store.write(series);
            store.done();
            seriesWindow(gages, gage, series);
            return status;
        });
    }

    /** The new gage's default window (GageManager.addGage) becomes the series' window. */
    private static void seriesWindow(GageManager gages, DataGage gage, TimeSeriesContainer series) {
        HecTime start = new HecTime();
        start.set(series.startTime);
        HecTime end = new HecTime();
        end.set(series.endTime);
        TimeWindow window = gage.getDataSourceInfo().getTimeWindows().get(0);
        gages.setPeriodValues(gage.getName(), gage.getGageType(), window.getStartTime(), window.getEndTime(), start, end);
    }

    /**
     * The rows of a CSV file as a regular series: "date time, value" per row (a header row is
     * skipped), the interval being the step between the first two rows.
     */
    static TimeSeriesContainer readCsv(File file) throws IOException {
        List<Integer> times = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath())) {
            String[] cells = line.split(",");
            if (cells.length < 2) {
                continue;
            }
            HecTime time = new HecTime(cells[0].trim());
            double value;
            try {
                value = Double.parseDouble(cells[cells.length - 1].trim());
            } catch (NumberFormatException e) {
                if (times.isEmpty()) {
                    continue;
                }
                throw e;
            }
            if (!time.isDefined()) {
                throw new IOException(line);
            }
            times.add(time.value());
            values.add(value);
        }
        if (times.size() < 2) {
            throw new IOException(Messages.getString("FI_ImportGage_NoValues"));
        }
        TimeSeriesContainer series = new TimeSeriesContainer();
        series.interval = times.get(1) - times.get(0);
        series.numberValues = values.size();
        series.values = values.stream().mapToDouble(Double::doubleValue).toArray();
        series.times = times.stream().mapToInt(Integer::intValue).toArray();
        series.startTime = times.get(0);
        series.endTime = times.get(times.size() - 1);
        return series;
    }

    /**
     * File > Import > Grids: a grid of the kind picked (among the new grid dialog's), named by the
     * user, reads an ASCII or GeoTIFF file (checked first by opening it with its reader).
     */
    private void importGrid() {
        GridType kind = (GridType) choose("FI_ImportGrid_Type", ShowDialogTask.TYPE_LABELS.values().toArray());
        if (kind == null) {
            return;
        }
        File file = chooseFile(Messages.getString("FI_ImportGrid_L"), false, "asc", "tif", "tiff");
        if (file == null) {
            return;
        }
        try (GridReader reader = GridReader.open(file.getAbsolutePath())) {
            reader.getDefinition();
        } catch (Exception e) {
            error("FI_ImportGrid_L", file.getName() + ": " + e.getMessage());
            return;
        }
        String name = askName("FI_ImportGrid_Name", baseName(file));
        if (name == null) {
            return;
        }
        if (ModelRegistry.getRecordStore().findGrid(name, kind) != null) {
            error("FI_ImportGrid_L", name);
            return;
        }
        // the file's values are in the project's units (DEG C in an SI project, DEG F in a U.S. one)
        Unit<?> units = UnitSet.forType(kind).getUnit(ModelRegistry.getProject().getUnitSystem());
        TaskExecutor.submitSingle(() -> {
            ModelRegistry.getRecordStore().putGrid(GridData2.builder().setName(name).setType(kind)
                    .setDataSource(new ChangeNotifier(file.getAbsolutePath())).setUnits(units).build());
            return 0;
        });
    }

    /**
     * The grid popup's Export: a grid of the project (picked among them) written to the GeoTIFF
     * file the user names, cell by cell from its reader.
     */
    private void exportGrid() {
        List<DataItem> grids = ModelRegistry.getRecordStore().getAllGrids().stream()
                .filter(g -> g.getDataSource() != null && !g.getDataSource().getFilePath().isEmpty()).toList();
        String[] names = grids.stream().map(g -> g.getType().name() + ": " + g.getName3()).toArray(String[]::new);
        String picked = (String) choose("PE1_Popup_Grid_Export", names);
        if (picked == null) {
            return;
        }
        DataItem grid = grids.get(Arrays.asList(names).indexOf(picked));
        File file = chooseFile(Messages.getString("PE1_Popup_Grid_Export"), true, "tif");
        if (file == null) {
            return;
        }
        File target = file.getName().endsWith(".tif") ? file : new File(file.getPath() + ".tif");
        ChangeNotifier source = grid.getDataSource();
        TaskExecutor.submitSingle(() -> {
            exportGrid(source.getFilePath(), source.getDssPath(), target.getAbsolutePath());
            return 0;
        });
    }

    /** Copies the first band of a grid file (a store record with its pathname) to a GeoTIFF file. */
    static void exportGrid(String file, String pathname, String target) throws Exception {
        try (GridReader reader = GridReader.open(file, pathname)) {
            Grid definition = reader.getDefinition();
            int cells = definition.getCellCount();
            try (GeoTiffGridWriter writer = GeoTiffGridWriter.builder().withPath(target).withGridDefinition(definition)
                    .withNoDataValue(reader.getNoDataValue()).build()) {
                for (int i = 0; i < cells; i++) {
                    writer.setValue(i, reader.valueAt(1, i));
                }
            }
        }
    }

    /**
     * File > Import > Elevation: a terrain named by the user imports the elevation file picked
     * (TerrainData.importTerrain), away from the event thread.
     */
    private void importElevation() {
        File file = chooseFile(Messages.getString("FI_ImportElevation_L"), false, "tif", "tiff", "asc");
        if (file == null) {
            return;
        }
        if (!file.isFile()) {
            error("FI_ImportElevation_L", file.getPath());
            return;
        }
        String name = askName("FI_ImportElevation_Name", baseName(file));
        if (name == null) {
            return;
        }
        if (ModelRegistry.getDataAccess().getTerrain(name) != null) {
            error("FI_ImportElevation_L", name);
            return;
        }
        TaskExecutor.submitSingle(() -> {
            TerrainData terrain = ModelRegistry.getDataAccess().createTerrain(name);
            terrain.importTerrain(file.getAbsolutePath(), true);
            return terrain.hasTerrainFile() ? 0 : -1;
        });
    }

    /**
     * File > Import > Basin Map: the features of a shapefile become elements of the current basin
     * (003's FeatureImporter, as GIS > Import Elements runs it).
     */
    private void importBasinMap() {
        BasinModel basin = ModelRegistry.getBasin();
        if (basin == null) {
            error("FI_ImportBasinMap_L", Messages.getString("FI_ImportBasinMap_NoBasin"));
            return;
        }
        manager.showImportDialog(owner, basin);
    }

    /**
     * File > Import > HMS Project: the basin models, met models and control specifications of
     * another project (the files beside its project file) are imported into the open project, each
     * under the name on its file's first line ("Basin: Upper Creek" of Upper_Creek.basin), else its
     * file's base name (ElementImportTask).
     */
    private void importProject() {
        File file = chooseFile(Messages.getString("FI_ImportHmsProject_L"), false, "hms");
        if (file == null) {
            return;
        }
        File folder = file.getAbsoluteFile().getParentFile();
        if (!file.isFile() || folder.equals(new File(ModelRegistry.projectDirectory()).getAbsoluteFile())) {
            error("FI_ImportHmsProject_L", file.getPath());
            return;
        }
        String[] extensions = { "basin", "met", "control" };
        for (int kind = 0; kind < extensions.length; kind++) {
            String extension = "." + extensions[kind];
            File[] files = folder.listFiles((d, n) -> n.toLowerCase().endsWith(extension));
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File component : files) {
                String name = baseName(component);
                try (var lines = Files.lines(component.toPath())) {
                    name = lines.findFirst().filter(l -> l.contains(":")).map(l -> l.substring(l.indexOf(':') + 1).strip()).orElse(name);
                } catch (IOException e) {
                    // the file's base name
                }
                TaskExecutor.submitSingle(new ElementImportTask(kind, component.getAbsolutePath(), name));
            }
        }
    }

    /**
     * GIS > Reach Characteristics: the reach characteristics of the current basin, computed and
     * edited in 002's BasinCharacteristicsDialog (as the reach editor launcher opens it).
     */
    private void reachCharacteristics() {
        BasinModel basin = ModelRegistry.getBasin();
        // as Parameters > Characteristics, which MainFrame.refreshCharacteristicsItems enables
        if (basin == null || !Hms.hmsFrame().reachCharItem.isEnabled()) {
            return;
        }
        BasinCharacteristicsDialog.builder().setName(basin.getName())
                .setComponentType(ElementType.REACH)
                .setNames(new HashSet<>(Arrays.asList(ModelRegistry.getSelectedNames()))).build();
    }

    /**
     * Tools > Reservoir Tables > Elevation-Storage-Outflow: the storage relation of a reservoir of
     * the current basin (picked among them), read-only: its storage-outflow table when it routes by
     * one, else its elevation-storage table.
     */
    private void storageOutflowTable() {
        BasinModel model = ModelRegistry.getBasin();
        if (model == null) {
            return;
        }
        Basin basin = model.acquire();
        try {
            String[] names = basin.getElements(ElementType.RESERVOIR).stream().map(BasinElement4::getName).toArray(String[]::new);
            String name = (String) choose("TM_ReservoirTables_Reservoir", names);
            if (name == null) {
                return;
            }
            ReservoirStorage storage = new ReservoirStorage((Reservoir) basin.getElement(name));
            if (storage.getStorageOutflowTable() != null) {
                pairedTable(PairedDataType.STORAGE_OUTFLOW_TABLE, storage.getStorageOutflowTable());
            } else if (storage.getElevStorageTable() != null) {
                pairedTable(PairedDataType.ELEVATION_STORAGE_TABLE, storage.getElevStorageTable());
            } else {
                error("TM_ReservoirTables_L", Messages.getString("TM_ReservoirTables_None"));
            }
        } finally {
            model.release();
        }
    }

    /**
     * The rows of the project's paired data table of that type and name in a read-only table,
     * whose columns are the two parts of the type's name ("Storage", "Outflow").
     */
    private void pairedTable(PairedDataType type, String name) {
        if (name == null) {
            return;
        }
        TableData table = ModelRegistry.findTable(name, type);
        if (table == null) {
            error("TM_ReservoirTables_L", name);
            return;
        }
        HecDoubleArray x = new HecDoubleArray();
        HecDoubleArray y = new HecDoubleArray();
        int rows = table.getValues(x, y);
        Object[][] data = new Object[rows][];
        for (int i = 0; i < rows; i++) {
            data[i] = new Object[] { x.value(i), y.value(i) };
        }
        String[] columns = type.toString().split("-", 2);
        JTable view = new JTable(new DefaultTableModel(data, columns) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        showText(type + ": " + name, new JScrollPane(view));
    }

    /** A modeless dialog of the project showing the component, closed with the project. */
    private void showText(String title, Component content) {
        BaseDialog dialog = new BaseDialog(owner);
        dialog.setTitle(title);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(content);
        dialog.setSize(520, 400);
        dialog.setLocationRelativeTo(owner);
        manager.addDialog(dialog);
        dialog.setVisible(true);
    }

    /**
     * Tools > Reports: the standard report (peak, time of peak and volume of each element's
     * computed outflow), the statistics report (count, mean, standard deviation, minimum and
     * maximum of each element's outflow) or the simulation run report (the run's models, control
     * window and the standard report) of the current compute, as text.
     */
    private void report(String view) {
        ComputeResult compute = ModelRegistry.getCurrentCompute();
        if (compute == null || !compute.hasResults()) {
            error("TM_Reports_L", Messages.getString("TM_Reports_NoResults"));
            return;
        }
        BasinModel model = ModelRegistry.getProject().getBasinProxy(compute.getBasinName());
        if (model == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        text.append(compute.getComponentType()).append(": ").append(compute.getName()).append('\n');
        Basin basin = model.acquire();
        try {
            if (view.equals("SimulationRunReport")) {
                text.append(Messages.getString("TM_Reports_Basin")).append(": ").append(compute.getBasinName()).append('\n');
                text.append(Messages.getString("TM_Reports_Met")).append(": ").append(compute.getMetName()).append('\n');
                if (compute instanceof Run run) {
                    text.append(Messages.getString("TM_Reports_Control")).append(": ").append(run.getControlName()).append('\n');
                }
            }
            text.append('\n');
            boolean statistics = view.equals("StatisticsReport");
            for (BasinElement4 element : basin.getElements()) {
                // an ensemble's, as its first member (whose basin this is) stored it in the analysis's store file
                TimeSeriesRecord outflow = compute instanceof EnsembleAnalysis
                        ? DepthAreaAnalysis.storedOutflow(compute.getDssFileName(), element.getName(), compute.getFPart() + "#1")
                        : GlobalSummaryFrame.outflowOf(compute, element);
                if (outflow == null || outflow.getStartTime() == null) {
                    continue;
                }
                if (statistics) {
                    DescriptiveStatistics stats = new DescriptiveStatistics();
                    for (int i = 0; i < outflow.size(); i++) {
                        if (outflow.getValue(i) > -3.0E38) {
                            stats.addValue(outflow.getValue(i));
                        }
                    }
                    text.append(String.format(Locale.ENGLISH, "%-24s %s=%d %s=%.2f %s=%.2f %s=%.2f %s=%.2f %s%n", element.getName(),
                            Messages.getString("StatReport_Count"), stats.getN(), Messages.getString("StatReport_Mean"), stats.getMean(),
                            Messages.getString("StatReport_StdDev"), stats.getStandardDeviation(), Messages.getString("StatReport_Min"),
                            stats.getMin(), Messages.getString("StatReport_Max"), stats.getMax(), outflow.getBaseUnits()));
                } else {
                    OutflowSummary summary = new OutflowSummary(outflow);
                    text.append(String.format(Locale.ENGLISH, "%-24s %s %.2f %s  %s  %s %.2f %s%n", element.getName(),
                            Messages.getString("GlobalSum_PeakDischarge"), summary.getPeak(), summary.getFlowUnits(),
                            summary.getPeakTime(), Messages.getString("GlobalSum_Volume"), summary.getVolume(),
                            summary.getVolumeUnits()));
                }
            }
        } finally {
            model.release();
        }
        JTextArea area = new JTextArea(text.toString());
        area.setEditable(false);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        showText(Messages.getString(view.equals("StandardReport") ? "TM_Reports_Standard_L"
                : view.equals("StatisticsReport") ? "TM_Reports_Statistics_L" : "TM_Reports_SimRun_L"), new JScrollPane(area));
    }

    /**
     * GIS > Snap Elements: each junction of the current basin whose downstream element is a reach
     * moves onto that reach's nearer end (002's JunctionSnapper); the basin is told its elements
     * moved.
     */
    private void snapElements() {
        BasinModel model = ModelRegistry.getBasin();
        if (model == null) {
            return;
        }
        Basin basin = model.acquire();
        try {
            JunctionSnapper.builder().setElements(new GageLink(basin)).build().snapJunctions();
            basin.setModified(true);
        } finally {
            model.release();
        }
        if (owner != null) {
            owner.repaint();
        }
    }

    /**
     * Parameters > Export: the element parameters of the current basin (its basin file, saved
     * first when changed) copied to the file the user names.
     */
    private void exportParameters() {
        BasinModel model = ModelRegistry.getBasin();
        if (model == null) {
            return;
        }
        File file = chooseFile(Messages.getString("PM_ExportParameters_L"), true, "basin");
        if (file == null) {
            return;
        }
        File target = file.getName().toLowerCase().endsWith(".basin") ? file : new File(file.getPath() + ".basin");
        Basin basin = model.acquire();
        try {
            if (basin.isModified() || !new File(DataTimeUtil.getAbsolutePath(ModelRegistry.projectDirectory(),
                    model.getFilename())).isFile()) {
                model.save();
            }
            Files.copy(Path.of(DataTimeUtil.getAbsolutePath(ModelRegistry.projectDirectory(), model.getFilename())),
                    target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            error("PM_ExportParameters_L", e.getMessage());
        } finally {
            model.release();
        }
    }

    /**
     * GIS > Break Point Manager: a break point of the current basin (picked among them) is renamed
     * or deleted through the project's rename and delete tasks.
     */
    private void manageBreakPoints() {
        BasinModel model = ModelRegistry.getBasin();
        if (model == null) {
            return;
        }
        Basin basin = model.acquire();
        String[] names;
        try {
            names = basin.getBreakPoints().getElements().stream().map(BreakPoint::getName)
                    .toArray(String[]::new);
        } finally {
            model.release();
        }
        String name = (String) choose("GS_BreakPointManager_BreakPoint", names);
        if (name == null) {
            return;
        }
        String[] commands = { Messages.getString("GS_BreakPointManager_Rename"), Messages.getString("GS_BreakPointManager_Delete") };
        Object command = choose("GS_BreakPointManager_Command", commands);
        if (command == null) {
            return;
        }
        if (command.equals(commands[1])) {
            DeleteTask delete = new DeleteTask(ObjectType.BREAK_POINT, name);
            delete.setTarget(basin);
            TaskExecutor.submitSingle(delete);
            return;
        }
        String newName = askName("GS_BreakPointManager_Name", name);
        if (newName == null || newName.equals(name)) {
            return;
        }
        RenameTask rename = new RenameTask(ObjectType.BREAK_POINT, name, newName, Optional.empty());
        rename.setTarget(model);
        TaskExecutor.submitSingle(rename);
    }

    /**
     * Parameters > Import: the element parameters of a basin file (as Parameters > Export writes
     * it) taken by the elements of the current basin of the same name and kind: what an element
     * copy takes (area, gages, a reservoir's or diversion's route), a subbasin's methods with
     * their parameters and a reach's route with its parameters. Elements the file lacks keep theirs.
     */
    private void importParameters() {
        BasinModel model = ModelRegistry.getBasin();
        if (model == null) {
            return;
        }
        File file = chooseFile(Messages.getString("PM_ImportParameters_L"), false, "basin");
        if (file == null) {
            return;
        }
        if (!file.isFile()) {
            error("PM_ImportParameters_L", file.getPath());
            return;
        }
        Basin source = Basin.open(file.getAbsolutePath(), ModelRegistry.projectDirectory(), null, false, false);
        Basin basin = model.acquire();
        try {
            for (BasinElement4 element : basin.getElements()) {
                BasinElement4 from = source.getElement(element.getName());
                if (from == null || from.getElementType() != element.getElementType()) {
                    continue;
                }
                element.copyStateFrom(from);
                if (element instanceof SubbasinElement to && from instanceof SubbasinElement sub) {
                    // a loss method set anew drops the loss model made from the old parameters
                    to.setLossRateMethod(LossMethodType.LOSS_RATE_NONE);
                    copyBlock(sub.setCanopyMethod(sub.getCanopyMethod()), to.setCanopyMethod(sub.getCanopyMethod()));
                    copyBlock(sub.setSurfaceMethod(sub.getSurfaceMethod()), to.setSurfaceMethod(sub.getSurfaceMethod()));
                    copyBlock(sub.setLossRateMethod(sub.getLossRateMethod()), to.setLossRateMethod(sub.getLossRateMethod()));
                    copyBlock(sub.setBaseflowMethod(sub.getBaseflowMethod()), to.setBaseflowMethod(sub.getBaseflowMethod()));
                    if (to.setTransformMethod(sub.getTransformMethod()) instanceof BasinTransform transform
                            && sub.getTransformComponent() instanceof BasinTransform other) {
                        transform.copyFrom(other);
                    }
                } else if (element instanceof Reach to && from instanceof Reach reach
                        && reach.getRoute() != null) {
                    to.setRouteMethod(reach.getRoute().getMethod()).setFrom(reach.getRoute());
                }
            }
            basin.setModified(true);
        } finally {
            model.release();
        }
    }

    /** The parameters of a subbasin method's component copied to another's of the same method. */
    private static void copyBlock(Object from, Object to) {
        ParameterBlock source = block(from);
        ParameterBlock target = block(to);
        if (source == null || target == null) {
            return;
        }
        for (String name : source.getNames()) {
            if (source.getText(name) != null) {
                target.setText(name, source.getText(name));
            }
        }
    }

    private static ParameterBlock block(Object component) {
        return switch (component) {
            case CanopyParameters c -> c.getParameters();
            case SurfaceParameters s -> s.getParameters();
            case LossParameters l -> l.getParameters();
            case BaseflowParameters b -> b.getParameters();
            case null, default -> null;
        };
    }

    /**
     * The gridded precipitation's Export Accumulated: the precipitation of each subbasin summed
     * over a computed run (the current compute when it is a computed run, else the one picked among
     * the project's computed runs), read from the run's spatial results, written to the CSV file
     * the user names as "subbasin,depth,units" rows.
     */
    private void exportAccumulatedPrecipitation() {
        Run run = ModelRegistry.getCurrentCompute() instanceof Run current && current.hasResults() ? current : null;
        if (run == null) {
            List<Run> computed = ModelRegistry.getProject().getRunManager().getRuns().stream().filter(Run::hasResults).toList();
            Object name = choose("CompareResults_Run", computed.stream().map(Run::getName).toArray());
            if (name == null) {
                return;
            }
            run = computed.stream().filter(r -> r.getName().equals(name)).findFirst().orElseThrow();
        }
        File results = new File(run.getOutput(null).getSpatialResultsFile(true));
        if (!results.isFile()) {
            error("PE1_Popup_MetPrecip_ExportAccum", Messages.getString("TM_Reports_NoResults"));
            return;
        }
        File file = chooseFile(Messages.getString("PE1_Popup_MetPrecip_ExportAccum"), true, "csv");
        if (file == null) {
            return;
        }
        File target = file.getName().toLowerCase().endsWith(".csv") ? file : new File(file.getPath() + ".csv");
        StringBuilder text = new StringBuilder();
        HdfResultsWriter reader = new HdfResultsWriter(results.getPath(), true);
        try {
            for (Object o : reader.readVariables()) {
                SpatialVariable variable = (SpatialVariable) o;
                if (variable.getType() != SpatialVariableType.INC_PRECIP) {
                    continue;
                }
                double total = 0.0;
                for (Object time : reader.readTimes(variable)) {
                    variable.setTime(TimeUtil.toHecTime((ZonedDateTime) time));
                    for (double v : reader.readValues(variable)) {
                        total += v;
                    }
                }
                text.append(variable.getDssType()).append(',').append(String.format(Locale.ENGLISH, "%.4f", total)).append(',')
                        .append(variable.getUnits()).append('\n');
            }
        } finally {
            reader.close();
        }
        try {
            Files.writeString(target.toPath(), text.toString());
        } catch (IOException e) {
            error("PE1_Popup_MetPrecip_ExportAccum", e.getMessage());
        }
    }

    /**
     * GIS > Insert Break Points: a break point of the name typed (one the basin does not have) at
     * the X and Y typed is added to the current basin's break points.
     */
    private void insertBreakPoint() {
        BasinModel model = ModelRegistry.getBasin();
        if (model == null) {
            return;
        }
        JTextField name = new JTextField(16);
        JTextField x = new JTextField(12);
        JTextField y = new JTextField(12);
        JPanel form = new JPanel(new GridLayout(0, 2, 6, 4));
        form.add(new JLabel(Messages.getString("GS_BreakPointManager_Name")));
        form.add(name);
        form.add(new JLabel("X"));
        form.add(x);
        form.add(new JLabel("Y"));
        form.add(y);
        if (JOptionPane.showConfirmDialog(owner, form, Messages.getString("GS_InsertBreakPoints_L"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        if (name.getText().isBlank()) {
            error("GS_InsertBreakPoints_L", Messages.getString("CM_CreateComponent_Name"));
            return;
        }
        double east;
        double north;
        try {
            east = Double.parseDouble(x.getText().trim());
            north = Double.parseDouble(y.getText().trim());
        } catch (NumberFormatException e) {
            error("GS_InsertBreakPoints_L", x.getText() + ", " + y.getText());
            return;
        }
        Basin basin = model.acquire();
        try {
            if (basin.getBreakPoints().add(name.getText().trim(), "", east, north) == null) {
                error("GS_InsertBreakPoints_L", name.getText().trim());
                return;
            }
            basin.setModified(true);
        } finally {
            model.release();
        }
        if (owner != null) {
            owner.repaint();
        }
    }

    /**
     * GIS > Reconnect Elements: an element of the current basin (picked among them) takes the
     * downstream element picked (or none); a connection the basin refuses is said.
     */
    private void reconnectElement() {
        BasinModel model = ModelRegistry.getBasin();
        if (model == null) {
            return;
        }
        Basin basin = model.acquire();
        try {
            String name = (String) choose("CalibSum_Element", basin.getElementNames().toArray());
            if (name == null) {
                return;
            }
            List<String> choices = new ArrayList<>();
            choices.add(Messages.getString("MainFrame_CurrentZoneConfig_None"));
            basin.getElementNames().stream().filter(n -> !n.equals(name)).forEach(choices::add);
            String downstream = (String) choose("window.column.downstream", choices.toArray());
            if (downstream == null) {
                return;
            }
            // the link task breaks the element's downstream link, then links it to the chosen one;
            // a link refused (it would close a loop) gives the element its old downstream back
            BasinElement4 element = basin.getElement(name);
            String before = element == null || element.getDownstreamLink() == null ? null
                    : element.getDownstreamLink().getTo().getName();
            BasinElementLinkTask clear = new BasinElementLinkTask(name);
            clear.markClearDownstream();
            int status = clear.execute();
            if (status == 0 && !downstream.equals(choices.get(0))) {
                BasinElementLinkTask link = new BasinElementLinkTask(name);
                link.setDownstreamName(downstream);
                status = link.execute();
                if (status != 0 && before != null) {
                    BasinElementLinkTask back = new BasinElementLinkTask(name);
                    back.setDownstreamName(before);
                    back.execute();
                }
            }
            if (status != 0) {
                error("GS_ReconnectElements_L", MessageFormat.format(
                        Messages.getString("GS_ReconnectElements_Loop"), name, downstream));
            }
            basin.setModified(true);
        } catch (Exception e) {
            error("GS_ReconnectElements_L", e.getMessage());
        } finally {
            model.release();
        }
        if (owner != null) {
            owner.repaint();
        }
    }

    /**
     * Compute > Trial Settings: the run, element, method, search method, objective function and
     * maximum number of steps of the current optimization trial, changed in a form whose OK applies them (a step count that
     * is not a positive whole number is refused).
     */
    private void trialSettings() {
        if (!(ModelRegistry.getCurrentCompute() instanceof Trial trial)) {
            return;
        }
        Project project = ModelRegistry.getProject();
        JComboBox<String> runs = new JComboBox<>(
                project.getRunManager().getRuns().stream().map(Run::getName).toArray(String[]::new));
        runs.setSelectedItem(trial.getRunName());
        JComboBox<String> elements = new JComboBox<>();
        Runnable listElements = () -> {
            elements.removeAllItems();
            Run run = project.getRunManager().getRun((String) runs.getSelectedItem());
            Basin basin = run == null ? null : project.getBasin(run.getBasinName());
            if (basin != null) {
                basin.getElementNames().forEach(elements::addItem);
            }
        };
        listElements.run();
        elements.setSelectedItem(trial.getElementName());
        runs.addActionListener(e -> listElements.run());
        JComboBox<AnalysisMethod> methods = new JComboBox<>(
                AnalysisMethod.values());
        methods.setSelectedItem(trial.getAnalysisMethod());
        JComboBox<SearchMethod> searches = new JComboBox<>(
                SearchMethod.values());
        searches.setSelectedItem(trial.getSearchMethod());
        JComboBox<ObjectiveFunction> objectives = new JComboBox<>(
                ObjectiveFunction.values());
        objectives.setSelectedItem(trial.getObjectiveFunction());
        JTextField steps = new JTextField(String.valueOf(trial.getMaxSteps()), 8);
        JPanel form = new JPanel(new GridLayout(0, 2, 6, 4));
        form.add(new JLabel(Messages.getString("CO_TrialSettings_Run")));
        form.add(runs);
        form.add(new JLabel(Messages.getString("CO_TrialSettings_Element")));
        form.add(elements);
        form.add(new JLabel(Messages.getString("CO_TrialSettings_Method")));
        form.add(methods);
        form.add(new JLabel(Messages.getString("CO_TrialSettings_SearchMethod")));
        form.add(searches);
        form.add(new JLabel(Messages.getString("CO_TrialSettings_ObjectiveFunction")));
        form.add(objectives);
        form.add(new JLabel(Messages.getString("CO_TrialSettings_MaxSteps")));
        form.add(steps);
        if (JOptionPane.showConfirmDialog(owner, form, Messages.getString("CO_TrialSettings_L"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        int maxSteps;
        try {
            maxSteps = Integer.parseInt(steps.getText().trim());
        } catch (NumberFormatException e) {
            maxSteps = 0;
        }
        if (maxSteps < 1 || runs.getSelectedItem() == null || elements.getSelectedItem() == null) {
            error("CO_TrialSettings_L", steps.getText());
            return;
        }
        trial.setSettingA((String) runs.getSelectedItem());
        trial.setSettingB((String) elements.getSelectedItem());
        trial.setMethod((AnalysisMethod) methods.getSelectedItem());
        trial.setSearchMethod((SearchMethod) searches.getSelectedItem());
        trial.setObjectiveFunction((ObjectiveFunction) objectives.getSelectedItem());
        trial.setTimeout(maxSteps);
    }

    /**
     * Results > Graph Properties: the font sizes of the axis labels and of the scale numbers of the
     * open results graph (the active one, else the last opened), changed in a form whose OK
     * redraws the graph with them.
     */
    private void graphProperties() {
        ResultsFrame graph = null;
        for (Window window : Window.getWindows()) {
            if (window instanceof ResultsFrame frame && frame.isShowing() && frame.getGraphPanel() != null
                    && (graph == null || !graph.isActive())) {
                graph = frame;
            }
        }
        if (graph == null) {
            return;
        }
        G2dPanel panel = graph.getGraphPanel().getGraph();
        JSpinner labels = new JSpinner(new SpinnerNumberModel(12, 6, 36, 1));
        JSpinner scale = new JSpinner(new SpinnerNumberModel(10, 6, 36, 1));
        JPanel form = new JPanel(new GridLayout(0, 2, 6, 4));
        form.add(new JLabel(Messages.getString("RM_GraphProps_LabelSize")));
        form.add(labels);
        form.add(new JLabel(Messages.getString("RM_GraphProps_ScaleSize")));
        form.add(scale);
        if (JOptionPane.showConfirmDialog(owner, form, Messages.getString("RM_GraphProps_L"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        int label = (Integer) labels.getValue();
        int tic = (Integer) scale.getValue();
        panel.setLabelFontSizes(label, 6, label, 36);
        panel.setTicFontSizes(tic, 6, tic, 36);
        panel.repaint();
    }

    /**
     * Tools > Parameter Sample: the values drawn for each parameter of an uncertainty analysis (the
     * current compute when it is one, else the one picked among the project's computed ones) in
     * each sample its last compute finished, with the peak outflow of its element, read-only.
     */
    private void parameterSample() {
        MonteCarloAnalysis analysis = ModelRegistry.getCurrentCompute() instanceof
                MonteCarloAnalysis current ? current : null;
        if (analysis == null) {
            List<MonteCarloAnalysis> computed = ModelRegistry.getProject().getMonteCarloManager()
                    .getAnalyses().stream().filter(a -> !a.getSampleValues().isEmpty()).toList();
            Object name = choose("TM_ParameterSample_Analysis",
                    computed.stream().map(MonteCarloAnalysis::getName).toArray());
            if (name == null) {
                return;
            }
            analysis = computed.stream().filter(a -> a.getName().equals(name)).findFirst().orElseThrow();
        }
        if (analysis.getSampleValues().isEmpty()) {
            error("TM_ParameterSample_L", Messages.getString("TM_ParameterSample_Analysis_None"));
            return;
        }
        List<UncertainParameter> parameters = analysis.getParameters();
        List<String> columns = new ArrayList<>();
        columns.add(Messages.getString("TM_ParameterSample_Sample"));
        parameters.forEach(p -> columns.add(p.getElementName() + " - " + p.getParameterName()));
        columns.add(analysis.getElementName() + " - " + Messages.getString("GlobalSum_PeakDischarge"));
        List<double[]> values = analysis.getSampleValues();
        List<Double> peaks = analysis.getSamplePeaks();
        Object[][] data = new Object[values.size()][];
        for (int i = 0; i < values.size(); i++) {
            Object[] row = new Object[columns.size()];
            row[0] = i + 1;
            for (int j = 0; j < values.get(i).length && j < parameters.size(); j++) {
                row[j + 1] = String.format(Locale.ENGLISH, "%.4f", values.get(i)[j]);
            }
            row[columns.size() - 1] = i < peaks.size() ? String.format(Locale.ENGLISH, "%.2f", peaks.get(i)) : "";
            data[i] = row;
        }
        JTable view = new JTable(new DefaultTableModel(data, columns.toArray()) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        showText(Messages.getString("TM_ParameterSample_L") + ": " + analysis.getName(), new JScrollPane(view));
    }

    /**
     * Tools > Reach Tables > Elevation-Outflow-Area-Width: for a reach of the current basin whose
     * route has a channel (picked among them), the depth its channel carries each of eleven flows
     * from none to the largest flow typed (its largest computed outflow suggested) at, as the
     * elevation above its invert, with the flow area and top width there, read-only.
     */
    private void reachTable() {
        BasinModel model = ModelRegistry.getBasin();
        if (model == null) {
            return;
        }
        Basin basin = model.acquire();
        try {
            String[] names = basin.getElements(ElementType.REACH).stream()
                    .filter(e -> e instanceof ReachElement r && r.getRoute() != null
                            && r.getRoute().getBasinChannel() != null)
                    .map(BasinElement4::getName).toArray(String[]::new);
            String name = (String) choose("TM_ReachTables_Reach", names);
            if (name == null) {
                return;
            }
            ReachElement reach = (ReachElement) basin.getElement(name);
            TimeSeriesRecord outflow = reach.getOutflow();
            double peak = 0.0;
            for (int i = 0; outflow != null && outflow.getStartTime() != null && i < outflow.size(); i++) {
                peak = Math.max(peak, outflow.getValue(i));
            }
            String text = askName("TM_ReachTables_MaxFlow", peak > 0.0 ? String.valueOf(peak) : "");
            if (text == null) {
                return;
            }
            double maxFlow;
            try {
                maxFlow = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                maxFlow = -1.0;
            }
            if (!(maxFlow > 0.0)) {
                error("TM_ReachTables_L", text);
                return;
            }
            BasinChannel channel = reach.getRoute().getBasinChannel();
            channel.refreshDimensions();
            double invert = reach.getRoute() instanceof KinematicWaveRoute k && k.getInvert().hasValue()
                    ? k.getInvert().value() : 0.0;
            Object[][] data = new Object[11][];
            for (int i = 0; i <= 10; i++) {
                double flow = maxFlow * i / 10.0;
                double depth = i == 0 ? 0.0 : channel.depthForFlow(flow);
                data[i] = new Object[] { String.format(Locale.ENGLISH, "%.3f", invert + depth),
                        String.format(Locale.ENGLISH, "%.2f", flow), String.format(Locale.ENGLISH, "%.3f", channel.flowArea(depth)),
                        String.format(Locale.ENGLISH, "%.3f", channel.topWidth(depth)) };
            }
            String[] columns = { Messages.getString("TM_ReachTables_Elevation"), Messages.getString("TM_ReachTables_Outflow"),
                    Messages.getString("TM_ReachTables_Area"), Messages.getString("TM_ReachTables_Width") };
            JTable view = new JTable(new DefaultTableModel(data, columns) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            });
            showText(Messages.getString("TM_ReachTablesEOAW_L") + ": " + name, new JScrollPane(view));
        } finally {
            model.release();
        }
    }

    /**
     * The basin popup's Rename Basin Elements: the elements of the current basin with a new name
     * column; OK renames each element whose name was changed (003's NameResolver), with its records
     * in the met models, and a name that is empty or already used is refused with the element's name.
     */
    private void renameElements() {
        BasinModel model = ModelRegistry.getBasin();
        if (model == null) {
            return;
        }
        Basin basin = model.acquire();
        try {
            List<String> names = basin.getElementNames();
            Object[][] data = new Object[names.size()][];
            for (int i = 0; i < data.length; i++) {
                data[i] = new Object[] { names.get(i), names.get(i) };
            }
            DefaultTableModel rows = new DefaultTableModel(data, new Object[] { Messages.getString("GS_RenameElements_Name"),
                    Messages.getString("GS_RenameElements_NewName") }) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    return column == 1;
                }
            };
            JTable table = new JTable(rows);
            if (JOptionPane.showConfirmDialog(owner, new JScrollPane(table), Messages.getString("GS_RenameElements_L"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return;
            }
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            List<String> refused = new ArrayList<>();
            for (int i = 0; i < rows.getRowCount(); i++) {
                String oldName = (String) rows.getValueAt(i, 0);
                String newName = String.valueOf(rows.getValueAt(i, 1)).trim();
                if (!newName.equals(oldName)) {
                    // 003's NameResolver renames the element in this basin; it reports a name it did not take
                    NameResolver resolver = new NameResolver(oldName, newName, Optional.of(model));
                    resolver.setListener((requested, kept) -> refused.add(kept + ": " + requested));
                    try {
                        if (resolver.resolveValue().equals(newName)) {
                            // the met models' records of a renamed subbasin follow it
                            ModelRegistry.getProject().renameMetSubbasin(model.getName(), oldName, newName);
                        }
                    } catch (Exception ex) {
                        ErrorProcessor.notifyError(ex);
                    }
                }
            }
            if (!refused.isEmpty()) {
                error("GS_RenameElements_L", String.join("\n", refused));
            }
        } finally {
            model.release();
        }
    }
}
