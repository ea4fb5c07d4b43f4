/*
 * Manages one named terrain dataset on disk. An imported elevation grid sits in subdirectory 00,
 * and derived grids for slopes, solar shading, pit removal, flow routing and streams sit beside
 * it. Day zero keeps the terrain in its imported coordinate reference system. Further numbered
 * subdirectories hold copies warped to other systems; they are created on demand the first time
 * any per-projection path getter asks for a new system, and terrainFiles tracks them. Heavy steps
 * run GDAL or external mpiexec tools and then post-process rasters in Java. A reentrant lock
 * guards the mutable fields, and TerrainListener objects are notified after the lock is released.
 */
package hms.terrain;

import hec.heclib.util.HecTime;

import hms.VersionInfo;
import hms.core.TerrainStep;
import hms.model.ProjectAdapter;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.settings.ModelRecord;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.FloatRaster;
import hms.terrain.raster.Grid;
import hms.terrain.grid.calc.RasterCalculator;
import hms.terrain.grid.calc.RasterOperation;
import hms.terrain.grid.crs.ProjectionUtil;
import hms.grid.io.DssGridBase;
import hms.grid.io.GeoTiffGridWriter;
import hms.grid.io.GridReader;
import hms.terrain.process.FlowRoutingRunner;
import hms.terrain.process.ProcessRunner;
import hms.terrain.shading.ShadingRequest;
import hms.terrain.shading.ShadingTask;
import hms.util.DataTimeUtil;
import hms.util.DirectoryUtil;
import hms.util.PropertyEntry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Area;
import javax.measure.quantity.Length;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.TranslateOptions;
import org.gdal.gdal.WarpOptions;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

import systems.uom.common.USCustomary;

import tech.units.indriya.format.SimpleUnitFormat;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Instances are identified by name alone. equals and hashCode use the name, and compareTo
 * delegates to compareByName, so renaming an instance changes where it belongs in hashed or sorted
 * collections.
 */
public class TerrainData implements Comparable, Terrain {

    static {
        // warn if the US customary system of units has not been initialized
        if (USCustomary.getInstance() == null) {
            Logger.getLogger(TerrainData.class.getName())
                    .warning("USCustomary system of units not initialized");
        }
    }

    private static final Logger LOGGER = Logger.getLogger(TerrainData.class.getName());

    /**
     * Number of MPI processes passed after -n on every external command line. It is read from the
     * model registry once, in the second static block, so later changes to the registry's count
     * are not seen here.
     */
    private static final String PROCESS_COUNT;

    /**
     * Square kilometre, built as kilometre times kilometre; getCellArea converts cell areas to it.
     */
    public static final Unit<Area> SQUARE_KM;
    /**
     * Square mile, built from the US customary mile; only the fallback result of getCellArea uses
     * it.
     */
    public static final Unit<Area> SQUARE_MILE;

    /**
     * One worker thread shared by every instance. Warping a new day directory therefore runs one
     * request at a time across the whole program, which is why createDayTask checks the map again
     * before creating anything.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private String name;
    private String description; 
    private String directory;

    /*
     * Maps terrain directory indices to their coordinate reference systems.
     */
    private final Map<Integer, String> terrainFiles = new ConcurrentHashMap<>();

    /**
     * Unit of the stored elevation values. convertElevationUnits rescales a grid when this differs
     * from the linear unit of the grid's coordinate system.
     */
    private VerticalUnits verticalUnits;
    /**
     * Drainage area a cell needs to count as stream. It stays null until set, and
     * getThresholdCells turns it into a whole number of cells.
     */
    private Quantity<Area> streamThreshold;
    /**
     * Days of year in 1..365 that have shading grids, kept sorted and free of duplicates by
     * addSolarShadingDay.
     */
    private final List<Integer> solarShadingDays;

    /**
     * Declared final but changed in place by setLastModified; getLastModified returns a new
     * HecTime built from it.
     */
    private final HecTime lastModified;
    /**
     * False while loadFromProperties is applying entries; true after construction and after
     * loading finishes.
     */
    private boolean loaded;
    /**
     * Guarded by synchronizing on the list itself. Notifications iterate over a copy from
     * copyListeners, so a listener can add or remove itself during a callback.
     */
    private final List<TerrainListener> listeners;
    /**
     * Created by createWatcher in both constructors and closed by close.
     */
    private ProjectAdapter watcher;

    /**
     * Carries the shadingProgress events raised while computeSolarShading runs; listeners register
     * through addChangeListener.
     */
    private final PropertyChangeSupport changeSupport;

    /**
     * Reentrant, so a method that holds it can call other locking accessors on the same thread, as
     * computeSolarShading does with getVerticalUnits and addSolarShadingDay.
     */
    private final ReentrantLock lock = new ReentrantLock();

 
    static {
        // The model registry must already hold a model when this class is first loaded, because
        // the count is read here exactly once.
        PROCESS_COUNT = Integer.toString(ModelRegistry.getModel().getProcessCount());

        // The kilo prefix is applied to the metre twice and the results multiplied, so 1 km²
        // equals 1,000,000 m².
        SQUARE_KM = (MetricPrefix.KILO(Units.METRE))
                .multiply(MetricPrefix.KILO(Units.METRE))
                .asType(Area.class);

        SQUARE_MILE = USCustomary.MILE.multiply(USCustomary.MILE).asType(Area.class);
    }

    /**
     * Create a new, empty TerrainData
     *
     * @param name
     */
    public TerrainData(String name) {
        // Assigned first because getDefaultDirectory builds the directory from the name.
        this.name = name;
        description = "";
        // Starts as the terrain root plus a file-safe form of the name; setDirectory or
        // loadFromProperties can replace it later.
        directory = getDefaultDirectory();
        solarShadingDays = new ArrayList<>();

        // Vertical unit code 1 selects feet; any other code selects meters.
        if (ModelRegistry.getModel().getVerticalUnitCode() == 1) {
            verticalUnits = VerticalUnits.FEET;
        } else {
            verticalUnits = VerticalUnits.METERS;
        }
        lastModified = new HecTime(10);
        // Creation time becomes the initial last-modified stamp.
        lastModified.setCurrent();
        loaded = true;
        listeners = new ArrayList<>();

        createWatcher();
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Create a copy of the passed-in TerrainData
     *
     * @param data
     * @param name
     */
    public TerrainData(TerrainData data, String name) {
        loaded = false;
        this.name = name;
        description = data.getDescription();
        directory = getDefaultDirectory();

        verticalUnits = data.getVerticalUnits();
        solarShadingDays = new ArrayList<>();
        // The source's shading days are added to a new list, so the two instances never share one
        // list object.
        solarShadingDays.addAll(data.getSolarShadingDays());

        lastModified = new HecTime(10);
        lastModified.setCurrent();
        listeners = new ArrayList<>();
        loaded = true;

        changeSupport = new PropertyChangeSupport(this);
        createWatcher();

        // The source's day-zero elevation grid, converted to the system's unit at its import, is
        // copied as it is, and day 0 recorded in terrainFiles.
        try {
            Files.createDirectories(Path.of(getTerrainFilePath()).getParent());
            Files.copy(Path.of(data.getTerrainFilePath()), Path.of(getTerrainFilePath()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            for (int day : solarShadingDays) {
                Files.copy(Path.of(data.getShadingFilePath(day)), Path.of(getShadingFilePath(day)), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
        terrainFiles.put(0, SpatialReferenceUtils.projectionFromFile(getTerrainFilePath()));
    }

    private void createWatcher() {
        watcher = new TerrainWatcher(this, ModelRegistry.getProject());
    }

    /**
     * Notifies the listeners that this TerrainData is closed, removes them and
     * closes the project watcher.
     */
    public void close() {
        // Listeners hear onClose before the list is emptied. The loop uses a copy, so callbacks
        // may unregister themselves.
        for (TerrainListener listener : copyListeners()) {
            listener.onClose();
        }
        synchronized (listeners) {
            listeners.clear();
        }
        if (watcher != null) {
            watcher.detach();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        TerrainData other = (TerrainData) obj;
        return Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    public void addListener(TerrainListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(TerrainListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Compares two TerrainData objects by name.
     *
     * @param other The TerrainData being compared.
     * @return the result of comparing the names with the string comparator
     */
    public int compareByName(TerrainData other) {
        String thisName = getName();
        String otherName = other.getName();
        // Uses the shared string comparator, so the order can differ from plain String.compareTo.
        return DataComparators.getStringComparator().compare(thisName, otherName);
    }

    public String getName() {
        lock.lock();
        try {
            return name;
        } finally {
            lock.unlock();
        }
    }

    public void setName(String newName) {
        // The old name is captured so listeners can be given both names after the lock is
        // released. A name the shared string comparator calls equal returns early and fires
        // nothing.
        String oldName = name;
        lock.lock();
        try {
            if (DataComparators.getStringComparator().equals(oldName, newName)) {
                return;
            }
            name = newName;
        } finally {
            lock.unlock();
        }
        fireNameChanged(oldName, newName);
    }

    public String getDescription() {
        lock.lock();
        try {
            return description;
        } finally {
            lock.unlock();
        }
    }

    public void setDescription(String newDescription) {
        lock.lock();
        try {
            // Null-safe comparison; an unchanged description returns early without firing.
            if (Objects.equals(description, newDescription)) {
                return;
            }
            description = newDescription;
        } finally {
            lock.unlock();
        }
        fireDescriptionChanged(newDescription);
    }

    /**
     * Get grid definition
     *
     * @param projection coordinate reference system
     * @return grid definition
     */
    public Grid getGridDefinition(String projection) {
        // May create and warp a new day directory when no recorded day matches the projection.
        String terrainFile = getTerrainFileFor(projection);
        try (DssGridBase grid = DssGridBase.open(terrainFile)) {
            return grid.getDefinition();
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            // Read failures are logged and rethrown unchecked, so callers such as
            // computeDepressionless and resampleTerrain stop at this point.
            throw new IllegalStateException("GridDefinition could not be read");
        }
    }

    /**
     * Get terrain coordinate reference system.
     *
     * @return coordinate reference system
     */
    public String getTerrainCrs() {
        // Reads the coordinate system straight from the day-zero elevation file, not from
        // terrainFiles.
        return ProjectionUtil.readProjection(getTerrainFilePath());
    }

    /**
     * Get terrain no data value.
     *
     * @return no data value
     */
    private double readNoDataValue() {
        // Always reads the day-zero elevation file, whichever projection the caller is working in.
        String terrainFile = getTerrainFilePath();
        try (DssGridBase grid = DssGridBase.open(terrainFile)) {
            return grid.getNoDataValue();
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            throw new IllegalStateException("No data value could not be read");
        }
    }

    /**
     * Get terrain vertical units.
     *
     * @return vertical units
     */
    public VerticalUnits getVerticalUnits() {
        lock.lock();
        try {
            return verticalUnits;
        } finally {
            lock.unlock();
        }
    }

    private void setVerticalUnits(VerticalUnits units) {
        lock.lock();
        try {
            // Unchanged units return early, so no event is fired.
            if (verticalUnits.equals(units)) {
                return;
            }
            verticalUnits = units;
        } finally {
            lock.unlock();
        }
        fireVerticalUnitsChanged(units);
    }

    /**
     * Get terrain vertical units.
     *
     * @return true if vertical units are meters; false otherwise
     */
    public boolean isMeters() {
        lock.lock();
        try {
            return verticalUnits.equals(VerticalUnits.METERS);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Get terrain vertical units.
     *
     * @return true if vertical units are feet; false otherwise
     */
    public boolean isFeet() {
        lock.lock();
        try {
            return verticalUnits.equals(VerticalUnits.FEET);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Get terrain file for a coordinate reference system.
     *
     * @param projection coordinate reference system
     * @return terrain file for coordinate reference system
     */
    public String getTerrainFileFor(String projection) {
        // The lock is held across getDayIndex. A first request for a new projection therefore
        // blocks the other locked accessors until the warp on the executor has finished.
        lock.lock();
        try {
            return getTerrainFileForIndex(getDayIndex(projection));
        } finally {
            lock.unlock();
        }
    }

    public String getDirectory() {
        lock.lock();
        try {
            return directory;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the current name, so it must run after name is assigned. The result does not follow
     * later renames.
     */
    private String getDefaultDirectory() {
        String legalName = DataTimeUtil.toFileName(name);
        String rootDir = DataComparators.getTerrainRootDirectory();
        return Paths.get(rootDir, legalName).toString();
    }

    /**
     * Set terrain directory.
     *
     * @param directory terrain directory
     */
    public void setDirectory(String directory) {
        lock.lock();
        try {
            String legalName = DataTimeUtil.toFileName(name);
            // Appends the file-safe name unless the path already ends with it. With a safe name of
            // Basin1, /data/terrain becomes /data/terrain/Basin1, while /data/terrain/Basin1 is
            // kept as given.
            this.directory = directory.endsWith(legalName)
                    ? directory : Paths.get(directory, legalName).toString();
            // Day indices and systems found under the old directory no longer apply, so the map is
            // cleared and rebuilt from the new directory's contents.
            terrainFiles.clear();
            loadDayIndex();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Get terrain directory for a coordinate reference system.
     *
     * @param projection coordinate reference system.
     * @return terrain directory for coordinate reference system
     */
    public String getDayPath(String projection) {
        // Resolving the index may create the day directory and its warped elevation grid.
        return getDayDirectory(getDayIndex(projection));
    }

    private String getDayDirectory(int dayIndex) {
        // The index is zero-padded to two digits: 3 gives 03 and 12 gives 12. An index of -1 from
        // a failed lookup formats as -1.
        String dayName = String.format("%02d", dayIndex);
        return Paths.get(directory, dayName).toString();
    }

    private String getDayZeroDirectory() {
        return getDayDirectory(0);
    }

    /**
     * Day zero always holds the terrain in the system it was imported in.
     */
    public String getTerrainFilePath() {
        return getTerrainFileForIndex(0);
    }

    private String getTerrainFileForIndex(int dayIndex) {
        lock.lock();
        try {
            String dayDirectory = getDayDirectory(dayIndex);
            String legalName = DataComparators.getElevationFileName();
            return Paths.get(dayDirectory, legalName).toString();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Slope and aspect grids exist only in day zero, in the imported coordinate system.
     */
    String getNorthSouthSlopePath() {
        return Paths.get(getDayZeroDirectory(), "northsouthslope.tif").toString();
    }

    public String getWestEastSlopePath() {
        return Paths.get(getDayZeroDirectory(), "westeastslope.tif").toString();
    }

    public String getAspectPath() {
        return Paths.get(getDayZeroDirectory(), "aspect.tif").toString();
    }

    /**
     * Get list of solar shading days.
     *
     * @return list of solar shading days
     */
    private List<Integer> getSolarShadingDays() {
        lock.lock();
        try {
            // The snapshot is taken under the lock, and List.copyOf returns an unmodifiable list,
            // so callers such as writeTo can iterate without holding the lock.
            return List.copyOf(solarShadingDays);
        } finally {
            lock.unlock();
        }
    }

    private boolean addSolarShadingDay(int day) {
        lock.lock();
        try {
            // Days outside 1..365 and duplicates are rejected with false. An accepted day is added
            // and the list is sorted again, so writeTo emits days in ascending order.
            if (day < 1 || day > 365) {
                return false;
            } else if (hasSolarShadingDay(day)) {
                return false;
            } else {
                solarShadingDays.add(day);
                Collections.sort(solarShadingDays);
                return true;
            }
        } finally {
            lock.unlock();
        }
    }

    /** True when the terrain holds shading by day (hasShadingFiles). */
    public boolean isDayBased() {
        return hasShadingFiles();
    }

    /** True when the terrain holds shading for the one-based day of the year (hasSolarShadingDay). */
    public boolean hasDay(int day) {
        return hasSolarShadingDay(day);
    }

    public boolean hasShadingFiles() {
        // Probes the shading path of every day from 1 to 365 and returns on the first regular file
        // found, whether or not that day is in solarShadingDays.
        for (int day = 1; day < 366; ++day) {
            Path path = Path.of(getShadingFilePath(day));
            if (Files.isRegularFile(path) && Files.exists(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if a day is one of the solar shading days.
     *
     * @param day day of year
     * @return true if the day is a solar shading day; false otherwise
     */
    public boolean hasSolarShadingDay(int day) {
        lock.lock();
        try {
            if (day < 1 || day > 365) {
                return false;
            }
            for (int solarShadingDay: solarShadingDays) {
                if (solarShadingDay == day) {
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Get list of all terrain files.
     *
     * @return all terrain files.
     */
    public String[] getTerrainFiles() {
        // Walks the whole terrain directory, every day subdirectory included.
        return findTiffFiles(directory);
    }

    private String[] findTiffFiles(String start) {
        Path root = Path.of(start);
        if (Files.notExists(root)) {
            return new String[0];
        }
        // Matches only names ending in .tif or .tiff, so sidecars such as elevation.tif.aux.xml
        // are excluded; listTiffFiles uses a looser pattern.
        PathMatcher matcher = FileSystems.getDefault()
                .getPathMatcher("glob:**/*.{tif,tiff}");
        List<String> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            walk.forEach(path -> {
                if (matcher.matches(path)) {
                    files.add(path.toString());
                }
            });
        } catch (IOException ex) {
            // A walk failure is logged, and the paths collected up to that point are still
            // returned.
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
        return files.toArray(String[]::new);
    }

    /**
     * Get list of all terrain files, including their auxiliary files.
     *
     * @return all terrain files.
     */
    String[] listTiffFiles() {
        Path root = Path.of(getDirectory());
        if (Files.notExists(root)) {
            return new String[0];
        }
        // The trailing * accepts anything after the extension, so sidecars like
        // elevation.tif.aux.xml are listed with the grids. relocateTerrain relies on this to carry
        // them along.
        PathMatcher matcher = FileSystems.getDefault()
                .getPathMatcher("glob:**/*.{tif,tiff}*");
        List<String> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            walk.forEach(path -> {
                if (matcher.matches(path)) {
                    files.add(path.toString());
                }
            });
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
        return files.toArray(String[]::new);
    }

    void deleteTerrainDirectory() {
        Path dir = Path.of(directory);
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse path order visits children before their parents, so each directory is
            // already empty when its turn comes. A failure on a single path is logged and the walk
            // continues.
            walk.sorted(Comparator.reverseOrder())
                    .forEach(path -> {
                        try {
                            Files.deleteIfExists(path);
                        } catch (IOException ex) {
                            LOGGER.warning(ex::getMessage);
                        }
                    });
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    private void deleteDay(String projection) {
        // A null projection means there is no recorded system to resolve, so nothing is deleted.
        if (projection == null) {
            return;
        }
        // The projection comes from a recorded entry, so getDayPath finds the existing day instead
        // of creating a new one.
        Path dir = Path.of(getDayPath(projection));
        if (Files.notExists(dir)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException ex) {
                    LOGGER.warning(ex::getMessage);
                }
            });
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
        // The map entry is dropped even if some files could not be removed, so a later request for
        // this system creates a fresh day.
        int dayIndex = parseDayIndex(dir);
        terrainFiles.remove(dayIndex);
    }

    /**
     * Each argument is a full file path. The file itself is always queued for deletion, and a walk
     * of its parent directory adds any path matching the glob formed from that file's name plus a dot and
     * a suffix.
     */
    private void deleteMatchingFiles(String... fileParts) {
        for (String filePart : fileParts) {
            Path path = Path.of(filePart);
            String filePattern = String.format("glob:**/%s.*", path.getFileName());
            PathMatcher matcher = FileSystems.getDefault()
                    .getPathMatcher(filePattern);

            List<Path> files = new ArrayList<>();
            files.add(path);
            try (Stream<Path> walk = Files.walk(path.getParent())) {
                walk.forEach(p -> {
                    if (matcher.matches(p)) {
                        files.add(p);
                    }
                });
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ex, ex::getMessage);
            }

            // Missing files are ignored by deleteIfExists; any other delete error is logged for
            // that file only.
            for (Path p : files) {
                try {
                    Files.deleteIfExists(p);
                } catch (IOException ex) {
                    LOGGER.log(Level.WARNING, ex, ex::getMessage);
                }
            }
        }
    }

    /**
     * Check if terrain has elevation file.
     *
     * @return true if terrain has elevation file; false otherwise
     */
    public boolean hasTerrainFile() {
        Path path = Path.of(getTerrainFilePath());
        return Files.isRegularFile(path) && Files.exists(path);
    }

    /**
     * Check if terrain has elevation file.
     *
     * @param projection coordinate reference system
     * @return true if terrain has elevation file; false otherwise
     */
    private boolean hasTerrainFor(String projection) {
        // Building the path may itself create the day for this projection.
        Path path = Path.of(getTerrainFileFor(projection));
        return Files.isRegularFile(path) && Files.exists(path);
    }

    private boolean hasReconditionedFor(String projection) {
        Path path = Path.of(getReconditionedPath(projection));
        return Files.isRegularFile(path) && Files.exists(path);
    }

    /**
     * Check if terrain has sink fill file.
     *
     * @param projection coordinate reference system
     * @return true if terrain has sink fill file; false otherwise
     */
    public boolean hasSinkFillFor(String projection) {
        Path path = Path.of(getSinkFillPath(projection));
        return Files.isRegularFile(path) && Files.exists(path);
    }

    /**
     * Check if terrain has sinks file.
     *
     * @param projection coordinate reference system
     * @return true if terrain has sinks file; false otherwise
     */
    private boolean hasSinkLocationsFor(String projection) {
        Path path = Path.of(getSinkLocationsPath(projection));
        return Files.isRegularFile(path) && Files.exists(path);
    }

    /**
     * Check if terrain has flow direction file.
     *
     * @param projection coordinate reference system
     * @return true if terrain has flow direction file; false otherwise
     */
    private boolean hasFlowDirectionFor(String projection) {
        Path path = Path.of(getFlowDirectionPath(projection));
        return Files.isRegularFile(path) && Files.exists(path);
    }
    /**
     * Check if terrain has flow aux file.
     *
     * @param projection coordinate reference system
     * @return true if terrain has flow aux file; false otherwise
     */
    private boolean hasFlowAuxFor(String projection) {
        Path path = Path.of(getFlowAuxPath(projection));
        return Files.isRegularFile(path) && Files.exists(path);
    }

    /**
     * Check if terrain has flow accumulation file.
     *
     * @param projection coordinate reference system
     * @return true if terrain has flow accumulation file; false otherwise
     */
    private boolean hasFlowAccumulationFor(String projection) {
        Path path = Path.of(getFlowAccumulationPath(projection));
        return Files.isRegularFile(path) && Files.exists(path);
    }

    /**
     * Check if terrain has flow direction, flow aux and flow accumulation files.
     *
     * @param projection coordinate reference system
     * @return true if terrain has flow direction, flow aux and flow
     * accumulation files; false otherwise
     */
    public boolean hasFlowFiles(String projection) {
        // Checks run in this order and short-circuit, so a missing flow direction grid skips the
        // other two checks.
        return hasFlowDirectionFor(projection)
                && hasFlowAuxFor(projection)
                && hasFlowAccumulationFor(projection);
    }

    /**
     * Check if terrain has streams file.
     *
     * @param projection coordinate reference system
     * @return true if terrain has streams file; false otherwise
     */
    public boolean hasStreamsFor(String projection) {
        Path path = Path.of(getStreamsPath(projection));
        return Files.isRegularFile(path) && Files.exists(path);
    }

    /**
     * Check if terrain has auxiliary file.
     *
     * @param projection coordinate reference system
     * @return true if terrain has auxiliary file; false otherwise
     */
    public boolean hasAuxiliaryFor(String projection) {
        Path path = Path.of(getAuxiliaryPath(projection));
        return Files.isRegularFile(path) && Files.exists(path);
    }

    /**
     * Check if terrain has north-south slope file.
     *
     * @return true if terrain has north-south slope file; false otherwise
     */
    private boolean hasSlopeNorthSouthFile() {
        Path path = Path.of(getNorthSouthSlopePath());
        return Files.isRegularFile(path) && Files.exists(path);
    }

    /**
     * Check if terrain has west-east slope file.
     *
     * @return true if terrain has west-east slope file; false otherwise
     */
    private boolean hasSlopeWestEastFile() {
        Path path = Path.of(getWestEastSlopePath());
        return Files.isRegularFile(path) && Files.exists(path);
    }

    /**
     * Check if terrain has aspect file.
     *
     * @return true if terrain has aspect file; false otherwise
     */
    private boolean hasAspectFile() {
        Path path = Path.of(getAspectPath());
        return Files.isRegularFile(path) && Files.exists(path);
    }

    /**
     * All three day-zero grids must exist for computeSlopes to skip its work.
     */
    public boolean hasSlopeFiles() {
        return hasSlopeNorthSouthFile()
                && hasSlopeWestEastFile()
                && hasAspectFile();
    }

    /**
     * Stores a new day-zero elevation grid. A .tif input is copied byte for byte, and any other
     * input is translated to GeoTIFF by GDAL. With overwrite false an existing grid is kept and no
     * event fires.
     */
    public void importTerrain(String inputPath, boolean overwrite) {
        Path outputPath = Path.of(getTerrainFilePath());
        try {
            // Parent directories are created before locking; a failure here is only logged.
            Files.createDirectories(outputPath.getParent());
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
        boolean imported = false;
        lock.lock();
        try {
            if (hasTerrainFile() && !overwrite) {
                return;
            }
            if (overwrite) {
                try {
                    Files.deleteIfExists(outputPath);
                } catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, ex, ex::getMessage);
                }
            }
            String projection = ProjectionUtil.readProjection(inputPath);
            if (projection == null) {
                LOGGER.log(Level.SEVERE, "CRS is null for input terrain file");
                return;
            }
            // The test is on the exact extension tif, so .tiff and every other format go through
            // GDAL translation.
            if (DataTimeUtil.getExtension(inputPath).equals("tif")) {
                try {
                    Files.copy(Path.of(inputPath), outputPath);
                } catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, ex, ex::getMessage);
                }
            } else {
                List<String> list = new ArrayList<>();
                list.add("-of");
                list.add("GTiff");
                list.add("-co");
                list.add("COMPRESS=DEFLATE");
                // GDAL's Java options take a Vector of strings, hence the wrapper around the list.
                TranslateOptions translateOptions = new TranslateOptions(new Vector<>(list));
                Dataset dataset = gdal.Open(inputPath);
                gdal.Translate(outputPath.toString(), dataset, translateOptions).delete();
                // Releases the native source dataset once the translated copy has been written.
                dataset.delete();
            }
            if (overwrite) {
                List<String> oldDays = new ArrayList<>();
                terrainFiles.forEach((day, crs) -> {
                    if (day != 0) {
                        oldDays.add(crs);
                    }
                });
                oldDays.forEach(this::deleteDay);
            }
            // Day 0 records the system read back from the written output, not the one read from
            // the input.
            projection = SpatialReferenceUtils
                    .projectionFromFile(outputPath.toString());
            terrainFiles.put(0, projection);
            // Rescales the elevations in place when the vertical unit differs from the system's
            // linear unit.
            convertElevationUnits(outputPath, verticalUnits.getUnit());
            imported = true;
        } finally {
            lock.unlock();
            // Listeners are notified only after a completed import, and only once the lock has
            // been released.
            if (imported) {
                fireTerrainChanged();
            }
        }
    }

    /**
     * Warped day grids hold the day-zero grid's elevations, already in its linear unit: they are
     * converted from that unit to the day's.
     */
    private void importTerrainFile(String terrainPath, String dayZeroPath) {
        Path path = Path.of(terrainPath);
        convertElevationUnits(path, SpatialReferenceUtils.getElevationUnit(ProjectionUtil.readProjection(dayZeroPath)));
    }

    /**
     * When the vertical unit differs from the system's linear unit, every non-no-data cell is
     * multiplied by one vertical unit expressed in the linear unit. For feet elevations in a metre
     * system the factor is 0.3048, so 1000 becomes 304.8.
     */
    private void convertElevationUnits(Path path, Unit<Length> elevUnit) {
        Unit<Length> termainUnit = SpatialReferenceUtils
                .getElevationUnit(ProjectionUtil.readProjection(path.toString()));
        if (termainUnit.equals(elevUnit)) {
            return;
        }
        double convValue = elevUnit.getConverterTo(termainUnit).convert(1.0);

        // The original is copied aside to elev_pre_zconv.tif and then deleted. The writer can then
        // create a fresh file at the original path while reading from the copy, and the copy is
        // removed at the end.
        Path output = Paths.get(path.getParent().toString(), "elev_pre_zconv.tif");
        try {
            Files.deleteIfExists(output);
            Files.copy(path, output);
            Files.deleteIfExists(path);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }

        try (
                GridReader reader = GridReader.open(output.toString())) {
            Grid grid = reader.getDefinition();
            double noDataValue = reader.getNoDataValue();

            try (GeoTiffGridWriter writer = GeoTiffGridWriter.builder()
                    .withPath(path.toString())
                    .withGridDefinition(grid)
                    .withNoDataValue(noDataValue)
                    .build()) {

                // Width times height is computed in long, so the product itself cannot overflow
                // int.
                long length = (long) grid.getWidth() * grid.getHeight();
                for (int i = 0; i < length; ++i) {
                    float value = reader.valueAt(i);
                    // No-data cells keep the no-data value instead of being scaled.
                    float newValue = (float) ((value != noDataValue)
                            ? value * convValue : noDataValue);
                    writer.setValue(i, newValue);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }

        try {
            Files.deleteIfExists(output);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    public void computeSlopes() {
        boolean complete = false;
        boolean failed = false;
        lock.lock();
        try {
            // A complete set of outputs is reused. Otherwise any partial slope or aspect files,
            // with their sidecars, are deleted first so the runner writes fresh outputs.
            if (hasSlopeFiles()) {
                return;
            }
            String elevPath = getTerrainFilePath();
            String nsSlopePath = getNorthSouthSlopePath();
            String weSlopePath = getWestEastSlopePath();
            String aspectPath = getAspectPath();
            deleteMatchingFiles(nsSlopePath, weSlopePath, aspectPath);
            FlowRoutingRunner runner = new FlowRoutingRunner();
            // The runner takes its arguments in this order: elevation, west-east slope,
            // north-south slope, aspect.
            int status = runner.run(elevPath, weSlopePath, nsSlopePath, aspectPath);
            // A non-zero exit status is logged and reported to listeners as a failure.
            if (status != 0) {
                LOGGER.warning("Non-zero status");
                failed = true;
                return;
            }
            complete = true;
        } finally {
            lock.unlock();
            if (complete) {
                fireTerrainChanged();
            } else if (failed) {
                fireTerrainFailed();
            }
        }
    }

    /**
     * Compute TerrainData solar shading.
     *
     * @param days list of days
     * @param resolution grid cell resolution
     */
    public void computeSolarShading(List<Integer> days, Quantity<Length> resolution) {
        // Builds one shading task per requested day, all sharing the elevation raster read once
        // from day zero, and runs them in a parallel stream while holding the lock. Afterwards
        // each task's result day is registered through addSolarShadingDay. Listeners hear
        // onSolarShadingDone only if at least one task ran.
        Instant start = Instant.now();
        AtomicBoolean calculated = new AtomicBoolean(false);

        lock.lock();
        try {
            // Works on its own copy of the day list, so later changes to the caller's list do not
            // affect this run.
            List<Integer> copy = new ArrayList<>();
            for (Integer day : days) {
                copy.add(day);
            }
            String elevationPath = getTerrainFilePath();
            FloatRaster raster;
            try (DssGridBase grid = DssGridBase.open(elevationPath)) {
                raster = grid.getRaster();
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, ex, ex::getMessage);
                // An unreadable elevation grid ends the run with no tasks and no event; only the
                // timing line is logged.
                return;
            }

            List<ShadingTask> tasks = new ArrayList<>();
            copy.forEach(day -> {
                String outputPath = getShadingFilePath(day);
                Path path = Path.of(outputPath);
                try {
                    // Stale shading output for the day is removed before its task writes a new
                    // one.
                    Files.deleteIfExists(path);
                } catch (IOException ex) {
                    LOGGER.warning(ex::getMessage);
                }
                ShadingRequest request = ShadingRequest.builder()
                        .setRaster(raster)
                        .setVerticalUnits(getVerticalUnits())
                        .setDay(day)
                        .setQuantity(resolution)
                        .build();
                ShadingTask task = ShadingTask.builder()
                        .setRequest(request)
                        .setOutputPath(outputPath)
                        .build();
                tasks.add(task);
            });
            AtomicInteger processCount = new AtomicInteger();
            List<Integer> solarDays
                    = Collections.synchronizedList(new ArrayList<>());
            int taskCount = tasks.size();
            tasks.parallelStream()
                    .forEach(task -> {
                        task.addProgressListener(event -> {
                            // Progress is the number of progress events so far divided by the task
                            // count, times 100 and truncated to int. The third event with twelve
                            // tasks gives 25.
                            int progress = (int) ((float) processCount.incrementAndGet()
                                    / taskCount * 100f);
                            changeSupport
                                    .firePropertyChange("shadingProgress", null, progress);
                        });
                        task.run();
                        solarDays.add(task.getResult());
                        calculated.set(true);
                    });
            // Runs on the calling thread after every task has finished, so the reentrant lock is
            // taken again without blocking. Out-of-range or repeated days are dropped here.
            solarDays.forEach(this::addSolarShadingDay);
        } finally {
            lock.unlock();
            if (calculated.get()) {
                fireSolarShadingDone();
            }
            Instant stop = Instant.now();
            // Elapsed seconds are logged as h:mm:ss, so 3725 seconds shows as 1:02:05.
            long seconds = Duration.between(start, stop).toSeconds();
            LOGGER.info(() -> String.format("Solar shading processing time: "
                    + "%d:%02d:%02d%n", seconds / 3600, (seconds % 3600) / 60,
                    (seconds % 60)));
        }
    }

    public void setMetric() {
        // Fires onVerticalUnitsChanged only when the units actually change; existing grids are not
        // rescaled.
        setVerticalUnits(VerticalUnits.METERS);
    }

    public void setImperial() {
        setVerticalUnits(VerticalUnits.FEET);
    }

    private String[] listDayDirectories() {
        Path root = Path.of(getDirectory());
        if (Files.notExists(root)) {
            return new String[0];
        }
        // Depth 1 lists only the immediate children. The walk yields the root first, and because
        // the root is a directory it passes the filter and is then dropped by skip.
        try (Stream<Path> walk = Files.walk(root, 1)) {
            return walk.filter(Files::isDirectory)
                    .skip(1L)
                    .map(Path::toString)
                    .toArray(String[]::new);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
        return new String[0];
    }

    /**
     * Every per-projection path getter comes through here. A recorded day with the same system is
     * reused; otherwise createDay warps the day-zero grid into a new day.
     */
    private int getDayIndex(String projection) {
        int dayIndex = findDayIndex(projection);
        if (dayIndex >= 0) {
            return dayIndex;
        }
        return createDay(projection);
    }

    private int findDayIndex(String projection) {
        // Matches with SpatialReferenceUtil.isSameProjection rather than string equality. If
        // several entries match, whichever the map yields first wins.
        for (Map.Entry<Integer, String> entry : terrainFiles.entrySet()) {
            int dayIndex = entry.getKey();
            String entryProjection = entry.getValue();
            if (SpatialReferenceUtils.isSameProjection(entryProjection, projection)) {
                return dayIndex;
            }
        }

        // -1 signals that no recorded day uses this system.
        return -1;
    }

    private int parseDayIndex(Path path) {
        // For a file, the number is taken from its parent directory's name, so
        // .../03/elevation.tif gives 3. The element at the directory's last position is the same
        // element in the file path.
        Path dir = Files.isRegularFile(path) ? path.getParent() : path;
        String name = path.getName(dir.getNameCount()-1).toString();
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException ex) {
            LOGGER.warning(ex::getMessage);
        }
        // A non-numeric directory name logs a warning and gives -1.
        return -1;
    }

    private int nextDayIndex() {
        // Returns the lowest index in 0..size-1 that has no entry, or size when none is free. Keys
        // {0, 2} give 1, and keys {0, 1} give 2.
        for (int i = 0; i < terrainFiles.size(); ++i) {
            String fileName = terrainFiles.get(i);
            if (fileName == null) {
                return i;
            }
        }
        return terrainFiles.size();
    }

    public void upgradeIfOutdated() {
        String modelVersion = ModelRegistry.getDataAccess().savedModelVersion();
        // Only projects saved by a model version older than 4.12.0 are migrated, with root-level
        // files moved before basin files.
        if (VersionInfo.compareVersions(modelVersion, "4.12.0") < 0) {
            migrateRootFiles();
            migrateBasinFiles();
        }
    }

    /**
     * Moves grids kept flat in the terrain root under names like <name>.<kind>.tif into day 00
     * under their kind name, so Basin1.aspect.tif becomes 00/aspect.tif.
     */
    private void migrateRootFiles() {
        Map<Path, Path> moves = new HashMap<>();

        Path source = Path.of(DataComparators.getTerrainRootDirectory());
        String glob = "glob:**/*" + DataTimeUtil.toFileName(name) + ".{"
                + "elevation,"
                + "northsouthslope,"
                + "westeastslope,"
                + "aspect,"
                + "shading*"
                + "}.tif*";
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher(glob);
        try (Stream<Path> walk = Files.walk(source, 1)) {
            walk.forEach(path -> {
                if (matcher.matches(path)) {
                    String pathStr = path.getFileName().toString();
                    String prefix = DataTimeUtil.toFileName(name) + ".";
                    // Everything after the name prefix of the file name is kept as the new file
                    // name.
                    String fileName = pathStr.substring(pathStr.indexOf(prefix) + prefix.length());
                    Path dest = Paths.get(getDayZeroDirectory(), fileName);
                    moves.put(path, dest);
                }
            });
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
        moveFiles(moves);

        // If an elevation grid was moved, its system becomes day 0 and its values get the same
        // unit conversion as an import.
        PathMatcher elevationMatcher = FileSystems.getDefault().getPathMatcher("glob:**/*elevation.tif");
        moves.values().stream()
                .filter(elevationMatcher::matches)
                .findAny()
                .ifPresent(elevationPath -> {
                    terrainFiles.put(0, ProjectionUtil.readProjection(elevationPath.toString()));
                    convertElevationUnits(elevationPath, verticalUnits.getUnit());
                });
    }

    /**
     * Looks at each basin model whose record name equals this terrain's name. Its matching grids
     * are moved from the basin's component directory into the day directory that matches the
     * record's getFilePath value, and a leftover elev_pre_zconv.tif there is deleted.
     */
    private void migrateBasinFiles() {
        HashMap<Path, Path> moves = new HashMap<>();

        String glob = "glob:**/*{"
                + "elevation,"
                + "reconditioned,"
                + "demsd8,"
                + "flowaccum,"
                + "flowdir,"
                + "sinkfill,"
                + "sinklocs,"
                + "str_bin,"
                + "streams"
                + "}.tif*";
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher(glob);
        for (BasinModel proxy : ModelRegistry.getProject().getBasinProxyList()) {
            // Every acquire is paired with a release in finally, including on an early exit.
            Basin basin = proxy.acquire();
            try {
                ModelRecord record = basin.getRecord();
                if (record.getName().equals(name)) {
                    String dayDirectory = getDayDirectory(getDayIndex(record.getFilePath()));
                    Path source = Path.of(basin.getComponents().getDirectory());
                    if (Files.notExists(source)) {
                        continue;
                    }
                    try (Stream<Path> walk = Files.walk(source, 1)) {
                        walk.forEach(path -> {
                            if (matcher.matches(path)) {
                                String fileName = path.getFileName().toString();
                                Path dest = Paths.get(dayDirectory, fileName);
                                moves.put(path, dest);
                            }
                        });
                    }
                    Files.deleteIfExists(Paths
                            .get(source.toString(), "elev_pre_zconv.tif"));
                }
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            } finally {
                proxy.release();
            }
        }
        moveFiles(moves);
    }

    /**
     * An existing destination wins: the source is deleted instead of moved. Day 00 is created
     * before each move, while any other destination directory must already exist.
     */
    private void moveFiles(Map<Path, Path> moves) {
        for (Map.Entry<Path, Path> entry : moves.entrySet()) {
            Path source = entry.getKey();
            Path destination = entry.getValue();
            try {
                Files.createDirectories(Path.of(getDayZeroDirectory()));
                if (!Files.exists(destination)) {
                    Files.move(source, destination);
                } else {
                    Files.deleteIfExists(source);
                }
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            }
        }
    }

    /**
     * Never overwrites. When the destination exists, both files are left as they are; otherwise
     * missing parent directories are created first.
     */
    private void copyFiles(Map<Path, Path> copies) {
        for (Map.Entry<Path, Path> entry : copies.entrySet()) {
            Path source = entry.getKey();
            Path destination = entry.getValue();
            try {
                if (Files.notExists(destination)) {
                    Files.createDirectories(destination.getParent());
                    Files.copy(source, destination);
                }
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            }
        }
    }

    /**
     * Rebuilds day entries from disk. Each immediate subdirectory that holds an elevation file
     * adds its parsed index with the system read from that file, and subdirectories without one
     * are skipped.
     */
    private void loadDayIndex() {
        for (String fileName : dayTerrainPaths()) {
            Path fileNamePath = Path.of(fileName);
            if (Files.notExists(fileNamePath)) {
                continue;
            }
            int day = parseDayIndex(fileNamePath);
            String projection = ProjectionUtil.readProjection(fileName);
            terrainFiles.put(day, projection);
        }
    }

    /**
     * Builds the expected elevation path inside each day directory; loadDayIndex checks which of
     * them exist.
     */
    private String[] dayTerrainPaths() {
        String elevationFile = DataComparators.getElevationFileName();
        String[] dayDirs = listDayDirectories();
        String[] terrainPaths = new String[dayDirs.length];
        for (int i = 0; i < dayDirs.length; ++i) {
            terrainPaths[i] = dayDirs[i] + File.separator + elevationFile;
        }

        return terrainPaths;
    }

    /**
     * The day-zero grid is the warp source, so without it the result is -1. The caller blocks on
     * the shared executor until the warp ends. An interruption restores the thread's interrupt
     * flag, and both kinds of failure return -1.
     */
    private int createDay(String projection) {
        if (!hasTerrainFile()) {
            return -1;
        }
        Callable<Integer> task = createDayTask(projection);
        Future<Integer> future = EXECUTOR.submit(task);
        try {
            return future.get();
        } catch (InterruptedException ex) {
            LOGGER.severe(ex::getMessage);
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            LOGGER.severe(ex::getMessage);
        }

        return -1;
    }

    private Callable<Integer> createDayTask(String projection) {
        return () -> {
            // Checked again on the executor thread because an earlier queued task may already have
            // created a day for the same system.
            int dayIndex = findDayIndex(projection);
            if (dayIndex >= 0) {
                return dayIndex;
            }
            // An invalid system returns -1 before any directory is created.
            if (!SpatialReferenceUtils.isValidProjection(projection)) {
                LOGGER.warning("Invalid Coordinate Referencing System");
                return -1;
            }
            // Takes the lowest free index, so an index freed by deleteDay is reused.
            dayIndex = nextDayIndex();
            String dayName = String.format("%02d", dayIndex);
            String dayDir = Paths.get(directory, dayName).toString();
            try {
                Files.createDirectories(Path.of(dayDir));
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            }
            String elevationName = DataComparators.getElevationFileName();
            String elevationPath0 = Paths.get(directory, "00", elevationName).toString();
            String elevationPath = Paths.get(dayDir, elevationName).toString();
            List<String> options = warpOptions(projection);
            WarpOptions warpOptions = new WarpOptions(new Vector<>(options));
            // The source is always the day-zero grid, opened read-only, and the warped result is
            // written straight into the new day directory.
            Dataset dataset = gdal.Open(elevationPath0, gdalconstConstants.GA_ReadOnly);
            // Both the warp's returned dataset and the source dataset are released to free their
            // native handles.
            gdal.Warp(elevationPath, new Dataset[]{dataset}, warpOptions).delete();
            dataset.delete();
            // The entry is recorded before the unit conversion runs, so the day stays registered
            // even if the conversion logs an error.
            terrainFiles.put(dayIndex, projection);
            importTerrainFile(elevationPath, elevationPath0);
            return dayIndex;
        };
    }

    /**
     * Output is GeoTIFF in the target system with bilinear resampling, plus creation options for
     * compression, tiling and BigTIFF.
     */
    private List<String> warpOptions(String projection) {
        List<String> options = new ArrayList<>();
        options.add("-of");
        options.add("GTiff");
        options.add("-t_srs");
        options.add(projection);
        options.add("-r");
        options.add("bilinear");
        options.add("-co");
        options.add("COMPRESS=DEFLATE");
        options.add("-co");
        options.add("TILED=YES");
        options.add("-co");
        options.add("ZLEVEL=1");
        options.add("-co");
        options.add("BIGTIFF=YES");
        return options;
    }

    /**
     * Day 0 is always kept. Any other day is removed unless its system matches the getFilePath
     * value of a basin record named after this terrain.
     */
    public void removeUnusedDays() {
        Collection<String> projections = new HashSet<>();
        for (BasinModel proxy : ModelRegistry.getProject().getBasinProxyList()) {
            Basin basin = proxy.acquire();
            try {
                ModelRecord record = basin.getRecord();
                if (record.getName().equals(name)) {
                    projections.add(record.getFilePath());
                }
            } finally {
                proxy.release();
            }
        }
        // Systems to remove are collected first and deleted afterwards, because deleteDay removes
        // entries from terrainFiles.
        List<String> projectionsToRemove = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : terrainFiles.entrySet()) {
            int day = entry.getKey();
            String entryProjection = entry.getValue();
            boolean remove = day != 0;
            for (String projection : projections) {
                if (SpatialReferenceUtils.isSameProjection(entryProjection, projection)) {
                    remove = false;
                    break;
                }
            }
            if (remove) {
                projectionsToRemove.add(entryProjection);
            }
        }

        for (String projection : projectionsToRemove) {
            deleteDay(projection);
        }
    }

    /**
     * Applies saved key-value entries, skipping entries already handled and marking the ones it
     * consumes. Keys match case-insensitively. Several file-name keys are consumed but ignored,
     * since every path is built from the directory and the day index.
     */
    public void loadFromProperties(List<PropertyEntry> entries) {
        setLoaded(false);
        HecTime lastModifiedTime = new HecTime(10);

        for (PropertyEntry entry : entries) {
            if (entry.handled == true) {
                continue;
            }

            if (entry.key.equalsIgnoreCase("Description")) {
                setDescription(entry.value);
                entry.handled = true;
            } else if (entry.key.equalsIgnoreCase("TerrainFileName")) {
                entry.handled = true;
            } else if (entry.key.equalsIgnoreCase("VerticalUnits")) {
                // Only Feet and Meters are recognised; any other value leaves the units unchanged.
                if (entry.value.equalsIgnoreCase("Feet")) {
                    setImperial();
                } else if (entry.value.equalsIgnoreCase("Meters")) {
                    setMetric();
                }
            } else if (entry.key.equalsIgnoreCase("StreamThreshold")) {
                setStreamThresholdFromText(entry.value);
                entry.handled = true;
            } else if (entry.key.equalsIgnoreCase("TerrainDirectory")) {
                // A relative directory is resolved against the project directory. This assignment
                // bypasses setDirectory, so the name is not appended and the day map is not
                // cleared here.
                Path path = Path.of(DirectoryUtil.resolve(entry.value));
                directory = path.isAbsolute() ? path.toString()
                        : DataComparators.getProjectDirectory() + File.separator + path;
                entry.handled = true;
            } else if (entry.key.equalsIgnoreCase("ElevationFileName")) {
                entry.handled = true;
            } else if (entry.key.equalsIgnoreCase("NorthSouthSlopeFileName")) {
                entry.handled = true;
            } else if (entry.key.equalsIgnoreCase("WestEastSlopeFileName")) {
                entry.handled = true;
            } else if (entry.key.equalsIgnoreCase("AspectFileName")) {
                entry.handled = true;
            } else if (entry.key.equalsIgnoreCase("SolarShadingDay")) {
                // A non-numeric value throws NumberFormatException out of this method;
                // out-of-range or repeated days are silently dropped.
                addSolarShadingDay(Integer.parseInt(entry.value));
                entry.handled = true;
            } else if (entry.key.equalsIgnoreCase("LastModifiedDate")) {
                if (entry.value != null && entry.value.length() > 0) {
                    // Date and time arrive as separate entries and are combined in one HecTime;
                    // empty values leave the entry unhandled.
                    lastModifiedTime.setDate(entry.value);
                    entry.handled = true;
                }
            } else if (entry.key.equalsIgnoreCase("LastModifiedTime")) {
                if (entry.value != null && entry.value.length() > 0) {
                    lastModifiedTime.setTime(entry.value);
                    entry.handled = true;
                }
            } else if (entry.key.equalsIgnoreCase("End")) {
                entry.handled = true;
            }
        }
        // The day map is rebuilt after the loop so it reflects the final directory value.
        loadDayIndex();
        if (lastModifiedTime.isDefined()) {
            // writeTo saves the stamp in local time, so it is converted back with toStoredTime
            // before replacing lastModified.
            setLastModified(DataTimeUtil.toStoredTime(lastModifiedTime));
        }
        setLoaded(true);
    }

    /**
     * Writes the attributes as an indented text block ending in End:. The directory is written
     * relative to the project directory, and the last-modified stamp is converted to local time.
     */
    public void writeTo(PrintWriter writer) {
        writer.println();
        writer.println("Terrain Data: " + getName());
        writer.println("     Description: " + getDescription());
        String dir = DataTimeUtil.relativize(
                DataComparators.getProjectDirectory(), getDirectory());
        writer.println("     Terrain Directory: " + dir);

        if (isFeet()) {
            writer.println("     Vertical Units: Feet");
        } else if (isMeters()) {
            writer.println("     Vertical Units: Meters");
        }
        // The threshold line is left out while no threshold is set; otherwise the quantity's own
        // text form is written.
        if (streamThreshold != null) {
            writer.println("     Stream Threshold: " + streamThreshold);
        }

        for (Integer day : getSolarShadingDays()) {
            writer.println("     Solar Shading Day: " + day.toString());
        }

        HecTime lastModifiedTime = getLastModified();
        if (lastModifiedTime.isDefined()) {
            HecTime localTime = DataTimeUtil.toLocalTime(lastModifiedTime);
            writer.println("     Last Modified Date: " + localTime.date());
            writer.println("     Last Modified Time: " + localTime.time());
        }

        writer.println("End:");
    }

    /**
     * Set last modified HecTime.
     *
     * @param newTime last modified HecTime
     */
    private void setLastModified(HecTime newTime) {
        lastModified.set(newTime);
    }

    private void setLoaded(boolean set) {
        loaded = set;
    }

    /**
     * Get last modified HecTime.
     *
     * @return last modified HecTime
     */
    public HecTime getLastModified() {
        // Returns a new HecTime built from the stored value rather than the field itself.
        return new HecTime(lastModified);
    }

    private List<TerrainListener> copyListeners() {
        List<TerrainListener> listenersCopy;
        synchronized (listeners) {
            // The copy is taken under the list's monitor, so firing iterates without holding it.
            listenersCopy = new ArrayList<>(listeners);
        }
        return listenersCopy;
    }

    private void fireNameChanged(String oldName, String newName) {
        for (TerrainListener listener : copyListeners()) {
            listener.onNameChanged(oldName, newName);
        }
    }

    private void fireDescriptionChanged(String newDescription) {
        for (TerrainListener listener : copyListeners()) {
            listener.onDescriptionChanged(newDescription);
        }
    }

    private void fireVerticalUnitsChanged(VerticalUnits newVerticalUnits) {
        for (TerrainListener listener : copyListeners()) {
            listener.onVerticalUnitsChanged(newVerticalUnits);
        }
    }

    private void fireTerrainChanged() {
        for (TerrainListener listener : copyListeners()) {
            listener.onTerrainChanged();
        }
    }

    private void fireTerrainFailed() {
        for (TerrainListener listener : copyListeners()) {
            listener.onTerrainFailed();
        }
    }

    private void fireSolarShadingDone() {
        for (TerrainListener listener : copyListeners()) {
            listener.onSolarShadingDone();
        }
    }

    /**
     * Resets the record of every basin model named after this terrain before its grids are
     * recomputed; refreshBasinModels is the matching call afterwards.
     */
    private void resetBasinModels() {
        for (BasinModel proxy : ModelRegistry.getProject().getBasinProxyList()) {
            Basin basin = proxy.acquire();
            try {
                if (basin.getRecord().getName().equals(name)) {
                    basin.getRecord().reset();
                }
            } finally {
                proxy.release();
            }
        }
    }

    private void refreshBasinModels() {
        for (BasinModel proxy : ModelRegistry.getProject().getBasinProxyList()) {
            Basin basin = proxy.acquire();
            try {
                if (basin.getRecord().getName().equals(name)) {
                    basin.getRecord().refresh();
                }
            } finally {
                proxy.release();
            }
        }
    }

    /**
     * Compute shading days for a year.
     *
     * @param first first shading day of the year
     * @param interval number of days between shading days
     * @return shading days for a year.
     */
    public static List<Integer> computeShadingDays(int first, int interval) {
        // Starts at first and keeps adding interval while the next day stays below 365. With first
        // 1 and interval 30 this gives 1, 31, and so on up to 361, thirteen days. A first day
        // outside 1..365 returns an empty list.
        List<Integer> days = new ArrayList<>();
        if (first < 1 || first > 365) {
            return days;
        }
        days.add(first);
        int day = first;
        while (day + interval < 365) {
            day += interval;
            days.add(day);
        }
        return days;
    }

    String getShadingFilePath(int day) {
        // Shading grids always live in day zero and are named after the day, for example
        // shading172.tif.
        String name = "shading" + day + ".tif";
        return Paths.get(getDayZeroDirectory(), name).toString();
    }

    private void setStreamThresholdFromText(String text) {
        String[] parts = text.split(" ");
        // The text must read value, space, unit. A missing unit part or a non-numeric value throws
        // out of this method.
        double value = Double.parseDouble(parts[0]);
        // A U+FFFD replacement character in the unit text is turned into a superscript two, so a
        // squared unit symbol can parse.
        String unitStr = parts[1].replace("\ufffd", "\u00B2");
        SimpleUnitFormat uof = SimpleUnitFormat.getInstance();
        @SuppressWarnings("unchecked")
        Unit<Area> unit = uof.parse(unitStr).asType(Area.class);
        setStreamThresholdValue(value, unit);
    }

    private void setStreamThreshold(Quantity<Area> threshold) {
        // An equal quantity returns early. No listener event is fired for threshold changes in
        // either case.
        if (Objects.equals(streamThreshold, threshold)) {
            return;
        }
        lock.lock();
        try {
            streamThreshold = threshold;
        } finally {
            lock.unlock();
        }
    }

    public void setStreamThresholdValue(double value, Unit<Area> unit) {
        setStreamThreshold((Quantity<Area>) Quantities.getQuantity(value, unit));
    }

    public Quantity<Area> getStreamThreshold() {
        return streamThreshold;
    }

    public boolean hasStreamThreshold() {
        return streamThreshold != null;
    }

    /**
     * Get reconditioned terrain path.
     *
     * @param projection coordinate reference system
     * @return reconditioned terrain path
     */
    public String getReconditionedPath(String projection) {
        // Like every public per-projection path getter, this resolves the day index first and may
        // therefore create the day directory.
        return getReconditionedPathFor(getDayIndex(projection));
    }

    private String getReconditionedPathFor(int day) {
        String dayDir = getDayDirectory(day);
        String legalName = DataComparators.getReconditionedFileName();
        return Paths.get(dayDir, legalName).toString();
    }

    /**
     * Get sink fill terrain path.
     *
     * @param projection coordinate reference system
     * @return sink fill terrain path
     */
    public String getSinkFillPath(String projection) {
        return getSinkFillPathFor(getDayIndex(projection));
    }

    private String getSinkFillPathFor(int day) {
        String dayDir = getDayDirectory(day);
        String legalName = DataComparators.getSinkFillFileName();
        return Paths.get(dayDir, legalName).toString();
    }

    /**
     * Get sink locations path.
     *
     * @param projection coordinate reference system
     * @return sink locations path
     */
    public String getSinkLocationsPath(String projection) {
        return getSinkLocationsPathFor(getDayIndex(projection));
    }

    private String getSinkLocationsPathFor(int day) {
        String dayDir = getDayDirectory(day);
        String legalName = DataComparators.getSinkLocationsFileName();
        return Paths.get(dayDir, legalName).toString();
    }

    /**
     * Get flow direction path.
     *
     * @param projection coordinate reference system
     * @return flow direction path
     */
    public String getFlowDirectionPath(String projection) {
        return getFlowDirectionPathFor(getDayIndex(projection));
    }

    private String getFlowDirectionPathFor(int day) {
        String dayDir = getDayDirectory(day);
        String legalName = DataComparators.getFlowDirectionFileName();
        return Paths.get(dayDir, legalName).toString();
    }

    /**
     * Get flow aux file path.
     *
     * @param projection coordinate reference system
     * @return flow aux path
     */
    private String getFlowAuxPath(String projection) {
        return getFlowAuxPathFor(getDayIndex(projection));
    }

    private String getFlowAuxPathFor(int day) {
        String dayDir = getDayDirectory(day);
        String legalName = DataComparators.getFlowAuxFileName();
        return Paths.get(dayDir, legalName).toString();
    }

    /**
     * Get flow accumulation path.
     *
     * @param projection coordinate reference system
     * @return flow accumulation path
     */
    public String getFlowAccumulationPath(String projection) {
        return getFlowAccumulationPathFor(getDayIndex(projection));
    }

    private String getFlowAccumulationPathFor(int day) {
        String dayDir = getDayDirectory(day);
        String legalName = DataComparators.getFlowAccumulationFileName();
        return Paths.get(dayDir, legalName).toString();
    }

    /**
     * Get streams path.
     *
     * @param projection coordinate reference system
     * @return streams path
     */
    public String getStreamsPath(String projection) {
        return getStreamsPathFor(getDayIndex(projection));
    }

    private String getStreamsPathFor(int day) {
        String dayDir = getDayDirectory(day);
        String legalName = DataComparators.getStreamsFileName();
        return Paths.get(dayDir, legalName).toString();
    }

    /**
     * Get auxiliary path.
     *
     * @param projection coordinate reference system
     * @return auxiliary path
     */
    public String getAuxiliaryPath(String projection) {
        return getAuxiliaryPathFor(getDayIndex(projection));
    }

    private String getAuxiliaryPathFor(int day) {
        String dayDir = getDayDirectory(day);
        String legalName = DataComparators.getAuxiliaryFileName();
        return Paths.get(dayDir, legalName).toString();
    }

    /**
     * Computes the "Depressionless" (AKA "Pit Remove") grid from the
     * reconditioned or raw elevation grid, resulting in two grids: a
     * "Sink Fill Locations" grid and the "Depressionless" grid itself.
     *
     * @param projection coordinate reference system
     */
    public void computeDepressionless(String projection) {
        // Basin records are reset first and refreshed at the end. Pit removal reads the
        // reconditioned grid when this system has one, otherwise the elevation grid, and writes
        // the sink-fill grid. The sink-locations grid is then sink-fill minus that input, cell by
        // cell, with tolerance 0.01.
        resetBasinModels();
        String rawTopo = hasReconditionedFor(projection)
                ? getReconditionedPath(projection) : getTerrainFileFor(projection);
        String outputDepressionless = getSinkFillPath(projection);
        String outputSinks = getSinkLocationsPath(projection);
        // Earlier outputs and their sidecars are removed first, so an earlier run's grids are not
        // left behind if the tool writes nothing.
        deleteMatchingFiles(outputDepressionless, outputSinks);
        List<String> pitArgs = pitRemoveArgs(rawTopo, outputDepressionless);
        ProcessRunner runner = new ProcessRunner();
        runner.run(pitArgs);

        // calculate sink locations
        Grid grid = getGridDefinition(projection);
        // The no-data value comes from the day-zero elevation file and is cast to float for the
        // calculator.
        float noDataValue = (float) readNoDataValue();
        RasterCalculator.create()
                .setOutput(outputSinks)
                .setDefinition(grid)
                .setNoDataValue(noDataValue)
                .addFirstInput(outputDepressionless)
                .addSecondInput(rawTopo)
                .setOperation(RasterOperation.SUBTRACT)
                .setTolerance(0.01f)
                .build()
                .execute();
        refreshBasinModels();
    }

    /**
     * Computes the "Flow Routing" grids from the "Depressionless" grid,
     * resulting in three grids: a "Flow Direction" grid, a "Flow Aux" grid
     * and a "Flow Accumulation" grid.
     *
     * @param projection coordinate reference system
     */
    public void computeFlowRouting(String projection) {
        resetBasinModels();
        // Direction must come first, because accumulation reads the flow direction grid.
        computeFlowDirection(projection);
        computeFlowAccumulation(projection);
        refreshBasinModels();
    }

    private void computeFlowDirection(String projection) {
        String outputFlowDir = getFlowDirectionPath(projection);
        String outputFlowAux = getFlowAuxPath(projection);
        deleteMatchingFiles(outputFlowDir, outputFlowAux);

        // Falls back to the unfilled elevation grid when no sink-fill grid exists yet for this
        // system.
        String depressionless = hasSinkFillFor(projection)
                ? getSinkFillPath(projection) : getTerrainFileFor(projection);
        List<String> flowArgs = flowDirectionArgs(depressionless,
                outputFlowDir, outputFlowAux);
        ProcessRunner runner = new ProcessRunner();
        runner.run(flowArgs);
    }

    private void computeFlowAccumulation(String projection) {
        String inputFlowDir = getFlowDirectionPath(projection);
        String outputFlowAccum = getFlowAccumulationPath(projection);
        deleteMatchingFiles(outputFlowAccum);

        List<String> accumArgs = accumulationArgs(inputFlowDir, outputFlowAccum);
        ProcessRunner runner = new ProcessRunner();
        runner.run(accumArgs);
    }

    /**
     * Computes the "Auxiliary" grid from the "Flow Accumulation" grid with
     * the stream threshold, and the "Stream" grid from both.
     *
     * @param projection coordinate reference system
     */
    public void computeStreams(String projection) {
        // Needs a stream threshold and the flow accumulation grid. The threshold tool writes the
        // auxiliary grid, and resampleTerrain then builds the streams grid from it.
        resetBasinModels();
        String streamPath = getAuxiliaryPath(projection);
        deleteMatchingFiles(streamPath);
        List<String> streamArgs = streamArgs(getFlowAccumulationPath(projection),
                streamPath, getThresholdCells(projection));
        ProcessRunner runner = new ProcessRunner();
        runner.run(streamArgs);
        resampleTerrain(projection);
        refreshBasinModels();
    }

    /**
     * Writes the streams grid. Cells where the auxiliary grid is exactly 1 get flow accumulation
     * times the cell area in km² (their drainage area); all other cells get no-data. With 30 m
     * cells the factor is 0.0009, so 5000 becomes 4.5.
     */
    private void resampleTerrain(String projection) {
        String inputAccumulation = getFlowAccumulationPath(projection);
        String inputStream = getAuxiliaryPath(projection);
        String outputStreams = getStreamsPath(projection);
        deleteMatchingFiles(outputStreams);
        Grid grid = getGridDefinition(projection);
        float noDataValue = (float) readNoDataValue();

        try (GridReader accumulationReader = GridReader.open(inputAccumulation);
                GridReader streamReader = GridReader.open(inputStream);
                GeoTiffGridWriter writer = GeoTiffGridWriter.builder()
                .withPath(outputStreams)
                .withGridDefinition(grid)
                .withNoDataValue(noDataValue)
                .build()
                ) {

            Grid accumulationGrid = accumulationReader.getDefinition();
            String crs = accumulationGrid.getProjection();
            Unit<Length> unit = SpatialReferenceUtils.getLinearUnit(crs);
            UnitConverter converter = unit.multiply(unit).asType(Area.class).getConverterTo(SQUARE_KM);
            float convFactor = (float) (converter.convert(1.0)
                    * Math.abs(accumulationGrid.getCellWidth() * accumulationGrid.getCellHeight()));

            // The loop bound comes from this system's grid definition, and both readers are
            // indexed by the same cell position.
            int length = grid.getCellCount();
            for (int i = 0; i < length; i++) {
                if (streamReader.valueAt(i) == 1f) {
                    writer.setValue(i, accumulationReader.valueAt(i) * convFactor);
                } else {
                    writer.setValue(i, noDataValue);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * Suggests a threshold from day zero's flow accumulation: the largest accumulated count times
     * the cell area in km², scaled by 0.1. For 30 m by 30 m cells and a maximum of 10000, that is
     * 10000 × 900 m² = 9 km², giving 0.9 km². Any failure falls back to 100 square miles.
     */
    public Quantity<Area> getCellArea() {
        String accumulationPath = getFlowAccumulationPathFor(0);

        try (GridReader reader = GridReader.open(accumulationPath)) {
            Grid grid = reader.getDefinition();
            // Absolute values keep the area positive when a cell size is stored as a negative
            // number.
            double geoArea = Math.abs(grid.getCellWidth())
                    * Math.abs(grid.getCellHeight());

            double maxValue = reader.getMaxValue2();

            Unit<Length> unit
                    = SpatialReferenceUtils.getLinearUnit(grid.getProjection());
            Unit<Area> squareUnit = unit.multiply(unit).asType(Area.class);
            UnitConverter areaConverter = squareUnit.getConverterTo(SQUARE_KM);

            // ten percent of the largest accumulated area
            double area = maxValue * geoArea
                    * (float) areaConverter.convert(1.0) * 0.1;

            return (Quantity<Area>) Quantities.getQuantity(area, SQUARE_KM);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }

        return (Quantity<Area>) Quantities.getQuantity(100, SQUARE_MILE);
    }

    /**
     * Turns the threshold area into a whole number of cells of the system's grid. A 1 km²
     * threshold over 30 m by 30 m cells is 1,000,000 / 900 = 1111.1, truncated to 1111.
     */
    private int getThresholdCells(String projection) {
        Unit<Length> unit
                = SpatialReferenceUtils.getLinearUnit(projection);
        Unit<Area> unit2 = unit.multiply(unit).asType(Area.class);

        Grid grid = getGridDefinition(projection);
        double geoArea = Math.abs(grid.getCellWidth())
                * Math.abs(grid.getCellHeight());
        Quantity<Area> area
                = (Quantity<Area>) Quantities.getQuantity(geoArea, unit2);

        int cells = streamThreshold.to(unit2).divide(area).getValue().intValue();
        return cells;
    }

    private List<String> pitRemoveArgs(String rawTopo, String outputFile) {
        // Every command line built below starts with mpiexec -n and PROCESS_COUNT, followed by the
        // tool name and its flags.
        return Arrays.asList("mpiexec", "-n", PROCESS_COUNT, "pitremove", 
                "-z", rawTopo, "-fel", outputFile);
    }

    private List<String> flowDirectionArgs(String depressionless, String outputFlowDir, String outputFlowAux) {
        return Arrays.asList("mpiexec", "-n", PROCESS_COUNT, "d8flowdir", 
                "-fel", depressionless, "-p", outputFlowDir, "-sd8", 
                outputFlowAux);
    }

    private List<String> accumulationArgs(String inputFlowDir, String outputFlowAccum) {
        return Arrays.asList("mpiexec", "-n", PROCESS_COUNT, "aread8", "-p",
                inputFlowDir, "-ad8", outputFlowAccum, "-nc");
    }

    private List<String> streamArgs(String inputFlowAccum, String streamPath, int streamThresholdCells) {
        return Arrays.asList("mpiexec", "-n", PROCESS_COUNT, "threshold",
                "-ssa", inputFlowAccum, "-src", streamPath,
                "-thresh", Integer.toString(streamThresholdCells));
    }

    public TerrainStep[] getAvailableLayers(String projection) {
        // Layers are listed in a fixed pipeline order, and each check may create the day for this
        // system.
        List<TerrainStep> layers = new ArrayList<>();
        if (hasTerrainFor(projection)) {
            layers.add(TerrainStep.TERRAIN);
        }
        if (hasReconditionedFor(projection)) {
            layers.add(TerrainStep.RECONDITIONED_TERRAIN);
        }
        if (hasSinkFillFor(projection)) {
            layers.add(TerrainStep.SINK_FILL);
        }
        if (hasSinkLocationsFor(projection)) {
            layers.add(TerrainStep.SINK_LOCATIONS);
        }
        if (hasFlowDirectionFor(projection)) {
            layers.add(TerrainStep.FLOW_DIRECTION);
        }
        if (hasFlowAccumulationFor(projection)) {
            layers.add(TerrainStep.FLOW_ACCUMULATION);
        }
        if (hasStreamsFor(projection)) {
            layers.add(TerrainStep.STREAMS);
        }
        return layers.toArray(TerrainStep[]::new);
    }

    public void relocateTerrain() {
        // Copies every grid and sidecar outside the terrain root to the same relative place under
        // the root, keeping its path inside the terrain directory under the file-safe name. It then points the directory
        // there and reloads the day map. Originals stay in place, and existing copies are not
        // overwritten.
        String rootDir = DataComparators.getTerrainRootDirectory();
        Map<Path, Path> moves = new HashMap<>();
        String legalName = DataTimeUtil.toFileName(name);
        for (String file : listTiffFiles()) {
            if (!file.contains(rootDir)) {
                // For example, /old/place/Basin1/00/elevation.tif becomes
                // <root>/Basin1/00/elevation.tif.
                String relPath = Path.of(getDirectory()).relativize(Path.of(file)).toString();
                String movePath = rootDir + File.separator + legalName + File.separator + relPath;
                moves.put(Path.of(file), Path.of(movePath));
            }
        }

        copyFiles(moves);
        setDirectory(rootDir + File.separator + legalName);
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a TerrainData throws ClassCastException.
        return compareByName((TerrainData) o);
    }
}
