package hms.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import hms.Hms;
import hms.Messages;
import hms.ObjectType;
import hms.copy.DataCreateTask;
import hms.copy.DepthAreaIdTask;
import hms.core.spatial.SpatialReferenceUtils;
import hms.fileutil.TaskExecutor;
import hms.gui.basin.discretization.DiscretizationFrameBuilder;
import hms.gui.calib.ForeBlendDialog;
import hms.gui.calib.ForecastCalibDialog;
import hms.gui.editor.BasinElementEditor;
import hms.gui.results.CalibrationSummaryFrame;
import hms.gui.results.ComputeFinder;
import hms.gui.results.ComputeResultsModel;
import hms.gui.results.GlobalSummaryFrame;
import hms.gui.results.ResultFrame;
import hms.gui.results.ResultVariable;
import hms.gui.results.ResultViews;
import hms.gui.results.ResultsFrame;
import hms.gui.results.SummaryTableFrame;
import hms.gui.results.TimeSeriesTableFrame;
import hms.io.BasinReport;
import hms.model.ModelCategory;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinSeries;
import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.ModelRegistry;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.spatial.SpatialProperties;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.Run;
import hms.model.element.ElementType;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.forecast.DataRecord;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.tasks.ElementImportTask;
import hms.tasks.FeatureImporter;
import hms.tasks.ForecastDialogTask;
import hms.util.DataTimeUtil;

import java.io.File;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Keeps the program's open dialogs and view windows (Hms.hmsDialogManager()). Basin tables and
 * editors register while they are shown (register/unregister), other project dialogs are added
 * and removed (addDialog/removeDialog); the main window closes them when the basin, the map or
 * the project changes, and hides and shows them with itself. Batch work (several items applied or
 * loaded at once) and a running compute set flags that the dialogs read.
 */
public class DialogManager {

    private final List<Object> basinDialogs = new ArrayList<>();
    private final List<Object> projectDialogs = new ArrayList<>();
    private final List<Object> mapDialogs = new ArrayList<>();
    private Frame owner;
    private boolean batchMode;
    private boolean busy;
    private boolean computeRequested;

    public DialogManager() {
    }

    /** The main window, owner of the dialogs. */
    public void setOwner(Frame owner) {
        this.owner = owner;
    }

    /** A basin-bound view (table, editor) is open. */
    public void register(Object view) {
        if (view != null && !basinDialogs.contains(view)) {
            basinDialogs.add(view);
        }
    }

    public void unregister(Object view) {
        basinDialogs.remove(view);
    }

    /** A project dialog is open. */
    public void addDialog(Object dialog) {
        if (dialog != null && !projectDialogs.contains(dialog)) {
            projectDialogs.add(dialog);
        }
    }

    public void removeDialog(Object dialog) {
        projectDialogs.remove(dialog);
        basinDialogs.remove(dialog);
        mapDialogs.remove(dialog);
    }

    /** A dialog opened on the map (import, export, georeference) is open. */
    public void addMapDialog(Object dialog) {
        if (dialog != null && !mapDialogs.contains(dialog)) {
            mapDialogs.add(dialog);
        }
    }

    /** The single modeless dialog of the map closed itself. */
    public void dialogClosed() {
        mapDialogs.removeIf(d -> !isShowing(d));
    }

    public void exportWizardClosed() {
        dialogClosed();
    }

    public void forecastEditorClosed() {
        projectDialogs.removeIf(d -> !isShowing(d));
    }

    /** The basin changed: its tables and editors close. */
    public void closeBasinDialogs() {
        closeAll(basinDialogs);
    }

    /** The map changed: the dialogs opened on it close. */
    public void closeMapDialogs() {
        closeAll(mapDialogs);
    }

    /** The project changed: every dialog closes. */
    public void closeProjectDialogs() {
        closeAll(mapDialogs);
        closeAll(basinDialogs);
        closeAll(projectDialogs);
    }

    /** A compute was removed or renamed: its result sheets, graph windows and calibration summaries close. */
    public void closeResultSheets(ComponentType type, String computeName) {
        closeAll(new ArrayList<>(projectDialogs.stream().filter(d -> d instanceof ResultFrame f
                && type.equals(f.getModelType()) && computeName.equals(f.getModelName())
                || d instanceof ResultsFrame g && type.equals(g.getDataSource().getProjectType())
                && computeName.equals(g.getDataSource().getProjectName())
                || d instanceof CalibrationSummaryFrame c && type.equals(c.getProjectType()) && computeName.equals(c.getProjectName())).toList()));
    }

    /** Hides or shows the open dialogs with the main window. */
    public void setDialogsVisible(boolean visible) {
        for (List<Object> list : List.of(basinDialogs, projectDialogs, mapDialogs)) {
            for (Object d : new ArrayList<>(list)) {
                Component c = windowOf(d);
                if (c != null) {
                    c.setVisible(visible);
                }
            }
        }
    }

    /**
     * Brings a registered view to the front, on the event thread; a view closed meanwhile (its
     * window disposed) stays closed.
     */
    public void show(Object view) {
        Component c = windowOf(view);
        SwingUtilities.invokeLater(() -> {
            if (c instanceof Window w && w.isDisplayable()) {
                w.setVisible(true);
                w.toFront();
            } else if (c instanceof JInternalFrame f && !f.isClosed()) {
                f.setVisible(true);
                f.toFront();
            }
        });
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    /** Work runs that the user waits for: the main window shows the wait cursor meanwhile. */
    public void setBusy(boolean busy) {
        this.busy = busy;
        if (owner != null) {
            Cursor cursor = busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor();
            SwingUtilities.invokeLater(() -> owner.setCursor(cursor));
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public void setComputeRequested(boolean computeRequested) {
        this.computeRequested = computeRequested;
    }

    public boolean isComputeRequested() {
        return computeRequested;
    }

    /**
     * Components > Create: the user picks the kind (when more than one is offered), a name and a
     * description, and the component is created in the open project away from the event thread
     * (a terrain takes the elevation file picked and a name, as File > Import > Elevation).
     */
    public void showCreateDialog(ObjectType... kinds) {
        if (ModelRegistry.getProject() == null || kinds.length == 0) {
            return;
        }
        ObjectType kind = kinds[0];
        if (kinds.length > 1) {
            List<String> labels = Arrays.stream(kinds).map(ComponentManagerDialog::label).toList();
            Object label = JOptionPane.showInputDialog(owner, Messages.getString("CM_CreateComponent_Kind"),
                    Messages.getString("CM_CreateComponents"), JOptionPane.QUESTION_MESSAGE, null, labels.toArray(), labels.get(0));
            if (label == null) {
                return;
            }
            kind = kinds[labels.indexOf(label)];
        }
        if (kind == ObjectType.TERRAIN) {
            new ProjectViews(owner, this).show("ImportElevation");
            return;
        }
        String name = JOptionPane.showInputDialog(owner, Messages.getString("CM_CreateComponent_Name"));
        if (name == null || name.isBlank()) {
            return;
        }
        String description = JOptionPane.showInputDialog(owner, Messages.getString("CM_CreateComponent_Description"));
        TaskExecutor.submitSingle(new DataCreateTask(kind, name.trim(), description == null ? "" : description));
    }

    /**
     * Components > manager of a component kind: basin models, met models, control specifications,
     * time-series gages, paired data and grids (of the kinds given, chosen in the manager) are
     * listed and created, copied, renamed and deleted in their manager.
     */
    public void showComponentManager(ObjectType... kinds) {
        if (ModelRegistry.getProject() == null || kinds.length == 0) {
            return;
        }
        String title = switch (kinds[0]) {
            case BASIN -> Messages.getString("CM_BasinModelManager_L");
            case MET -> Messages.getString("CM_MetModelManager_L");
            case CONTROL -> Messages.getString("CM_ControlSpecsManager_L");
            case TERRAIN -> Messages.getString("CM_TerrainDataManager_L");
            case TS_PRECIP_GAGE, TS_DISCHARGE_GAGE, TS_STAGE_GAGE, TS_TEMPERATURE_GAGE, TS_SOLAR_GAGE, TS_CROP_GAGE,
                    TS_SWE_GAGE -> Messages.getString("CM_TimeSeriesManager_L");
            default -> ComponentManagerDialog.pairedDataType(kinds[0]) != null ? Messages.getString("CM_PairedDataManager_L")
                    : ComponentManagerDialog.gridType(kinds[0]) != null ? Messages.getString("CM_GridDataManager_L") : null;
        };
        if (title == null) {
            noView("component manager " + kinds[0]);
        }
        ComponentManagerDialog dialog = new ComponentManagerDialog(owner, title, kinds);
        addDialog(dialog);
        dialog.setVisible(true);
    }

    /**
     * Compute > Create of a compute kind: a simulation run, an optimization trial or uncertainty
     * analysis (of a run and one of its basin's elements), a forecast (of a basin and a met model)
     * or a depth-area analysis is made under the name the user gives, away from the event thread.
     */
    public void showCreateCompute(ComponentType kind) {
        Project project = ModelRegistry.getProject();
        if (project == null) {
            return;
        }
        if (kind == ComponentType.RUN) {
            createRun(project);
            return;
        }
        if (kind == ComponentType.TRIAL || kind == ComponentType.MONTE_CARLO) {
            createRunAnalysis(project, kind);
            return;
        }
        if (kind == ComponentType.FORECAST) {
            createForecast(project);
            return;
        }
        if (kind == ComponentType.FREQUENCY_ANALYSIS) {
            // named here; its ordinates are added from its node in the compute tree
            String name = JOptionPane.showInputDialog(owner, Messages.getString("CO_CreateFrequencyAnalysis_Name"));
            if (name != null && !name.isBlank() && project.getFrequencyAnalysisManager().createAnalysis(name.trim()) == null) {
                JOptionPane.showMessageDialog(owner, name, Messages.getString("CO_CreateFrequencyAnalysis_Name"), JOptionPane.ERROR_MESSAGE);
            }
            return;
        }
        if (kind == ComponentType.ENSEMBLE_ANALYSIS) {
            createEnsemble(project);
            return;
        }
        if (kind != ComponentType.DEPTH_AREA) {
            noView("create " + kind);
        }
        String name = JOptionPane.showInputDialog(owner, Messages.getString("CO_CreateDepthAreaAnalysis_Name"));
        if (name == null || name.isBlank()) {
            return;
        }
        TaskExecutor.submitSingle(new DepthAreaIdTask(name.trim()));
    }

    /**
     * An ensemble analysis: the user names it, picks its run type (simulation runs, forecasts or
     * uncertainty analyses) and its members among the project's computes of that kind (one or
     * more); each member computes when the analysis does.
     */
    private void createEnsemble(Project project) {
        String prefix = "CO_CreateEnsembleAnalysis";
        String name = JOptionPane.showInputDialog(owner, Messages.getString(prefix + "_Name"));
        if (name == null || name.isBlank()) {
            return;
        }
        List<String> types = List.of(Messages.getString("EnsembleAnalysis_RunType"),
                Messages.getString("EnsembleAnalysis_ForecastType"), Messages.getString("EnsembleAnalysis_UncertaintyType"));
        String runType = choose(prefix, "_RunType", types);
        if (runType == null) {
            return;
        }
        List<String> runs = ComponentManagerDialog.computeNames(project,
                List.of(ComponentType.RUN, ComponentType.FORECAST, ComponentType.MONTE_CARLO).get(types.indexOf(runType)));
        if (runs.isEmpty()) {
            JOptionPane.showMessageDialog(owner, Messages.getString(prefix + "_Members_None"));
            return;
        }
        JList<String> members = new JList<>(runs.toArray(new String[0]));
        members.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        Object[] form = {Messages.getString(prefix + "_Members"), new JScrollPane(members)};
        if (JOptionPane.showConfirmDialog(owner, form, Messages.getString(prefix + "_L"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION || members.getSelectedValuesList().isEmpty()) {
            return;
        }
        EnsembleAnalysis analysis = project.getEnsembleAnalysisManager().createAnalysis(name.trim());
        if (analysis == null) {
            JOptionPane.showMessageDialog(owner, name, Messages.getString(prefix + "_Name"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        analysis.setRunType(runType);
        members.getSelectedValuesList().forEach(analysis::addMember);
    }

    /**
     * An optimization trial or an uncertainty analysis: the user names it and picks its run among
     * the project's and the element among those of the run's basin model; an uncertainty
     * analysis takes the number of samples typed (a whole number from 1).
     */
    private void createRunAnalysis(Project project, ComponentType kind) {
        String prefix = kind == ComponentType.TRIAL ? "CO_CreateOptimizationTrial" : "CO_CreateUncertaintyAnalysis";
        String name = JOptionPane.showInputDialog(owner, Messages.getString(prefix + "_Name"));
        if (name == null || name.isBlank()) {
            return;
        }
        String runName = choose(prefix, "_Run", ComponentManagerDialog.computeNames(project, ComponentType.RUN));
        if (runName == null) {
            return;
        }
        Basin basin = project.getBasin(project.getRunManager().getRun(runName).getBasinName());
        String element = choose(prefix, "_Element", basin == null ? List.of() : basin.getElementNames());
        if (element == null) {
            return;
        }
        int samples = 0;
        if (kind == ComponentType.MONTE_CARLO) {
            String count = JOptionPane.showInputDialog(owner, Messages.getString(prefix + "_Samples"), "1");
            try {
                samples = count == null ? 0 : Integer.parseInt(count.trim());
            } catch (NumberFormatException e) {
                samples = 0;
            }
            if (samples < 1) {
                return;
            }
        }
        String analysisName = name.trim();
        int sampleCount = samples;
        TaskExecutor.submitSingle(() -> {
            if (kind == ComponentType.TRIAL) {
                return project.getOptimizationManager().createTrial(analysisName, runName, element);
            }
            MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis(analysisName,
                    runName, element);
            if (analysis != null) {
                analysis.setTimeout(sampleCount);
            }
            return analysis;
        });
    }

    /**
     * A forecast: the user names it and ForecastDialogTask puts it in the project (in place of one
     * of that name) with its settings dialog open, away from the event thread.
     */
    private void createForecast(Project project) {
        String name = JOptionPane.showInputDialog(owner, Messages.getString("CO_CreateForecastAlternative_Name"));
        if (name == null || name.isBlank()) {
            return;
        }
        TaskExecutor.submit(new ForecastDialogTask(name.trim(), name.trim(), null));
    }

    /**
     * A simulation run: the user names it and picks its basin model, met model and control
     * specifications among the project's; the run is made away from the event thread.
     */
    private void createRun(Project project) {
        String name = JOptionPane.showInputDialog(owner, Messages.getString("CO_CreateSimulationRun_Name"));
        if (name == null || name.isBlank()) {
            return;
        }
        String basin = choose("CO_CreateSimulationRun", "_Basin", ComponentManagerDialog.componentNames(project, ObjectType.BASIN));
        String met = basin == null ? null
                : choose("CO_CreateSimulationRun", "_Met", ComponentManagerDialog.componentNames(project, ObjectType.MET));
        String control = met == null ? null
                : choose("CO_CreateSimulationRun", "_Control", ComponentManagerDialog.componentNames(project, ObjectType.CONTROL));
        if (control == null) {
            return;
        }
        String runName = name.trim();
        TaskExecutor.submitSingle(() -> {
            Run run = project.getRunManager().createRun(runName);
            if (run != null) {
                run.setBasinName(basin);
                run.setMetName(met);
                run.setControlName(control);
                SwingUtilities.invokeLater(Hms.hmsFrame().getExplorer()::syncMetWatches);
            }
            return run;
        });
    }

    /**
     * The name the user picks among the given ones in the create dialog whose keys start with the
     * prefix (its title is prefix_L); null when there is none or none is picked.
     */
    private String choose(String prefix, String key, List<String> names) {
        if (names.isEmpty()) {
            JOptionPane.showMessageDialog(owner, Messages.getString(prefix + key + "_None"));
            return null;
        }
        return (String) JOptionPane.showInputDialog(owner, Messages.getString(prefix + key), Messages.getString(prefix + "_L"),
                JOptionPane.QUESTION_MESSAGE, null, names.toArray(), names.get(0));
    }

    /**
     * Compute > manager of a compute kind: the project's simulation runs, optimization trials,
     * depth-area analyses, forecasts or uncertainty analyses are listed and created, copied,
     * renamed and deleted in their manager.
     */
    public void showComputeManager(ComponentType kind) {
        if (ModelRegistry.getProject() == null) {
            return;
        }
        String title = switch (kind) {
            case RUN -> Messages.getString("CO_SimulationRunManager_L");
            case TRIAL -> Messages.getString("CO_OptimizationTrialManager_L");
            case DEPTH_AREA -> Messages.getString("CO_DepthAreaAnalysisManager_L");
            case FORECAST -> Messages.getString("CO_ForecastAlternativeManager_L");
            case MONTE_CARLO -> Messages.getString("CO_UncertaintyAnalysisManager_L");
            default -> null;
        };
        if (title == null) {
            noView("compute manager " + kind);
        }
        ComponentManagerDialog dialog = new ComponentManagerDialog(owner, title, kind);
        addDialog(dialog);
        dialog.setVisible(true);
    }

    /** GIS > Terrain Reconditioning: the wizard builds its pages and shows itself. */
    public void showTerrainReconditioning() {
        TerrainReconditionerWizard wizard = new TerrainReconditionerWizard(owner);
        addMapDialog(wizard);
        wizard.initUi();
    }

    /** File > Import > 2-D area: the HDF import wizard of the open project builds its pages and shows itself. */
    public void showHdfImport() {
        if (ModelRegistry.getProject() == null) {
            return;
        }
        HdfImportDialog wizard = new HdfImportDialog(owner, ModelRegistry.getProject());
        addMapDialog(wizard);
        wizard.initUi();
    }

    /** GIS > Export: the export wizard of the map's layers. */
    public void showExportDialog(Frame frame) {
        ExportWizard wizard = new ExportWizard(frame);
        addMapDialog(wizard);
        wizard.buildWizard();
    }

    /** A results view of the given compute (graph, summary, time-series table ...). */
    public void showResults(String view, ComponentType type, String computeName, List<?> elementNames) {
        if (view.equals("BaseflowSliders") && ModelRegistry.getProject() != null) {
            showBaseflowSliders(computeName, elementNames);
            return;
        }
        if (showResultSheets(view, type, computeName, elementNames)
                || new ResultViews(this).show(view, type, computeName, elementNames)) {
            return;
        }
        if (ModelRegistry.getProject() != null && ComputeFinder.named(ModelRegistry.getProject(), type, computeName) != null) {
            // a compute not computed yet, or whose compute failed, has no results to show
            return;
        }
        noView(view + " of " + type + " " + computeName + " " + elementNames);
    }

    /**
     * Compute > Forecast Parameter Sliders > Baseflow: the forecast calibration dialog of the
     * forecast's basin, showing the selected subbasin (else the first whose baseflow method has
     * parameters).
     */
    private void showBaseflowSliders(String forecastName, List<?> elementNames) {
        ComputeResult forecast = ModelRegistry.getProject().getForecastManager().getForecast(forecastName);
        BasinModel model = forecast == null ? null : ModelRegistry.getProject().getBasinProxy(forecast.getBasinName());
        if (model == null) {
            return;
        }
        List<BasinSeries> series = model.acquire().getSeriesList();
        model.release();
        String id = series.isEmpty() ? null : series.get(0).getElement().getName();
        for (BasinSeries s : series) {
            if (elementNames.contains(s.getElement().getName())) {
                id = s.getElement().getName();
            }
        }
        ForecastCalibDialog dialog = new ForecastCalibDialog(owner, model, id);
        addDialog(dialog);
        dialog.refreshView();
    }

    /**
     * A dialog of the project (import, export, settings ...) whose view is named: the program
     * settings, or the deleting of run results of the open project, or the basin model report.
     */
    public void showProjectDialog(String view) {
        BaseDialog dialog;
        if (view.equals("ProgramSettings")) {
            dialog = new ProgramSettingsDialog(owner);
        } else if (view.equals("DeleteResults") && ModelRegistry.getProject() != null) {
            dialog = new DeleteResultsDialog(owner);
        } else if (view.equals("DeleteResults")) {
            return;
        } else if (view.equals("BasinModelReport")) {
            showBasinModelReport();
            return;
        } else if (new ProjectViews(owner, this).show(view)) {
            return;
        } else {
            noView(view);
            return;
        }
        addDialog(dialog);
        dialog.setVisible(true);
    }

    /**
     * Tools > Reports > Basin Model: the current basin (saved first when changed) written as
     * schematic XML and the HTML report to the file chosen, which then opens in the browser.
     */
    private void showBasinModelReport() {
        BasinModel model = ModelRegistry.getBasin();
        if (model == null || ModelRegistry.getProject() == null) {
            return;
        }
        JFileChooser chooser = new JFileChooser(ModelRegistry.projectDirectory());
        chooser.setFileFilter(new FileNameExtensionFilter("*.html", "html"));
        chooser.setSelectedFile(new File(ModelRegistry.projectDirectory(), model.getName() + ".html"));
        if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        if (model.isLoaded()) {
            Basin basin = model.acquire();
            try {
                if (basin.isModified()) {
                    model.save();
                }
            } finally {
                model.release();
            }
        }
        try {
            File html = BasinReport.write(DataTimeUtil.getAbsolutePath(ModelRegistry.projectDirectory(), model.getFilename()),
                    chooser.getSelectedFile().getAbsolutePath());
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(html.toURI());
            } else {
                JOptionPane.showMessageDialog(owner, html.getAbsolutePath(), Messages.getString("TM_Reports_BasinModel_L"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(owner, e.getMessage(), Messages.getString("TM_Reports_BasinModel_L"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Results > Graph of the given elements of a compute (forecast actions give a field title). */
    public void showGraph(ComponentType type, String computeName, String fieldTitle, String unused, List<?> names) {
        showResults("Graph " + fieldTitle, type, computeName, names);
    }

    public void showSummaryTable(ComponentType type, String computeName, String fieldTitle, String unused, List<?> names) {
        showResults("SummaryTable " + fieldTitle, type, computeName, names);
    }

    public void showTimeSeriesTable(ComponentType type, String computeName, String fieldTitle, String unused, List<?> names) {
        showResults("TimeSeriesTable " + fieldTitle, type, computeName, names);
    }

    /** Forecast dialogs of the current forecast (reservoirs, initial reaches, initial baseflow, blending). */
    public void showReservoirs(Window frame, DataRecord forecast) {
        new ForecastViews(frame != null ? frame : owner).reservoirs(forecast);
    }

    public void showInitialReaches(Window frame, DataRecord forecast) {
        new ForecastViews(frame != null ? frame : owner).initialReaches(forecast);
    }

    public void showInitialBaseflow(Window frame, DataRecord forecast) {
        new ForecastViews(frame != null ? frame : owner).initialBaseflow(forecast);
    }

    /**
     * The blending of the forecast's elements (method, taper and blend times, enabled; an element
     * of its basin with an observed flow gage becomes a blend target) in a dialog owned by the window given (placed by the main window when none); it closes itself when the
     * project or the current compute changes.
     */
    public void showForecastBlending(Window frame, DataRecord forecast) {
        if (forecast == null) {
            return;
        }
        Project project = ModelRegistry.getProject();
        BasinModel basin = project.getBasinProxy(forecast.getBasinName());
        if (basin != null) {
            // each element of the forecast's basin with observed flow to blend is a target (no blend until set)
            for (BasinElement4 element : basin.acquire().getElements()) {
                if (element.hasFlowGage() && forecast.getBlendTarget(element.getName()) == null) {
                    forecast.addBlendTarget(element.getName());
                }
            }
            basin.release();
        }
        ForeBlendDialog dialog = frame instanceof Dialog d ? new ForeBlendDialog(d, project, forecast)
                : frame instanceof Frame f ? new ForeBlendDialog(f, project, forecast)
                : new ForeBlendDialog(project, forecast);
        // not kept with the project dialogs: it closes (and lets go of its listeners) by itself
        dialog.showDialog();
    }

    /**
     * The element editor of the selected elements of a basin (all when none is selected) in a
     * dialog, when the settings prefer dialogs; it saves its edits when it closes, and closes with
     * the basin.
     */
    public void showElementEditor(BasinModel basin) {
        if (basin == null) {
            return;
        }
        String[] selected = ModelRegistry.getSelectedNames();
        if (selected.length > 0) {
            // the element editor window of each selected element; one already open comes to the front
            for (String name : selected) {
                showElementEditor(basin, name);
            }
            return;
        }
        BasinElementEditor editor = new BasinElementEditor(ModelRegistry.getProject(), basin,
                Arrays.asList(ModelRegistry.getSelectedNames()), true);
        BaseDialog dialog = new BaseDialog(owner);
        dialog.setTitle(editor.getTitle());
        dialog.getContentPane().add(editor);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                editor.save();
                editor.dispose();
                unregister(dialog);
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        register(dialog);
        dialog.setVisible(true);
    }

    /** The element editor window (ElementEditorFrame) of one element of the basin; it closes when the basin changes. */
    public void showElementEditor(BasinModel basin, String elementName) {
        for (Object d : basinDialogs) {
            if (d instanceof ElementEditorFrame open && open.getBasinName().equals(basin.getName())
                    && open.getElementName().equals(elementName)) {
                open.toFront();
                return;
            }
        }
        ElementEditorFrame frame = new ElementEditorFrame(basin, elementName, null);
        register(frame);
        frame.buildUi();
    }

    /**
     * GIS > Coordinate System: the terrain data the basin is tied to (its record's name) and its
     * coordinate system (well-known text) are shown for editing; a terrain chosen for a basin with
     * no coordinate system gives it the terrain's. Changes become the basin's and its listeners are told;
     * text that is no coordinate reference system is refused, and nothing changes.
     */
    public void showCoordinateSystemDialog(Frame frame, BasinModel proxy) {
        if (proxy == null) {
            return;
        }
        Basin basin = proxy.getModel();
        try {
            SpatialProperties properties = basin.getSpatialProperties();
            JTextArea text = new JTextArea(properties.getCoordinateSystem(), 12, 60);
            text.setLineWrap(true);
            List<String> names = new ArrayList<>(List.of(""));
            names.addAll(ModelRegistry.getDataAccess().getTerrainNames());
            JComboBox<String> terrain = new JComboBox<>(names.toArray(new String[0]));
            terrain.setSelectedItem(basin.getTerrainReference().getName());
            terrain.addActionListener(e -> {
                if (text.getText().isBlank() && !String.valueOf(terrain.getSelectedItem()).isEmpty()) {
                    text.setText(ModelRegistry.getDataAccess().getTerrain((String) terrain.getSelectedItem()).getTerrainCrs());
                }
            });
            JPanel panel = new JPanel(new BorderLayout(0, 5));
            panel.add(terrain, BorderLayout.NORTH);
            panel.add(new JScrollPane(text), BorderLayout.CENTER);
            int answer = JOptionPane.showConfirmDialog(frame, panel,
                    Messages.getString("GS_CoordinateSystem_L"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (answer == JOptionPane.OK_OPTION && !text.getText().isBlank()
                    && !SpatialReferenceUtils.isValidProjection(text.getText().trim())) {
                JOptionPane.showMessageDialog(frame, Messages.getString("GS_CoordinateSystem_Invalid"),
                        Messages.getString("GS_CoordinateSystem_L"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (answer == JOptionPane.OK_OPTION && !terrain.getSelectedItem().equals(basin.getTerrainReference().getName())) {
                basin.getTerrainReference().setName((String) terrain.getSelectedItem());
                basin.setModified(true);
                basin.fireBasinChanged();
            }
            if (answer == JOptionPane.OK_OPTION && !text.getText().trim().equals(properties.getCoordinateSystem())) {
                properties.setCoordinateSystem(text.getText().trim());
                properties.update();
            }
        } finally {
            proxy.release();
        }
    }

    /** GIS > Import Elements: elements of a kind are created from the features of a shapefile. */
    public void showImportDialog(Frame frame, BasinModel basin) {
        showFeatureImport(frame, basin, false);
    }

    /**
     * GIS > Georeference Elements: the elements whose names match features of a shapefile take the
     * features' locations; no element is created.
     */
    public void showGeoreferenceDialog(Frame frame, BasinModel basin) {
        showFeatureImport(frame, basin, true);
    }

    private void showFeatureImport(Frame frame, BasinModel basin, boolean georeference) {
        ElementType[] kinds = { ElementType.SUBBASIN, ElementType.REACH, ElementType.RESERVOIR, ElementType.SOURCE,
                ElementType.SINK };
        ElementType kind = (ElementType) JOptionPane.showInputDialog(frame, Messages.getString("GS_ImportElements_Type"),
                Messages.getString("GS_ImportElements_L"), JOptionPane.QUESTION_MESSAGE, null, kinds, kinds[0]);
        if (kind == null) {
            return;
        }
        JFileChooser chooser = new JFileChooser(ModelRegistry.projectDirectory());
        chooser.setFileFilter(new FileNameExtensionFilter("*.shp", "shp"));
        if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String field = JOptionPane.showInputDialog(frame, Messages.getString("GS_ImportElements_NameField"), "NAME");
        if (field == null || field.isBlank()) {
            return;
        }
        FeatureImporter importer = new FeatureImporter(basin, kind, chooser.getSelectedFile(), field.trim());
        importer.setCheckNames(!georeference);
        importer.setUpdateGeoref(georeference);
        TaskExecutor.submitSingle(importer);
    }

    /**
     * File > Import of a basin model (kind 0), met model (1) or control specifications (2) file of
     * another project: the component takes the file's base name.
     */
    public void showElementFileImport(int kind, String extension) {
        if (ModelRegistry.getProject() == null) {
            return;
        }
        JFileChooser chooser = new JFileChooser(ModelRegistry.projectDirectory());
        chooser.setFileFilter(new FileNameExtensionFilter("*." + extension, extension));
        if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        TaskExecutor.submitSingle(new ElementImportTask(kind, file.getAbsolutePath(), name));
    }

    /** The dialog named is not part of the build: the request is refused with its name. */
    /**
     * The result sheets of a run on the main window's desktop: the global summary of the elements
     * named (all when none), or a summary or time-series table per element named; a graph window
     * per element named, or the calibration summary of the elements named; of a trial, forecast,
     * depth-area or uncertainty analysis too once it has results. False for other views and computes.
     */
    private boolean showResultSheets(String view, ComponentType type, String computeName, List<?> elementNames) {
        Project project = ModelRegistry.getProject();
        ComputeResult run = project == null ? null : ComputeFinder.find(project, type, computeName);
        if (run == null) {
            return false;
        }
        List<JInternalFrame> sheets = new ArrayList<>();
        if (view.startsWith("GlobalSummary")) {
            sheets.add(new GlobalSummaryFrame(run, elementNames));
        } else if (view.startsWith("SummaryTable") || view.startsWith("TimeSeriesTable")) {
            for (Object name : elementNames) {
                sheets.add(view.startsWith("SummaryTable") ? new SummaryTableFrame(run, String.valueOf(name))
                        : new TimeSeriesTableFrame(run, String.valueOf(name)));
            }
        } else if (view.startsWith("Graph")) {
            for (Object name : elementNames) {
                ResultsFrame graph = new ResultsFrame(new ComputeResultsModel(run),
                        ResultVariable.FLOW, run.getBasinName(), String.valueOf(name), String.valueOf(name));
                addDialog(graph);
                graph.showGraph();
            }
        } else if (view.startsWith("CalibrationAids")) {
            List<String> names = new ArrayList<>();
            elementNames.forEach(n -> names.add(String.valueOf(n)));
            CalibrationSummaryFrame summary = new CalibrationSummaryFrame(run, names);
            addDialog(summary);
            summary.showSummary();
        } else {
            return false;
        }
        for (JInternalFrame sheet : sheets) {
            Hms.hmsFrame().addFrame(sheet);
            addDialog(sheet);
        }
        return true;
    }

    /** A view name no dialog answers to. */
    private static void noView(String view) {
        throw new UnsupportedOperationException("no view: " + view);
    }

    private static boolean isShowing(Object d) {
        Component c = windowOf(d);
        return c != null && c.isShowing();
    }

    /** The window of a dialog: itself, the window of its component, or its internal frame. */
    private static Component windowOf(Object d) {
        Component c = null;
        if (d instanceof WindowAware aware) {
            c = aware.getComponent();
        } else if (d instanceof Component comp) {
            c = comp;
        }
        if (c == null || c instanceof Window || c instanceof JInternalFrame) {
            return c;
        }
        JInternalFrame frame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, c);
        return frame != null ? frame : SwingUtilities.getWindowAncestor(c);
    }

    private static void closeAll(List<Object> list) {
        List<Object> open = new ArrayList<>(list);
        list.clear();
        for (Object d : open) {
            // result windows let go of their compute's results as they close, on the event thread,
            // where a sheet's own refresh closes it too (a project opens on a background task)
            if (d instanceof Closeable2 closeable) {
                SwingUtilities.invokeLater(closeable::close);
                continue;
            }
            if (d instanceof ProjectDialog dialog) {
                dialog.close();
                continue;
            }
            if (d instanceof ElementEditorFrame editor) {
                editor.close(false);
                continue;
            }
            Component c = windowOf(d);
            if (c instanceof Window w) {
                w.setVisible(false);
                w.dispose();
            } else if (c instanceof JInternalFrame f) {
                f.setVisible(false);
                f.dispose();
            }
        }
    }

    /**
     * Opens the parameter table of one method of a basin, for the elements selected in it, as a
     * dialog of the basin (it closes when the basin changes).
     */
    public void showEditor(BasinModel basin, ModelCategory method) {
        Set<String> selected = new HashSet<>(Arrays.asList(ModelRegistry.getSelectedNames()));
        register(new DiscretizationFrameBuilder().setBasin(basin).setMethod(method).setChildFiles(selected).show());
    }

    /**
     * Opens the basin's element editor for an element's specified values (the loss tabs' values
     * button; part is the element's plane, 1 or 2) when the dialog manager owns the editors.
     */
    public boolean openEditor(BasinModel basin, String elementName, int part) {
        if (!Hms.hmsEngine().programSettings().isDialogManagerEnabled()) {
            return false;
        }
        showElementEditor(basin, elementName);
        return true;
    }

    public boolean open(BasinModel basin, String elementName, int part) {
        return openEditor(basin, elementName, part);
    }

    /** Opens the basin's element editor for an element's specified values (see openEditor). */
    public boolean showDialog(BasinModel basin, String elementName) {
        return openEditor(basin, elementName, 1);
    }

    /** Opens the basin's element editor when the dialog manager owns the editors; false when it does not. */
    public boolean openBasinEditor(BasinModel basin) {
        if (!Hms.hmsEngine().programSettings().isDialogManagerEnabled()) {
            return false;
        }
        showElementEditor(basin);
        return true;
    }

    /** Opens the editor of a method when the dialog manager owns the editors; false when it does not. */
    public boolean openEditor(BasinModel basin, ModelCategory method) {
        if (!Hms.hmsEngine().programSettings().isDialogManagerEnabled()) {
            return false;
        }
        showEditor(basin, method);
        return true;
    }

    /** The basin popup's Rename Basin Elements: the element renaming view of the current basin. */
    public void showBasinElements() {
        new ProjectViews(owner, this).show("RenameElements");
    }

    /** Forecast parameter editors (the forecast popup's Editors entries) of one method of the forecast. */
    public void showLossParameters(Window frame, DataRecord forecast,
            LossMethodType method) {
        showForecastEditor(forecast, method);
    }

    public void showTransformParameters(Window frame, DataRecord forecast,
            TransformMethod method) {
        showForecastEditor(forecast, method);
    }

    public void showBaseflowParameters(Window frame, DataRecord forecast,
            BaseflowMethod method) {
        showForecastEditor(forecast, method);
    }

    public void showRouteParameters(Window frame, DataRecord forecast,
            RouteMethod method) {
        showForecastEditor(forecast, method);
    }

    /**
     * The parameter table of one method for the forecast's basin model (the table Parameters >
     * method opens for the current basin), of all its elements.
     */
    private void showForecastEditor(DataRecord forecast, ModelCategory method) {
        BasinModel basin = forecast == null || ModelRegistry.getProject() == null ? null
                : ModelRegistry.getProject().getBasinProxy(forecast.getBasinName());
        if (basin != null) {
            register(new DiscretizationFrameBuilder().setBasin(basin).setMethod(method)
                    .setChildFiles(new HashSet<>()).show());
        }
    }
}
