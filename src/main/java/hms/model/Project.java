package hms.model;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinStore;
import hms.model.basin.RoutingElement;
import hms.model.basin.SedimentSettings;
import hms.model.data.ControlEntry;
import hms.model.data.ControlRecord;
import hms.model.data.DataAdapter;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.deptharea.DepthAreaAnalysisManager;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.element.Snapshot;
import hms.model.element.SnapshotState;
import hms.model.ensemble.EnsembleAnalysisManager;
import hms.model.forecast.ForecastManager;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.met.MetElement;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.montecarlo.MonteCarloManager;
import hms.model.optimization.OptimizationManager;
import hms.model.project.ControlHandle;
import hms.model.project.ProjectFile;
import hms.model.project.ProjectSettings;
import hms.model.project.RunManager;
import hms.model.project.SnapshotAlbum;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * An open project: its name, description and directory, the project (.hms) file and the project's
 * DSS file in that directory, its unit system, the basin models (as BasinModel handles, which 002
 * and 003 call BasinProxy) and the names of its met models. ModelRegistry holds the open one.
 * Its ProjectFile keeps the basin, met and control entries of the .hms file; one control
 * specification at a time is the current one (openControl, create, copy, rename), which
 * saveControl and saveAll write to its control file.
 */
public class Project extends ModelComponent {
	private String name;
	private String description;
	private final String directory;
	private String dssFileName = "";
	private int unitSystem;
	private final Map<String, BasinModel> basins = new LinkedHashMap<>();
	private final List<String> metNames = new ArrayList<>();
	private final Map<String, MetProxy> metProxies = new LinkedHashMap<>();

	public Project(String name, String description, String directory) {
		super(name);
		this.name = name;
		this.description = description;
		this.directory = directory;
	}

	public String name() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String projectDirectory() {
		return directory;
	}

	/** The project file: the project name made a file name, with .hms, in the project directory. */
	public String projectFileName() {
		return DataTimeUtil.buildPath(directory, DataTimeUtil.toFileName(name, ".hms"));
	}

	/**
	 * The project's DSS file: the name set from the project file, resolved against the project
	 * directory, or else the project name with .dss in the project directory.
	 */
	public String projectDSSFileName() {
		if (dssFileName == null || dssFileName.isEmpty()) {
			return DataTimeUtil.resolve(directory, DataTimeUtil.withExtension(name, ".dss"));
		}
		return DataTimeUtil.resolve(directory, dssFileName);
	}

	public void setDssFileName(String dssFileName) {
		this.dssFileName = dssFileName;
	}

	/**
	 * The sediment options the editors follow (the grade scale version): those of the basin model
	 * open in the program, whose elements the editors edit.
	 */
	public SedimentSettings getSedimentOptions() {
		return ModelRegistry.getCurrentBasin().getBasin().getModelSettings().getSedimentSettings();
	}

	/** 1 for U.S. customary units, 2 for metric, as the parameters compare it. */
	public int getUnitSystem() {
		return unitSystem;
	}

	public void setUnitSystem(int unitSystem) {
		this.unitSystem = unitSystem;
	}

	/**
	 * The id the New Project task gives the project it created: its unit system. The project file
	 * was written before it was set, so it is written again with it.
	 */
	public int getId() {
		return unitSystem;
	}

	public void setId(int id) {
		this.unitSystem = id;
		if (projectFile != null) {
			projectFile.saveProjectFile();
		}
	}

	/** The same project: the same name in the same directory. */
	public boolean equals(Project other) {
		return other != null && Objects.equals(name, other.name)
				&& Objects.equals(directory, other.directory);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Project p && equals(p);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, directory);
	}

	/** The project's depth-area analyses, made on first use. */
	public synchronized DepthAreaAnalysisManager getDepthAreaAnalysisManager() {
		if (depthAreaAnalysisManager == null) {
			depthAreaAnalysisManager = new DepthAreaAnalysisManager(name);
		}
		return depthAreaAnalysisManager;
	}

	private DepthAreaAnalysisManager depthAreaAnalysisManager;

	/** The project's simulation runs, made on first use. */
	public synchronized RunManager getRunManager() {
		if (runManager == null) {
			runManager = new RunManager(this);
		}
		return runManager;
	}

	private RunManager runManager;

	/** The project's optimization trials, made on first use. */
	public synchronized OptimizationManager getOptimizationManager() {
		if (optimizationManager == null) {
			optimizationManager = new OptimizationManager(this);
		}
		return optimizationManager;
	}

	private OptimizationManager optimizationManager;

	/** The project's Monte Carlo uncertainty analyses, made on first use. */
	public synchronized MonteCarloManager getMonteCarloManager() {
		if (monteCarloManager == null) {
			monteCarloManager = new MonteCarloManager(this);
		}
		return monteCarloManager;
	}

	private MonteCarloManager monteCarloManager;

	/** The project's forecast alternatives, made on first use. */
	public synchronized ForecastManager getForecastManager() {
		if (forecastManager == null) {
			forecastManager = new ForecastManager(this);
		}
		return forecastManager;
	}

	private ForecastManager forecastManager;

	/** The project's frequency analyses, made on first use. */
	public synchronized FrequencyAnalysisManager getFrequencyAnalysisManager() {
		if (frequencyAnalysisManager == null) {
			frequencyAnalysisManager = new FrequencyAnalysisManager();
		}
		return frequencyAnalysisManager;
	}

	private FrequencyAnalysisManager frequencyAnalysisManager;

	/** The project's ensemble analyses, made on first use. */
	public synchronized EnsembleAnalysisManager getEnsembleAnalysisManager() {
		if (ensembleAnalysisManager == null) {
			ensembleAnalysisManager = new EnsembleAnalysisManager(this);
		}
		return ensembleAnalysisManager;
	}

	private EnsembleAnalysisManager ensembleAnalysisManager;

	/**
	 * The paths of the project's files: the project file, its store, and the files of its basin
	 * models, met models and control specifications, each resolved against the project
	 * directory (with relative, as the project file names them).
	 */
	public List<String> getFilePaths(boolean relative) {
		List<String> paths = new ArrayList<>();
		paths.add(projectFileName());
		paths.add(projectDSSFileName());
		for (BasinModel basin : basins.values()) {
			paths.add(basin.getFilename());
		}
		for (MetProxy met : metProxies.values()) {
			paths.add(met.getModel().getFileName());
		}
		for (ControlEntry entry : controlList()) {
			paths.add(entry.getFileName());
		}
		paths.removeIf(path -> path == null || path.isEmpty());
		if (!relative) {
			paths.replaceAll(path -> DataTimeUtil.resolve(directory, path));
		}
		return paths;
	}

	/**
	 * The named elements of the basin took new geometry (a feature import): the basin is marked
	 * changed, so it is saved and what was computed from its elements is out of date.
	 */
	public void updateBasinElementDelineation(String basinName, Set elementNames) {
		BasinModel proxy = getBasinProxy(basinName);
		if (proxy == null || elementNames.isEmpty()) {
			return;
		}
		try {
			proxy.acquire().componentDataModified();
		} finally {
			proxy.release();
		}
	}

	/** The loaded basin of the basin model of that name, or null when there is no such model. */
	public Basin getBasin(String basinName) {
		BasinModel proxy = getBasinProxy(basinName);
		if (proxy == null) {
			return null;
		}
		try {
			return proxy.acquire();
		} finally {
			proxy.release();
		}
	}

	/** The basin model of that name, or null. */
	public BasinModel getBasinProxy(String basinName) {
		return basins.get(basinName);
	}

	/** The project's basin models in the order they were added. */
	public List<BasinModel> getBasinProxyList() {
		return new ArrayList<>(basins.values());
	}

	/** Adds a basin model under its name, replacing one of the same name. */
	public void addBasin(BasinModel basin) {
		basins.put(basin.getName(), basin);
	}

	/**
	 * Creates an empty basin model of that name: its basin file is written in the project
	 * directory, it joins the project and the project file and the basin store list it. Null when
	 * the project already has a basin of that name or the file can't be written. The flag is
	 * passed as false by its callers and not consulted.
	 */
	public BasinModel createNewBasin(String basinName, String basinDescription, boolean flag) {
		if (basins.containsKey(basinName)) {
			return null;
		}
		Basin basin = new Basin(basinName, basinDescription,
				DataTimeUtil.toFileName(basinName, ".basin"));
		if (unitSystem > 0) {
			basin.setUnitSystem(unitSystem);
		}
		if (basin.write(DataTimeUtil.resolve(directory, basin.getFileName())) != 0) {
			return null;
		}
		BasinModel model = new BasinModel(basin);
		// The new model starts out held by its creator; the project holds it unloaded.
		model.release();
		addBasin(model);
		if (projectFile != null) {
			projectFile.updateBasin(basin);
			projectFile.saveProjectFile();
		}
		BasinStore store = ModelRegistry.getBasinStore();
		if (store != null) {
			store.save();
		}
		notifyAdapters(a -> a.basinOpened(model));
		DataAdapter.fireBasinCreated(model, Project.class);
		return model;
	}

	/**
	 * Deletes the basin model of that name: it is closed, leaves the project with its file and the
	 * met models that name it, and the basin store writes the project's remaining basins.
	 */
	public void deleteBasin(String basinName) {
		BasinModel basin = basins.remove(basinName);
		if (basin == null) {
			return;
		}
		basin.closeResources(true);
		try {
			Files.deleteIfExists(Paths.get(DataTimeUtil.resolve(directory, basin.getFilename())));
		} catch (IOException e) {
			ErrorProcessor.notifyError(10162, new Object[] {basin.getFilename()},
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		BasinStore store = ModelRegistry.getBasinStore();
		if (store != null) {
			store.save();
		}
		dropProjectFileBlock("Basin: " + basinName);
		metProxies.values().forEach(met -> met.getModel().removeBasin(basinName));
		if (ModelRegistry.getBasin() == basin) {
			ModelRegistry.setBasin(null, Project.class);
		}
		notifyAdapters(a -> a.basinClosed(basinName));
	}

	/**
	 * Copies a basin model under a new name: the source is saved when open, its file is copied to
	 * the new name's file (whose Basin line names the copy) and its folder to the new name's folder,
	 * and the copy joins the project, the project file and the basin store. The callers refuse a
	 * name the project already has (CopyTask, renameBasin). The flag is passed as false by its
	 * callers and not consulted.
	 */
	public void copyBasin(BasinModel source, String targetName, boolean flag) {
		BasinModel copy = copyBasinFile(source, targetName, false);
		if (copy != null) {
			copyBasinDirectory(Paths.get(new Basin(source.getName(), "", source.getFilename()).getFileManager().getDirectory()), targetName);
			notifyAdapters(a -> a.basinOpened(copy));
		}
	}

	/** A basin's folder (its outlines, terrain and flow files), when there is one, copied to the folder of the name. */
	private void copyBasinDirectory(Path from, String targetName) {
		Path to = Paths.get(DataTimeUtil.combine(DataComparators.basinsDirectory(), DataTimeUtil.toFileName(targetName, "")));
		try (Stream<Path> tree = Files.isDirectory(from) ? Files.walk(from) : Stream.empty()) {
			for (Path f : tree.toList()) {
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(t);
				} else {
					Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			ErrorProcessor.notifyError(10178, new Object[] {to.toString()},
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
	}

	/**
	 * Renames a basin model: it is copied under the new name, its folder moved to the new name and
	 * the old one deleted. The basin's name afterwards: the old name when there is no such basin or
	 * the new name is taken.
	 */
	public String renameBasin(String oldName, String newName) {
		BasinModel source = basins.get(oldName);
		if (source == null || basins.containsKey(newName) || copyBasinFile(source, newName, true) == null) {
			return oldName;
		}
		// the basin's folder (outlines, terrain and flow files) moves to the new name
		new Basin(oldName, "", source.getFilename()).getFileManager().renameDirectory(newName);
		// the met models that name the basin name it under its new name
		metProxies.values().stream().map(MetProxy::getModel).filter(met -> met.getBasinNames().contains(oldName)).forEach(met -> met.addBasin(newName));
		deleteBasin(oldName);
		// the runs and forecasts of the basin keep it under its new name
		runsAndForecasts().filter(r -> oldName.equals(r.getBasinName())).forEach(r -> r.setBasinName(newName));
		// and so do its saved states
		snapshotAlbum().getSnapshots().forEach(s -> ((Snapshot) s).renameBasin(oldName, newName));
		notifyAdapters(a -> a.basinRenamed(oldName, newName));
		return newName;
	}

	/** An element renamed in a basin: the output selections of the basin's runs and forecasts, and the basin's saved states, keep it under its new name. */
	public void renameSelectedElement(String basinName, String oldName, String newName) {
		runsAndForecasts().filter(r -> basinName.equals(r.getBasinName())).forEach(r -> r.getSelector().renameElement(oldName, newName));
		SnapshotState.renameSubbasin(snapshotAlbum(), basinName, oldName, newName);
	}

	/** An element deleted from a basin: the output selections of the basin's runs and forecasts drop it (an element made later of its name records by the defaults). */
	public void removeSelectedElement(String basinName, String name) {
		runsAndForecasts().filter(r -> basinName.equals(r.getBasinName())).forEach(r -> r.getSelector().removeElement(name));
	}

	private Stream<Run> runsAndForecasts() {
		return Stream.concat(getRunManager().getRuns().stream(), getForecastManager().getForecasts().stream());
	}

	private BasinModel copyBasinFile(BasinModel source, String targetName, boolean move) {
		if (source == null) {
			return null;
		}
		if (source.isLoaded()) {
			source.save();
		}
		String fileName = DataTimeUtil.toFileName(targetName, ".basin");
		Path to = Paths.get(DataTimeUtil.resolve(directory, fileName));
		try {
			List<String> lines = new ArrayList<>(
					Files.readAllLines(Paths.get(DataTimeUtil.resolve(directory, source.getFilename()))));
			if (!lines.isEmpty()) {
				lines.set(0, "Basin: " + targetName);
			}
			// a file of the basin's folder (a discretization's database) is read from the copy's folder
			String folder = "File: " + DataTimeUtil.toFileName(source.getName(), "") + File.separator;
			lines.replaceAll(l -> l.trim().startsWith(folder) ? l.replace(folder, "File: " + DataTimeUtil.toFileName(targetName, "") + File.separator) : l);
			// the basin's 2-D mesh file (HdfImportDialog's "<basin>.hdf"), when there is one, is copied to the copy's own (a rename moves it)
			String hdf = "File: " + DataTimeUtil.sanitize(source.getName() + ".hdf"), own = DataTimeUtil.sanitize(targetName + ".hdf");
			Path mesh = Paths.get(DataTimeUtil.resolve(directory, hdf.substring(6))), meshTo = Paths.get(DataTimeUtil.resolve(directory, own));
			if (lines.stream().anyMatch(l -> l.trim().equals(hdf))) {
				if (move && Files.exists(mesh)) {
					Files.move(mesh, meshTo, StandardCopyOption.REPLACE_EXISTING);
				} else if (Files.exists(mesh)) {
					Files.copy(mesh, meshTo, StandardCopyOption.REPLACE_EXISTING);
				}
				lines.replaceAll(l -> l.trim().equals(hdf) ? l.replace(hdf, "File: " + own) : l);
			}
			Files.write(to, lines);
		} catch (IOException e) {
			ErrorProcessor.notifyError(10178, new Object[] {to.toString()},
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return null;
		}
		// The copy's modified time is read from its file when it is first asked for.
		BasinModel copy = new BasinModel(targetName, source.getDescription(), ".basin", fileName, "", "");
		addBasin(copy);
		if (projectFile != null) {
			projectFile.updateBasin(new Basin(targetName, source.getDescription(), fileName));
			projectFile.saveProjectFile();
		}
		BasinStore store = ModelRegistry.getBasinStore();
		if (store != null) {
			store.save();
		}
		return copy;
	}

	public List<String> getMetNameList() {
		return new ArrayList<>(metNames);
	}

	public void addMetName(String metName) {
		if (!metNames.contains(metName)) {
			metNames.add(metName);
		}
	}

	/** Deletes the met model of that name: it leaves the project and the project file. */
	public void deleteMet(String metName) {
		metNames.remove(metName);
		MetProxy met = metProxies.remove(metName);
		// the met model leaves the project with its file, as a basin model does
		String fileName = met == null ? null : met.getModel().getFileName();
		if (fileName != null && !fileName.isEmpty()) {
			try {
				Files.deleteIfExists(Paths.get(DataTimeUtil.resolve(directory, fileName)));
			} catch (IOException e) {
				ErrorProcessor.notifyError(10162, new Object[] {fileName},
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}
		dropProjectFileBlock("Precipitation: " + metName);
		if (met != null && ModelRegistry.getMeteorology() == met) {
			ModelRegistry.setMeteorology(null);
		}
		notifyAdapters(a -> a.metClosed(metName));
	}

	/**
	 * Creates an empty met model of that name (in the project's unit system), its file named for
	 * it in the project directory; it joins the project and the project file. Null when the
	 * project already has a met model of that name. The flag is passed as false by its callers
	 * and not consulted.
	 */
	public MetProxy createNewMet(String metName, String metDescription, boolean flag) {
		if (metNames.contains(metName)) {
			return null;
		}
		MetModel model = new MetModel(metName);
		model.setDescription(metDescription);
		model.setFileName(DataTimeUtil.toFileName(metName, ".met"));
		if (unitSystem > 0) {
			model.setUnitSystem(unitSystem);
		}
		saveMet(model);
		MetProxy proxy = new MetProxy(model);
		addMetEntry(proxy);
		addMetProxy(proxy);
		return proxy;
	}

	/** Writes the met model to its file in the project directory; 0, or -1 when it has none or can't be written. */
	public int saveMet(MetModel model) {
		if (model.getFileName() == null || model.getFileName().isEmpty()) {
			return -1;
		}
		return model.write(DataTimeUtil.resolve(directory, model.getFileName()));
	}

	/** Writes the met model's entry to the project file. */
	private void addMetEntry(MetProxy proxy) {
		if (projectFile != null) {
			MetModel model = proxy.getModel();
			MetElement entry = new MetElement(model.getName());
			entry.setDescription(model.getDescription());
			entry.setFileName(model.getFileName());
			projectFile.updateMet(entry);
			projectFile.saveProjectFile();
		}
	}

	/**
	 * Copies a met model under a new name: its file (when it has one) is copied to the new name's
	 * file, whose first line names the copy, and the copy, with the source's description, joins
	 * the project and the project file. The callers refuse a name the project already has
	 * (CopyTask, renameMet). The flag is passed as false by its callers and not consulted.
	 */
	public void copyMet(MetProxy source, String targetName, boolean flag) {
		MetProxy copy = copyMetFile(source, targetName);
		if (copy != null) {
			notifyAdapters(a -> a.metOpened(copy));
		}
	}

	/**
	 * Renames a met model: it is copied under the new name and the old one (with its file) is
	 * removed. The met model's name afterwards: the old name when there is no such met model or
	 * the new name is taken.
	 */
	public String renameMet(String oldName, String newName) {
		MetProxy source = metProxies.get(oldName);
		if (source == null || metNames.contains(newName) || copyMetFile(source, newName) == null) {
			return oldName;
		}
		metNames.remove(oldName);
		metProxies.remove(oldName);
		String oldFile = source.getModel().getFileName();
		if (oldFile != null && !oldFile.isEmpty()) {
			try {
				Files.deleteIfExists(Paths.get(DataTimeUtil.resolve(directory, oldFile)));
			} catch (IOException e) {
				ErrorProcessor.notifyError(10162, new Object[] {oldFile},
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}
		dropProjectFileBlock("Precipitation: " + oldName);
		if (ModelRegistry.getMeteorology() == source) {
			// the renamed met model stays the current one, under its new proxy
			ModelRegistry.setMeteorology(metProxies.get(newName));
		}
		runsAndForecasts().filter(r -> oldName.equals(r.getMetName())).forEach(r -> r.setMetName(newName));
		notifyAdapters(a -> a.metRenamed(oldName, newName));
		return newName;
	}

	private MetProxy copyMetFile(MetProxy source, String targetName) {
		if (source == null) {
			return null;
		}
		MetModel from = source.getModel();
		String fileName = DataTimeUtil.toFileName(targetName, ".met");
		// the source's file first takes its settings as they are now
		saveMet(from);
		String sourceFile = from.getFileName();
		if (sourceFile != null && !sourceFile.isEmpty() && Files.isReadable(Paths.get(DataTimeUtil.resolve(directory, sourceFile)))) {
			Path to = Paths.get(DataTimeUtil.resolve(directory, fileName));
			try {
				List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(DataTimeUtil.resolve(directory, sourceFile))));
				if (!lines.isEmpty()) {
					lines.set(0, "Meteorology: " + targetName);
				}
				Files.write(to, lines);
			} catch (IOException e) {
				ErrorProcessor.notifyError(10178, new Object[] {to.toString()},
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return null;
			}
		}
		// the copy is read from its file, with every setting of the source
		MetModel model = MetModel.read(DataTimeUtil.resolve(directory, fileName));
		if (model == null) {
			model = new MetModel(targetName);
			model.setDescription(from.getDescription());
			model.setFileName(fileName);
			model.setUnitSystem(from.getUnitSystem());
		}
		MetProxy copy = new MetProxy(model);
		metNames.add(targetName);
		metProxies.put(targetName, copy);
		addMetEntry(copy);
		return copy;
	}

	/** Adds a met model of the project, held through its proxy. */
	public void addMetProxy(MetProxy proxy) {
		addMetName(proxy.getName());
		metProxies.put(proxy.getName(), proxy);
		notifyAdapters(a -> a.metOpened(proxy));
	}

	/** The proxy of the project's met model of the given name; null if the project has none. */
	public MetProxy getMetProxy(String metName) {
		return metProxies.get(metName);
	}

	/** The control specifications the project file lists. */
	public List<ControlEntry> controlList() {
		return new ControlRecord(this, name(), new HashMap<>()).getControls();
	}

	private ProjectFile projectFile;
	private ControlHandle control;

	/** The project (.hms) file that keeps the project's basin, met and control entries. */
	public ProjectFile projectFile() {
		return projectFile;
	}

	public void setProjectFile(ProjectFile projectFile) {
		this.projectFile = projectFile;
	}

	/**
	 * Saves the whole project: the open basin models write their files, the data stores write
	 * theirs (or delete them when empty), the open control is written and the project file is
	 * written, with its run file.
	 */
	public void saveAll() {
		for (BasinModel basin : basins.values()) {
			if (basin.isLoaded()) {
				basin.save();
			}
		}
		for (MetProxy met : metProxies.values()) {
			saveMet(met.getModel());
		}
		ModelRegistry.cleanupStaleFiles();
		ModelRegistry.deleteUnusedDataFile();
		if (control != null) {
			saveControl();
		} else if (projectFile != null) {
			projectFile.saveProjectFile();
		}
		saveAnalyses();
		if (isSnapshotAlbumLoaded()) {
			// the state index is kept in the state folder
			new File(directory, "basinStates").mkdirs();
			snapshotAlbum.save(false);
		}
	}

	private SnapshotAlbum snapshotAlbum;

	/** The project's snapshots, read from its state index on first use. */
	public synchronized SnapshotAlbum snapshotAlbum() {
		if (snapshotAlbum == null) {
			snapshotAlbum = new SnapshotAlbum(DataTimeUtil.joinPath(DataTimeUtil.joinPath(directory,
					"basinStates"), DataTimeUtil.toFileName(name, "") + ".stateIndex"));
		}
		return snapshotAlbum;
	}

	public synchronized boolean isSnapshotAlbumLoaded() {
		return snapshotAlbum != null;
	}

	/**
	 * Writes the project's optimization trials, uncertainty analyses and forecasts to its trial,
	 * uncertainty and forecast files (the project name with .trial, .uncertainty and .forecast, as
	 * an archive writes them) and its ensemble and frequency analyses to "ensemble.analyses" and "frequency.analyses", and its depth-area analyses (each with its run and elements) to its
	 * depth-area file (.deptharea); the file of a kind the project no longer has goes.
	 */
	public void saveAnalyses() {
		String prefix = DataTimeUtil.toFileName(name, "");
		try {
			for (String extension : new String[] {".trial", ".uncertainty", ".forecast", ".deptharea"}) {
				Files.deleteIfExists(Path.of(directory, prefix + extension));
			}
			Files.deleteIfExists(Path.of(directory, "ensemble.analyses"));
			Files.deleteIfExists(Path.of(directory, FrequencyAnalysisManager.FILE_NAME));
			List<DepthAreaAnalysis> analyses = getDepthAreaAnalysisManager().getAnalyses();
			if (!analyses.isEmpty()) {
				try (PrintWriter pw = new PrintWriter(new FileWriter(DataTimeUtil.buildPath(directory, prefix + ".deptharea")))) {
					for (DepthAreaAnalysis analysis : analyses) {
						pw.println("Depth-Area Analysis: " + analysis.getName());
						pw.println("     Run: " + analysis.getRunName());
						for (String element : analysis.getElementNames()) {
							pw.println("     Element: " + element);
						}
						pw.println("End:");
						pw.println();
					}
				}
			}
		} catch (IOException e) {
			ErrorProcessor.notifyError(e);
		}
		getOptimizationManager().archive(prefix, directory);
		getMonteCarloManager().archive(prefix, directory);
		getForecastManager().archive(prefix, directory);
		getEnsembleAnalysisManager().archive(directory);
		getFrequencyAnalysisManager().archive(directory);
	}

	/** The control specification openControl (or a create, copy or rename) made current; null if none. */
	public ControlHandle control() {
		return control;
	}

	/**
	 * Makes the project's control of that name the current one, with its time window and interval
	 * read from its file; with no control of that name there is no current control.
	 */
	public void openControl(String controlName) {
		control = null;
		for (ControlEntry entry : controlList()) {
			if (DataComparators.getNameComparator().compare(entry.getName(), controlName) == 0) {
				ControlHandle handle = new ControlHandle(entry.getName());
				handle.setDescription(entry.getDescription());
				handle.setFileName(entry.getFileName());
				handle.setFilePath(DataTimeUtil.resolve(directory, entry.getFileName()));
				ProjectSettings settings = ProjectSettings.load(handle.getFilePath());
				handle.setStartTime(settings.getStartTime());
				handle.setEndTime(settings.getEndTime());
				handle.setTimeInterval(settings.getTimeInterval());
				control = handle;
				return;
			}
		}
	}

	/**
	 * Writes the current control to its file (its window in display times) and its entry to the
	 * project file, which is saved; the settings store learns of it.
	 */
	public void saveControl() {
		if (control == null) {
			return;
		}
		try (PrintWriter pw = new PrintWriter(new FileWriter(control.getFilePath()))) {
			HecTime start = DataTimeUtil.toDisplayTime(control.getStartTime());
			HecTime end = DataTimeUtil.toDisplayTime(control.getEndTime());
			pw.println("Control: " + control.name());
			pw.println("     Description: " + control.description());
			pw.println("     Start Date: " + start.date());
			pw.println("     Start Time: " + start.time());
			pw.println("     End Date: " + end.date());
			pw.println("     End Time: " + end.time());
			pw.println("     Time Interval: " + control.getTimeInterval());
			pw.println("End:");
			pw.println();
		} catch (IOException e) {
			ErrorProcessor.notifyError(10178, new Object[] {control.getFilePath()},
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		if (projectFile != null) {
			projectFile.updateControl(control);
			projectFile.saveProjectFile();
		}
		ControlRecord store = ModelRegistry.getSettingsStore();
		if (store != null) {
			store.put(new ControlEntry(control.name(), control.getFileName(), control.description()));
		}
	}

	/**
	 * Creates a control specification of that name, with its file in the project directory and no
	 * time window yet, and makes it the current control. The flag is passed as false by its
	 * callers and not consulted.
	 */
	public ControlHandle createNewControl(String controlName, String controlDescription, boolean flag) {
		if (projectFile == null) {
			return null;
		}
		ControlHandle handle = projectFile.createControl(controlName, new HecTime(), new HecTime(), 0);
		handle.setDescription(controlDescription);
		control = handle;
		saveControl();
		notifyAdapters(a -> a.controlOpened(handle));
		return handle;
	}

	/**
	 * Imports a control specification file into the project under the given name: its window,
	 * interval and description are written to a control file of the project, which becomes the
	 * current control. Null when the file can't be read.
	 */
	/**
	 * Imports a basin file from outside the project: it is copied into the project directory under
	 * the given name (its first line naming the basin), with the basin's folder beside it (the
	 * file's name without extension), and joins the project like a copy. Null when the name is
	 * taken or the file can't be read or written.
	 */
	public BasinModel importBasin(String path, String basinName) {
		if (basins.containsKey(basinName)) {
			return null;
		}
		String fileName = DataTimeUtil.toFileName(basinName, ".basin");
		if (!copyImportedFile(path, "Basin: " + basinName, fileName)) {
			return null;
		}
		copyBasinDirectory(Paths.get(DataTimeUtil.removeExtension(path)), basinName);
		BasinModel model = new BasinModel(basinName, "", ".basin", fileName, "", "");
		addBasin(model);
		if (projectFile != null) {
			projectFile.updateBasin(new Basin(basinName, "", fileName));
			projectFile.saveProjectFile();
		}
		BasinStore store = ModelRegistry.getBasinStore();
		if (store != null) {
			store.save();
		}
		notifyAdapters(a -> a.basinOpened(model));
		DataAdapter.fireBasinCreated(model, Project.class);
		return model;
	}

	/** Imports a met file from outside the project under the given name, as importBasin does. */
	public MetProxy importMet(String path, String metName) {
		if (metNames.contains(metName)) {
			return null;
		}
		String fileName = DataTimeUtil.toFileName(metName, ".met");
		if (!copyImportedFile(path, "Meteorology: " + metName, fileName)) {
			return null;
		}
		// the imported model is read from its file, with every method of the source
		MetModel model = MetModel.read(DataTimeUtil.resolve(directory, fileName));
		if (model == null) {
			model = new MetModel(metName);
			model.setFileName(fileName);
		}
		MetProxy proxy = new MetProxy(model);
		metNames.add(metName);
		metProxies.put(metName, proxy);
		addMetEntry(proxy);
		notifyAdapters(a -> a.metOpened(proxy));
		return proxy;
	}

	private boolean copyImportedFile(String path, String firstLine, String fileName) {
		if (path == null || !Files.isReadable(Paths.get(path))) {
			return false;
		}
		Path to = Paths.get(DataTimeUtil.resolve(directory, fileName));
		try {
			List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(path)));
			if (!lines.isEmpty()) {
				lines.set(0, firstLine);
			}
			Files.write(to, lines);
			return true;
		} catch (IOException e) {
			ErrorProcessor.notifyError(10178, new Object[] {to.toString()},
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return false;
		}
	}

	/**
	 * Imports an input file of the older text format (see Hec1Import): a basin model, met model
	 * and control specification of the name. Returns 0, or -1 when it can't.
	 */
	public int importHEC1(String sourcePath, String basinName, String startTime, String endTime, String units)
			throws IOException {
		return new Hec1Import(this).importFile(sourcePath, basinName, startTime, endTime, units);
	}

	public ControlHandle importControl(String path, String controlName) {
		if (projectFile == null || !Files.isReadable(Paths.get(path))
				|| controlList().stream().anyMatch(c -> c.getName().equals(controlName))) {
			return null;
		}
		ProjectSettings settings = ProjectSettings.load(path);
		ControlHandle handle = projectFile.createControl(controlName, settings.getStartTime(), settings.getEndTime(),
				settings.getTimeInterval());
		for (PropertyEntry entry : settings.getEntries()) {
			if (entry.key.equalsIgnoreCase("Description")) {
				handle.setDescription(entry.value);
			}
		}
		control = handle;
		saveControl();
		notifyAdapters(a -> a.controlOpened(handle));
		return handle;
	}

	/**
	 * Copies the current control under a new name, with its own file; the copy becomes current.
	 * The callers refuse a name the project already has (CopyTask, renameControl).
	 */
	public void copyControl(String newName) {
		if (control == null || projectFile == null) {
			return;
		}
		ControlHandle copy = projectFile.createControl(newName, control.getStartTime(), control.getEndTime(),
				control.getTimeInterval());
		copy.setDescription(control.description());
		control = copy;
		saveControl();
		notifyAdapters(a -> a.controlOpened(copy));
	}

	/**
	 * Renames the current control: it is written under the new name (and file) and the old one is
	 * removed. The control's name afterwards: the old name when no control is current or the
	 * project already has a control of the new name.
	 */
	public String renameControl(String newName) {
		if (control == null) {
			return null;
		}
		String oldName = control.name();
		for (ControlEntry entry : controlList()) {
			if (DataComparators.getNameComparator().compare(entry.getName(), newName) == 0) {
				return oldName;
			}
		}
		ControlHandle old = control;
		copyControl(newName);
		removeControl(old.name(), old.getFilePath());
		getRunManager().getRuns().stream().filter(r -> oldName.equals(r.getControlName())).forEach(r -> r.setControlName(newName));
		notifyAdapters(a -> a.controlRenamed(oldName, newName));
		return control.name();
	}

	/** Deletes the project's control of that name, its file included. */
	public void deleteControl(String controlName) {
		for (ControlEntry entry : controlList()) {
			if (DataComparators.getNameComparator().compare(entry.getName(), controlName) == 0) {
				removeControl(entry.getName(), DataTimeUtil.resolve(directory, entry.getFileName()));
				if (control != null && control.name().equals(entry.getName())) {
					control = null;
				}
				ControlHandle closed = new ControlHandle(entry.getName());
				notifyAdapters(a -> a.controlClosed(closed));
				notifyAdapters(a -> a.controlRemoved(closed.name()));
				return;
			}
		}
	}

	/**
	 * Takes a control out of the project: its file is deleted, the settings store forgets it and
	 * its block leaves the project file.
	 */
	private void removeControl(String controlName, String controlPath) {
		try {
			Files.deleteIfExists(Paths.get(controlPath));
		} catch (IOException e) {
			ErrorProcessor.notifyError(10162, new Object[] {controlPath},
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		ControlRecord store = ModelRegistry.getSettingsStore();
		if (store != null) {
			store.remove(controlName);
		}
		dropProjectFileBlock("Control: " + controlName);
	}

	/**
	 * Drops one entry from the project file: the file is saved, the block that opens with the
	 * given line is taken out, and the project file is read again so that its entries match.
	 */
	private void dropProjectFileBlock(String header) {
		if (projectFile == null) {
			return;
		}
		projectFile.saveProjectFile();
		Path file = Paths.get(projectFileName());
		try {
			List<String> kept = new ArrayList<>();
			boolean skipping = false;
			for (String line : Files.readAllLines(file)) {
				if (line.equals(header)) {
					skipping = true;
				}
				if (!skipping) {
					kept.add(line);
				} else if (line.trim().equals("End:")) {
					skipping = false;
				}
			}
			Files.write(file, kept);
		} catch (IOException e) {
			ErrorProcessor.notifyError(10162, new Object[] {file.toString()},
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		projectFile = new ProjectFile(name, description, directory);
	}

	/** Tells the project's listeners of a basin, met or control model opened, renamed or closed. */
	private void notifyAdapters(Consumer<ProjectAdapter> event) {
		List<ModelListener> listeners;
		synchronized (recordFields) {
			listeners = new ArrayList<>(recordFields);
		}
		for (ModelListener listener : listeners) {
			if (listener instanceof ProjectAdapter adapter) {
				event.accept(adapter);
			}
		}
	}

	// -- Element clipboard (Edit > Copy, Cut and Paste of basin elements) ---- //

	private final List<BasinElement4> elementClipboard = new ArrayList<>();

	/**
	 * Puts copies of the elements, each at the original's place (a reach's two ends), on the element clipboard in place
	 * of what it held (a cut then disposes the originals). Returns how many are on it.
	 */
	public synchronized Integer copyElementClipboard(Basin basin, List<?> elements) {
		elementClipboard.clear();
		Basin held = new Basin(basin.getName(), "", null);
		held.setUnitSystem(basin.getUnitSystem());
		for (Object o : elements) {
			BasinElement4 element = (BasinElement4) o;
			BasinElement4 copy = copyElement(held, element, element.getName());
			copy.getModel().setPosition(element.getModel().getX(), element.getModel().getY());
			copy.getModel().setUpstreamPoint(element.getModel().getUpstreamX(), element.getModel().getUpstreamY());
			elementClipboard.add(copy);
		}
		for (Object o : elements) { // links among the copied elements go with them
			BasinElement4 element = (BasinElement4) o;
			if (element.getDownstreamLink() != null && elements.contains(element.getDownstreamLink().getTo())) {
				held.getElement(element.getName()).linkTo(held.getElement(element.getDownstreamLink().getTo().getName()), false);
			}
		}
		return elementClipboard.size();
	}

	/** A new element of the basin under the name, with the element's description, state and methods. */
	private static BasinElement4 copyElement(Basin basin, BasinElement4 element, String name) {
		BasinElement4 copy = basin.createElement(name, element.getDescription(), element.getElementKind());
		if (copy instanceof RoutingElement routing) {
			routing.copyFrom((BasinElement2) element); // a reach's route and channel loss too
		} else {
			copy.copyStateFrom(element);
		}
		return copy;
	}

	/**
	 * A subbasin renamed in a basin: its records in each met model of that basin (or of every basin, naming none) take the new name
	 * (MetModel.renameSubbasin); while another basin the model serves still has a subbasin of the old name, the record stays for it
	 * and the renamed subbasin takes a copy (MetModel.copySubbasin).
	 */
	public void renameMetSubbasin(String basinName, String oldName, String newName) {
		if (!hasSubbasin(getBasinProxy(basinName), newName)) {
			return;
		}
		for (String met : getMetNameList()) {
			MetModel model = getMetProxy(met).getModel();
			if (model.getBasinNames().isEmpty() || model.getBasinNames().contains(basinName)) {
				if (getBasinProxyList().stream().anyMatch(p -> !p.getName().equals(basinName)
						&& (model.getBasinNames().isEmpty() || model.getBasinNames().contains(p.getName())) && hasSubbasin(p, oldName))) {
					model.copySubbasin(oldName, newName);
				} else {
					model.renameSubbasin(oldName, newName);
				}
			}
		}
	}

	/** Whether the basin has a subbasin of the name. */
	private static boolean hasSubbasin(BasinModel proxy, String name) {
		Basin basin = proxy.acquire();
		try {
			return basin != null && basin.getElement(name) instanceof BasinElement4 element && element.getElementType() == ElementType.SUBBASIN;
		} finally {
			proxy.release();
		}
	}

	public synchronized boolean isElementClipboardEmpty() {
		return elementClipboard.isEmpty();
	}

	public synchronized void clearElementClipboard() {
		elementClipboard.clear();
	}

	/**
	 * Pastes copies of the clipboard's elements into the basin, each under a name unique in it,
	 * with the original's description and state. The copies keep their places relative to each
	 * other (a reach's upstream end too), moved so their lower-left corner lands on (x, y); a paste at the origin (no point
	 * given) lets the basin place them below its other elements. Returns how many were pasted:
	 * none into a basin whose elements are locked.
	 */
	public synchronized Integer pasteElementClipboard(Basin basin, double x, double y) {
		if (basin.getLockSettings().isElementsLocked()) {
			return 0;
		}
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		for (BasinElement4 element : elementClipboard) {
			minX = Math.min(minX, element.getModel().getX());
			minY = Math.min(minY, element.getModel().getY());
		}
		boolean atPoint = x != 0.0 || y != 0.0;
		List<BasinElement4> copies = new ArrayList<>();
		for (BasinElement4 element : elementClipboard) {
			BasinElement4 copy = copyElement(basin, element, basin.createUniqueName(element.getElementKind(), element.getName()));
			if (atPoint) {
				copy.getModel().setPosition(x + element.getModel().getX() - minX, y + element.getModel().getY() - minY);
			}
			copies.add(copy);
		}
		if (!atPoint) {
			basin.placeElements(copies);
		}
		// a reach's upstream end keeps its place from its point
		for (int i = 0; i < copies.size(); i++) {
			ElementModel from = elementClipboard.get(i).getModel();
			ElementModel to = copies.get(i).getModel();
			if (copies.get(i).getElementType() == ElementType.REACH) {
				to.setUpstreamPoint(to.getX() + from.getUpstreamX() - from.getX(), to.getY() + from.getUpstreamY() - from.getY());
			}
			if (elementClipboard.get(i).getDownstreamLink() != null) {
				copies.get(i).linkTo(copies.get(elementClipboard.indexOf(elementClipboard.get(i).getDownstreamLink().getTo())), false);
			}
		}
		return copies.size();
	}

	/**
	 * The project's control specification of that name, with its time window and interval read
	 * from its file, without making it the current one; null when the project has none of that name.
	 */
	public ControlHandle findControl(String controlName) {
		ControlHandle current = control;
		openControl(controlName);
		ControlHandle found = control;
		control = current;
		return found;
	}

	/**
	 * Writes the project's runs, each with its output selection, to the project's run file (the
	 * project name with .run, in the project directory): the project file's save writes it.
	 */
	public void saveRunLog() {
		if (projectFile != null) {
			projectFile.saveProjectFile();
		}
	}
}
