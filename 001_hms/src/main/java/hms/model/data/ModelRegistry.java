/*
 * Keeps the open project, its data stores and services, and the current user selections in static
 * fields, and tells registered listeners when a selection changes. initializeProject must run
 * before initializeStores, because every store is built with the registered project. clearProject
 * and disposeStores tear this state down again. The selection setters share one reentrant lock and
 * can cascade: changing the compute specification, basin or met name can reset the other
 * selections. Each setter builds its listener notification from a copy of the listener list after
 * it releases its own hold on the lock. collectDssFileNames and the deleteUnused methods work on
 * the project's property files on disk.
 */
package hms.model.data;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.core.BasinFiles;
import hms.data.SeriesSources;
import hms.model.ProgramSettings;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.ZoneConfigurationData;
import hms.model.basin.type.Discretization;
import hms.model.data.gage.GageSources;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.ModelDataSet;
import hms.model.element.Run;
import hms.model.forecast.ForecastManager;
import hms.model.montecarlo.MonteCarloManager;
import hms.model.optimization.OptimizationManager;
import hms.model.project.SnapshotAlbum;
import hms.results.ResultsManager;
import hms.service.ExportService;
import hms.service.GageService;
import hms.service.GridService;
import hms.service.ImportService;
import hms.service.MapService;
import hms.service.PdataService;
import hms.service.PointService;
import hms.model.GridListener;
import hms.model.Project;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinStore;
import hms.model.basin.maps.MapParameterData;
import hms.model.basin.selection.basin;
import hms.model.forecast.ForecastFileFilter;
import hms.model.met.MetProxy;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.terrain.TerrainData;
import hms.terrain.TerrainStore;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;
import hec.heclib.dss.HecTimeSeries;
import hec.io.TimeSeriesContainer;

/**
 * Static registry of the open project's data stores, services and current
 * selections, notifying registered listeners when a selection changes.
 */
public class ModelRegistry {
	private static final Logger logger = Logger.getLogger(ModelRegistry.class.getName());

	private static GridListener model;
	private static Project project;
	
	/**
	 * Store fields are created by initializeProject (the basin store) and initializeStores (the
	 * rest), and are set back to null by disposeStores. While a store is null, its delegating
	 * finders and listers below return null.
	 */
	private static GageManager seriesStore;
	private static GridManager recordStore;
	private static hms.model.data.paired.PairedDataManager pointStore;
	private static ControlRecord settingsStore;
	private static BasinStore basinStore;
	private static TerrainStore dataAccess;
	/**
	 * Cache of basin MapParameterData objects by basin name.
	 */
	private static Map<String, Map<String, MapParameterData>> basinMapsByName =
			new HashMap<>();
	
	/**
	 * Services are created on first request with the project registered at that moment, and are
	 * kept until releaseProjectServices closes them and sets the fields back to null.
	 */
	private static ExportService exportService;
	private static ImportService importService;
	private static MapService mapService;
	private static GageService gageService;
	private static GridService gridService;
	private static PointService pointService;
	private static PdataService pdataService;
    
	// --- State Properties ---
	private static ComputeResult computeSpecification;
	private static BasinModel basin;
	private static MetProxy meteorology;
    
	/**
	 * The setters turn null into "", so these two names are never null; "" means nothing is
	 * selected.
	 */
	private static String basinId = "";
	private static String metName = "";
    
	/**
	 * Guarded by lock. It is changed only in place by setSelectedItems, so the same set instance
	 * lasts for the life of the class.
	 */
	private static Set<BasinElement> selectedItems = new HashSet<>();
	private static TerrainData dataSource;
	private static basin selection;
    
	/**
	 * Reentrant because setters call getters and other setters while already holding it; a
	 * non-reentrant lock would deadlock on the first cascade.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	/**
	 * Guarded by its own monitor rather than by lock. Setters notify from a copy, so a listener
	 * may add or remove listeners during a callback without disturbing the loop.
	 */
	private static final List<RegistryListener> listeners = new ArrayList<>(10);

	private static boolean initialized = false;

	public static void setInitialized(boolean val) { initialized = val; }
	public static boolean isInitialized() { return initialized; }

	/** Whether the compute timers (hms.io.StopWatch) print their times; off unless turned on. */
	private static boolean timerPrintEnabled = false;

	public static void setTimerPrintEnabled(boolean val) { timerPrintEnabled = val; }
	public static boolean isTimerPrintEnabled() { return timerPrintEnabled; }

	/**
	 * Operating-system id of the running JVM, read through the standard ProcessHandle API.
	 */
	public static long getProcessId() {
		return ProcessHandle.current().pid();
	}

	public static GridListener getModel() {
		return model;
	}

	/** The program settings of the model set at start; null before setModel. */
	public static ProgramSettings getSettings() {
		return model == null ? null : model.getSettings();
	}

	/** Whether the compute timers print their times (isTimerPrintEnabled). */
	public static boolean isTraceEnabled() { return timerPrintEnabled; }

	/** Whether the program runs in advanced mode, a program setting; off before setModel. */
	public static boolean isAdvancedMode() {
		ProgramSettings settings = getSettings();
		return settings != null && settings.isAdvancedMode();
	}

	/** The zone manager: the current basin network, which holds the zone configurations; null without one. */
	public static Basin getZoneManager() {
		BasinModel proxy = getBasin();
		if (proxy == null)
			return null;
		Basin b = proxy.getModel();
		proxy.release();
		return b;
	}
	
	public static Project getProject() {
		return project;
	}

	/** What the side windows (hms.gui *ShowTask) show: by default the open project. */
	public static Project getDefaultData() { return project; }
	/** The config window's data: the program settings. */
	public static ProgramSettings getConfigData() { return getSettings(); }
	/** The log window's data: the logger ErrorProcessor reports the program's messages to. */
	public static Logger getLogData() { return Logger.getLogger("hms"); }
	/** The table window's data: the project's paired data tables. */
	public static hms.model.data.paired.PairedDataManager getTableData() { return pointStore; }
	/** The profile window's data: the current basin model. */
	public static BasinModel getProfileData() { return getBasin(); }
	/** The open project's forecasts (the forecast editor's tables save to it); null without a project. */
	public static ForecastManager dataStore() { return project == null ? null : project.getForecastManager(); }
	
	public static hms.model.data.GageManager getSeriesStore() {
		return seriesStore;
	}
	
	public static hms.model.data.GridManager getRecordStore() {
		return recordStore;
	}
	
	public static hms.model.data.paired.PairedDataManager getPointStore() {
		return pointStore;
	}
	
	public static ControlRecord getSettingsStore() {
		return settingsStore;
	}

	/**
	 * Both control lookups dereference the settings store directly, so they need initializeStores
	 * to have run first.
	 */
	public static ControlEntry lookupControl(String name) {
		return getSettingsStore().lookupControl(name);
	}

	public static ControlEntry findControl(String name) {
		return getSettingsStore().findControl(name);
	}
	
	public static hms.model.basin.BasinStore getBasinStore() {
		return basinStore;
	}
	
	public static hms.terrain.TerrainStore getDataAccess() {
		return dataAccess;
	}

	/**
	 * Each service getter builds its instance once with the current project and hands back that
	 * same instance until releaseProjectServices runs.
	 */
	public static hms.service.ExportService getExportService() {
		if (exportService == null) exportService = new ExportService(project);
		return exportService;
	}
	
	public static hms.service.ImportService getImportService() {
		if (importService == null) importService = new ImportService(project);
		return importService;
	}
	
	public static hms.service.MapService getMapService() {
		if (mapService == null) mapService = new MapService(project);
		return mapService;
	}
	
	public static hms.service.GageService getGageService() {
		if (gageService == null) gageService = new GageService(project);
		return gageService;
	}
	
	public static hms.service.GridService getGridService() {
		if (gridService == null) gridService = new GridService(project);
		return gridService;
	}
	
	public static hms.service.PointService getPointService() {
		if (pointService == null) pointService = new PointService(project);
		return pointService;
	}
	
	public static hms.service.PdataService getPdataService() {
		if (pdataService == null) pdataService = new PdataService(project);
		return pdataService;
	}

	// --- Delegated Accessors ---

	public static List<DataGage> listSeries(GageType type) {
		// The list and find delegates below all return null while the matching store is not
		// initialized, so callers cannot tell that case from a store that found nothing.
		if (seriesStore != null) return seriesStore.getGages(type);
		return null;
	}

	public static List<hms.model.data.grid.DataItem> listRecords(GridType type) {
		if (recordStore != null) return recordStore.getGridsOfType(type);
		return null;
	}

	public static List<hms.model.data.PairedData> listPoints(PairedDataType type) {
		if (pointStore != null) return pointStore.getRecords(type);
		return null;
	}

	/** The gages of the open project by name and kind (the explorer's time-window popup). */
	public static GageSources getSources() { return new GageSources(); }
	public static DataGage findSeries(String name, GageType type) {
		if (seriesStore != null) return seriesStore.getGage(name, type);
		return null;
	}

	public static GridRecord findRecord(String name, GridType type) {
		if (recordStore != null) return recordStore.getGridRecord(name, type);
		return null;
	}

	public static hms.model.data.grid.DataItem findRecordAlt(String name, GridType type) {
		if (recordStore != null) return recordStore.getGrid(name, type);
		return null;
	}

	public static hms.model.data.PairedData findPoint(String name, PairedDataType type) {
		if (pointStore != null) return pointStore.getRecord(name, type);
		return null;
	}

	public static TableData findPointAlt(String name, PairedDataType type) {
		if (pointStore != null) return pointStore.getPairedData(name, type);
		return null;
	}

	public static hms.model.data.PatternData2 findPointAsPattern(String name, PairedDataType type) {
		// This and the next two finders cast the generic paired-data result, so they throw
		// ClassCastException if the record found under that name and type is of another class.
		if (pointStore != null) return (PatternData2) pointStore.getRecord(name, type);
		return null;
	}

	public static hms.model.data.JunctionData findPointAsJunction(String name, PairedDataType type) {
		if (pointStore != null) return (JunctionData) pointStore.getRecord(name, type);
		return null;
	}

	public static hms.model.data.ParameterValueData findPointAsParameterValue(String name, PairedDataType type) {
		if (pointStore != null) return (ParameterValueData) pointStore.getRecord(name, type);
		return null;
	}

	public static hms.model.basin.BasinEntry findBasinByName(String name) {
		if (basinStore != null) return basinStore.findEntry(name);
		return null;
	}

	public static hms.terrain.TerrainData findDataSourceByName(String name) {
		if (dataAccess != null) return dataAccess.getTerrainByName(name);
		return null;
	}

	// --- Lifecycle ---

	public static void setModel(GridListener m) {
		model = m;
	}

	/**
	 * Gathers the DSS file names referenced by the project's .pdata, .gage and .grid files and by
	 * the files in its datavar and forecast folders, and keeps only those that DssFileChecker does
	 * not accept as valid. Each referenced name is resolved against folderPath for the check, but
	 * the set receives the name exactly as written in the property file, so duplicates across
	 * files collapse. A missing or unreadable file adds nothing. An I/O error ends reading of that
	 * one file, keeps what it had already added, and moves on.
	 */
	public static java.util.HashSet<String> collectDssFileNames(String name, String folderPath) {
		java.util.HashSet<String> result = new java.util.HashSet<String>();

		// PDataFile
		File props3 = null;
		// The first three blocks repeat one pattern for the .pdata, .gage and .grid files named
		// after the project.
		String d = DataTimeUtil.resolvePath(folderPath, DataTimeUtil.buildFileName(name, ".pdata"));
		props3 = new File(d);
		if (props3.exists() && props3.canRead()) {
			try (FileReader fr = new FileReader(props3)) {
				List<PropertyEntry> entries = new ArrayList<PropertyEntry>(25);
				BufferedReader reader = new BufferedReader(fr);
				// readEntries fills entries one batch at a time and returns the batch size. A
				// return of zero or less on the first call means the file has nothing to scan.
				int nentries = DataTimeUtil.readEntries(reader, entries, false, false);
				if (nentries <= 0) {
					reader.close();
				} else {
					while (nentries > 0) {
						for (int ii = 0; ii < entries.size(); ++ii) {
							// Keys are matched without regard to case, so "DSSFILE" and
							// "dssFileName" both count.
							if ((entries.get(ii).key.compareToIgnoreCase("DssFile") != 0)
								&& (entries.get(ii).key.compareToIgnoreCase("DssFileName") != 0)) continue;
							String df = DataTimeUtil.resolvePath(folderPath, entries.get(ii).value);
							File dfFile = new File(df);
							String path = dfFile.getPath();
							// A referenced file is recorded only when the checker rejects its
							// resolved path. Files it accepts are left out of the result.
							if (!hms.dss.migrate.DssFileChecker.isValidDssFile(path)) {
								result.add(entries.get(ii).value);
							}
							// Only the first DssFile or DssFileName entry in each batch is
							// examined, and the scan then moves to the next batch. Empty values
							// are not skipped here, unlike in the datavar and forecast blocks.
							break;
						}
						nentries = DataTimeUtil.readEntries(reader, entries, false, false);
					}
					reader.close();
				}
			} catch (FileNotFoundException ignored) {
			} catch (IOException ignored) {
			}
		}

		// Gage
		File props = null;
		String s = DataTimeUtil.resolvePath(folderPath, DataTimeUtil.buildFileName(name, ".gage"));
		props = new File(s);
		if (props.exists() && props.canRead()) {
			try (FileReader fr = new FileReader(props)) {
				List<PropertyEntry> entries = new ArrayList<PropertyEntry>(25);
				BufferedReader reader = new BufferedReader(fr);
				int nentries = DataTimeUtil.readEntries(reader, entries, false, false);
				if (nentries <= 0) {
					reader.close();
				} else {
					while (nentries > 0) {
						for (int ii = 0; ii < entries.size(); ++ii) {
							if ((entries.get(ii).key.compareToIgnoreCase("DssFile") != 0)
								&& (entries.get(ii).key.compareToIgnoreCase("DssFileName") != 0)) continue;
							String df = DataTimeUtil.resolvePath(folderPath, entries.get(ii).value);
							File dfFile = new File(df);
							String path = dfFile.getPath();
							if (!hms.dss.migrate.DssFileChecker.isValidDssFile(path)) {
								result.add(entries.get(ii).value);
							}
							break;
						}
						nentries = DataTimeUtil.readEntries(reader, entries, false, false);
					}
					reader.close();
				}
			} catch (FileNotFoundException ignored) {
			} catch (IOException ignored) {
			}
		}

		// Grid
		File props4 = null;
		String d4 = DataTimeUtil.resolvePath(folderPath, DataTimeUtil.buildFileName(name, ".grid"));
		props4 = new File(d4);
		if (props4.exists() && props4.canRead()) {
			try (FileReader fr = new FileReader(props4)) {
				List<PropertyEntry> entries = new ArrayList<PropertyEntry>(25);
				BufferedReader reader = new BufferedReader(fr);
				int nentries = DataTimeUtil.readEntries(reader, entries, false, false);
				if (nentries <= 0) {
					reader.close();
				} else {
					while (nentries > 0) {
						for (int ii = 0; ii < entries.size(); ++ii) {
							if ((entries.get(ii).key.compareToIgnoreCase("DssFile") != 0)
								&& (entries.get(ii).key.compareToIgnoreCase("DssFileName") != 0)) continue;
							String df = DataTimeUtil.resolvePath(folderPath, entries.get(ii).value);
							File dfFile = new File(df);
							String path = dfFile.getPath();
							if (!hms.dss.migrate.DssFileChecker.isValidDssFile(path)) {
								result.add(entries.get(ii).value);
							}
							break;
						}
						nentries = DataTimeUtil.readEntries(reader, entries, false, false);
					}
					reader.close();
				}
			} catch (FileNotFoundException ignored) {
			} catch (IOException ignored) {
			}
		}

		// Datavar
		File dir = new File(DataTimeUtil.resolvePath(folderPath, "datavar"));
		// Every datavar file passed by DatavarFileFilter is scanned. Here all non-empty
		// DSSFileName entries in a batch are checked, because this inner loop has no break.
		if (dir.exists()) {
			File[] files = dir.listFiles(new DatavarFileFilter());
			for (int index = 0; index < files.length; ++index) {
				File props2 = files[index];
				if (props2.exists() && props2.canRead()) {
					try (FileReader fr = new FileReader(props2)) {
						List<PropertyEntry> entries = new ArrayList<PropertyEntry>(25);
						BufferedReader reader = new BufferedReader(fr);
						int nentries = DataTimeUtil.readEntries(reader, entries, false, false);
						if (nentries <= 0) {
							reader.close();
						} else {
							while (nentries > 0) {
								for (int ii = 0; ii < entries.size(); ++ii) {
									if (entries.get(ii).key.compareToIgnoreCase("DSSFileName") != 0) continue;
									if (entries.get(ii).value.length() <= 0) continue;
									String df = DataTimeUtil.resolvePath(folderPath, entries.get(ii).value);
									File dfFile = new File(df);
									String path = dfFile.getPath();
									if (!hms.dss.migrate.DssFileChecker.isValidDssFile(path)) {
										result.add(entries.get(ii).value);
									}
								}
								nentries = DataTimeUtil.readEntries(reader, entries, false, false);
							}
							reader.close();
						}
					} catch (FileNotFoundException ignored) {
					} catch (IOException ignored) {
					}
				}
			}
		}

		// Forecast
		File dir2 = null;
		File[] files2 = null;
		File props5 = null;
		// Forecast files use the key InputDSSFileName; otherwise this follows the datavar block.
		dir2 = new File(DataTimeUtil.resolvePath(folderPath, "forecast"));
		if (dir2.exists()) {
			files2 = dir2.listFiles(new ForecastFileFilter());
			for (int index = 0; index < files2.length; ++index) {
				props5 = files2[index];
				if (props5.exists() && props5.canRead()) {
					try (FileReader fr = new FileReader(props5)) {
						List<PropertyEntry> entries = new ArrayList<PropertyEntry>(25);
						BufferedReader reader = new BufferedReader(fr);
						int nentries = DataTimeUtil.readEntries(reader, entries, false, false);
						if (nentries <= 0) {
							reader.close();
						} else {
							while (nentries > 0) {
								for (int ii = 0; ii < entries.size(); ++ii) {
									if (entries.get(ii).key.compareToIgnoreCase("InputDSSFileName") != 0) continue;
									if (entries.get(ii).value.length() <= 0) continue;
									String df = DataTimeUtil.resolvePath(folderPath, entries.get(ii).value);
									File dfFile = new File(df);
									String path = dfFile.getPath();
									if (!hms.dss.migrate.DssFileChecker.isValidDssFile(path)) {
										result.add(entries.get(ii).value);
									}
								}
								nentries = DataTimeUtil.readEntries(reader, entries, false, false);
							}
							reader.close();
						}
					} catch (FileNotFoundException ignored) {
					} catch (IOException ignored) {
					}
				}
			}
		}

		return result;
	}

	/**
	 * Makes project the registered project. If a different project is already registered, its
	 * services are closed and its stores disposed first. Re-initializing the same project keeps
	 * its existing stores and services and only resets the selections. Selection resets are
	 * reported with ModelRegistry.class as their source.
	 */
	public static void initializeProject(Project project, String name, HashMap<String, String> p) {
		if (hms.model.data.ModelRegistry.project != null && !hms.model.data.ModelRegistry.project.equals(project)) {
			releaseProjectServices(hms.model.data.ModelRegistry.project);
			clearProject(hms.model.data.ModelRegistry.project);
		}

		// These resets run before the new project is stored, so listeners see the cleared
		// selections while the old reference is still in place.
		setBasinId("", hms.model.data.ModelRegistry.class);
		setComputeSpecification((ComputeResult) null, ModelRegistry.class);
		setMetName("", hms.model.data.ModelRegistry.class);
		setSelectedItems((Collection<BasinElement>) null, hms.model.data.ModelRegistry.class);
		setBasin((BasinModel) null, hms.model.data.ModelRegistry.class);
		setMeteorology((MetProxy) null);

		hms.model.data.ModelRegistry.project = project;
		DataComparators.setProjectDirectory(project.projectDirectory());

		// The basin store is created here and not in initializeStores, so it exists even if
		// initializeStores is never called.
		if (basinStore == null) {
			basinStore = new BasinStore(hms.model.data.ModelRegistry.project);
		}
	}

	/**
	 * Creates only the stores that are still null, each with the project set by initializeProject.
	 * Calling it again keeps the existing stores, even if name or p differ.
	 */
	public static void initializeStores(String name, HashMap<String, String> p) {
		if (seriesStore == null) {
			seriesStore = new GageManager(hms.model.data.ModelRegistry.project, name, p);
			seriesStore.truncateNames();
		}
		if (recordStore == null) {
			recordStore = new GridManager(hms.model.data.ModelRegistry.project, name, p);
		}
		if (pointStore == null) {
			pointStore = new hms.model.data.paired.PairedDataManager(ModelRegistry.project, name, p);
			pointStore.fixLongNames();
		}
		if (settingsStore == null) {
			settingsStore = new ControlRecord(hms.model.data.ModelRegistry.project, name, p);
		}
		if (dataAccess == null) {
			dataAccess = new TerrainStore(hms.model.data.ModelRegistry.project);
		}
	}

	/**
	 * Releases each store in turn and always sets its field to null. A store that is already null
	 * raises NullPointerException on the release call, which is caught, so the method can be
	 * called on a partly built registry.
	 */
	public static void disposeStores() {
		try { seriesStore.dispose(); } catch (NullPointerException e) {
		} finally { seriesStore = null; } 
			
		try { recordStore.releaseGrids(); } catch (NullPointerException e) {
		} finally { recordStore = null; }

		try { pointStore.dispose(); } catch (NullPointerException e) {
		} finally { pointStore = null; }
		
		try { settingsStore.close(); } catch (NullPointerException e) {
		} finally { settingsStore = null; }

		try { dataAccess.close(); } catch (NullPointerException e) {
		} finally { dataAccess = null; }

		try { basinStore.close(); } catch (NullPointerException e) {
		} finally { basinStore = null; }

	}

	/**
	 * Does nothing when a different project is registered. When no project is registered, it still
	 * closes whatever services exist.
	 */
	public static void releaseProjectServices(Project project) {
		if (hms.model.data.ModelRegistry.project != null && !hms.model.data.ModelRegistry.project.equals(project)) {
			return;
		}

		Optional.ofNullable(exportService).ifPresent(ExportService::close);
		exportService = null;

		Optional.ofNullable(mapService).ifPresent(MapService::close);
		mapService = null;

		Optional.ofNullable(gageService).ifPresent(GageService::close);
		gageService = null;

		Optional.ofNullable(importService).ifPresent(ImportService::close);
		importService = null;

		Optional.ofNullable(gridService).ifPresent(GridService::close);
		gridService = null;
		
		Optional.ofNullable(pointService).ifPresent(PointService::close);
		pointService = null;
		
		Optional.ofNullable(pdataService).ifPresent(PdataService::close);
		pdataService = null;
	}

	/**
	 * Clears selections and disposes the stores of the given project, with the same guard as
	 * releaseProjectServices. It does not close services or clear the basin map cache;
	 * initializeProject closes the services first when it switches projects.
	 */
	public static void clearProject(Project project) {
		if (hms.model.data.ModelRegistry.project != null && !hms.model.data.ModelRegistry.project.equals(project)) {
			return;
		}

		setBasinId("", hms.model.data.ModelRegistry.class);
		setComputeSpecification((ComputeResult) null, ModelRegistry.class);
		setMetName("", hms.model.data.ModelRegistry.class);
		setSelectedItems((Collection<BasinElement>) null, hms.model.data.ModelRegistry.class);
		setBasin((BasinModel) null, hms.model.data.ModelRegistry.class);
		setMeteorology((MetProxy) null);

		// Stores are disposed after the selections are cleared, so listeners reacting to the reset
		// can still reach the stores.
		disposeStores();
		hms.model.data.ModelRegistry.project = null;
		DataComparators.setProjectDirectory(null);
	}

	/**
	 * For each store it either saves the data or, when the store is empty, deletes its file. The
	 * terrain file handled by deleteUnusedDataFile is not part of this sequence.
	 */
	public static void cleanupStaleFiles() {
		deleteUnusedGageFile();
		deleteUnusedRecordFile();
		deleteUnusedPdataFile();
		deleteUnusedSmuFile();
	}

	/**
	 * Saves the gage store when size2 is positive. Otherwise it deletes the project's .gage file
	 * in the data directory.
	 */
	public static void deleteUnusedGageFile() {
		if (seriesStore != null) {
			if (seriesStore.size2() > 0) {
				seriesStore.save();
			} else {
				// The deleted path is rebuilt from the project name and
				// DataComparators.getDataDirectory(), replacing the store's own path read on this
				// line.
				String project_name = seriesStore.getFilePath();
				String gages_filename = DataTimeUtil.buildFileName(project.name(), ".gage");
				project_name = DataTimeUtil.resolvePath(DataComparators.getDataDirectory(), gages_filename);
				File props = null;
				try {
					props = new File(project_name);
					// File.delete reports failure by returning false, so a missing file passes
					// silently. Only a thrown exception, such as a security refusal, produces the
					// note below.
					props.delete();
				} catch (Exception e) {
					ErrorProcessor.notifyError(10275, new Object[] { project_name }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				}
			}
		}
	}

	/**
	 * Same as the gage case, but the file path comes from the record store itself and the
	 * emptiness test is countAllGrids.
	 */
	public static void deleteUnusedRecordFile() {

		if (recordStore != null) {
			if (recordStore.countAllGrids() > 0) {
				recordStore.save();
			} else {
				String project_name = recordStore.getFilePath();
				File props = null;
				try {
					props = new File(project_name);
					props.delete();
				} catch (Exception e) {
					ErrorProcessor.notifyError(10278, new Object[] { project_name }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				}
			}
		}
	}

	/**
	 * Unlike the gage and grid cases, the store is saved first in every case. With zero records
	 * the saved file is then deleted, so no empty .pdata file remains.
	 */
	public static void deleteUnusedPdataFile() {

		if (pointStore != null) {
			pointStore.save();
		}
		
		if (pointStore != null && pointStore.countAllRecords() == 0) {
			String pfile = DataTimeUtil.buildFileName(project.name(), ".pdata");
			pfile = DataTimeUtil.resolvePath(DataComparators.getDataDirectory(), pfile);

			File props = null;
			try {
				props = new File(pfile);
				props.delete();
			} catch (Exception e) {
				ErrorProcessor.notifyError(10276, new Object[] { pfile }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}
		}
	}
	
	/**
	 * Saves the basin store, then deletes the project's .smu file when the store holds no basins.
	 * A null basin list counts as zero and also leads to deletion.
	 */
	public static void deleteUnusedSmuFile() {
		
		if (basinStore != null) {
			basinStore.save();
		}
		
		if (basinStore != null) {
			int count = 0;
			if (basinStore.getBasins() != null) {
				count += basinStore.getBasins().size();
			}
			
			if (count == 0) {
				String sfile = DataTimeUtil.buildFileName(project.name(), ".smu");
				sfile = DataTimeUtil.resolvePath(DataComparators.getDataDirectory(), sfile);

				File props = null;
				try {
					props = new File(sfile);
					props.delete();
				} catch (Exception e) {
					ErrorProcessor.notifyError(10277, new Object[] { sfile }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				}
			}
		}
	}

	/**
	 * Saves the terrain store and deletes its file when it holds no terrains.
	 */
	public static void deleteUnusedDataFile() {

		if (dataAccess != null) {
			dataAccess.save();
		}
		
		if (dataAccess != null && dataAccess.countTerrains() == 0) {
			String project_name = dataAccess.getFilePath();

			File props = null;
			try {
				props = new File(project_name);
				props.delete();
			} catch (Exception e) {
				ErrorProcessor.notifyError(10280, new Object[] { project_name }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}
		}
	}

	/**
	 * The getters take the same lock as the setters, so a reader never sees a value while a setter
	 * is part way through its cascade.
	 */
	public static ComputeResult getComputeSpecification() {
		Object l = null;
		lock.lock();
		try {
			return computeSpecification;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Replaces the compute specification and, when it actually changes, cascades. It clears
	 * basinId, drops the current basin if the new specification names another basin, and drops the
	 * meteorology if it names another met. Then it notifies listeners with the new value and the
	 * caller's class. Setting the same value again, or null over null, changes nothing and sends
	 * no notification.
	 */
	public static void setComputeSpecification(ComputeResult val, Class<?> from) {
		ComputeResult currentVal = null;
		boolean changed = false;
		lock.lock();
		try {
			// Entered only when at least one side is non-null, so null over null is skipped. The
			// next test treats a switch to or from null as a change.
			if (computeSpecification != null || val != null) {
				if (computeSpecification == null || val == null || !computeSpecification.equals(val)) {
					computeSpecification = val;
					currentVal = getComputeSpecification();
					
					// Cascaded setters run while this call still holds the lock. Because the lock
					// is reentrant, their own listener notifications go out before this method's
					// own notification.
					setBasinId((String) null, from);
					
					BasinModel b = getBasin();
					if (b != null && currentVal != null) {
						String str = currentVal.getBasinName();
						if (str != null && !DataComparators.stringComparator().equals(str, b.getName())) {
							// Frequency and ensemble analyses keep the current basin even when the
							// specification names another basin. For example, with basin "A"
							// loaded and a specification naming "B", a simulation run drops basin
							// A but a frequency analysis keeps it.
							if (currentVal.getAnalysisType() != ComponentType.FREQUENCY_ANALYSIS && currentVal.getAnalysisType() != ComponentType.ENSEMBLE_ANALYSIS) {
								// setBasin with null skips its own compute-specification check
								// because its new value is null, so the two setters do not call
								// each other in a loop.
								setBasin((BasinModel) null, from);
							}
						}
					}
					MetProxy m = getMeteorology();
					if (m != null && currentVal != null) {
						String str = currentVal.getMetName();
						if (str != null && !DataComparators.stringComparator().equals(str, m.getName())) {
							setMeteorology((MetProxy) null);
						}
					}
					changed = true;
				}
			}
		} finally {
			// Listeners are called after this call releases its hold on the lock. If a listener
			// fails, the remaining listeners are not called.
			lock.unlock();
			if (changed) {
				List<RegistryListener> listenersCopy;
				synchronized(listeners) {
					listenersCopy = new ArrayList<>(listeners);
				}
				for (RegistryListener l : listenersCopy) {
					l.onComputeSpecificationChanged(currentVal, from);
				}
			}
		}
	}

	public static TerrainData getDataSource() {
		Object l = null;
		lock.lock();
		try {
			return dataSource;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Same change-detection and notify-after-unlock pattern as the other setters, with no cascade.
	 */
	public static void setDataSource(TerrainData val, Class<?> from) {
		TerrainData currentVal = null;
		boolean changed = false;
		lock.lock();
		try {
			if (dataSource != null || val != null) {
				if (dataSource == null || val == null || !dataSource.equals(val)) {
					dataSource = val;
					currentVal = dataSource;
					changed = true;
				}
			}
		} finally {
			lock.unlock();
			if (changed) {
				List<RegistryListener> listenersCopy;
				synchronized(listeners) {
					listenersCopy = new ArrayList<>(listeners);
				}
				for (RegistryListener l : listenersCopy) {
					l.onDataSourceChanged(currentVal, from);
				}
			}
		}
	}

	/**
	 * The selection has no getter in this class. Listeners only learn of it through
	 * onSelectionChanged.
	 */
	public static void setSelection(basin val, Class<?> from) {
		basin currentVal = null;
		boolean changed = false;
		lock.lock();
		try {
			if (selection != null || val != null) {
				if (selection == null || val == null || !selection.equals(val)) {
					selection = val;
					currentVal = selection;
					changed = true;
				}
			}
		} finally {
			lock.unlock();
			if (changed) {
				List<RegistryListener> listenersCopy;
				synchronized(listeners) {
					listenersCopy = new ArrayList<>(listeners);
				}
				for (RegistryListener l : listenersCopy) {
					l.onSelectionChanged(currentVal, from);
				}
			}
		}
	}

	public static BasinModel getBasin() {
		Object l = null;
		lock.lock();
		try {
			return basin;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Replaces the basin and, when it changes, clears the selected items, the met name and the
	 * selection. If the compute specification names a different basin than the new one, the
	 * specification is cleared as well. For example, with a specification naming "A" and a new
	 * basin "B", the registry ends with basin B, no selection and no specification, and listeners
	 * hear about each of these before onBasinChanged.
	 */
	public static void setBasin(BasinModel val, Class<?> from) {
		BasinModel currentVal = null;
		boolean changed = false;
		lock.lock();
		try {
			if (basin != null || val != null) {
				if (basin == null || val == null || !basin.equals(val)) {
					basin = val;
					currentVal = getBasin();
					
					setSelectedItems((Collection<BasinElement>) null, from);
					setMetName((String) null, from);
					setSelection((basin) null, from);
					
					// Skipped when the new basin is null, which lets setComputeSpecification clear
					// the basin without being cleared in turn.
					ComputeResult c = getComputeSpecification();
					if (c != null && currentVal != null) {
						String str = c.getBasinName();
						if (str != null && !DataComparators.stringComparator().equals(str, currentVal.getName())) {
							setComputeSpecification((ComputeResult) null, from);
						}
					}
					changed = true;
				}
			}
		} finally {
			lock.unlock();
			if (changed) {
				List<RegistryListener> listenersCopy;
				synchronized(listeners) {
					listenersCopy = new ArrayList<>(listeners);
				}
				for (RegistryListener l : listenersCopy) {
					l.onBasinChanged(currentVal, from);
				}
			}
		}
	}

	/**
	 * Set all maps for a basin.
	 *
	 * @param basinName the basin name
	 * @param mapSet map of map name to its map parameters
	 */
	public static void setBasinMaps(String basinName, Map<String, MapParameterData> mapSet) {
		// Replaces any maps already cached under basinName. The cache is not guarded by lock and
		// is emptied only by clearBasinMaps.
		basinMapsByName.put(basinName, mapSet);
	}

	/**
	 * Get or create a basin Maps container.
	 */
	public static Map<String, MapParameterData> getOrCreateBasinMaps(String basinName) {
		// The map returned is the cached instance itself, so entries a caller adds to it stay in
		// the cache.
		Map<String, MapParameterData> maps = basinMapsByName.get(basinName);
		if (maps == null) {
			maps = new HashMap<>();
			basinMapsByName.put(basinName, maps);
		}
		return maps;
	}

	/**
	 * Clear all cached basin maps.
	 */
	public static void clearBasinMaps() {
		basinMapsByName.clear();
	}

	/** Discretizations of each basin's subbasins, by basin name and subbasin name. */
	private static final Map<String, Map<String, Discretization>> discretizationsByBasin =
			new HashMap<>();
	/** Soil moisture units of the project by name; a basin file's unit blocks fill the known ones. */
	private static final Map<String, ZoneConfigurationData> soilMoistureUnits = new HashMap<>();
	private static final DataSetManager dataSetManager = new DataSetManager();

	/** The subbasin discretizations of the named basin, made empty on first use; callers add to it. */
	public static Map<String, Discretization> getDiscretizationMap(String basinName) {
		synchronized (discretizationsByBasin) {
			return discretizationsByBasin.computeIfAbsent(basinName, k -> new HashMap<>());
		}
	}

	public static Map<String, ZoneConfigurationData> getSoilMoistureUnitManager() {
		return soilMoistureUnits;
	}

	public static DataSetManager getDataSetManager() {
		return dataSetManager;
	}

	/** Holds the simulation data set that method types read from basin files go into. */
	public static final class DataSetManager {
		private final ModelDataSet current = new ModelDataSet();

		public ModelDataSet getCurrentDataSet() {
			return current;
		}
	}

	/** Tells the listeners the current basin changed (after its file was rewritten) so they reload it. */
	public static void refresh() {
		BasinModel current = getBasin();
		List<RegistryListener> listenersCopy;
		synchronized (listeners) {
			listenersCopy = new ArrayList<>(listeners);
		}
		for (RegistryListener l : listenersCopy) {
			l.onBasinChanged(current, ModelRegistry.class);
		}
	}

	public static MetProxy getMeteorology() {
		lock.lock();
		try {
			return meteorology;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Takes no source class, unlike the other setters. Listeners receive the meteorology field as
	 * it is after the assignment.
	 */
	public static void setMeteorology(MetProxy val) {
		MetProxy currentVal = null;
		boolean changed = false;
		lock.lock();
		try {
			if (meteorology == null ? val == null : meteorology.equals(val)) {
				return;
			}
			meteorology = val;
			currentVal = meteorology;
			changed = true;
		} finally {
			lock.unlock();
			if (changed) {
				List<RegistryListener> listenersCopy;
				synchronized(listeners) {
					listenersCopy = new ArrayList<>(listeners);
				}
				for (RegistryListener l : listenersCopy) {
					l.onMeteorologyChanged(currentVal);
				}
			}
		}
	}

	public static String getBasinId() {
		String val = "";
		lock.lock();
		try {
			return basinId;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * null and "" both mean no basin and are stored as "". Examples: "X" then null stores "" and
	 * notifies with ""; "" then null does nothing; "X" then "X" does nothing, because
	 * stringComparator treats them as equal.
	 */
	public static void setBasinId(String val, Class<?> from) {
		String currentVal = "";
		boolean changed = false;
		lock.lock();
		try {
			if ((basinId != null && basinId.length() != 0)
					|| (val != null && val.length() != 0)) {
				// Equality is decided by DataComparators.stringComparator() rather than
				// String.equals, so whether two ids count as the same depends on that comparator.
				if (basinId == null || val == null || !DataComparators.stringComparator().equals(basinId, val)) {
					if (val == null) {
						basinId = "";
					} else {
						basinId = val;
					}
					currentVal = getBasinId();
					changed = true;
				}
			}
		} finally {
			lock.unlock();
			if (changed) {
				List<RegistryListener> listenersCopy;
				synchronized(listeners) {
					listenersCopy = new ArrayList<>(listeners);
				}
				for (RegistryListener l : listenersCopy) {
					l.onBasinIdChanged(currentVal, from);
				}
			}
		}
	}

	public static String getMetName() {
		String val = "";
		lock.lock();
		try {
			return metName;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Same rules as setBasinId, applied to the met name. setBasin calls this with null to clear it
	 * whenever the basin changes.
	 */
	public static void setMetName(String val, Class<?> from) {
		String currentVal = "";
		boolean changed = false;
		lock.lock();
		try {
			if ((metName != null && metName.length() != 0)
					|| (val != null && val.length() != 0)) {
				if (metName == null || val == null || !DataComparators.stringComparator().equals(metName, val)) {
					if (val == null) {
						metName = "";
					} else {
						metName = val;
					}
					currentVal = getMetName();
					changed = true;
				}
			}
		} finally {
			lock.unlock();
			if (changed) {
				List<RegistryListener> listenersCopy;
				synchronized(listeners) {
					listenersCopy = new ArrayList<>(listeners);
				}
				for (RegistryListener l : listenersCopy) {
					l.onMetNameChanged(currentVal, from);
				}
			}
		}
	}

	public static int getSelectedCount() {
		int val = 0;
		lock.lock();
		try {
			return selectedItems.size();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Keeps only the selected elements that are BasinElement4 instances, in the order the set
	 * iterates them. The array is a fresh copy.
	 */
	public static BasinElement4[] getSelectedBasins() {
		lock.lock();
		try {
			return selectedItems.stream()
					.filter(BasinElement4.class::isInstance)
					.map(BasinElement4.class::cast)
					.toArray(BasinElement4[]::new);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns an unmodifiable copy, so callers cannot change the registry's selection through the
	 * result.
	 */
	public static Set<BasinElement> getSelectedItems() {
		lock.lock();
		try {
			return Set.copyOf(selectedItems);
		} finally {
			lock.unlock();
		}
	}

	public static String[] getSelectedNames() {
		lock.lock();
		try {
			return selectedItems.stream()
					.map(BasinElement::getName)
					.toArray(String[]::new);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Replaces the whole selection. An empty selection set to null or to an empty collection
	 * changes nothing. A non-empty selection set to null is cleared and reported.
	 */
	public static void setSelectedItems(Collection<? extends BasinElement> val, Class<?> from) {
		lock.lock();
		boolean changed = false;
		try {
			if (!selectedItems.isEmpty() || (val != null && !val.isEmpty())) {
				// The two sides are compared as arrays in iteration order, so two collections with
				// the same elements in a different order count as a change and trigger a
				// notification.
				if (val == null || !Arrays.deepEquals(selectedItems.toArray(), val.toArray())) {
					selectedItems.clear();
					if (val != null && !val.isEmpty()) {
						selectedItems.addAll(val);
					}
					changed = true;
				}
			}
		} finally {
			lock.unlock();
			if (changed) {
				List<RegistryListener> listenersCopy;
				synchronized(listeners) {
					listenersCopy = new ArrayList<>(listeners);
				}
				for (RegistryListener l : listenersCopy) {
					// Each listener receives its own unmodifiable snapshot, built after this
					// call's hold on the lock is released.
					l.onSelectedItemsChanged(getSelectedItems(), from);
				}
			}
		}
	}

	/**
	 * The same listener can be added twice and is then notified twice.
	 */
	public static void addListener(RegistryListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes one occurrence of the listener; a listener that was never added is ignored.
	 */
	public static void removeListener(RegistryListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	

	// --- The same registry under the names DataManager (001/002) and DataStore (003) give it ---

	private static final ModelRegistry instance = new ModelRegistry();
	private static String lastDirectory;

	/**
	 * The registry as an object, for callers that reach its (static) members through an instance,
	 * e.g. getInstance().getBasinProxy(name).
	 */
	public static ModelRegistry getInstance() {
		return instance;
	}

	/** The open project's paired-data tables of the type (none while no store is open). */
	public List<DataTable> getTables(PairedDataType type) {
		List<DataTable> tables = new ArrayList<>();
		if (pointStore != null) {
			for (PairedData data : pointStore.getRecords(type)) {
				if (data instanceof DataTable table) {
					tables.add(table);
				}
			}
		}
		return tables;
	}

	/** Whether the open project's snapshots were read. */
	public static boolean isSnapshotAlbumLoaded() {
		return project != null && project.isSnapshotAlbumLoaded();
	}

	/** The open project's snapshots; null without a project. */
	public static SnapshotAlbum snapshotAlbum() {
		return project == null ? null : project.snapshotAlbum();
	}

	public static ModelRegistry instance() {
		return instance;
	}

	/** The model's precision (the significant digits), as an instance asks it. */
	public int getPrecision() {
		return getSignificantDigits();
	}

	/** The unit system of the current project; SI (2) without one. */
	public int getUnitSystem() {
		return project != null ? project.getUnitSystem() : 2;
	}

	/** The significant digits a computed parameter value is rounded to: the model's precision. */
	public static int getSignificantDigits() {
		return getModel().getPrecision();
	}

	public static Project currentProject() {
		return project;
	}

	public static Project getCurrentProject() {
		return project;
	}

	public static OptimizationManager getOptimizationManager() {
		return project.getOptimizationManager();
	}

	public static MonteCarloManager getMonteCarloManager() {
		return project.getMonteCarloManager();
	}

	public static Project getActiveProject() {
		return project;
	}

	public static String projectDirectory() {
		return project.projectDirectory();
	}

	/** The open project's basin model of that name. */
	public static BasinModel getBasinProxy(String name) {
		return project.getBasinProxy(name);
	}

	/** The open project's met model of that name; null when it has none. */
	public static MetProxy getMetProxy(String name) {
		return project.getMetProxy(name);
	}

	/** The program's options (the program settings); they say whether all output is kept. */
	public static ProgramSettings getOptions() {
		return getSettings();
	}

	public static List<BasinModel> getBasinProxyList() {
		return project.getBasinProxyList();
	}

	/** The current basin model. */
	public static BasinModel getBasinProxy() {
		return getBasin();
	}

	public static BasinModel currentBasin() {
		return getBasin();
	}

	public static BasinModel getCurrentBasin() {
		return getBasin();
	}

	public static BasinModel getActiveBasin() {
		return getBasin();
	}

	public static BasinModel getSelectedBasin() {
		return getBasin();
	}

	public static MetProxy getCurrentMet() {
		return getMeteorology();
	}

	public static ComputeResult currentResult() {
		return getComputeSpecification();
	}

	public static ComputeResult getCurrentCompute() {
		return getComputeSpecification();
	}

	/** The current compute when it is a simulation run; null otherwise. */
	public static Run getActiveRun() {
		return getComputeSpecification() instanceof Run run ? run : null;
	}

	public static ComputeResult getSelectedComputeResult() {
		return getComputeSpecification();
	}

	public static GridManager getGridManager() {
		return recordStore;
	}

	/** 002's grid store (its DataStore). */
	public static GridManager getDataStore() {
		return recordStore;
	}

	public static DataCatalog getDataCatalog() {
		return pointStore;
	}

	public static hms.model.data.paired.PairedDataManager getPairedDataManager() {
		return pointStore;
	}

	public static GageManager getGageManager() {
		return seriesStore;
	}

	public static DataGage findGage(String name, GageType type) {
		return findSeries(name, type);
	}

	/** The component manager: the current basin network, whose components are renamed by name; null without one. */
	public static Basin getComponentManager() {
		return getZoneManager();
	}

	/** The component of that name in the current basin network; null when there is none. */
	public static BasinElement4 getComponent(String name) {
		Basin manager = getComponentManager();
		return manager == null ? null : manager.getElement(name);
	}

	/** Removes a forecast record from the project's forecasts, with its results, for a new one of its name (the class is the caller's). */
	public static void deleteRecord(hms.model.forecast.DataRecord record, Class<?> from) {
		if (record != null && project != null) {
			project.getForecastManager().removeReplaced(record.getName());
		}
	}

	/** Removes the paired data of that name, of whichever kind holds it (the class is the caller's). */
	public static void deleteData(String name, Class<?> from) {
		for (PairedDataType type : PairedDataType.values()) {
			if (pointStore != null && pointStore.getData(name, type) != null) {
				pointStore.removeRecord(name, type);
			}
		}
	}

	public static DataGage getGage(String name, GageType type) {
		return findSeries(name, type);
	}

	public static DataGage findGageData(String name, GageType type) {
		return findSeries(name, type);
	}

	public static DataGage getGageData(String name, GageType type) {
		return findSeries(name, type);
	}

	public static GridRecord getGrid(String name, GridType type) {
		return findRecord(name, type);
	}

	public static GridRecord findGrid(String name, GridType type) {
		return findRecord(name, type);
	}

	public static GridRecord findGridRecord(String name, GridType type) {
		return findRecord(name, type);
	}

	public static TableData getPairedData(String name, PairedDataType type) {
		return findPointAlt(name, type);
	}

	public static TableData findPairedData(String name, PairedDataType type) {
		return findPointAlt(name, type);
	}

	/** The paired-data table of the name and type (the erosion editor's grade curves). */
	public static TableData getTable(String name, PairedDataType type) {
		return findPointAlt(name, type);
	}

	public static TableData findTable(String name, PairedDataType type) {
		return findPointAlt(name, type);
	}

	public static TableData getPairedDataTable(String name, PairedDataType type) {
		return findPointAlt(name, type);
	}

	public static PatternData2 findPattern(String name, PairedDataType type) {
		return findPointAsPattern(name, type);
	}

	public static PatternData2 findPointAsA(String name, PairedDataType type) {
		return findPointAsPattern(name, type);
	}

	public static int getSelectionCount() {
		return getSelectedCount();
	}

	public static BasinElement[] getSelectedElements() {
		lock.lock();
		try {
			return selectedItems.toArray(new BasinElement[0]);
		} finally {
			lock.unlock();
		}
	}

	public static void setSelection(Collection<? extends BasinElement> val, Class<?> from) {
		setSelectedItems(val, from);
	}

	/** The folder a file chooser last opened, kept for the session; before one is, the settings' folder. */
	public static String getLastDirectory() {
		return lastDirectory != null ? lastDirectory : getSettings().getLastDirectory();
	}

	public static void setLastDirectory(String dir) {
		lastDirectory = dir;
	}

	/**
	 * True when the current basin's vector database holds the reservoir features (layer
	 * "reservoir2d") that the GIS export writes; false with no basin or no such layer.
	 */
	public static boolean reservoirsAvailable() {
		BasinModel proxy = currentBasin();
		if (proxy == null) {
			return false;
		}
		String path;
		try {
			path = BasinFiles.databasePath(proxy.getModel()).toString();
		} finally {
			proxy.release();
		}
		if (!new File(path).exists()) {
			return false;
		}
		org.gdal.ogr.DataSource source = org.gdal.ogr.ogr.Open(path);
		if (source == null) {
			return false;
		}
		try {
			return source.GetLayerByName("reservoir2d") != null;
		} finally {
			source.delete();
		}
	}

	private static final SeriesSources runSources = new SeriesSources();
	private static final SeriesSources trialSources = new SeriesSources();
	private static final SeriesSources forecastSources = new SeriesSources();
	private static final SeriesSources depthAreaSources = new SeriesSources();
	private static String[] fieldNames;
	private static String currentFieldName;

	/** Result sources of simulation runs, by run name and run. */
	public static SeriesSources runSources() {
		return runSources;
	}

	/** Result sources of optimization trials. */
	public static SeriesSources trialSources() {
		return trialSources;
	}

	/** Result sources of forecasts, by forecast name, forecast part and run. */
	public static SeriesSources forecastSources() {
		return forecastSources;
	}

	/** Result sources of depth-area analyses, by analysis name, element and run. */
	public static SeriesSources depthAreaSources() {
		return depthAreaSources;
	}

	/** 002 results editor's names of the four result-source families. */
	public static SeriesSources getRunManager() {
		return runSources;
	}

	public static SeriesSources getTrialManager() {
		return trialSources;
	}

	public static SeriesSources getForecastManager() {
		return forecastSources;
	}

	public static SeriesSources getDepthAreaManager() {
		return depthAreaSources;
	}

	/** Field names of the current forecast result (null when none). */
	public static String[] fieldNames() {
		return fieldNames;
	}

	public static void setFieldNames(String[] names) {
		fieldNames = names;
	}

	/** The field of the current forecast result that is selected (null when none). */
	public static String currentFieldName() {
		return currentFieldName;
	}

	public static void setCurrentFieldName(String name) {
		currentFieldName = name;
	}

	// --- Selected elements against compute results (the main window's run controls) ---

	/** Whether the results of the compute of that id hold the element of that name. */
	public interface ResultMatcher {
		boolean matches(String computeId, String elementName);
	}

	/** Whether the results of the compute of that id at the target hold the element of that name. */
	public interface TargetResultMatcher<I> {
		boolean matches(I computeId, String target, String elementName);
	}

	/** The number of selected elements (getSelectedCount). */
	public static int count() {
		return getSelectedCount();
	}

	/** The names of the selected elements (getSelectedNames). */
	public static String[] getNames() {
		return getSelectedNames();
	}

	/** The run of that id has results and its basin holds the element. */
	public static ResultMatcher getMatcher() {
		return (id, elementName) -> computedWith(project == null ? null : project.getRunManager().getRun(id), elementName);
	}

	/** The trial of that id has results and its basin holds the element. */
	public static ResultMatcher getTrialMatcher() {
		return (id, elementName) -> computedWith(project == null ? null : project.getOptimizationManager().getOptimization(id), elementName);
	}

	/** The name of the current compute when it is a forecast; null otherwise. */
	public static String getForecastName() {
		ComputeResult current = getComputeSpecification();
		return current != null && current.getComponentType() == ComponentType.FORECAST ? current.getName() : null;
	}

	/** The forecast of that id is the named one, has results and its basin holds the element. */
	public static TargetResultMatcher<String> getForecastMatcher() {
		return (id, forecastName, elementName) -> id.equals(forecastName)
				&& computedWith(project == null ? null : project.getForecastManager().getForecast(id), elementName);
	}

	/** The name of the first selected element, the one a depth-area analysis reports at; "" with none. */
	public static String getDepthAreaName() {
		String[] names = getSelectedNames();
		return names.length == 0 ? "" : names[0];
	}

	/**
	 * The depth-area analysis of that id reports at the target element, has results, and the
	 * element of that name is the target or upstream of it.
	 */
	public static TargetResultMatcher<Integer> getDepthAreaMatcher() {
		return (id, target, elementName) -> {
			if (project == null) {
				return false;
			}
			for (DepthAreaAnalysis analysis : project.getDepthAreaAnalysisManager().getAnalyses()) {
				if (analysis.getId() == id) {
					BasinElement2 element = analysis.getElement(target);
					return element != null && analysis.hasResults() && element.isOutputEnabled(elementName);
				}
			}
			return false;
		};
	}

	private static boolean computedWith(ComputeResult compute, String elementName) {
		if (compute == null || !compute.hasResults()) {
			return false;
		}
		Basin basin = project.getBasin(compute.getBasinName());
		return basin != null && basin.containsElement(elementName);
	}

	/** The grid of that name and type in the project's grid store as an entry; null when there is none. */
	public static DataEntry getData(String name, GridType type) {
		GridRecord record = getGridManager() == null ? null : getGridManager().getRecord(name, type);
		return record == null ? null : record instanceof DataEntry entry ? entry : new DataEntry(record);
	}

	/** The reader of computes' paired-data results (an optimization trial's Markov chains). */
	public static ResultsManager getResultsManager() {
		return new ResultsManager();
	}

	/** The project's paired data catalog, as the 003 tasks call it. */
	public static DssManager getDssManager() {
		return pointStore;
	}

	/** Writes a data record's values to the store file name under pathname key. */
	public static DataWriter<DataRecord> getDataRecordWriter() {
		return (name, key, data) -> {
			data.setDssFile(name);
			data.setPathname(key);
			if (data.flush() < 0) {
				throw new IOException(name + " " + key);
			}
		};
	}

	/**
	 * Writes a data item's stored series (all of it, from its variant's file and pathname) to the
	 * store file name under pathname key.
	 */
	public static DataWriter<hms.model.data.items.DataItem> getDataItemWriter() {
		return (name, key, data) -> {
			Variant variant = data.getDataSourceInfo();
			HecTimeSeries series = new HecTimeSeries();
			series.setDSSFileName(variant.getDssFileName());
			series.setPathname(variant.getDssPathname());
			TimeSeriesContainer container = new TimeSeriesContainer();
			series.read(container, true);
			HecTimeSeries target = new HecTimeSeries();
			target.setDSSFileName(name);
			container.fullName = key;
			if (container.numberValues == 0 || target.write(container) < 0) {
				throw new IOException(variant.getDssFileName() + " " + variant.getDssPathname());
			}
		};
	}
}
