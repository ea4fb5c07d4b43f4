package hms.model;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel;
import hms.model.basin.blend.BlendType;
import hms.model.data.ControlEntry;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.SpatialVariableType;
import hms.model.data.distribution.DistributionType;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.RecentProject;
import hms.model.element.Run;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.forecast.BasinBlendTarget;
import hms.model.forecast.Forecast;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.AnalysisMethod;
import hms.model.optimization.ObjectiveFunction;
import hms.model.optimization.SearchMethod;
import hms.model.optimization.Trial;
import hms.model.optimization.TrialParameter;
import hms.model.project.ProjectFile;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;
import java.util.prefs.Preferences;
import hec.heclib.util.HecTime;

/**
 * The engine of the program (Hms.hmsEngine()): it holds the open project, the program settings,
 * the list of recently opened projects and the main window's saved state (location, size,
 * maximized state and the three divider locations). The window writes its state into the public
 * fields when it closes and calls saveValues(), which keeps them in the user's preferences; a new
 * manager reads them back. Listeners (ProjectManagerAdapter) hear of project changes.
 */
public class ProjectManager {
    /** Entries kept in the recent project list. */
    static final int RECENT_COUNT = 4;

    public double windowX = -1;
    public double windowY = -1;
    public int windowWidth = -1;
    public int windowHeight = -1;
    public String windowState = "normal";
    public int mainDividerLocation = -1;
    public int explorerDividerLocation = -1;
    public int desktopDividerLocation = -1;

    private final Preferences node;
    private ProgramSettings settings;
    private Project project;
    private final ArrayList<RecentProject> recentProjects = new ArrayList<>();
    private final List<ProjectManagerAdapter> listeners = new ArrayList<>();
    private final List<ProjectObserver> observers = new ArrayList<>();

    public ProjectManager() {
        this(Preferences.userNodeForPackage(ProjectManager.class));
    }

    public ProjectManager(Preferences node) {
        this.node = node;
        this.settings = new ProgramSettings(node.node("settings"));
        readValues();
    }

    private void readValues() {
        Preferences w = node.node("window");
        windowX = w.getDouble("x", -1);
        windowY = w.getDouble("y", -1);
        windowWidth = w.getInt("width", -1);
        windowHeight = w.getInt("height", -1);
        windowState = w.get("state", "normal");
        mainDividerLocation = w.getInt("mainDivider", -1);
        explorerDividerLocation = w.getInt("explorerDivider", -1);
        desktopDividerLocation = w.getInt("desktopDivider", -1);
        Preferences r = node.node("recent");
        recentProjects.clear();
        for (int i = 0; i < RECENT_COUNT; i++) {
            String name = r.get("name" + i, null);
            String path = r.get("path" + i, null);
            if (name != null && path != null) {
                recentProjects.add(new RecentProject(name, path));
            }
        }
    }

    /** Keeps the window state and the recent projects in the user's preferences. */
    public void saveValues() {
        Preferences w = node.node("window");
        w.putDouble("x", windowX);
        w.putDouble("y", windowY);
        w.putInt("width", windowWidth);
        w.putInt("height", windowHeight);
        w.put("state", windowState == null ? "normal" : windowState);
        w.putInt("mainDivider", mainDividerLocation);
        w.putInt("explorerDivider", explorerDividerLocation);
        w.putInt("desktopDivider", desktopDividerLocation);
        Preferences r = node.node("recent");
        for (int i = 0; i < RECENT_COUNT; i++) {
            if (i < recentProjects.size()) {
                r.put("name" + i, recentProjects.get(i).getName());
                r.put("path" + i, recentProjects.get(i).getPath());
            } else {
                r.remove("name" + i);
                r.remove("path" + i);
            }
        }
    }

    /** The open project; null when none is open. */
    public Project project() {
        return project;
    }

    /**
     * Makes a project the open one (null closes it): the listeners hear that the old one closed,
     * the new one opened and the current project changed, and an opened project heads the recent
     * project list.
     */
    public void setProject(Project p) {
        Project old = this.project;
        this.project = p;
        if (p == null && old != null) {
            // Closing: the registry lets go of the project's services and stores.
            ModelRegistry.releaseProjectServices(old);
            ModelRegistry.clearProject(old);
        }
        if (old != null) {
            for (ProjectManagerAdapter l : new ArrayList<>(listeners)) {
                l.projectClosed(old);
            }
        }
        if (p != null) {
            addRecentProject(p.getName(), p.projectFileName());
            for (ProjectManagerAdapter l : new ArrayList<>(listeners)) {
                l.projectOpened(p);
            }
        }
        for (ProjectManagerAdapter l : new ArrayList<>(listeners)) {
            l.projectChanged(p);
        }
        for (ProjectObserver o : new ArrayList<>(observers)) {
            if (old != null) {
                o.onProjectClosed(old);
            }
            if (p != null) {
                o.onProjectOpened(p);
            }
            o.onProjectChanged(p);
        }
    }

    /** Adds an observer told when a project opens, closes or changes. */
    public void registerObserver(ProjectObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(ProjectObserver observer) {
        observers.remove(observer);
    }

    /**
     * Deletes the open project: it is closed and leaves the recent project list; with deleteFiles
     * its project file is deleted from disk, with deleteRecords its DSS file. 0 when done, -1 when
     * no project is open or a file could not be deleted.
     */
    public int deleteProject(boolean deleteFiles, boolean deleteRecords) {
        Project p = this.project;
        if (p == null) {
            return -1;
        }
        setProject(null);
        String path = p.projectFileName();
        recentProjects.removeIf(r -> r.getPath().equalsIgnoreCase(path));
        for (ProjectManagerAdapter l : new ArrayList<>(listeners)) {
            l.recentProjectsChanged();
        }
        int code = 0;
        try {
            if (deleteFiles) {
                deleteProjectFiles(p, path);
                Files.deleteIfExists(Paths.get(path));
            }
            if (deleteRecords) {
                Files.deleteIfExists(Paths.get(p.projectDSSFileName()));
            }
        } catch (IOException e) {
            code = -1;
        }
        return code;
    }

    /**
     * The other files a deleted project wrote: those named after its project file (runs, gages,
     * paired data, the project's other lists; its record store stays unless its records are
     * deleted too) and, when no other project file stays in its folder, the files of its basin
     * models, met models and control specifications, its ensemble and frequency analyses and its
     * terrain, results, state and basin folders.
     */
    private static void deleteProjectFiles(Project p, String projectFile) throws IOException {
        File dir = new File(p.projectDirectory());
        // the control list is read from the project file, so before that goes
        List<String> files = new ArrayList<>();
        for (BasinModel basin : p.getBasinProxyList()) {
            files.add(basin.getFilename());
            files.add(DataTimeUtil.toFileName(basin.getName()));
        }
        for (String met : p.getMetNameList()) {
            files.add(DataTimeUtil.toFileName(met, ".met"));
        }
        for (ControlEntry control : p.controlList()) {
            files.add(control.getFileName());
        }
        files.addAll(List.of("ensemble.analyses", FrequencyAnalysisManager.FILE_NAME, "terrain",
                "results", "basinStates"));
        String stem = new File(projectFile).getName().replaceFirst("\\.hms$", "");
        File store = new File(p.projectDSSFileName()).getAbsoluteFile();
        File[] named = dir.listFiles((d, n) -> namedAfter(n, stem));
        for (File f : named == null ? new File[0] : named) {
            if (f.isFile() && !f.getAbsoluteFile().equals(store)) {
                Files.deleteIfExists(f.toPath());
            }
        }
        File[] projects = dir.listFiles((d, n) -> n.toLowerCase().endsWith(".hms"));
        if (projects != null && projects.length > 0) {
            return;
        }
        for (String file : files) {
            if (file != null && !file.isEmpty()) {
                Path path = Paths.get(DataTimeUtil.getAbsolutePath(p.projectDirectory(), file));
                if (Files.isDirectory(path)) {
                    try (Stream<Path> tree = Files.walk(path)) {
                        for (Path f : tree.sorted(Comparator.reverseOrder()).toList()) {
                            Files.delete(f);
                        }
                    }
                }
                Files.deleteIfExists(path);
            }
        }
    }

    /** The endings of the files the project names after its name made a file name; its stores take the name as it is. */
    static final List<String> FILE_NAMED = List.of(".hms", ".run", ".grid", ".trial", ".uncertainty", ".forecast", ".deptharea", ".stateIndex");

    /**
     * Whether the file is one the project of that file name writes under its name: the name with
     * an extension, its 2-D log or the colour scale of a spatial result variable.
     */
    static boolean namedAfter(String file, String base) {
        // the project's stores take its name as it is, its project and run files the name made a file name
        file = DataTimeUtil.toFileName(file);
        base = DataTimeUtil.toFileName(base);
        if (file.startsWith(base + ".") || file.equals(base + "_2D.log")) {
            return true;
        }
        for (SpatialVariableType type : SpatialVariableType.values()) {
            if (file.equals(base + "_" + type.name() + ".xml")) {
                return true;
            }
        }
        return false;
    }

    public ProgramSettings programSettings() {
        return settings;
    }

    public void setProgramSettings(ProgramSettings newSettings) {
        settings.copyFrom(newSettings);
        for (ProjectManagerAdapter l : new ArrayList<>(listeners)) {
            l.programSettingsChanged(settings);
        }
    }

    /** The recently opened projects, most recent first, at most four. */
    public ArrayList recentProjectList() {
        return recentProjects;
    }

    /** Puts a project at the head of the recent list; an entry with the same path moves there. */
    public void addRecentProject(String name, String path) {
        recentProjects.removeIf(r -> r.getPath().equalsIgnoreCase(path));
        recentProjects.add(0, new RecentProject(name, path));
        while (recentProjects.size() > RECENT_COUNT) {
            recentProjects.remove(recentProjects.size() - 1);
        }
        for (ProjectManagerAdapter l : new ArrayList<>(listeners)) {
            l.recentProjectsChanged();
        }
    }

    /** The project (.hms) file of the open project, where its basin, met and control entries are kept; null when none is open. */
    public ProjectFile projectFile() {
        return project == null ? null : project.projectFile();
    }

    /**
     * Creates a project in the folder (made when missing): its project file is written and it
     * becomes the open project. Null when the folder cannot be made or it already holds a project
     * of that name.
     */
    public Project createProject(String name, String path, String description) {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        Project p = new Project(name, description == null ? "" : description, dir.getPath());
        if (new File(p.projectFileName()).exists()) {
            return null;
        }
        HashMap<String, String> options = new HashMap<>();
        ModelRegistry.initializeProject(p, name, options);
        ProjectFile file = new ProjectFile(name, p.getDescription(), p.projectDirectory());
        if (file.saveProjectFile() != 0) {
            ModelRegistry.clearProject(p);
            return null;
        }
        ModelRegistry.initializeStores(name, options);
        p.setProjectFile(file);
        setProject(p);
        for (ProjectObserver o : new ArrayList<>(observers)) {
            o.onProjectCreated(p);
        }
        return p;
    }

    /**
     * Opens the project of a project file: its name, description and DSS file name come from the
     * file's project block. Null when the file cannot be read.
     */
    public Project openProject(File file, HashMap<String, String> options) {
        List<PropertyEntry> block = readProjectBlock(file);
        if (block.isEmpty()) {
            return null;
        }
        String name = "", description = "";
        for (PropertyEntry e : block) {
            if (e.key.equalsIgnoreCase("Project")) name = e.value;
            else if (e.key.equalsIgnoreCase("Description")) description = e.value;
        }
        if (name.isEmpty()) {
            return null;
        }
        String dir = file.getAbsoluteFile().getParent();
        return openProject(name, dir, description, options);
    }

    /**
     * Opens the project of that name in the directory: the registry takes it and builds its
     * stores, the project file is read (with the names of its met models) and the basin store
     * makes its basin models, and it becomes the open project (the one open before is closed;
     * the same project opened again is read anew).
     * Null when the directory holds no project file of that name.
     */
    public Project openProject(String name, String directory, String description, HashMap<String, String> options) {
        Project p = new Project(name, description == null ? "" : description, directory);
        File file = new File(p.projectFileName());
        if (!file.canRead()) {
            return null;
        }
        for (PropertyEntry e : readProjectBlock(file)) {
            if (e.key.equalsIgnoreCase("DssFileName")) p.setDssFileName(e.value);
            if (e.key.equalsIgnoreCase("UnitSystem")) p.setUnitSystem(Integer.parseInt(e.value.trim()));
        }
        HashMap<String, String> props = options == null ? new HashMap<>() : options;
        if (p.equals(project)) {
            // The registry keeps the stores of a project it already holds, so it lets go of it first.
            setProject(null);
        }
        ModelRegistry.initializeProject(p, name, props);
        p.setProjectFile(new ProjectFile(name, p.getDescription(), directory));
        // before the met models are read: a storm pattern or gage they name is this project's, not the last one's
        ModelRegistry.initializeStores(name, props);
        // The met models the project file lists ("Precipitation:" blocks) are the project's.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            List<PropertyEntry> block = new ArrayList<>();
            while (DataTimeUtil.readBlock(reader, block, false, false) > 0) {
                if (block.get(0).key.equalsIgnoreCase("Precipitation")) {
                    // the met model is read from the file the entry names; one whose file can't be
                    // read keeps only its name
                    MetModel met = null;
                    for (PropertyEntry e : block) {
                        if (e.key.equalsIgnoreCase("FileName") && !e.value.isEmpty()) {
                            met = MetModel.read(DataTimeUtil.resolve(directory, e.value));
                        }
                    }
                    if (met == null) {
                        met = new MetModel(block.get(0).value);
                    }
                    p.addMetProxy(new MetProxy(met));
                }
            }
        } catch (IOException e) {
            ModelRegistry.releaseProjectServices(p);
            ModelRegistry.clearProject(p);
            return null;
        }
        // The runs the run file lists (the project file's save wrote them) are the project's.
        File runFile = new File(DataTimeUtil.buildPath(directory, DataTimeUtil.toFileName(name, ".run")));
        try (BufferedReader reader = new BufferedReader(new FileReader(runFile))) {
            List<PropertyEntry> block = new ArrayList<>();
            // blanks kept: the output selection's lines name elements and intervals
            while (DataTimeUtil.readBlock(reader, block, true, false) > 0) {
                Run run = p.getRunManager().createRun(block.get(0).value);
                for (PropertyEntry e : block) {
                    switch (e.key) {
                        case "Description" -> run.setDescription(e.value);
                        case "Basin" -> run.setBasinName(e.value);
                        case "Precipitation" -> run.setMetName(e.value);
                        case "Control" -> run.setControlName(e.value);
                        case "Save State" -> run.setSaveState(e.value);
                        case "Start State" -> run.setStartState(e.value);
                        default -> { }
                    }
                }
                run.getSelector().read(block);
                List<PropertyEntry> keys = new ArrayList<>();
                for (PropertyEntry e : block) {
                    keys.add(new PropertyEntry(DataTimeUtil.removeBlanks(e.key), e.value));
                }
                run.readOutputVariables(keys);
            }
        } catch (IOException e) {
            // a project with no run file has no runs
        }
        readAnalyses(p, directory, name);
        readEnsembleAnalyses(p, directory);
        readFrequencyAnalyses(p, directory);
        // The basin store makes the project's basin models from its file.
        ModelRegistry.getBasinStore().getBasins();
        setProject(p);
        return p;
    }

    /**
     * The optimization trials, uncertainty analyses, forecasts and depth-area analyses the
     * project's trial, uncertainty, forecast and depth-area files list (Project.saveAnalyses wrote
     * them) are the project's.
     */
    private static void readAnalyses(Project p, String directory, String name) {
        String prefix = DataTimeUtil.toFileName(name, "");
        for (String extension : new String[] {".trial", ".uncertainty", ".forecast", ".deptharea"}) {
            File file = new File(directory, prefix + extension);
            if (!file.canRead()) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                List<PropertyEntry> block = new ArrayList<>();
                while (DataTimeUtil.readBlock(reader, block, false, false) > 0) {
                    HashMap<String, String> values = new HashMap<>();
                    for (PropertyEntry e : block) {
                        values.put(e.key, e.value);
                    }
                    String analysis = block.get(0).value;
                    switch (extension) {
                        case ".trial" -> {
                            Trial trial = p.getOptimizationManager().createTrial(analysis,
                                    values.get("Run"), values.get("Element"));
                            if (trial != null) {
                                trial.setValue(values.get("Description"));
                                trial.setMethod(AnalysisMethod.valueOf(values.getOrDefault("Method", "LOCAL")));
                                trial.setTimeout(Integer.parseInt(values.getOrDefault("MaximumIterations", "0").trim()));
                                if (values.containsKey("SearchMethod")) {
                                    trial.setSearchMethod(SearchMethod.valueOf(values.get("SearchMethod")));
                                }
                                if (values.containsKey("ObjectiveFunction")) {
                                    trial.setObjectiveFunction(ObjectiveFunction.valueOf(values.get("ObjectiveFunction")));
                                }
                                for (PropertyEntry e : block) {
                                    if (e.key.equals("Parameter")) {
                                        String[] parts = e.value.split(",\\s*");
                                        TrialParameter parameter = trial.addParameter(parts[0], parts[1],
                                                Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
                                        if (parts.length > 5) {
                                            parameter.setStartValue(Double.parseDouble(parts[4]));
                                            parameter.setOptimizedValue(Double.parseDouble(parts[5]));
                                        }
                                    }
                                }
                                if (values.containsKey("ObjectiveAfter")) {
                                    trial.setResults(Double.parseDouble(values.get("ObjectiveBefore")),
                                            Double.parseDouble(values.get("ObjectiveAfter")));
                                }
                            }
                        }
                        case ".uncertainty" -> {
                            MonteCarloAnalysis mc = p.getMonteCarloManager().createAnalysis(analysis,
                                    values.get("Run"), values.get("Element"));
                            if (mc != null) {
                                mc.setValue(values.get("Description"));
                                mc.setTimeout(Integer.parseInt(values.getOrDefault("Samples", "0").trim()));
                                for (PropertyEntry e : block) {
                                    if (e.key.equals("Sample")) {
                                        double[] sample = Arrays.stream(e.value.split(",\\s*")).mapToDouble(Double::parseDouble).toArray();
                                        mc.addSample(sample[0], Arrays.copyOfRange(sample, 1, sample.length));
                                    }
                                }
                                // each parameter's entries run from its Parameter line to the next one
                                for (int i = 0; i < block.size(); i++) {
                                    if (!block.get(i).key.equals("Parameter")) {
                                        continue;
                                    }
                                    int end = i + 1;
                                    while (end < block.size() && !block.get(end).key.equals("Parameter")) {
                                        end++;
                                    }
                                    List<PropertyEntry> entries = block.subList(i + 1, end);
                                    String[] parts = block.get(i).value.split(",\\s*");
                                    String type = entries.stream().filter(e -> e.key.equals("ProbabilityDistribution"))
                                            .map(e -> e.value).findFirst().orElse("UNDEFINED");
                                    mc.addParameter(parts[0], parts[1],
                                            DistributionType.valueOf(type))
                                            .getDistribution().applyShifts(entries);
                                }
                            }
                        }
                        case ".deptharea" -> {
                            DepthAreaAnalysis depthArea = p.getDepthAreaAnalysisManager()
                                    .getAnalysis(analysis, false);
                            if (depthArea == null) {
                                p.getDepthAreaAnalysisManager().createAnalysis(analysis);
                                depthArea = p.getDepthAreaAnalysisManager().getAnalysis(analysis, false);
                            }
                            for (PropertyEntry e : block) {
                                if (e.key.equals("Run")) {
                                    depthArea.setRunName(e.value);
                                } else if (e.key.equals("Element")) {
                                    depthArea.addElement(e.value);
                                }
                            }
                        }
                        default -> {
                            Forecast forecast = p.getForecastManager().createForecast(analysis);
                            if (forecast != null) {
                                forecast.setDescription(values.get("Description"));
                                forecast.setBasinName(values.get("Basin"));
                                forecast.setMetName(values.get("Meteorology"));
                                forecast.setStartTime(new HecTime(values.get("Start")));
                                forecast.setForecastTime(new HecTime(values.get("ForecastTime")));
                                forecast.setEndTime(new HecTime(values.get("EndTime")));
                                forecast.setTimeInterval(Integer.parseInt(values.getOrDefault("TimeInterval", "0").trim()));
                                forecast.setStartState(values.get("StartState"));
                                forecast.setSaveState(values.get("SaveState"));
                                forecast.setBaseflowName(values.get("Baseflow"));
                                forecast.setReachName(values.get("Reach"));
                                forecast.setLossSetting(values.get("Loss"));
                                forecast.setTransformSetting(values.get("Transform"));
                                forecast.setRouteSetting(values.get("Route"));
                                // each blend's lines follow its Blend line
                                BasinBlendTarget target = null;
                                for (PropertyEntry e : block) {
                                    if (e.key.equals("Blend")) {
                                        target = forecast.addBlendTarget(e.value);
                                    }
                                    if (target == null) {
                                        continue;
                                    }
                                    switch (e.key) {
                                        case "BlendMethod" -> target.setBlendMethod(BlendType.valueOf(e.value));
                                        case "FirstValue" -> target.setFirstValue(e.value);
                                        case "SecondValue" -> target.setSecondValue(e.value);
                                        case "Enabled" -> target.setEnabled(Boolean.parseBoolean(e.value));
                                        default -> { }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                ErrorProcessor.notifyError(e);
            }
        }
    }

    /** The ensemble analyses the project's "ensemble.analyses" file lists (Project.saveAnalyses wrote it). */
    private static void readEnsembleAnalyses(Project p, String directory) {
        File file = new File(directory, "ensemble.analyses");
        if (!file.canRead()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            List<PropertyEntry> block = new ArrayList<>();
            while (DataTimeUtil.readBlock(reader, block, false, false) > 0) {
                EnsembleAnalysis analysis = p.getEnsembleAnalysisManager().createAnalysis(block.get(0).value);
                if (analysis == null) {
                    continue;
                }
                for (PropertyEntry e : block) {
                    switch (e.key) {
                        case "Description" -> analysis.setDescription(e.value);
                        case "RunType" -> analysis.setRunType(e.value);
                        case "Member" -> analysis.addMember(e.value);
                        default -> { }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            ErrorProcessor.notifyError(e);
        }
    }

    /**
     * The frequency analyses the project's "frequency.analyses" file lists (Project.saveAnalyses
     * wrote it): each ordinate line gives the exceedance probability and then the run.
     */
    private static void readFrequencyAnalyses(Project p, String directory) {
        File file = new File(directory, FrequencyAnalysisManager.FILE_NAME);
        if (!file.canRead()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            List<PropertyEntry> block = new ArrayList<>();
            while (DataTimeUtil.readBlock(reader, block, false, false) > 0) {
                FrequencyAnalysis analysis = p.getFrequencyAnalysisManager().createAnalysis(block.get(0).value);
                if (analysis == null) {
                    continue;
                }
                for (PropertyEntry e : block) {
                    switch (e.key) {
                        case "Description" -> analysis.setDescription(e.value);
                        case "Ordinate" -> {
                            String[] parts = e.value.trim().split(" ", 2);
                            analysis.addOrdinate(parts[1], Double.parseDouble(parts[0]));
                        }
                        default -> { }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            ErrorProcessor.notifyError(e);
        }
    }

    /** The first block of a project file (the project block); empty when it cannot be read. */
    private static List<PropertyEntry> readProjectBlock(File file) {
        List<PropertyEntry> block = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            DataTimeUtil.readBlock(reader, block, false, false);
        } catch (IOException e) {
            block.clear();
        }
        return block;
    }

    /** Puts the open project at the head of the recent project list: 0, or -1 when none is open. */
    public int addProject() {
        if (project == null) {
            return -1;
        }
        addRecentProject(project.getName(), project.projectFileName());
        return 0;
    }

    /**
     * Checks that the open project may be saved: 0 when it may, -1 when no project is open or a
     * compute is running (unless the save is forced).
     */
    public int prepareSave(boolean force) {
        if (project == null || project.projectFile() == null) {
            return -1;
        }
        if (!force && DataComparators.isComputeActive()) {
            return -1;
        }
        return 0;
    }

    /**
     * Saves the open project: its stores write their files (or delete them when empty) and the
     * project file is written. When the new name differs from the old, the saved project's files
     * are copied to files of the new name in the same directory and the copy becomes the open
     * project.
     */
    public void saveAs(String fromName, String toName) {
        if (project == null) {
            return;
        }
        project.saveAll();
        if (toName == null || DataComparators.getNameComparator().compare(fromName, toName) == 0) {
            return;
        }
        String dir = project.projectDirectory();
        if (copyProjectFiles(fromName, dir, toName, dir, false, false) == 0) {
            openCopy(toName, dir);
        }
    }

    /** Tells the observers that the open project was saved, when the save succeeded. */
    public void finishSave(boolean success) {
        if (success && project != null) {
            for (ProjectObserver o : new ArrayList<>(observers)) {
                o.onProjectSaved(project);
            }
        }
    }

    /**
     * Copies the open project, which must be the one named, to a project of the new name in the
     * directory; an existing project there is replaced only with overwrite. The open project is
     * saved first and the copy becomes the open project. 0 when done, -1 otherwise.
     */
    public int copyProject(String sourceName, String targetName, String directory, boolean overwrite) {
        if (project == null || !project.getName().equals(sourceName)) {
            return -1;
        }
        if (prepareSave(false) != 0) {
            return -1;
        }
        saveAs(sourceName, sourceName);
        int code = copyProjectFiles(sourceName, project.projectDirectory(), targetName, directory, overwrite,
                !new File(directory).getAbsoluteFile().equals(new File(project.projectDirectory()).getAbsoluteFile()));
        if (code == 0 && openCopy(targetName, directory) == null) {
            code = -1;
        }
        return code;
    }

    /**
     * Copies the open project as copyProject(sourceName, targetName, directory, overwrite) does,
     * with allFiles saying whether the project's other files (basin, met and control files, data
     * folders) are copied too, or only the files named after the project.
     */
    public int copyProject(String sourceName, String targetName, String directory, boolean overwrite,
            boolean allFiles) {
        if (project == null || !project.getName().equals(sourceName)) {
            return -1;
        }
        if (prepareSave(false) != 0) {
            return -1;
        }
        saveAs(sourceName, sourceName);
        int code = archiveProject(targetName, directory, overwrite, allFiles);
        if (code == 0 && openCopy(targetName, directory) == null) {
            code = -1;
        }
        return code;
    }

    /**
     * Opens the copy of the open project of that name in the directory: the grids, gages and
     * paired data that read the open project's store read the copy's, and those that read another
     * file of its folder copied to another folder read the copy there; the copy is saved so.
     * Null when it cannot be opened.
     */
    private Project openCopy(String name, String directory) {
        HashMap<String, String> stores = new HashMap<>();
        Path from = Paths.get(project.projectDirectory()), to = Paths.get(directory);
        if (!to.toAbsolutePath().equals(from.toAbsolutePath())) {
            try (Stream<Path> files = Files.walk(from)) {
                files.filter(f -> Files.isRegularFile(to.resolve(from.relativize(f))))
                        .forEach(f -> stores.put(f.toString(), to.resolve(from.relativize(f)).toString()));
            } catch (IOException e) {
                return null;
            }
        }
        stores.put(project.projectDSSFileName(), new Project(name, "", directory).projectDSSFileName());
        Project copy = openProject(name, directory, project.getDescription(), stores);
        if (copy != null) {
            copy.saveAll();
        }
        return copy;
    }

    /**
     * Archives the open project into the directory as a project of the target name
     * (ProjectArchiver): its files are copied there, the project-named ones under the new name,
     * leaving out what the program writes as it runs (and the extras unless includeExtras), and
     * the project block of the copied project file names the new project. An existing project
     * there is replaced only with overwrite. 0 when done, -1 otherwise.
     */
    private int archiveProject(String targetName, String directory, boolean overwrite, boolean includeExtras) {
        Path targetFile = Paths.get(directory, DataTimeUtil.toFileName(targetName, ".hms"));
        if (Files.exists(targetFile) && !overwrite) {
            return -1;
        }
        ProjectArchiver archiver = ProjectArchiver.newBuilder().setProject(project).setOutputDir(directory)
                .setFilePrefix(DataTimeUtil.toFileName(targetName)).setTargetName(targetName).setIncludeExtras(includeExtras).build();
        if (archiver.copyProjectFiles() != 0) {
            return -1;
        }
        try {
            List<String> lines = new ArrayList<>(Files.readAllLines(targetFile));
            if (!lines.isEmpty()) {
                lines.set(0, "Project: " + targetName);
            }
            Files.write(targetFile, lines);
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    /**
     * Renames the open project in its directory: its files take the new name and the renamed
     * project stays open. 0 when done, -1 otherwise.
     */
    public int renameProject(String projectName, String newName, String location) {
        if (project == null || !project.getName().equals(projectName)) {
            return -1;
        }
        if (prepareSave(false) != 0) {
            return -1;
        }
        saveAs(projectName, projectName);
        if (copyProjectFiles(projectName, location, newName, location, false, false) != 0) {
            return -1;
        }
        Project old = project;
        recentProjects.removeIf(r -> r.getPath().equalsIgnoreCase(old.projectFileName()));
        // saved reading the renamed store (openCopy): the old one is deleted below
        Project renamed = openCopy(newName, location);
        if (renamed == null) {
            return -1;
        }
        try (Stream<Path> files = Files.list(Paths.get(location))) {
            String base = DataTimeUtil.toFileName(projectName);
            for (Path f : files.toList()) {
                String n = f.getFileName().toString();
                if (Files.isRegularFile(f) && namedAfter(n, base) && !renamed.getFilePaths(true).contains(n)) {
                    Files.delete(f);
                }
            }
            Files.deleteIfExists(Paths.get(location, "basinStates", base + ".stateIndex"));
        } catch (IOException e) {
            return -1;
        }
        for (ProjectManagerAdapter l : new ArrayList<>(listeners)) {
            l.recentProjectsChanged();
        }
        return 0;
    }

    /**
     * Copies the open project's files to another name (and directory): the files named after the
     * project (project file, run file, DSS file, data files, the state index in basinStates) take the new name, unless the
     * project lists them (a basin, met or control file of its name), and with allFiles every
     * other file and folder of the directory (basin, met and control files, data folders) is
     * copied too. The project block of the copied project file names the new project. 0 when
     * done, -1 when the target exists and may not be replaced or a file could not be copied.
     */
    private int copyProjectFiles(String fromName, String fromDir, String toName, String toDir,
            boolean overwrite, boolean allFiles) {
        String fromBase = DataTimeUtil.toFileName(fromName);
        String toBase = DataTimeUtil.toFileName(toName);
        Path source = Paths.get(fromDir);
        Path target = Paths.get(toDir);
        Path targetFile = target.resolve(toBase + ".hms");
        if (Files.exists(targetFile) && !overwrite) {
            return -1;
        }
        try (Stream<Path> tree = Files.walk(source)) {
            Files.createDirectories(target);
            for (Path f : tree.toList()) {
                Path rel = source.relativize(f);
                String n = f.getFileName().toString();
                boolean named = (f.getParent().equals(source) && namedAfter(n, fromBase)
                        || rel.equals(Paths.get("basinStates", fromBase + ".stateIndex")))
                        && !project.getFilePaths(true).contains(n);
                if (!named && !allFiles) {
                    continue;
                }
                Path to = named ? target.resolve(rel).resolveSibling((FILE_NAMED.contains(n.substring(fromBase.length())) ? toBase : toName) + n.substring(fromBase.length())) : target.resolve(rel.toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            List<String> lines = new ArrayList<>(Files.readAllLines(targetFile));
            if (!lines.isEmpty()) {
                lines.set(0, "Project: " + toName);
            }
            Files.write(targetFile, lines);
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    void addListener(ProjectManagerAdapter l) {
        listeners.add(l);
    }

    void removeListener(ProjectManagerAdapter l) {
        listeners.remove(l);
    }
}
