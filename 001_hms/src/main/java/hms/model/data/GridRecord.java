/*
 * Models one named gridded parameter whose values sit in HEC-DSS grid records. It checks the
 * record's pathname, units and data type against its grid type, and answers single cells or whole
 * grids for an instant or a time window. Reads flow from getValueAt and the public grid getters
 * through getGridBetween into getGridAtTime, which interpolates linearly between instants, or into
 * getGridBetweenTimes, which averages, weights or integrates by data type. Every read goes through
 * one GriddedData rebound by bindGriddedData and a sorted catalog list filled by loadCatalog. A
 * cursor, entryIndex, is kept between calls, and any change of file, pathname or time must go
 * through setters that call clearCache.
 */
package hms.model.data;

import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecDssCatalog;
import hec.heclib.grid.AlbersInfo;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.intContainer;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParamRange;
import hms.ParamType;
import hms.grid.GridDefinition;
import hms.model.ModelException;
import hms.model.TimeStep;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.datasource.DataSource;
import hms.model.data.grid.DataItem;
import hms.model.data.grid.DataItemAdapter;
import hms.grid.FloatRaster;
import hms.model.project.Project2;
import hms.terrain.raster.Grid;
import hms.grid.io.DssCatalogEntry;
import hms.grid.io.DssCatalogEntryComparator;
import hms.grid.io.DssCatalogIndex;
import hms.terrain.spatial.DefaultSpatialReference;
import hms.util.DataTimeUtil;
import hms.util.HecTimeUtil;
import hms.util.PropertyEntry;

import java.io.File;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Stream;

import javax.measure.Unit;

/*
 * Represents a distributed parameter data record.
 *
 */
public class GridRecord extends DataItem implements DataSourceEditor2, Comparable {

    // undefined cell value
    private static final double UNDEFINED_VALUE = -3.4028234663852886E38;
    // undefined catalog time
    private static final int UNDEFINED_TIME = Integer.MIN_VALUE + 1;

    /**
     * Parent manager, told of renames through recordRenamed; onNameChanged checks it for null
     * before the call.
     */
    private GridManager owner;
    /**
     * Record name; equals and compareRecords use it, and most error messages cite it.
     */
    private String name;
    /**
     * Free-text description set by setDescription and printed by describe; the DSS pathname itself
     * lives in the data source variant, not here.
     */
    private String pathname;
    /**
     * Grid type that selects the unit, data type and pathname-part rules, and the default C part
     * of a new record.
     */
    private GridType gridType;
    /**
     * Reference height with precision 2, set to 10.0 by the main constructor; getReferenceHeight
     * answers a new ParamRange built from it, and only setReferenceHeight changes it with an
     * event.
     */
    private ParamRange referenceHeight;
    /**
     * Reader for the DSS grid records, created on first bind; bindGriddedData points it at the
     * current variant, and releaseGriddedData closes and drops it so the next read binds afresh.
     */
    private GriddedData griddedData;
    /**
     * Current data source, guarded by this record's monitor in its accessors; its variant supplies
     * the file name and pathname for every read, so replacing it redirects all later reads.
     */
    private DataSource dataSource;
    /**
     * Listener bound to the data source; setDataSourceType disposes it and builds a new one on the
     * new source, but only when one already exists.
     */
    private LookupTableListener lookupTableListener;
    /**
     * When true, cell values are mapped through the lookup table, and the unit check on the raw
     * grid is skipped.
     */
    private boolean useLookupTable;
    private ParameterLookupTable lookupTable;
    /**
     * Storm center coordinates; NaN means unset, and describe omits unset values.
     */
    private double stormCenterX;
    private double stormCenterY;

    /**
     * Queue of capacity one, created anew for each record, copies included.
     */
    BlockingQueue<GridEntry> loadQueue;
    /**
     * Reader task built around this record, one per instance.
     */
    private GridReaderTask listenerSet;
    /**
     * Serializes convertUnits, so only one unit conversion runs at a time across threads.
     */
    private ReentrantLock lock;

    // Cache values
    private boolean interpolateCells;
    /**
     * NaN-filled grid built once by emptyGrid and answered alongside negative error codes;
     * clearCache does not reset it.
     */
    private GridData missingGrid;
    /**
     * Grid for the current startTime and endTime, built on the first getValueAt after clearCache
     * and reused for every later cell read.
     */
    private GridData cachedGrid = null;
    /**
     * Header of the cached grid; volatile so getGridInfo can answer it without locking once
     * another thread has stored it.
     */
    private volatile GridInfo cachedGridInfo = null;
    /**
     * Time chosen by setGridTime; while undefined, reads fall back to whatever record the reader
     * is bound to.
     */
    private HecTime startTime = new HecTime();
    /**
     * End of the window used by getValueAt; setGridTime makes it undefined on every call, so
     * getValueAt then reads an instant grid.
     */
    private HecTime endTime = new HecTime();

    // DSS catalog entries
    private List<DssCatalogEntry> entries = new ArrayList<>();
    /**
     * Catalog position where the last window search settled; the aggregators start their search
     * here, so a run of forward-moving windows avoids rescanning from the first record.
     */
    private int entryIndex = 0;
    /**
     * Position saved by rewindIndex and restored by advanceIndex.
     */
    private int markIndex = 0;
    /**
     * Catalog index built from the file and the full pathname; loadCatalog drops it whenever it
     * rebuilds entries, so the two stay in step.
     */
    private DssCatalogIndex catalogCache;

    // Record read cache
    private GridInfo cachedData = null;
    /**
     * Last time warned about in getGridAtTime, so repeated calls for the same out-of-range time
     * post a single warning.
     */
    private HecTime lastStartTime = new HecTime();
    /**
     * Window of the record now held in cachedGridData; undefined when the buffer holds an instant
     * grid or nothing.
     */
    private HecTime lastWindowStart = new HecTime();
    private HecTime lastWindowEnd = new HecTime();
    /**
     * Instant of the record now held in cachedGridData; undefined when the buffer holds a window
     * grid or nothing.
     */
    private HecTime lastInstantTime = new HecTime();
    /**
     * Single read buffer shared by loadInstantGrid and loadWindowGrid; each clears the other's key
     * when it reads, so a stale key never points at the wrong data.
     */
    private GridData cachedGridData = null;

    // Set TRUE to also check the last-write time of the DSS record
    static private boolean useCatalogCheck = true;

    /**
     * Starts the record with an empty description.
     */
    public GridRecord(String name, GridType gridType, GridManager owner) {
        this(name, "", gridType, owner);
    }

    /**
     * The data source must exist before setFileName and setDssPathname run, because both reach the
     * variant through getDssFile.
     */
    public GridRecord(String name, String pathname, GridType gridType, GridManager owner) {
        this.owner = owner;
        this.name = name;
        this.pathname = pathname;
        this.gridType = gridType;
        referenceHeight = new ParamRange(ParamType.REFERENCE_HEIGHT, 2);
        referenceHeight.parse("10.0");
        dataSource = createDataSource(GridEntryType.EXTERNAL_DSS);
        setFileName("", true);
        // The default pathname carries only the type suffix as its C part, so ELEVATION gives
        // ///ELEV////.
        setDssPathname("///"
                + getGridTypeSuffix(gridType) + "////");
        useLookupTable = false;
        lookupTable = null;
        stormCenterX = Double.NaN;
        stormCenterY = Double.NaN;
        // Each record owns its own queue, reader task and lock, so no two records share them.
        loadQueue = new ArrayBlockingQueue<>(1);
        listenerSet = new GridReaderTask(this);
        lock = new ReentrantLock();
    }

    /**
     * Readies a record a method keeps for itself (such as the grids an interpolation makes): it
     * joins the owner's grids. The flag and the data context are taken as given; the record
     * reads neither.
     */
    public void initialize(GridManager owner, boolean methodRecord, DataContext context) {
        this.owner = owner;
    }

    /** The same as initialize, as the wind methods name it (with the method's name). */
    public void configure(GridManager owner, boolean methodRecord, String methodName) {
        this.owner = owner;
    }

    /**
     * Copies the settings of other under a new name and owner; the data source and, when in use,
     * the lookup table are new objects bound to this record.
     */
    public GridRecord(GridRecord other, String name, GridManager owner) {
        this.owner = owner;
        this.name = name;

        pathname = other.pathname;
        gridType = other.gridType;
        referenceHeight = new ParamRange(other.referenceHeight);
        dataSource = copyDataSource(other.getDataSource2());
        useLookupTable = other.isUseLookupTable();
        if (useLookupTable) {
            lookupTable = new ParameterLookupTable(other.getLookupTable(), this);
        }
        stormCenterX = other.stormCenterX;
        stormCenterY = other.stormCenterY;
        loadQueue = new ArrayBlockingQueue<>(1);
        listenerSet = new GridReaderTask(this);
        lock = new ReentrantLock();
    }

    /**
     * Closes the reader before the data source is disposed; the NullPointerException catch covers
     * a record whose reader was never created. Disposing under the source's own monitor keeps it
     * from running alongside other code synchronized on that source.
     */
    @Override
    public void disposeObservers() {
        super.disposeObservers();
        try {
            griddedData.close();
            griddedData = null;
        } catch (NullPointerException ex) {
        }
        synchronized (dataSource) {
            dataSource.dispose();
        }
    }

    /**
     * Copies the records over a time window using the HecDSSUtilities class.
     *
     * @param filename the HEC-DSS file of the new grid record
     * @param owner the new parent
     * @param startTime the first time instant for selecting records
     * @param endTime the last time instant for selecting records
     * @return the new grid record
     */
    public GridRecord copyRecordsInRange(String filename, GridManager owner, HecTime startTime,
            HecTime endTime) {
        // The copy keeps this record's name, description, type and DSS pathname but points at
        // filename; an empty DSS file is created there first when none exists.
        GridRecord copy = new GridRecord(getName5(), getPathnameString(), getGridTypeEnum(), owner);
        copy.setDataSource(copyDataSource(getDataSource2()));
        copy.setFileName(filename, false);
        copy.setDssPathname(getDssPathname());
        if (!HecDSSFileAccess.doesDSSFileExist(filename)) {
            HecDataManager project = new HecDataManager(filename);
            project.close();
            project = null;
        }
        // Source file of this record; when it does not exist the copy is answered with no records.
        String dssFile = getFileName();
        if (!HecDSSFileAccess.doesDSSFileExist(dssFile)) {
            return copy;
        }
        // open the DSS file
        HecDSSUtilities utilities = new HecDSSUtilities();
        // The utility is bound to the new file; the catalog below comes from this record's own
        // file through loadCatalog, matching its A, B, C and F parts with any D and E parts.
        utilities.setDSSFileName(filename, false);
        // get the catalog of records for this grid
        loadCatalog();
        // determine if a record belongs in the selected time range
        Vector paths = new Vector<>();
        // Catalog times are integer time values; a record with only a start time is an instant,
        // one with both is a period.
        for (DssCatalogEntry entry : entries) {
            int entryStart = entry.getStartValue();
            int entryEnd = entry.getEndValue();
            boolean include = true;
            /*
             * A record is excluded when a defined start or end time lies
             * outside of the window. Records with neither time are included.
             */
            if (entryStart != UNDEFINED_TIME) {
                // Window 100 to 200: a period 150 to 250 overlaps and is kept; an instant at 50 is
                // dropped because it starts before the window. An instant must lie inside the
                // window, while a period need only overlap it.
                if (entryStart > endTime.value()) {
                    include = false;
                } else if (entryEnd == UNDEFINED_TIME) {
                    if (entryStart < startTime.value()) {
                        include = false;
                    }
                }
            }
            // Mirror test on the end time: a period ending before the window start is dropped, and
            // a record with only an end time must end by the window end.
            if (entryEnd != UNDEFINED_TIME) {
                if (entryEnd < startTime.value()) {
                    include = false;
                } else if (entryStart == UNDEFINED_TIME) {
                    if (entryEnd > endTime.value()) {
                        include = false;
                    }
                }
            }
            if (include) {
                paths.add(entry.getPathname().toString());
            }
        }
        // Hands the chosen pathnames and this record's file name to copyRecordsInto on the utility
        // bound to the new file.
        utilities.copyRecordsInto(dssFile, paths);
        // close DSS
        utilities.close();
        return copy;
    }

    /**
     * Determines whether the record has changed.
     *
     * @return true unless the record is unchanged
     */
    @Override
    public boolean isDirty() {
        // Inverts isUnchanged from the superclass.
        boolean dirty = true;
        if (isUnchanged()) {
            dirty = false;
        }
        return dirty;
    }

    @Override
    public String getName3() {
        return getName5();
    }

    public String getName5() {
        return name;
    }

    public String getPathnameString() {
        return pathname;
    }

    @Override
    public String getDescription() {
        return getPathnameString();
    }

    @Override
    public GridType getType() {
        return gridType;
    }

    @Override
    public Grid getGrid() {
        // Geometry comes from the record header: the origin is the lower-left cell index times the
        // cell size, so cell 12 with size 2000 gives 24000 in map units.
        GridInfo info = getGridInfo();
        String spatialRef = DefaultSpatialReference.fromGridInfo(info);
        int cellsX = info.getNumberOfCellsX();
        int cellsY = info.getNumberOfCellsY();
        float cellSize = info.getCellSize();
        double x = info.getLowerLeftCellX() * cellSize;
        double y = info.getLowerLeftCellY() * cellSize;
        return Grid.builder().x(x).y(y).cellWidth(cellSize).cellHeight(cellSize).columns(cellsX).rows(cellsY)
                .spatialReference(spatialRef).build();
    }

    public GridType getGridTypeEnum() {
        return gridType;
    }

    @Override
    public void setDescription(String description) {
        // Skips the update and the event when both strings compare equal under the project
        // comparator; a null on either side always replaces the description and notifies.
        if (pathname != null && description != null) {
            // test for equality
            if (DataComparators.getComparator().compare(pathname, description) == 0) {
                return;
            }
        }
        pathname = description;
        notifyNameChanged(description);
    }

    public ParamRange getReferenceHeight() {
        return new ParamRange(referenceHeight);
    }

    /**
     * Answers 0 with no event when the height is unchanged; otherwise answers the code from
     * setValue and notifies listeners only when that code is 0.
     */
    public int setReferenceHeight(HecDouble height) {
        if (referenceHeight.getHecDouble().equals(height)) {
            return 0;
        }
        int result = referenceHeight.setValue(height);
        if (result == 0) {
            fireReferenceHeightChanged(referenceHeight);
        }
        return result;
    }

    /**
     * Sets the DSS pathname of the record.
     *
     * @param p the DSS pathname
     * @return success = 0; invalid C part = -1
     */
    public int setDssPathname(String p) {
        // A pathname equal to the stored one ignoring case answers 0 at once. One whose A, B and F
        // parts are all empty is not stored and still answers 0. Otherwise the C part must pass
        // checkPathnamePart, or an error is posted and -1 answered with the variant unchanged.
        int result = 0;
        Variant variant = getDssFile();
        if (variant.getDssPathname().equalsIgnoreCase(p)) {
            return result;
        }
        DSSPathname var = new DSSPathname();
        var.setPathname(p);
        if ((var.aPart() != null && var.aPart().length() > 0)
                || (var.bPart() != null && var.bPart().length() > 0)
                || (var.fPart() != null && var.fPart().length() > 0)) {
            if (checkPathnamePart(var.cPart())) {
                // empty parts are stored as a single blank
                Vector parts = DSSPathname.parseDssPath(p);
                // Emptiness is judged on the raw string p, part by part in A to F order.
                if (((String) parts.get(0)).length() == 0) {
                    var.setAPart(" ");
                }
                if (((String) parts.get(1)).length() == 0) {
                    var.setBPart(" ");
                }
                if (((String) parts.get(2)).length() == 0) {
                    var.setCPart(" ");
                }
                if (((String) parts.get(3)).length() == 0) {
                    var.setDPart(" ");
                }
                if (((String) parts.get(4)).length() == 0) {
                    var.setEPart(" ");
                }
                if (((String) parts.get(5)).length() == 0) {
                    var.setFPart(" ");
                }
                variant.setDssPathname(var.pathname());
                // Cached grids and catalog entries belong to the old pathname, so they are dropped
                // here.
                clearCache();
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Answers whether the DSS data type fits the grid type. An error message
     * is posted if it does not.
     *
     * @param type the DSS data type
     * @return success = true; failure = false
     */
    private boolean checkDataType(DssDataType type) {
        // Pressure, storm timing, albedo, crop coefficient, humidity, radiation, temperature and
        // wind accept period-average or instantaneous records. The terrain and state types accept
        // only instantaneous records, precipitation and its normal only period-cumulative, and
        // UNKNOWN nothing.
        boolean valid = true;
        switch (gridType) {
            case AIR_PRESSURE:
            case PRECIPITATION_STORM_DURATION:
            case PRECIPITATION_STORM_TIME_TO_PEAK:
            case ALBEDO:
            case CROP_COEFFICIENT:
            case HUMIDITY:
            case RADIATION:
            case TEMPERATURE:
            case WIND_SPEED:
                valid = type.equals(DssDataType.PER_AVER) || type.equals(DssDataType.INST_VAL);
                break;
            case ASPECT:
            case COLD_CONTENT:
            case COLD_CONTENT_ATI:
            case ELEVATION:
            case ENERGY:
            case FLOW_LENGTH:
            case IMPERVIOUS_AREA:
            case LIQUID_WATER_CONTENT:
            case MELT_RATE_ATI:
            case MOISTURE_DEFICIT:
            case PERCOLATION_RATE:
            case POROSITY:
            case SATURATION:
            case SCS_CURVE_NUMBER:
            case SLOPE:
            case SNOW_DEPTH:
            case SNOW_WATER_EQUIVALENT:
            case STORAGE_CAPACITY:
            case STORAGE_COEFFICIENT:
            case WATER_CONTENT:
            case WATER_POTENTIAL:
            case PRECIPITATION_FREQUENCY:
            case ROUGHNESS:
                valid = type.equals(DssDataType.INST_VAL);
                break;
            case PRECIPITATION:
            case PRECIPITATION_NORMAL:
                valid = type.equals(DssDataType.PER_CUM);
                break;
            case UNKNOWN:
                valid = false;
                break;
            // Types without a case, such as EVAPOTRANSPIRATION, keep valid true and accept every
            // data type.
            default:
                break;
        }
        if (!valid) {
            ErrorProcessor.notifyError(12515,
                    new Object[]{type.toString(), name, gridType.toString()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return valid;
    }

    /**
     * Answers the pathname and units errors of the record.
     *
     * @return the collection of errors, or an empty set if there are none
     */
    @Override
    public Collection<String> getErrors() {
        // Pathname errors end the check early, since the units are read from the record itself;
        // units are tested only when the pathname is sound. A set collects the messages, so
        // duplicates collapse.
        Set<String> set = new HashSet<>();
        // check pathnames first
        Collection<String> messages = findRecordErrors(true);
        if (!messages.isEmpty()) {
            set.addAll(messages);
            return set;
        }
        // check units
        messages = unitsErrors(getDataUnitsFromRecord());
        if (!messages.isEmpty()) {
            set.addAll(messages);
        }
        return set;
    }

    /**
     * Answers whether the spatial units are valid. Error messages are posted
     * automatically.
     *
     * @param dataUnits the spatial units
     * @return success = true;
     * failure = false
     */
    private boolean checkUnits(String dataUnits) {
        // Posts every unit message to the display list and answers true only when there were none.
        Collection<String> messages = unitsErrors(dataUnits);
        messages.forEach(message -> ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST));
        return messages.isEmpty();
    }

    /**
     * Answers the error message for a mismatch between the grid type and the
     * spatial units.
     *
     * @param dataUnits the units to check
     * @return the collection of error messages, or an empty set
     */
    private Collection<String> unitsErrors(String dataUnits) {
        // Units are trimmed and upper-cased first, so " mm " passes for PRECIPITATION. Exactly one
        // message is answered on failure, naming the normalized units, the record and the grid
        // type.
        boolean valid = false;
        // determine units
        String units = dataUnits.trim().toUpperCase();
        switch (gridType) {
            case AIR_PRESSURE:
                valid = units.equals("KPA") || units.equals("INHG") || units.equals("IN HG");
                break;
            case PRECIPITATION_STORM_DURATION:
            case PRECIPITATION_STORM_TIME_TO_PEAK:
                valid = units.equals("MIN") || units.equals("MINUTES");
                break;
            case ALBEDO:
                // Empty units and UNDEF both count as dimensionless for this type.
                valid = units.length() == 0 || units.equals("UNDEF");
                break;
            case ASPECT:
                valid = units.length() == 0 || units.equals("UNDEF");
                break;
            case COLD_CONTENT:
                valid = units.equals("IN") || units.equals("INCHES") || units.equals("MM");
                break;
            case COLD_CONTENT_ATI:
                valid = units.equals("DEGF") || units.equals("DEG F") || units.equals("DEGC")
                        || units.equals("DEG C");
                break;
            case CROP_COEFFICIENT:
                valid = units.equals("UNDEF");
                break;
            case ELEVATION:
                valid = units.equals("FT") || units.equals("FEET") || units.equals("M") || units.equals("METER");
                break;
            case ENERGY:
                valid = units.equals("J/M2") || units.equals("JOULE/M2") || units.equals("BTU/FT2");
                break;
            case FLOW_LENGTH:
                valid = units.equals("FT") || units.equals("FEET") || units.equals("M") || units.equals("METER");
                break;
            case HUMIDITY:
                valid = units.equals("%");
                break;
            case IMPERVIOUS_AREA:
                valid = units.equals("%");
                break;
            case RADIATION:
                valid = units.equals("LANG/MIN") || units.equals("WATT/M2") || units.equals("W/M2");
                break;
            case EVAPOTRANSPIRATION:
            case LIQUID_WATER_CONTENT:
            case MOISTURE_DEFICIT:
            case PRECIPITATION:
            case SNOW_WATER_EQUIVALENT:
            case STORAGE_CAPACITY:
                valid = units.equals("IN") || units.equals("INCHES") || units.equals("MM");
                break;
            case MELT_RATE_ATI:
                valid = units.equals("DEGF-D") || units.equals("DEGF-DAY")
                        || units.equals("DEG F-D") || units.equals("DEG F-DAY")
                        || units.equals("DEGC-D") || units.equals("DEGC-DAY")
                        || units.equals("DEG C-D") || units.equals("DEG C-DAY");
                break;
            case PERCOLATION_RATE:
                valid = units.equals("IN/HR") || units.equals("MM/HR");
                break;
            case SATURATION:
            case POROSITY:
                // no constraint on the units name
                valid = units.length() > 0;
                break;
            case SCS_CURVE_NUMBER:
            case WATER_CONTENT:
                valid = units.equals("UNDEF");
                break;
            case SLOPE:
                valid = units.equals("%") || units.equals("M/M") || units.equals("FT/FT");
                break;
            case SNOW_DEPTH:
                valid = units.equals("FT") || units.equals("FEET") || units.equals("M") || units.equals("METER");
                break;
            case STORAGE_COEFFICIENT:
                valid = units.equals("HR") || units.equals("HOUR");
                break;
            case TEMPERATURE:
                valid = units.equals("DEGF") || units.equals("DEG F") || units.equals("DEGC")
                        || units.equals("DEG C");
                break;
            case WATER_POTENTIAL:
            case PRECIPITATION_FREQUENCY:
            case PRECIPITATION_NORMAL:
                valid = units.equals("IN") || units.equals("MM");
                break;
            case WIND_SPEED:
                valid = units.equals("KPH") || units.equals("MPH");
                break;
            case ROUGHNESS:
                // Roughness accepts any units, including none.
                valid = true;
                break;
            case UNKNOWN:
                valid = false;
                break;
            // A grid type with no case here stays invalid.
            default:
                break;
        }
        Set<String> set = new HashSet<>();
        if (!valid) {
            set.add(ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 12513,
                    new Object[]{units, name, gridType.toString()}));
        }
        return set;
    }

    /**
     * Answers whether the pathname part is compatible with the grid type and
     * notifies the model if it is not.
     *
     * @param part the pathname part to check
     * @return success = true; failure = false
     */
    private boolean checkPathnamePart(String part) {
        boolean valid = true;

        // The local name shadows the field, so the message below uses this.name for the record.
        // Parts match by substring after trimming and upper-casing, so precip-inc passes for
        // PRECIPITATION, and COLD-ATI passes for both COLD_CONTENT and COLD_CONTENT_ATI.
        String name = part.trim().toUpperCase();
        // A blank part is always rejected, whatever the grid type.
        if (name.length() == 0) {
            valid = false;
        } else {
            switch (gridType) {
                case AIR_PRESSURE:
                    valid = name.contains("PRESSURE");
                    break;
                case PRECIPITATION_STORM_DURATION:
                    valid = name.contains("DURATION");
                    break;
                case PRECIPITATION_STORM_TIME_TO_PEAK:
                    valid = name.contains("PEAK");
                    break;
                case ALBEDO:
                    valid = name.contains("ALBEDO");
                    break;
                case ASPECT:
                    valid = name.contains("ASPECT");
                    break;
                case COLD_CONTENT:
                    if (name.indexOf("COLD") < 0) {
                        valid = false;
                    }
                    break;
                case COLD_CONTENT_ATI:
                    // Either substring is enough; the storage, water and melt cases below follow
                    // the same either-or rule.
                    if (name.indexOf("COLD") < 0 && name.indexOf("ATI") < 0) {
                        valid = false;
                    }
                    break;
                case CROP_COEFFICIENT:
                    if (name.indexOf("CROP") < 0) {
                        valid = false;
                    }
                    break;
                case ELEVATION:
                    if (name.indexOf("ELEV") < 0) {
                        valid = false;
                    }
                    break;
                case ENERGY:
                    valid = name.contains("ENERGY");
                    break;
                case FLOW_LENGTH:
                    valid = name.contains("LENGTH");
                    break;
                case HUMIDITY:
                    valid = name.contains("HUMIDITY");
                    break;
                case IMPERVIOUS_AREA:
                    if (name.indexOf("IMPERVIOUS") < 0) {
                        valid = false;
                    }
                    break;
                case LIQUID_WATER_CONTENT:
                    if (name.indexOf("LIQUID") < 0) {
                        valid = false;
                    }
                    break;
                case MELT_RATE_ATI:
                    if ((name.indexOf("MELT") < 0) && (name.indexOf("ATI") < 0)) {
                        valid = false;
                    }
                    break;
                case MOISTURE_DEFICIT:
                    if (name.indexOf("DEFICIT") < 0) {
                        valid = false;
                    }
                    break;
                case PERCOLATION_RATE:
                    if (name.indexOf("PERCOLATION") < 0) {
                        valid = false;
                    }
                    break;
                case POROSITY:
                    if (name.indexOf("POR") < 0) {
                        valid = false;
                    }
                    break;
                case PRECIPITATION:
                    if (name.indexOf("PRECIP") < 0) {
                        valid = false;
                    }
                    break;
                case SATURATION:
                    if (name.indexOf("SAT") < 0) {
                        valid = false;
                    }
                    break;
                case SCS_CURVE_NUMBER:
                    if (name.indexOf("CURVE") < 0) {
                        valid = false;
                    }
                    break;
                case SLOPE:
                    valid = name.contains("SLOPE");
                    break;
                case SNOW_DEPTH:
                    // Snow depth needs both words, unlike the either-or tests of the storage and
                    // water types.
                    valid = name.contains("DEPTH") && name.contains("SNOW");
                    break;
                case SNOW_WATER_EQUIVALENT:
                    if ((name.indexOf("SWE") < 0) && (name.indexOf("EQUIV") < 0)) {
                        valid = false;
                    }
                    break;
                case RADIATION:
                    if (name.indexOf("RADIATION") < 0) {
                        valid = false;
                    }
                    break;
                case STORAGE_CAPACITY:
                    if ((name.indexOf("STOR") < 0) && (name.indexOf("CAP") < 0)) {
                        valid = false;
                    }
                    break;
                case STORAGE_COEFFICIENT:
                    if ((name.indexOf("STOR") < 0) && (name.indexOf("COEF") < 0)) {
                        valid = false;
                    }
                    break;
                case TEMPERATURE:
                    if (name.indexOf("TEMP") < 0) {
                        valid = false;
                    }
                    break;
                case WATER_CONTENT:
                    if ((name.indexOf("WATER") < 0) && (name.indexOf("CONTENT") < 0)) {
                        valid = false;
                    }
                    break;
                case WATER_POTENTIAL:
                    if ((name.indexOf("WATER") < 0) && (name.indexOf("POTENTIAL") < 0)) {
                        valid = false;
                    }
                    break;
                case WIND_SPEED:
                    // Needs the words joined as WINDSPEED; WIND SPEED with a space fails.
                    valid = name.contains("WINDSPEED");
                    break;
                case PRECIPITATION_FREQUENCY:
                case PRECIPITATION_NORMAL:
                    // Both substrings are required for either frequency or normal grids.
                    valid = name.contains("PRECIP") && name.contains("FREQ");
                    break;
                case ROUGHNESS:
                    if (name.contains("ROUGHNESS")) {
                        valid = true;
                    }
                    break;
                case UNKNOWN:
                    valid = false;
                    break;
                // Types without a case keep valid true.
                default:
                    break;
            }
        }

        // One error per rejected part, naming the part as given, untrimmed.
        if (!valid) {
            ErrorProcessor.notifyError(12509,
                    new Object[]{
                        part,
                        this.name,
                        gridType.toString()
                    },
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return valid;
    }

    /**
     * Default C part for a new record's pathname. Each listed suffix contains the substring that
     * checkPathnamePart demands for its type, so the default passes its own check. Types not
     * listed, such as AIR_PRESSURE, HUMIDITY and WIND_SPEED, get an empty suffix.
     */
    static String getGridTypeSuffix(GridType gridType) {
        String suffix = "";
        if (gridType.equals(GridType.ASPECT)) {
            suffix = "ASPECT";
        } else if (gridType.equals(GridType.COLD_CONTENT)) {
            suffix = "COLD";
        } else if (gridType.equals(GridType.COLD_CONTENT_ATI)) {
            suffix = "COLD-ATI";
        } else if (gridType.equals(GridType.CROP_COEFFICIENT)) {
            suffix = "CROP";
        } else if (gridType.equals(GridType.ELEVATION)) {
            suffix = "ELEV";
        } else if (gridType.equals(GridType.IMPERVIOUS_AREA)) {
            suffix = "IMPERVIOUS";
        } else if (gridType.equals(GridType.LIQUID_WATER_CONTENT)) {
            suffix = "LIQUID";
        } else if (gridType.equals(GridType.MELT_RATE_ATI)) {
            suffix = "MELT-ATI";
        } else if (gridType.equals(GridType.MOISTURE_DEFICIT)) {
            suffix = "DEFICIT";
        } else if (gridType.equals(GridType.PERCOLATION_RATE)) {
            suffix = "PERCOLATION";
        } else if (gridType.equals(GridType.POROSITY)) {
            suffix = "POROSITY";
        } else if (gridType.equals(GridType.PRECIPITATION)) {
            suffix = "PRECIP";
        } else if (gridType.equals(GridType.SATURATION)) {
            suffix = "SATURATION";
        } else if (gridType.equals(GridType.SCS_CURVE_NUMBER)) {
            suffix = "CURVE";
        } else if (gridType.equals(GridType.SNOW_WATER_EQUIVALENT)) {
            suffix = "SWE-EQUIV";
        } else if (gridType.equals(GridType.RADIATION)) {
            suffix = "RADIATION";
        } else if (gridType.equals(GridType.STORAGE_CAPACITY)) {
            suffix = "STOR-CAP";
        } else if (gridType.equals(GridType.STORAGE_COEFFICIENT)) {
            suffix = "STOR-COEF";
        } else if (gridType.equals(GridType.TEMPERATURE)) {
            suffix = "TEMP";
        } else if (gridType.equals(GridType.WATER_CONTENT)) {
            suffix = "WATER CONTENT";
        } else if (gridType.equals(GridType.WATER_POTENTIAL)) {
            suffix = "WATER POTENTIAL";
        }
        return suffix;
    }

    /**
     * Answers the record's GridDataSource.
     */
    public synchronized DataSource getDataSource2() {
        // Synchronized with setDataSource and setDataSourceType, so readers see whole replacements
        // only.
        return dataSource;
    }

    private synchronized void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Every file and pathname getter goes through this variant, so all of them follow a change of
     * data source.
     */
    public Variant getDssFile() {
        return getDataSource2().getVariant();
    }

    /**
     * Answers the data source type.
     */
    public GridEntryType getDataSourceType() {
        return getDataSource2().getType();
    }

    /**
     * Sets the record's DataSource type.
     *
     * @param type the type to set
     */
    public synchronized void setDataSourceType(GridEntryType type) {
        // No-op when the source is already of that type. Otherwise it converts the source, moves
        // any lookup listener to the new source and fires the change. Firing also releases the
        // reader, so the next read binds to the new variant.
        if (dataSource.getType() == type) {
            return;
        }
        dataSource = convertDataSource(dataSource, type);
        // A listener left on the old source would observe a discarded object, so it is disposed
        // and rebuilt on the new one.
        if (lookupTableListener != null) {
            // remove the LookupTable listener from the old data source
            lookupTableListener.dispose();
            // create a new LookupTable listener for the new data source
            lookupTableListener = new LookupTableListener(dataSource, this);
        }
        fireDataSourceChanged(dataSource.getType());
    }

    /**
     * EXTERNAL_DSS accepts either DSS source, and MODIFIABLE_DSS only a DataSource2. ASCII starts
     * a fresh empty source and carries nothing over. Every other combination throws.
     */
    private DataSource convertDataSource(DataSource source, GridEntryType type) {
        DataSource result;
        if (source.getType() == type) {
            result = source;
        } else {
            switch (type) {
                case EXTERNAL_DSS:
                    if (source instanceof DataSource2) {
                        result = new DataSource2((DataSource2) source, type, this);
                    } else if (source instanceof DssDataSource) {
                        result = new DataSource2((DssDataSource) source, type, this);
                    } else {
                        throw new UnsupportedOperationException("Cannot convert " + source.getClass().
                                getName() + " to FixedDataSource");
                    }
                    break;
                case MODIFIABLE_DSS:
                    if (source instanceof DataSource2) {
                        result = new DssDataSource((DataSource2) source, this);
                    } else {
                        throw new UnsupportedOperationException("Cannot convert " + source.getClass().
                                getName() + " to ModifiableDataSource");
                    }
                    break;
                case ASCII:
                    // The old source's settings are not passed on; the ASCII source starts empty.
                    result = new DataSource2(GridEntryType.ASCII, false, this);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid data source type: " + type);
            }
        }
        return result;
    }

    /**
     * Only the two DSS kinds can be built from scratch; the constructor uses EXTERNAL_DSS.
     */
    private DataSource createDataSource(GridEntryType type) {
        DataSource result;
        switch (type) {
            case EXTERNAL_DSS:
                result = new DataSource2(type, false, this);
                break;
            case MODIFIABLE_DSS:
                result = new DssDataSource(false, this);
                break;
            default:
                throw new IllegalArgumentException("Invalid data source type: " + type);
        }
        return result;
    }

    /**
     * The cast relies on each type value matching its class, as convertDataSource and
     * createDataSource produce. ASCII sources throw here, and so do copyRecordsInRange and the
     * copy constructor for such records.
     */
    private DataSource copyDataSource(DataSource source) {
        GridEntryType type = source.getType();
        DataSource result;
        switch (type) {
            case EXTERNAL_DSS:
                result = new DataSource2((DataSource2) source, this);
                break;
            case MODIFIABLE_DSS:
                result = new DssDataSource((DssDataSource) source, this);
                break;
            default:
                throw new IllegalArgumentException("Invalid data source type: " + type);
        }
        return result;
    }

    /**
     * Answers null unless the current source is a DssDataSource.
     */
    public Variant createVariant(String filename, String dss, String description) {
        Variant dssFile = null;
        if (getDataSource2() instanceof DssDataSource source) {
            dssFile = source.createVariant(filename, dss, description);
        }
        return dssFile;
    }

    /**
     * Sets the grid time for subsequent operations.
     *
     * @param time the grid time
     */
    public void setGridTime(HecTime time) {
        // Rebinds the reader and clears caches only when the time differs. The end time is cleared
        // on every call, so the next getValueAt reads an instant grid at this time.
        if (!time.equalTo(startTime)) {
            getGriddedDataDefault().setGridTime(time);
            startTime.set(time);
            clearCache();
        }
        // clear the end time
        endTime.setUndefined();
    }

    /**
     * Resolves name through the context's file map. A mapped file gets a .dss extension when it
     * has none and is joined to the context directory. An unmapped name becomes a file name with
     * the context suffix. Answers true only for mapped names; an empty name sets nothing and
     * answers false.
     */
    private boolean setDssFileName(String name, GageLoadContext context) {
        boolean found = false;
        if (name.length() > 0) {
            String filename = context.getFileMap().get(name);
            String pathname = "";
            if (filename != null) {
                if (filename.toLowerCase().indexOf(".dss") < 0) {
                    filename = DataTimeUtil.addExtension(filename, "dss");
                }
                pathname = DataTimeUtil.joinPath(context.getDirectory(), filename);
                found = true;
            } else {
                filename = DataTimeUtil.toFileName(name, context.getFileSuffix());
                pathname = DataTimeUtil.joinPath(context.getDirectory(), filename);
            }

            // warn if the file can't be found
            if (!new File(pathname).exists()) {
                // A missing file posts an error, but the name is still set, so the record keeps
                // the path for later.
                ErrorProcessor.notifyError(12516,
                        new Object[]{this.name,
                            pathname
                        },
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            setFileName(pathname, true);
        }
        return found;
    }

    /**
     * Sets the record's filename and clears the cache if the value differs
     * from the current filename.
     *
     * @param f the filename
     * @param isPath true = full name; false = relative name
     * @return 0
     */
    public int setFileName(String f, boolean isPath) {
        // A name without a path separator is taken as relative to the project directory, so
        // precip.dss becomes that directory joined with precip.dss. Always answers 0.
        if (isPath) {
            String separator = System.getProperty("file.separator");
            // make absolute path, if necessary
            if (f != null && f.length() > 0 && (f.indexOf(separator) < 0)) {
                f = DataTimeUtil.joinPath(DataComparators.getProjectDirectory(), f);
            }
        }
        int result = 0;
        Variant variant = getDssFile();

        String oldName = variant.getDssFilePath();

        // A case-insensitive match with the current name leaves the caches intact.
        if (oldName.compareToIgnoreCase(f) == 0) {
            // no change; we're done
            return result;
        }

        variant.setDssFilePath(f);
        // clear the catalog cache
        clearCache();
        return result;
    }

    /**
     * Sets the dss file and dss pathname to the specified values.
     *
     * @param f the filename
     * @param isPath true = full name; false = relative name
     * @param p grid pathname
     * @return success = 0;
     * invalid pathname = -2
     */
    public int setFileAndPathname(String f, boolean isPath, String p) {
        // Applies the same relative-name rule as setFileName. Answers 0, or the code from the
        // variant's setPathname on success, and -2 for an unparsable pathname or a rejected C
        // part.
        if (isPath) {
            String separator = System.getProperty("file.separator");

            // make absolute path if necessary
            if (f != null && f.length() > 0 && !f.contains(separator)) {
                f = DataTimeUtil.joinPath(DataComparators.getProjectDirectory(), f);
            }
        }
        int fileChanged = 0;

        boolean nameChanged = false;
        Variant variant = null;

        // The variant comes from the concrete source class that matches the type, not through
        // getDssFile.
        if (getDataSourceType().equals(GridEntryType.EXTERNAL_DSS)) {
            variant = ((DataSource2) getDataSource2()).getExternalVariant();
        } else if (getDataSourceType().equals(GridEntryType.MODIFIABLE_DSS)) {
            variant = ((DssDataSource) getDataSource2()).getModifiableVariant();
        }
        String oldName = variant.getDssFilePath();

        if (oldName.compareToIgnoreCase(f) == 0) {
            // no change; check pathname
            fileChanged = 1;
        } else {
            variant.setDssFilePath(f);
            nameChanged = true;
        }
        if (fileChanged < 0) {
            return -1;
        }

        // clear the catalog cache
        clearCache();

        DSSPathname var = new DSSPathname();
        int result = var.setPathname(p);
        // An unparsable pathname still reports any file change through fireEntryAdded before -2 is
        // answered.
        if (result < 0) {
            // invalid DSS pathname
            ErrorProcessor.notifyError(12512,
                    new Object[]{name, p},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            if (nameChanged) {
                fireEntryAdded(f);
            }
            return -2;
        }
        // A pathname unchanged ignoring case answers 0, reporting only a file change if there was
        // one.
        if (variant.getDssPathname().equalsIgnoreCase(p)) {
            // no change; we're done
            if (nameChanged) {
                fireEntryAdded(f);
            }
            return 0;
        }
        // As in setDssPathname, the C part is checked only when the A, B or F part is present.
        if (((var.aPart() != null && var.aPart().length() > 0)
                || (var.bPart() != null && var.bPart().length() > 0)
                || (var.fPart() != null && var.fPart().length() > 0))) {
            if (!checkPathnamePart(var.cPart())) {
                result = -2;
            }
        }
        if (result == 0) {
            result = variant.setDssPathname(var.pathname());
            clearCache();
            // A new pathname needs a fresh reader, since the old one is bound to the old record.
            releaseGriddedData();
        }
        // A rejected pathname after a file change reports the file name, a pathname change alone
        // reports the pathname, and both changed report file and pathname together.
        if ((result < 0) && nameChanged) {
            fireEntryAdded(variant.getDssFilePath());
        } else if (result == 0 && !nameChanged) {
            fireEntryRemoved(variant.getDssPathname());
        } else if (result == 0 && nameChanged) {
            fireEntryUpdated(variant.getDssFilePath(), variant.getDssPathname());
        }
        return result;
    }

    public String getFileName() {
        return getDssFile().getDssFilePath();
    }

    /** The grid's name (the name DataGage's gage name matches). */
    public String getGridName() {
        return getName();
    }

    public String getDssPathname() {
        return getDssFile().getDssPathname();
    }

    public String getAPart() {
        return getDssFile().getAPart();
    }

    public String getBPart() {
        return getDssFile().getBPart();
    }

    public String getCPart() {
        return getDssFile().getCPart();
    }

    public String getFPart() {
        return getDssFile().getFPart();
    }

    /**
     * Posts each message from findRecordErrors and answers true only when there were none;
     * isExtensiveSearch adds the search for matching records.
     */
    public boolean checkAllRecords(boolean isExtensiveSearch) {
        Collection<String> messages = findRecordErrors(isExtensiveSearch);
        messages.forEach(message -> ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST));
        return messages.isEmpty();
    }

    /**
     * Stops at the first failing condition: no variant, empty file name, empty pathname, missing
     * file, empty catalog, or, when extensive, no record matching the A, B, C and F parts. Every
     * failure yields one warning, filled as the argument comment lists.
     */
    private Collection<String> findRecordErrors(boolean isExtensive) {

        // get the DSS file/path
        boolean foundRecords = true;

        String file = null;
        String path = null;
        Variant variant = getDssFile();
        if (variant != null) {
            file = variant.getDssFilePath();
            path = variant.getDssPathname();

            if (file == null || file.length() < 1) {
                foundRecords = false;
            } else if (path == null || path.length() < 1) {
                foundRecords = false;
            } else if (!HecDSSFileAccess.doesDSSFileExist(file)) {
                foundRecords = false;
            } else {
                HecDssCatalog catalog = new HecDssCatalog(file);
                if (catalog.numberRecords() == 0) {
                    foundRecords = false;
                } else {
                    if (isExtensive) {
                        DSSPathname pathname = new DSSPathname(path);
                        // Wildcard D and E parts match every time of this grid's records.
                        pathname.setDPart("*");
                        pathname.setEPart("*");
                        String[] paths = catalog.getCatalog(false, pathname.toString());
                        foundRecords = (paths != null) && (paths.length != 0);
                    }
                }
            }
        } else {
            foundRecords = false;
        }
        Set<String> set = new HashSet<>();
        if (!foundRecords) {
            /*
             * 0 = grid name
             * 1 = grid type
             * 2 = variant name
             * 3 = DSS file
             * 4 = DSS pathname
             */
            Object[] args = new Object[5];
            args[0] = name;
            args[1] = gridType.toString();
            args[2] = "Undefined";
            if (variant != null) {
                args[2] = variant.getName();
            }
            args[3] = file;
            args[4] = path;
            set.add(ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 12522, args));
        }
        return set;
    }

    /**
     * Answers the latest of three times: the record's own last-modified time, the named variant's
     * time, and, when useCatalogCheck is set, the last-write time the reader reports. An undefined
     * running value is replaced by the next one found.
     */
    public HecTime getLastWriteTime(String fPart) {
        Variant variant = getDataSource2().findVariant(fPart);

        HecTime lastWriteTime = getLastModifiedTime();

        // return later time
        try {
            HecTime hecTime = variant.getLastModified();

            if (!lastWriteTime.isDefined()) {
                lastWriteTime.set(hecTime);
            } else if (hecTime.isDefined() && hecTime.greaterThan(lastWriteTime)) {
                lastWriteTime.set(hecTime);
            }

            // Binding the shared reader to that variant can switch its file and clear the caches
            // as a side effect.
            if (useCatalogCheck) {
                GriddedData gridData = bindGriddedData(variant, true);
                HecTime catalogTime = new HecTime(10);
                catalogTime.set(gridData.getLastWriteTime());
                // get DSS record last-write time
                if (!lastWriteTime.isDefined()) {
                    lastWriteTime.set(catalogTime);
                } else if (catalogTime.isDefined() && catalogTime.greaterThan(lastWriteTime)) {
                    lastWriteTime.set(catalogTime);
                }
            }
        } catch (NullPointerException | ModelException ex) {
        }
        return lastWriteTime;
    }

    public synchronized boolean isUseLookupTable() {
        return useLookupTable;
    }

    /**
     * Only a real change fires, and the event also releases the reader.
     */
    public synchronized void setUseLookupTable(boolean enable) {
        if (enable == useLookupTable) {
            return;
        }
        useLookupTable = enable;
        fireLookupChanged(useLookupTable);
    }

    /**
     * Only a lookup table in use contributes; its validate count is added to 0.
     */
    public int validate(MessageLog log) {
        int result = 0;
        if (isUseLookupTable()) {
            result += getLookupTable().validate(log);
        }
        return result;
    }

    /**
     * Answers the record's parameter lookup table.
     *
     */
    public ParameterLookupTable getLookupTable() {
        // Created on first request, even when the table is not in use.
        if (lookupTable == null) {
            lookupTable = new ParameterLookupTable(this);
        }
        return lookupTable;
    }

    /** The record's grid header (getGridInfo), as the radiation methods name it. */
    public GridInfo readGridInfo() {
        return getGridInfo();
    }

    /** Holds the record's lock over a read of several grids (a minimum and maximum pair). */
    public void beginRead() {
        lock.lock();
    }

    public void endRead() {
        lock.unlock();
    }

    /*
     * Resets the cache.
     */
    public final void clearCache() {
        // Drops everything derived from the file, pathname or time. Emptying entries makes the
        // next loadCatalog reread the catalog and rebuild the index. entryIndex, markIndex and
        // missingGrid are left as they are.
        cachedGrid = null;
        cachedGridInfo = null;
        cachedData = null;
        if (entries != null) {
            entries.clear();
        }
        if (lastInstantTime != null) {
            lastInstantTime.setUndefined();
        }
        if (lastWindowStart != null) {
            lastWindowStart.setUndefined();
        }
        if (lastWindowEnd != null) {
            lastWindowEnd.setUndefined();
        }
    }

    /**
     * Builds cachedGrid once for the current startTime and endTime and reads cells from it until
     * clearCache; i and j are absolute cell indices. A failed build clears the cache, so the next
     * call retries, and answers UNDEFINED_VALUE.
     */
    public synchronized double getValueAt(int i, int j) {
        if (cachedGrid == null) {
            intContainer error = new intContainer();
            cachedGrid = getGridBetween(startTime, endTime, error);
            if (error.value < 0) { // error
                clearCache();
                return UNDEFINED_VALUE;
            }
            cachedGridInfo = cachedGrid.getGridInfo();
        } // if

        double result;
        // With a lookup table the raw value is mapped and units go unchecked; otherwise the units
        // are checked on every call, posting messages each time.
        if (isUseLookupTable()) {
            double value = cachedGrid.getValueAt(i, j);
            result = getLookupTable().convertValue(value);
        } else {
            if (!checkUnits(cachedGridInfo.getDataUnits())) {
                return UNDEFINED_VALUE;
            }
            result = cachedGrid.getValueAt(i, j);
        }
        return result;
    }

    /**
     * Same lookup as the two-argument form, then converts to the unit system given by units when
     * the source's system differs.
     */
    public synchronized double getValueAt(int i, int j, int units) {
        if (cachedGrid == null) {
            intContainer error = new intContainer();
            cachedGrid = getGridBetween(startTime, endTime, error);
            if (error.value < 0) { // error
                clearCache();
                return UNDEFINED_VALUE;
            }
            cachedGridInfo = cachedGrid.getGridInfo();
        } // if

        double result;
        if (isUseLookupTable()) {
            double value = cachedGrid.getValueAt(i, j);
            result = getLookupTable().convertValue(value);
        } else {
            if (!checkUnits(cachedGridInfo.getDataUnits())) {
                return UNDEFINED_VALUE;
            }
            result = cachedGrid.getValueAt(i, j);
        } // if

        // Answer undefined if the grid result is undefined
        if (result == UNDEFINED_VALUE) {
            return result;
        }

        // Units come from the lookup table when it is in use, since the mapped value is in the
        // table's units.
        stringContainer units2 = new stringContainer();
        // If a lookup table is in play, use the lookup table units;
        // otherwise, use the grid units.
        if (isUseLookupTable()) {
            units2.string = getLookupTable().getUnits();
        } else {
            units2.string = cachedGridInfo.getDataUnits();
        }

        // Get the unit system of the source.
        int value = HecDataConversion.getUnitSystem(units2.string);
        if (value != units) {
            double[] value2 = new double[1];
            value2[0] = result;
            HecDataConversion.convertUnits(value2, 1, value, units, units2);
            result = value2[0];
        }
        return result;
    }

    /**
     * Turns map coordinates into cell indices by floor division, so x = 5000 with cell size 2000
     * gives column 2. x = -1 gives -1, not the 0 a plain cast would give.
     */
    public double getValueAt(double x, double y, int units) {
        GridInfo info = getGridInfo();
        float cellSize = info.getCellSize();

        double value = getValueAt((int) Math.floor(x / cellSize), (int) Math.floor(y / cellSize), units);

        return value;
    }

    /*
     * Answers the latest grid data.
     */
    private GridData loadGridData(intContainer error) {
        // Reads the record the reader's pathname names right now, including the D and E parts left
        // by the last setGridTime. A units mismatch turns a clean read into -1.
        GridData gridData = new GridData();
        int[] err = new int[1];
        getGriddedDataDefault().retrieveGriddedData(true, gridData, err);
        error.value = err[0];
        if (error.value == 0) {
            if (!checkUnits(gridData.getGridInfo().getDataUnits())) {
                error.value = -1;
            }
        }
        return gridData;
    }

    /**
     * Units are converted only after a clean read, in place on the grid answered.
     */
    public synchronized GridData getGridData(int units, intContainer error) {
        GridData gridData = loadGridData(error);
        if (error.value == 0) {
            convertUnits(gridData, units);
        }
        return gridData;
    }

    /*
     * Answers the grid data for the specified start time.
     */
    private GridData getGridAt(HecTime startTime, intContainer error) {
        // An undefined time falls back to the record the reader is bound to.
        if (startTime.isDefined()) {
            return getGridAtTime(startTime, error);
        }
        return loadGridData(error);
    }

    public synchronized GridData getGridDataAt(HecTime startTime, int units, intContainer error) {
        GridData gridData = getGridAt(startTime, error);
        if (error.value == 0) {
            convertUnits(gridData, units);
        }
        return gridData;
    }

    /**
     * Converts the time and delegates to the HecTime form.
     */
    public GridData getGridDataAt(LocalDateTime startTime, int units, intContainer error) {
        return getGridDataAt(HecTimeUtil.toHecTime(startTime), units, error);
    }

    /** The grid at the time in the unit system (getGridDataAt), as the gridded snow model reads it. */
    public GridData getGridAt(LocalDateTime startTime, int units, intContainer error) {
        return getGridDataAt(startTime, units, error);
    }

    /** The grid at the time in the unit system (getGridDataAt), as the gridded energy budget reads it. */
    public GridData readGrid(LocalDateTime startTime, int units, intContainer error) {
        return getGridDataAt(startTime, units, error);
    }

    /*
     * Answers the grid data for the specified time range
     */
    private GridData getGridBetween(HecTime startTime, HecTime endTime, intContainer error) {
        // Both times defined select a window aggregate, only the start an instant grid, and
        // neither the record the reader is bound to.
        if (startTime.isDefined() && endTime.isDefined()) {
            return getGridBetweenTimes(startTime, endTime, error);
        }
        if (startTime.isDefined()) {
            return getGridAtTime(startTime, error);
        }
        return loadGridData(error);
    }

    public synchronized GridData getGridDataBetween(HecTime startTime, HecTime endTime, int units,
            intContainer error) {
        GridData gridData = getGridBetween(startTime, endTime, error);
        if (error.value == 0) {
            convertUnits(gridData, units);
        }
        return gridData;
    }

    /**
     * Picks instant or period min/max by the data type in the record header, then converts both
     * grids; the answer is {minimum, maximum}.
     */
    public synchronized GridData[] getGridDataPair(HecTime startTime, HecTime endTime, int units,
            intContainer error) {
        GridData[] pair = new GridData[2];
        // Test the grid data type.
        GridData[] gridData;
        DssDataType fromInt = DssDataType.fromInt(getGridInfo().getDataType());
        if (fromInt == DssDataType.INST_VAL) {
            gridData = getInstantMinMax(startTime, endTime, error);
        } else {
            gridData = getPeriodMinMax(startTime, endTime, error);
        }
        if (error.value == 0) {
            for (int i = 0; i < 2; ++i) {
                convertUnits(gridData[i], units);
            }
        }
        return gridData;
    }

    /**
     * Converts a grid in place to the unit system units, under the lock.
     */
    private void convertUnits(GridData data, int units) {

        lock.lock();
        try {
            stringContainer system = new stringContainer();
            system.string = data.getGridInfo().getDataUnits();
            // Blank units, the undefined parameter string, a percentage or per-unit name, and
            // minutes are all left as read. Each early return still releases the lock through
            // finally.
            if (system.string.trim().length() == 0) {
                return;
            }
            String undf = Parameter.getParamString(-1);
            GridInfo info = data.getGridInfo();
            int test = info.getDataUnits().compareToIgnoreCase(undf);
            if (test == 0) {
                return;
            }
            if (system.string.equals("%") || (system.string.toLowerCase().startsWith("per"))) {
                return;
            }
            if (system.string.equalsIgnoreCase("MIN") || system.string.equalsIgnoreCase("MINUTES")) {
                return;
            }

            // We can change units as long as we have units.
            int dataUnits = HecDataConversion.getUnitSystem(system.string);
            // An unknown system, code 0, posts a warning and leaves the values alone.
            if (dataUnits == 0) {
                // Issue a warning if there's a discrepancy
                ErrorProcessor.notifyError(12510,
                        new Object[]{gridType, name, system.string},
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else if (dataUnits != units) {
                // Values pass through a double buffer because the converter takes doubles; they
                // are written back into the grid's own float array only when conversion succeeds.
                float[] values = data.getData();
                int count = values.length;
                double[] temp = new double[count];
                for (int i = 0; i < count; ++i) {
                    temp[i] = values[i];
                }
                int error = HecDataConversion.convertUnits(temp, count, dataUnits, units, system);
                if (error < 0) {
                    // Problem changing units
                    ErrorProcessor.notifyError(12511,
                            new Object[]{gridType, name, system.string},
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    for (int i = 0; i < count; ++i) {
                        values[i] = (float) temp[i];
                    }
                    // The units name becomes the one the converter put in system, so the header
                    // matches the converted values.
                    data.getGridInfo().setDataUnits(system.string);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public FloatRaster getFloatRaster(TimeStep time, int units) {
        return getFloatRaster(time.getStartTime(), time.getEndTime(), units);
    }

    public FloatRaster getFloatRaster(LocalDateTime startTime, LocalDateTime endTime, int units) {
        return getFloatRaster(HecTimeUtil.toHecTime(startTime),
                HecTimeUtil.toHecTime(endTime),
                units);
    }

    /**
     * Answers null when the read leaves no header or no data. The error code is not examined, so a
     * NaN-filled grid from emptyGrid that has a header still becomes a raster.
     */
    public FloatRaster getFloatRaster(HecTime startTime, HecTime endTime, int units) {
        FloatRaster raster = null;
        GridData gridData = getGridDataBetween(startTime, endTime, units, new intContainer());
        if (gridData.getGridInfo() != null) {
            if (gridData.getData() != null) {
                raster = toFloatRaster(gridData);
            }
        }
        return raster;
    }

    /**
     * Both slots stay null unless the min/max read succeeds; slot 0 holds the minimum and slot 1
     * the maximum.
     */
    public FloatRaster[] getFloatRasters(LocalDateTime startTime,
            LocalDateTime endTime,
            int units) {
        HecTime start = HecTimeUtil.toHecTime(startTime);
        HecTime end = HecTimeUtil.toHecTime(endTime);
        intContainer error = new intContainer();
        GridData[] gridData = getGridDataPair(start, end, units, error);

        FloatRaster[] rasters = new FloatRaster[2];
        if (error.value == 0) {
            rasters[0] = toFloatRaster(gridData[0]);
            rasters[1] = toFloatRaster(gridData[1]);
        }

        return rasters;
    }

    /**
     * Uses the same origin rule as getGrid.
     */
    private FloatRaster toFloatRaster(GridData gridData) {
        GridInfo gridInfo = gridData.getGridInfo();
        String spatialRef = DefaultSpatialReference.fromGridInfo(gridInfo);
        float cellSize = gridInfo.getCellSize();
        int cellsX = gridInfo.getNumberOfCellsX();
        int cellsY = gridInfo.getNumberOfCellsY();
        double x = gridInfo.getLowerLeftCellX() * cellSize;
        double y = gridInfo.getLowerLeftCellY() * cellSize;
        Grid grid = Grid.builder().x(x).y(y).cellWidth(cellSize).cellHeight(cellSize).columns(cellsX).rows(cellsY)
                .spatialReference(spatialRef).build();
        float[] data = gridData.getData();
        // The no-data float widens to exactly UNDEFINED_VALUE, so cells marked undefined by the
        // aggregation code read as no data.
        return FloatRaster.builder().setGrid(GridDefinition.builder().setOriginX(grid.getOriginX()).setOriginY(grid.getOriginY()).setDx(grid.getCellWidth()).setDy(grid.getCellHeight()).setNx(grid.getColumns()).setNy(grid.getRows()).setCrs(grid.getCrs()).build()).setBands(1).setData(data).setNoData(-3.4028235E38F).build();
    }

    /**
     * Closing and nulling forces the next bindGriddedData to create and bind a fresh reader; the
     * catch covers a reader that was never created.
     */
    private void releaseGriddedData() {
        try {
            griddedData.close();
            griddedData = null;
        } catch (NullPointerException ex) {
        }
    }

    /**
     * With fullBind true the reader's D and E parts are kept; with false the whole pathname is
     * replaced.
     */
    protected GriddedData getGriddedData(boolean fullBind) {
        return bindGriddedData(getDssFile(), fullBind);
    }

    protected GriddedData getGriddedDataDefault() {
        return getGriddedData(true);
    }

    /**
     * Reuses one reader for every read.
     */
    private GriddedData bindGriddedData(Variant variant, boolean fullBind) {
        if (griddedData == null) {
            griddedData = new GriddedData();
        }
        // When the variant is not bound to the reader, the file is switched and the caches
        // cleared, since they came from the other file.
        if (!variant.matchesGriddedData(griddedData)) {
            griddedData.setDSSFileName(variant.getDssFilePath(), false);
            clearCache();
        }
        DSSPathname pathname = new DSSPathname(variant.getDssPathname());
        // A full bind copies the A, B, C and F parts into the reader's current pathname, so a time
        // chosen by setGridTime or setGriddedTimeWindow survives: /a/b/c/d/e/f/ with variant parts
        // A2, B2, C2 and F2 becomes /A2/B2/C2/d/e/F2/.
        if (fullBind) {
            // keep the D and E parts of the current pathname
            DSSPathname name = new DSSPathname(griddedData.pathname());
            name.setAPart(pathname.aPart());
            name.setBPart(pathname.bPart());
            name.setCPart(pathname.cPart());
            name.setFPart(pathname.fPart());
            griddedData.setPathname(name.toString());
        } else {
            griddedData.setPathname(pathname.toString());
        }
        return griddedData;
    }

    /**
     * Answers the GridInfo object for this data.
     *
     * @return the grid info, or null if no record was found
     */
    public GridInfo getGridInfo() {
        // Double-checked: a cached header is answered without locking; otherwise the load runs
        // under this record's monitor, so only one thread reads it. A null result is not cached,
        // so the next call tries again.
        GridInfo result = cachedGridInfo;
        if (result != null) {
            return result;
        }
        synchronized (this) {
            if (cachedGridInfo == null) {
                cachedGridInfo = loadGridInfo();
            } // if
        } // synchronized
        return cachedGridInfo;
    }

    /**
     * Reads the GridInfo properties from a record for this data source.
     *
     * @return the grid info, or null if no record was found
     */
    private GridInfo loadGridInfo() {
        // Tries the variant's exact pathname first. If that names no record, it catalogs the file
        // with wildcard D and E parts and answers the first record that yields a header, leaving
        // the reader pointed at that record. Answers null when none does.
        GriddedData data = getGriddedData(false);
        GridInfo gridInfo = data.retrieveGriddedData();
        if (gridInfo != null) {
            return gridInfo;
        }
        HecDataManager project = new HecDataManager(getFileName());
        // get the collection of records for this DSS pathname
        DSSPathname pathname = new DSSPathname(data.pathname());
        pathname.setDPart("*");
        pathname.setEPart("*");
        String path = pathname.toString();
        String[] paths = project.getCatalog(true, path);
        project.done();
        // iterate through the records, return the first that fits
        for (String pathname1 : paths) {
            // Each candidate pathname is bound in turn; after the loop the reader stays on the
            // last one tried.
            data.setPathname(pathname1);
            gridInfo = data.retrieveGriddedData();
            if (gridInfo != null) {
                break;
            }
        }
        return gridInfo;
    }

    /**
     * Answers the data units of the record.
     *
     * @return the name of the data units
     */
    public String getDataUnits2() {
        return getDataUnitsFromRecord();
    }

    @Override
    public Unit<?> getUnits() {
        return UnitLookup.toUnit(getDataUnits2());
    }

    /**
     * Answers the grid spatial units by reading them directly from the record.
     *
     * @return the units name, or an empty string if none were found
     */
    public String getDataUnitsFromRecord() {
        // Answers an empty string without reading a grid when no file is set or the pathname is
        // not a grid record. Otherwise it answers the units in the record header, or an empty
        // string when no header is read.
        GriddedData data = getGriddedData(false);

        // try to return something without reading a grid
        if (data.DSSFileName().isBlank()) {
            return "";
        }
        if (!data.isGridRecord(data.pathname())) {
            return "";
        }
        GridInfo result = data.retrieveGriddedData();
        if (result != null) {
            return result.getDataUnits();
        } else {
            return "";
        }
    }

    /**
     * Records are equal when the names match under the project comparator and the grid types
     * match. An argument that is not a GridRecord falls back to the superclass comparison.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        try {
            GridRecord g = (GridRecord) object;
            if (!DataComparators.getComparator().equals(name, g.name)) {
                return false;
            }
            if (!gridType.equals(g.gridType)) {
                return false;
            }
            return true;
        } catch (ClassCastException ex) {
            return super.equals(object);
        }
    }

    /**
     * Orders by name alone, so records of different types with the same name compare as 0.
     */
    public int compareRecords(GridRecord record) {
        String name1 = getName5();
        String name2 = record.getName5();
        return DataComparators.getComparator().compare(name1, name2);
    }

    @Override
    public void describe(PrintWriter writer) {
        // Writes the record as a block ending with End: and a blank line; optional lines appear
        // only when they are set.
        writer.println("Grid: " + name);
        writer.println("     Grid Type: " + gridType.toString());
        if (pathname.length() > 0) {
            writer.println("     Description: " + pathname);
        }
        super.describeProperties(writer);
        if (referenceHeight != null && referenceHeight.isDefined()) {
            // Unit system 1 prints as Feet and any other as Meters, in line with readRecords,
            // which maps Feet to 1 and Meters to 2.
            if (referenceHeight.getUnitSystem() == 1) {
                writer.println("     Reference Height Units: Feet");
            } else {
                writer.println("     Reference Height Units: Meters");
            }
            writer.println("     Reference Height: " + referenceHeight.format(2));
        }
        getDataSource2().describe(writer);
        writer.println("     Use Lookup Table: " + (isUseLookupTable() ? "Yes" : "No"));
        if (isUseLookupTable()) {
            getLookupTable().writeTo(writer);
        }
        if (!Double.isNaN(stormCenterX)) {
            writer.println("     Storm Center X: " + stormCenterX);
        }
        if (!Double.isNaN(stormCenterY)) {
            writer.println("     Storm Center Y: " + stormCenterY);
        }
        writer.println("End:");
        writer.println();
    }

    public boolean isPrecipitation() {
        return gridType.equals(GridType.PRECIPITATION);
    }

    /** True when the catalog holds records at more than one time. */
    public boolean isTimeSeries() {
        return getEarliestTime().lessThan(getLatestTime());
    }

    /** 1 when the records start after the window starts or end before it ends, else 0. */
    public int checkCoverage(Project2 window) {
        return getEarliestTime().greaterThan(window.getStartTime())
                || getLatestTime().lessThan(window.getEndTime()) ? 1 : 0;
    }

    @Override
    public HecTime getEndTime() {
        // Answers the last write time of the current variant, not the time of the last data value.
        return getLastWriteTime(dataSource.getVariant().getName());
    }

    /**
     * Listener events are switched off during the load. The superclass takes its keys first, and
     * each key handled here is marked processed, so it is not applied twice. Unknown keys stay
     * unprocessed.
     */
    public void readRecords(List<PropertyEntry> list, GageLoadContext context) {
        setNotificationsEnabled(false);
        super.loadLastModified(list);
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            PropertyEntry pe = list.get(i);
            if (pe.processed) {
                continue;
            }
            if (pe.name.compareToIgnoreCase("Description") == 0) {
                setDescription(pe.value);
                pe.processed = true;
            } else if (pe.name.equalsIgnoreCase("ReferenceHeightUnits")) {
                if (pe.value.equalsIgnoreCase("Feet")) {
                    referenceHeight.setUnitSystem(1);
                } else if (pe.value.equalsIgnoreCase("Meters")) {
                    referenceHeight.setUnitSystem(2);
                }
                pe.processed = true;
            } else if (pe.name.compareToIgnoreCase("ReferenceHeight") == 0) {
                ParamRange range = new ParamRange();
                range.setPrecision(2);
                range.parse(pe.value);
                setReferenceHeight(range.getHecDouble());
                pe.processed = true;
            } else if (pe.name.equalsIgnoreCase("DataSourceType")) {
                // The source is replaced before it reads the list, so its own keys and any later
                // DssFile or Pathname keys go to the new source.
                setDataSourceType(GridEntryType.fromInternalString(
                        pe.value));
                pe.processed = true;
                getDataSource2().read(list, context);
            } else if (pe.name.compareToIgnoreCase("DssFile") == 0) {
                setDssFileName(pe.value, context);
                pe.processed = true;
            } else if (pe.name.compareToIgnoreCase("Pathname") == 0) {
                setDssPathname(pe.value);
                pe.processed = true;
            } else if (pe.name.compareToIgnoreCase("UseLookupTable") == 0) {
                setUseLookupTable(pe.value.equalsIgnoreCase("Yes"));
                pe.processed = true;
            } else if (pe.name.compareToIgnoreCase("ParameterLookupTable") == 0) {
                getLookupTable().loadFrom(list);
                pe.processed = true;
            } else if (pe.name.compareToIgnoreCase("StormCenterX") == 0) {
                // A malformed number throws NumberFormatException from Double.parseDouble.
                setStormCenterX(Double.parseDouble(pe.value));
                pe.processed = true;
            } else if (pe.name.compareToIgnoreCase("StormCenterY") == 0) {
                setStormCenterY(Double.parseDouble(pe.value));
                pe.processed = true;
            }
        }
        // Events resume only after every key has been applied, so listeners see none of the load.
        setNotificationsEnabled(true);
    }

    /*
     * Loads the DSS catalog entries of this grid if they are not loaded yet.
     */
    private void loadCatalog() {
        // Reads the catalog only when entries is empty, using this record's A, B, C and F parts
        // with any D and E parts.
        if (entries.isEmpty()) {
            // open the DSS file
            HecDSSUtilities utilities = new HecDSSUtilities();
            utilities.setDSSFileName(getFileName(), true);
            // get the catalog of records for this grid
            DSSPathname path = new DSSPathname();
            path.setAPart(getAPart());
            path.setBPart(getBPart());
            path.setCPart(getCPart());
            path.setDPart("*");
            path.setEPart("*");
            path.setFPart(getFPart());
            String pathname = path.toString();
            String[] paths = utilities.getCatalog(false, pathname);
            utilities.done();
            for (String pathname1 : paths) {
                DssCatalogEntry entry = new DssCatalogEntry(pathname1);
                entries.add(entry);
            }
            // The searches below bisect and scan by start value, so they rely on the comparator's
            // order; the index is rebuilt afterwards to match the new list.
            entries.sort(new DssCatalogEntryComparator());

            catalogCache = null;
        }
        getCatalogIndex();
    }

    /**
     * Built on first use from the file name and the full DSS pathname.
     */
    private DssCatalogIndex getCatalogIndex() {
        if (catalogCache == null) {
            catalogCache = new DssCatalogIndex(getFileName(), getDssPathname());
        }
        return catalogCache;
    }

    /**
     * Earliest time known to the catalog index, which getCatalogIndex builds on demand.
     */
    public HecTime getEarliestTime() {
        return getCatalogIndex().getEarliestTime();
    }

    public HecTime getLatestTime() {
        return getCatalogIndex().getLatestTime();
    }

    /**
     * Returns both cursors and the index to the start.
     */
    public void resetIndex() {
        entryIndex = 0;
        markIndex = 0;
        getCatalogIndex().resetCursors();
    }

    /**
     * Moves the cursor to the saved mark, in both the list and the index.
     */
    public void advanceIndex() {
        entryIndex = markIndex;
        getCatalogIndex().restoreCursors();
    }

    /**
     * Saves the current cursor as the mark, in both the list and the index, for a later
     * advanceIndex.
     */
    public void rewindIndex() {
        markIndex = entryIndex;
        getCatalogIndex().saveCursors();
    }

    /** Saves the cursor before a read out of the forward sequence (rewindIndex). */
    public void suspendShift() {
        rewindIndex();
    }

    /** Takes the cursor back to where it was saved after that read (advanceIndex). */
    public void resumeShift() {
        advanceIndex();
    }

    /** Starts the cursor from the first record again (resetIndex). */
    public void clearShift() {
        resetIndex();
    }

    /**
     * Answers the owner of the record.
     */
    private GridManager getOwner() {
        return owner;
    }

    /**
     * Notifies model adapters that the grid data source has changed.
     *
     * @param type the new source type
     */
    private void fireDataSourceChanged(GridEntryType type) {
        // Each notifier marks the record changed; this one also releases the reader so the next
        // read binds to the new source. Listeners that are not GridTableAdapter objects are
        // skipped by the ClassCastException catch.
        markChanged();
        releaseGriddedData();

        Iterator iterator = getListeners().iterator();
        while (iterator.hasNext()) {
            try {
                ((GridTableAdapter) iterator.next()).dataSourceTypeChanged(type);
            } catch (ClassCastException ex) {
            }
        }
    }

    /**
     * Notifies the owner and model adapters that the grid record's name has
     * changed.
     *
     * @param n the new name
     */
    @Override
    public void onNameChanged(String n) {
        // The owner hears of the rename before the table adapters do.
        markChanged();

        if (getOwner() != null) {
            getOwner().notifyComputedGridFileChanged(this, n);
        }
        Iterator iterator = getListeners().iterator();
        while (iterator.hasNext()) {
            try {
                ((GridTableAdapter) iterator.next()).nameChanged(n);
            } catch (ClassCastException ex) {
            }
        }
    }

    /**
     * Notifies model adapters that an entry has been removed.
     */
    @Override
    public void removeEntry(String f, String p) {
        // Also clears the caches, since the entry set behind the grid has changed.
        markChanged();
        clearCache();
        releaseGriddedData();

        Iterator iterator = getListeners().iterator();
        while (iterator.hasNext()) {
            try {
                ((GridTableAdapter) iterator.next()).entryRemoved(f, p);
            } catch (ClassCastException ex) {
            }
        }
    }

    /**
     * Notifies model adapters that an entry has been added.
     */
    @Override
    public void addEntry(String f, String p) {
        // Same cache and reader reset as removeEntry, then the added entry is reported.
        markChanged();
        clearCache();
        releaseGriddedData();

        Iterator iterator = getListeners().iterator();
        while (iterator.hasNext()) {
            try {
                ((GridTableAdapter) iterator.next()).entryAdded(f, p);
            } catch (ClassCastException ex) {
            }
        }
    }

    /**
     * Notifies model adapters that the reference height has changed.
     *
     * @param range reference height parameter range
     */
    private void fireReferenceHeightChanged(ParamRange range) {
        markChanged();

        Iterator iterator = getListeners().iterator();
        while (iterator.hasNext()) {
            try {
                ((GridTableAdapter) iterator.next()).referenceHeightChanged(range);
            } catch (ClassCastException ex) {
            }
        }
    }

    /**
     * Notifies model adapters that the DSS file name has changed.
     *
     * @param f the file name
     */
    public void fireEntryAdded(String f) {
        // Tells adapters the file name changed; setFileAndPathname calls it when only the file
        // changed or the new pathname was rejected.
        markChanged();
        releaseGriddedData();

        Iterator iterator = getListeners().iterator();
        while (iterator.hasNext()) {
            try {
                ((GridTableAdapter) iterator.next()).fileNameChanged(f);
            } catch (ClassCastException ex) {
            }
        }
    }

    /**
     * Notifies model adapters that the DSS pathname has changed.
     *
     * @param n the DSS pathname
     */
    public void fireEntryRemoved(String n) {
        // Tells adapters the pathname changed; setFileAndPathname calls it when only the pathname
        // changed.
        markChanged();
        releaseGriddedData();

        // notify model listeners
        Iterator iterator = getListeners().iterator();
        while (iterator.hasNext()) {
            try {
                ((GridTableAdapter) iterator.next()).pathnameChanged(n);
            } catch (ClassCastException ex) {
            }
        }
    }

    /**
     * Notifies model adapters that the DSS file name and pathname have changed.
     *
     * @param n the file name
     * @param p the DSS pathname
     */
    private void fireEntryUpdated(String n, String p) {
        // Tells adapters that the file and pathname changed together.
        markChanged();
        releaseGriddedData();

        Iterator iterator = getListeners().iterator();
        while (iterator.hasNext()) {
            try {
                ((GridTableAdapter) iterator.next()).fileAndPathnameChanged(n, p);
            } catch (ClassCastException ex) {
            }
        }
    }

    /**
     * Notifies model adapters that the use of the lookup table has changed.
     *
     * @param isUseLookupTable TRUE if the lookup table is in use.
     */
    public void fireLookupChanged(boolean isUseLookupTable) {
        // Also releases the reader, like the other setting-change events.
        markChanged();
        releaseGriddedData();

        Iterator iterator = getListeners().iterator();
        while (iterator.hasNext()) {
            try {
                ((GridTableAdapter) iterator.next()).lookupTableUsageChanged(isUseLookupTable);
            } catch (ClassCastException ex) {
            }
        }
    }

    /**
     * Notifies model adapters that the grid record's storm center has changed.
     */
    private void fireStormCenterChanged() {
        // Filters by type instead of catching ClassCastException; either way only GridTableAdapter
        // listeners are told.
        markChanged();
        getListeners().stream()
                .filter(GridTableAdapter.class::isInstance)
                .map(GridTableAdapter.class::cast)
                .forEach(GridTableAdapter::stormCenterChanged);
    }

    /**
     * Answers the record listeners that are {@code DataItemAdapter} objects.
     *
     * @return the stream of listeners
     */
    private Stream<DataItemAdapter> listenerStream() {
        return getListeners().stream()
                .filter(DataItemAdapter.class::isInstance)
                .map(DataItemAdapter.class::cast);
    }

    /**
     * Notifies {@code DataItemAdapter} listeners that the description has
     * changed.
     *
     * @param n the new description
     */
    private void notifyNameChanged(String n) {
        // Description changes go to DataItemAdapter listeners, unlike the other events, which go
        // to GridTableAdapter listeners.
        markChanged();
        listenerStream().forEach(listener -> listener.onDescriptionChanged(n));
    }

    /**
     * Built once, sized from the header at first use and filled with NaN. Without a header it
     * stays an uninitialized GridData. Since clearCache leaves it alone, its size follows the
     * first header seen.
     */
    private GridData emptyGrid() {
        if (missingGrid == null) {
            missingGrid = new GridData();
            // initialize data to {NaN}
            GridInfo gridInfo = getGridInfo();
            if (gridInfo != null) {
                float[] data = new float[gridInfo.getNumberOfCellsX() * gridInfo.getNumberOfCellsY()];
                Arrays.fill(data, Float.NaN);
                missingGrid.initGridData(data, gridInfo);
            }
        }
        return missingGrid;
    }

    /*
     * Retrieve the DSS grid for the specified time. If the record does not
     * exist, then interpolate a result between the two nearest records. If
     * either of the nearest records is undefined, then answer undefined.
     */
    private GridData getGridAtTime(HecTime startTime, intContainer error) {
        // Answers the record at startTime exactly, or interpolates between the records on either
        // side; only entry start times are compared. Error codes: -1 before the first record,
        // after the last or with no records; -2 for wrong type or units; -3 for no header;
        // otherwise the read's own negative code.
        GridData gridData = new GridData();
        int[] err = new int[1];
        loadCatalog();

        int entryStart = 0;
        int entryEnd = 0;
        int startVal = startTime.value();
        int count = entries.size();
        if (count > 0) {
            // check for start time before first record
            entryStart = entries.get(0).getStartValue();
            entryEnd = entryStart;
            // A time before the first record answers the NaN grid from emptyGrid; the other
            // failures answer a fresh, empty GridData.
            if (entryStart > startVal) {
                // warn once per requested time
                if (!lastStartTime.equalTo(startTime)) {
                    ErrorProcessor.notifyError(12502,
                            new Object[]{getGridTypeEnum().toString(),
                                startTime.toString(),
                                new HecTime(entryStart, 1).toString()
                            },
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    lastStartTime.set(startTime);
                }
                error.value = -1;
                return emptyGrid();
            }
            // check for start time equal to first record time
            if (entryStart == startVal) {
                // The first record matches exactly and is answered as read, after the type and
                // units checks.
                HecTime actualTime = new HecTime(entryStart, 1);
                loadInstantGrid(actualTime, gridData, err);
                error.value = err[0];
                if (gridData != null) {
                    GridInfo gridInfo = gridData.getGridInfo();
                    if (gridInfo != null) {
                        boolean typeOk = checkDataType(DssDataType.fromInt(gridInfo.getDataType()));
                        boolean unitsOk = checkUnits(gridInfo.getDataUnits());
                        if (!typeOk || !unitsOk) {
                            // Type or units failures keep the grid as read but mark it -2.
                            error.value = -2;
                            return gridData;
                        }
                    } else {
                        // error with this grid
                        error.value = -3;
                    }
                }
                return gridData;
            }
            // get bounding records
            for (int i = 1; i < count; ++i) {
                // Walks forward with entryStart one record behind entryEnd, so the first later
                // start past the time brackets it.
                entryEnd = entries.get(i).getStartValue();
                if (entryEnd == startVal) {
                    HecTime actualTime = new HecTime(entryEnd, 1);
                    loadInstantGrid(actualTime, gridData, err);
                    error.value = err[0];
                    if (gridData != null) {
                        GridInfo gridInfo = gridData.getGridInfo();
                        if (gridInfo != null) {
                            boolean typeOk = checkDataType(DssDataType.fromInt(gridInfo.getDataType()));
                            boolean unitsOk = checkUnits(gridInfo.getDataUnits());
                            if (!typeOk || !unitsOk) {
                                error.value = -2;
                                return gridData;
                            }
                        } else {
                            // error with this grid
                            error.value = -3;
                        }
                    }
                    return gridData;
                } else if (entryEnd > startVal) {
                    // Get early grid data
                    GridData grid1 = new GridData();
                    // Early record of the bracket; a read failure posts a warning with the
                    // reader's pathname and answers its code.
                    loadInstantGrid(new HecTime(entryStart, 1), grid1, err);
                    if (grid1 != null) {
                        GridInfo gridInfo1 = grid1.getGridInfo();
                        if (gridInfo1 != null) {
                            boolean typeOk = checkDataType(DssDataType.fromInt(gridInfo1.getDataType()));
                            boolean unitsOk = checkUnits(gridInfo1.getDataUnits());
                            if (!typeOk || !unitsOk) {
                                error.value = -2;
                                return gridData;
                            }
                        } else {
                            // error with this grid
                            error.value = -3;
                        }
                    }
                    if (err[0] < 0) {
                        GriddedData gData = getGriddedDataDefault();
                        ErrorProcessor.notifyError(12501,
                                new Object[]{gData.pathname()},
                                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        error.value = err[0];
                        return gridData;
                    }
                    // Get later grid data
                    GridData grid2 = new GridData();
                    // Later record of the bracket, checked the same way.
                    loadInstantGrid(new HecTime(entryEnd, 1), grid2, err);
                    if (grid2 != null) {
                        GridInfo gridInfo2 = grid2.getGridInfo();
                        if (gridInfo2 != null) {
                            boolean typeOk = checkDataType(DssDataType.fromInt(gridInfo2.getDataType()));
                            boolean unitsOk = checkUnits(gridInfo2.getDataUnits());
                            if (!typeOk || !unitsOk) {
                                error.value = -2;
                                return gridData;
                            }
                        }
                    }
                    if (err[0] < 0) {
                        GriddedData gData = getGriddedDataDefault();
                        ErrorProcessor.notifyError(12501,
                                new Object[]{gData.pathname()},
                                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        error.value = err[0];
                        return gridData;
                    }
                    // The header is copied from the later record, keeping an AlbersInfo subtype,
                    // and stamped with the requested time.
                    GridInfo gridInfo0;
                    GridInfo gridInfo2 = grid2.getGridInfo();
                    if (gridInfo2 instanceof AlbersInfo) {
                        gridInfo0 = new AlbersInfo((AlbersInfo) gridInfo2);
                    } else {
                        gridInfo0 = new GridInfo(grid2.getGridInfo());
                    }
                    gridInfo0.setGridTimes(startTime, startTime);
                    int cellsX = gridInfo0.getNumberOfCellsX();
                    int cellsY = gridInfo0.getNumberOfCellsY();
                    float[] floats = new float[cellsX * cellsY];
                    gridData.initGridData(floats, gridInfo0);
                    int lowerCellX = gridInfo0.getLowerLeftCellX();
                    int lowerCellY = gridInfo0.getLowerLeftCellY();
                    // Fraction of the way from the early record to the later one: records at 0 and
                    // 60 with a request at 15 give 0.25, so cells of 2 and 6 give (6 - 2) * 0.25 +
                    // 2 = 3.
                    double pct = (double) (startVal - entryStart) / (entryEnd - entryStart);
                    // Cells are addressed by absolute index, offset from the lower-left cell.
                    for (int x = 0; x < cellsX; ++x) {
                        int ii = lowerCellX + x;
                        for (int y = 0; y < cellsY; ++y) {
                            int jj = lowerCellY + y;
                            double data1 = grid1.getValueAt(ii, jj);
                            double data2 = grid2.getValueAt(ii, jj);
                            double result;
                            // An undefined cell on either side leaves the result undefined, never
                            // a blend with the marker value.
                            if (data1 == UNDEFINED_VALUE
                                    || data2 == UNDEFINED_VALUE) {
                                result = UNDEFINED_VALUE;
                            } else {
                                result = (data2 - data1) * pct + data1;
                            }
                            gridData.setValueAt(ii, jj, result);
                        }
                    }
                    error.value = 0;
                    return gridData;
                } else {
                    entryStart = entryEnd;
                }
            }
            // Time is beyond last record
            if (!lastStartTime.equalTo(startTime)) {
                // Reached when every record starts before the requested time.
                ErrorProcessor.notifyError(12503,
                        new Object[]{getGridTypeEnum().toString(),
                            startTime.toString(),
                            new HecTime(entryEnd, 1).toString()},
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                lastStartTime.set(startTime);
            }
            error.value = -1;
            return gridData;
        }
        // no records
        ErrorProcessor.notifyError(12506,
                new Object[]{getGridTypeEnum().toString()},
                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

        // No catalog entries at all.
        error.value = -1;
        return gridData;
    }

    /*
     * Retrieve the DSS grid for the specified time window. Depending on the
     * record data type, the result is the time weighted average of period
     * average records, the weighted sum of period cumulative records, or the
     * time average of instantaneous records.
     */
    private GridData getGridBetweenTimes(HecTime startTime, HecTime endTime, intContainer error) {

        // Window reads dispatch on the data type of the record that covers the window start. Error
        // codes: -4 for no records, -1 when the window starts before the first record, -2 when no
        // covering record is found, -3 for an unsupported type; otherwise the aggregator's code.
        GridData gridData = new GridData();
        GriddedData gData = getGriddedDataDefault();

        loadCatalog();

        int entryStart = 0;
        int entryEnd = 0;
        int startVal = startTime.value();
        int count = entries.size();
        if (count <= 0) {
            // no records
            ErrorProcessor.notifyError(12506,
                    new Object[]{getGridTypeEnum().toString()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            error.value = -4;
            return emptyGrid();
        }
        DssCatalogEntry firstEntry = entries.get(0);
        entryStart = firstEntry.getStartValue();
        entryEnd = firstEntry.getEndValue();
        if (entryStart > startVal) {
            /*
             * 0 = grid type
             * 1 = start time
             * 2 = end time
             * 3 = first record start time
             * 4 = first record end time
             */
            ErrorProcessor.notifyError(12504,
                    new Object[]{getGridTypeEnum().toString(),
                        startTime.toString(),
                        endTime.toString(),
                        new HecTime(entryStart, 1).toString(),
                        new HecTime(entryEnd, 1).toString()
                    },
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            error.value = -1;
            return emptyGrid();
        }

        // That record's header stays in cachedData across calls until clearCache, so later windows
        // reuse its type and geometry without searching again.
        if (cachedData == null) {
            // find the record at or around the start time
            for (int i = 0; i < count; i++) {
                // Takes a record starting exactly at the window start, or else the first period
                // record that spans it.
                DssCatalogEntry record = entries.get(i);
                entryStart = record.getStartValue();
                entryEnd = record.getEndValue();
                if (entryStart == startVal) {
                    if (entryEnd != UNDEFINED_TIME) {
                        gData.setGriddedTimeWindow(new HecTime(entryStart, 1),
                                new HecTime(entryEnd, 1));
                    } else {
                        gData.setGridTime(startTime);
                    }
                    cachedData = gData.retrieveGriddedData();
                    break;
                } else if (entryEnd == UNDEFINED_TIME) {
                    continue;
                } else if (entryStart >= startVal) {
                    continue;
                } else if (entryEnd > startVal) {
                    if (entryEnd != UNDEFINED_TIME) {
                        gData.setGriddedTimeWindow(new HecTime(entryStart, 1),
                                new HecTime(entryEnd, 1));
                    } else {
                        gData.setGridTime(startTime);
                    }
                    cachedData = gData.retrieveGriddedData();
                    break;
                }
            }
            if (cachedData == null) {
                /*
                 * 0 = grid name
                 * 1 = grid type
                 * 2 = start time
                 */
                ErrorProcessor.notifyError(12520,
                        new Object[]{name,
                            gridType.toString(),
                            startTime.dateAndTime(7)
                        },
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                error.value = -2;
                return emptyGrid();
            }
        }
        // The copied header carries the requested window times into the aggregators, which size
        // and stamp their output from it.
        GridInfo gridInfo = GridInfo.copy(cachedData);
        gridInfo.setGridTimes(startTime, endTime);
        DssDataType fromInt = DssDataType.fromInt(gridInfo.getDataType());
        // Period-average records are averaged over time, period-cumulative records summed by
        // weight, and instantaneous records integrated over time.
        if (fromInt.equals(DssDataType.PER_AVER)) {
            // Average value over time
            gridData = getAverageGrid(startTime, endTime, gridInfo, error);
        } else if (fromInt.equals(DssDataType.PER_CUM)) {
            // Weighted sum of cumulative records
            gridData = getWeightedGrid(startTime, endTime, gridInfo, error);
        } else if (fromInt.equals(DssDataType.INST_VAL)) {
            // Time average of instantaneous records
            gridData = getAccumulatedGrid(startTime, endTime, gridInfo, error);
        } else {
            // unsupported data type
            ErrorProcessor.notifyError(12507,
                    new Object[]{getGridTypeEnum().toString()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            error.value = -3;
            return emptyGrid();
        }
        return gridData;
    }

    /**
     * Time-weighted average of period-average records: each overlapping record adds its value
     * times its minutes inside the window, and the sum is divided by the total covered minutes.
     * The scan starts at entryIndex, so records before the cursor are not visited, and windows are
     * expected to move forward.
     */
    private GridData getAverageGrid(HecTime startTime,
            HecTime endTime,
            GridInfo grid1,
            intContainer error) {
        GridData dataA = new GridData();
        GridData gridData = new GridData(); // the intermediate result
        int[] err = new int[1];
        int cellsX = grid1.getNumberOfCellsX();
        int cellsY = grid1.getNumberOfCellsY();
        int lowerLeftX = grid1.getLowerLeftCellX();
        int lowerLeftY = grid1.getLowerLeftCellY();
        float[] floats = new float[cellsX * cellsY];
        gridData.initGridData(floats, grid1);
        // the period of the desired average
        int minutes = 0;

        int start = startTime.value();
        int end = endTime.value();
        int entryStart = 0;
        int entryEnd = 0;
        boolean looping = true;

        int count = entries.size();

        // find starting record
        int i = entryIndex;
        // Walks the list from the cursor until a record starts at or after the window end or the
        // list runs out.
        while (looping) {
            DssCatalogEntry record = entries.get(i);
            entryStart = record.getStartValue();
            entryEnd = record.getEndValue();
            // ignore instantaneous records
            if (entryStart == UNDEFINED_TIME || entryEnd == UNDEFINED_TIME) {
                // Instants carry no period, so they add nothing to a period average.
                ++i;
                if (i > count - 1) {
                    looping = false;
                }
                continue;
            }
            // 1. exact match
            if (entryStart == start && entryEnd == end) {
                // A record that matches the window exactly is answered as read, with the cursor
                // moved to it.
                HecTime actualStart = new HecTime(entryStart, 1);
                HecTime actualEnd = new HecTime(entryEnd, 1);
                loadWindowGrid(actualStart, actualEnd, gridData, err);
                error.value = err[0] < 0 ? err[0] : validateGrid(gridData, grid1);
                if (error.value < 0) {
                    GriddedData gData = getGriddedDataDefault();
                    ErrorProcessor.notifyError(12501,
                            new Object[]{gData.pathname()},
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    return gridData;
                }
                entryIndex = i;
                return gridData;
            }

            // Records are ordered by start, so nothing later can overlap the window.
            if (entryStart >= end) {
                looping = false;
                continue;
            }

            // Overlap test: the record starts before the window ends and ends after it starts.
            if (entryStart < end && entryEnd > start) {
                // Process this short period grid
                HecTime actualStart = new HecTime(entryStart, 1);
                HecTime actualEnd = new HecTime(entryEnd, 1);
                loadWindowGrid(actualStart, actualEnd, dataA, err);
                error.value = validateGrid(dataA, grid1);
                if (error.value < 0) {
                    GriddedData gData = getGriddedDataDefault();
                    ErrorProcessor.notifyError(12501,
                            new Object[]{gData.pathname()},
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    return gridData;
                }
                // Calculate the start and end time weights.
                int trueMinutes;
                // Minutes of overlap: a window 0 to 60 over records 0 to 30 (value 2) and 30 to 90
                // (value 4) gives 30 minutes each, so the cell becomes (2 * 30 + 4 * 30) / 60 = 3.
                // The cursor moves to the record holding the window start.
                if (entryStart <= start && start < entryEnd) {
                    if (entryEnd < end) {
                        // Second half of the record
                        trueMinutes = entryEnd - start;
                    } else {
                        // Window within the record
                        trueMinutes = end - start;
                    }
                    entryIndex = i;
                } else if (entryStart < end && end <= entryEnd) {
                    // First half of the record
                    trueMinutes = end - entryStart;
                } else {
                    trueMinutes = entryEnd - entryStart;
                }
                double stringtoDouble;
                // Weight the record by minutes
                for (int x = 0; x < cellsX; ++x) {
                    int ii = lowerLeftX + x;
                    for (int y = 0; y < cellsY; ++y) {
                        int jj = lowerLeftY + y;
                        stringtoDouble = dataA.getValueAt(ii, jj);
                        // An undefined record cell is written back as undefined, and once a cell
                        // is undefined it stays so for the rest of the window.
                        if (stringtoDouble != UNDEFINED_VALUE) {
                            double weighted = stringtoDouble * trueMinutes;
                            double data2 = gridData.getValueAt(ii, jj);
                            if (data2 != UNDEFINED_VALUE) {
                                stringtoDouble = weighted + data2;
                            } else {
                                stringtoDouble = UNDEFINED_VALUE;
                            }
                        }
                        gridData.setValueAt(ii, jj, stringtoDouble);
                    }
                }
                // Only covered minutes count, so a gap between records shrinks the divisor instead
                // of lowering the average.
                minutes += trueMinutes;
                i++;
                if (i > count - 1) {
                    looping = false;
                }
            } else {
                i++;
                if (i > count - 1) {
                    looping = false;
                }
                continue;
            }
        }
        // Undefined cells keep the marker instead of being divided.
        if (minutes > 0) {
            // Average the weighted entries
            for (int x = 0; x < cellsX; ++x) {
                int ii = lowerLeftX + x;
                for (int y = 0; y < cellsY; ++y) {
                    int jj = lowerLeftY + y;
                    double stringtoDouble = gridData.getValueAt(ii, jj);
                    if (stringtoDouble != UNDEFINED_VALUE) {
                        stringtoDouble /= (double) minutes;
                    }
                    gridData.setValueAt(ii, jj, stringtoDouble);
                }
            }
            error.value = 0;
        } else if (end > entryEnd) {
            /*
             * 0 = grid type
             * 1 = start time
             * 2 = end time
             * 3 = last record start time
             * 4 = last record end time
             */
            ErrorProcessor.notifyError(12505,
                    new Object[]{getGridTypeEnum().toString(),
                        startTime.toString(),
                        endTime.toString(),
                        new HecTime(entryStart, 1).toString(),
                        new HecTime(entryEnd, 1).toString()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            error.value = -1;
            return emptyGrid();
        } else {
            ErrorProcessor.notifyError(12508,
                    new Object[]{getGridTypeEnum().toString(),
                        startTime.toString(),
                        endTime.toString()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            error.value = -1;
            return emptyGrid();
        }
        return gridData;
    }

    private GridData getWeightedGrid(HecTime startTime,
            HecTime endTime,
            GridInfo grid0,
            intContainer error) {
        GridData dataA = new GridData();
        GridData data = new GridData();
        int[] err = new int[1];

        int minutes = 0;
        int cellsX = grid0.getNumberOfCellsX();
        int cellsY = grid0.getNumberOfCellsY();
        int lowerLeftX = grid0.getLowerLeftCellX();
        int lowerLeftY = grid0.getLowerLeftCellY();
        float[] floats = new float[cellsX * cellsY];
        data.initGridData(floats, grid0);
        HecTime actualStart = new HecTime(startTime);
        HecTime actualEnd = new HecTime(endTime);
        int start = startTime.value();
        int end = endTime.value();
        int entryStart = 0;
        int entryEnd = 0;
        boolean looping = true;
        int count = entries.size();
        int i = entryIndex;
        while (looping) {
            // Records come from the catalog index rather than the list; i only counts steps and
            // becomes the cursor. findEntry searches from actualStart, which moves past each
            // processed part, so each call yields the next record in the window.
            DssCatalogEntry entry = getCatalogIndex().findEntry(actualStart,
                    actualEnd,
                    startTime);
            if (entry == null) {
                error.value = -1;
                return emptyGrid();
            }
            entryStart = entry.getStartValue();
            entryEnd = entry.getEndValue();
            // Instants carry no period and are skipped.
            if (!(entryStart == UNDEFINED_TIME || entryEnd == UNDEFINED_TIME)) {
                if (entryStart == start && entryEnd == end) {
                    loadWindowGrid(new HecTime(entryStart, 1), new HecTime(entryEnd, 1), data, err);
                    error.value = err[0] < 0 ? err[0] : validateGrid(data, grid0);
                    if (error.value < 0) {
                        GriddedData gData = getGriddedDataDefault();
                        ErrorProcessor.notifyError(12501,
                                new Object[]{gData.pathname()},
                                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        return data;
                    }
                    entryIndex = i;
                    return data;
                }
                // A record starting at or after the window end ends the search.
                if (entryStart >= end) {
                    looping = false;
                    continue;
                }
                if (entryStart < end && entryEnd > start) {
                    // Process this short period grid
                    loadWindowGrid(new HecTime(entryStart, 1), new HecTime(entryEnd, 1), dataA, err);
                    error.value = validateGrid(dataA, grid0);
                    if (error.value < 0) {
                        GriddedData gData = getGriddedDataDefault();
                        ErrorProcessor.notifyError(12501,
                                new Object[]{gData.pathname()},
                                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        return data;
                    }
                    // Calculate the start and end time weights.
                    double pct;
                    // pct is the share of the record inside the window: a record 0 to 60 with
                    // value 6 and a window 30 to 60 gives pct 0.5 and adds 3. Nothing is divided
                    // afterwards, so cumulative totals add across records.
                    if (entryStart <= start && start < entryEnd) {
                        if (entryEnd < end) {
                            // Second half of the record
                            pct = (double) (entryEnd - start) / (entryEnd - entryStart);
                        } else {
                            // Window within the record
                            pct = (double) (end - start) / (entryEnd - entryStart);
                        }
                        entryIndex = i;
                    } else if (entryStart < end && end <= entryEnd) {
                        // First half of the record
                        pct = (double) (end - entryStart) / (entryEnd - entryStart);
                    } else {
                        pct = 1.0;
                    }
                    for (int x = 0; x < cellsX; ++x) {
                        int ii = lowerLeftX + x;
                        for (int y = 0; y < cellsY; ++y) {
                            int jj = lowerLeftY + y;
                            // With interpolateCells set, an undefined cell on one side takes the
                            // other side's value instead of making the sum undefined; otherwise
                            // undefined spreads as in getAverageGrid.
                            if (interpolateCells) {
                                double value1 = dataA.getValueAt(ii, jj);
                                double value2 = data.getValueAt(ii, jj);
                                if (value1 != UNDEFINED_VALUE && value2 != UNDEFINED_VALUE) {
                                    data.setValueAt(ii, jj, value1 * pct + value2);
                                } else if (value1 != UNDEFINED_VALUE) {
                                    data.setValueAt(ii, jj, value1 * pct);
                                } else if (value2 != UNDEFINED_VALUE) {
                                    data.setValueAt(ii, jj, value2);
                                } else {
                                    // All undefined
                                    data.setValueAt(ii, jj, UNDEFINED_VALUE);
                                }
                            } else {
                                double value = dataA.getValueAt(ii, jj);
                                if (value != UNDEFINED_VALUE) {
                                    double weighted = value * pct;
                                    double value1 = data.getValueAt(ii, jj);
                                    if (value1 != UNDEFINED_VALUE) {
                                        value = weighted + value1;
                                    } else {
                                        value = UNDEFINED_VALUE;
                                    }
                                }
                                data.setValueAt(ii, jj, value);
                            }
                        }
                    }
                    // Here minutes counts records used; it only shows whether any were found.
                    minutes++;
                    i++;
                    if (i > count - 1) {
                        looping = false;
                    }
                    // move the search start to the end of the processed part
                    actualStart.addMinutes(Math.min(end, entryEnd) - actualStart.value());
                    // Stops when the search start reaches the window end or a single record
                    // covered the whole window.
                    if (actualEnd.value() == actualStart.value()) {
                        break;
                    } else if (entryStart <= start && end <= entryEnd) {
                        break;
                    }
                } else {
                    i++;
                    if (i > count - 1) {
                        looping = false;
                    }
                    continue;
                }
            } else {

                i++;
                if (i > count - 1) {
                    looping = false;
                }
                continue;
            }
        }
        // With no record used, the warning tells a window past the last examined record apart from
        // one that falls in a gap.
        if (minutes == 0) {
            if (end > entryEnd) {
                /*
                 * 0 = grid type
                 * 1 = start time
                 * 2 = end time
                 * 3 = last record start time
                 * 4 = last record end time
                 */
                ErrorProcessor.notifyError(12505,
                        new Object[]{
                            getGridTypeEnum().toString(),
                            startTime.toString(),
                            endTime.toString(),
                            new HecTime(entryStart, 1).toString(),
                            new HecTime(entryEnd, 1).toString()},
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                error.value = -1;
                return emptyGrid();
            } else {
                ErrorProcessor.notifyError(12508,
                        new Object[]{getGridTypeEnum().toString(),
                            startTime.toString(),
                            endTime.toString()},
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                error.value = -1;
                return emptyGrid();
            }
        }
        error.value = 0;
        return data;
    }

    /**
     * Time average of instantaneous records by the trapezoid rule: each pair of consecutive
     * records adds half the sum of its end values times the covered minutes, and the total is
     * divided by the covered minutes. Records at 0 (value 2), 60 (6) and 120 (4) over a window 0
     * to 120 give 0.5 * 8 * 60 + 0.5 * 10 * 60 = 540, and 540 / 120 = 4.5.
     */
    private GridData getAccumulatedGrid(HecTime startTime,
            HecTime endTime,
            GridInfo grid0,
            intContainer error) {
        GridData grid1 = new GridData();
        GridData grid2 = new GridData();
        GridData data = new GridData();
        int[] err = new int[1];

        int cellsX = grid0.getNumberOfCellsX();
        int cellsY = grid0.getNumberOfCellsY();
        int lowerLeftX = grid0.getLowerLeftCellX();
        int lowerLeftY = grid0.getLowerLeftCellY();
        float[] grid0Values = new float[cellsX * cellsY];
        data.initGridData(grid0Values, grid0);
        Arrays.fill(grid0Values, 0.0F);
        // the period of the desired average
        int minutes = 0;
        int start = startTime.value();
        int end = endTime.value();

        int count = entries.size();
        if (count > 1) {
            boolean looking = true;
            int i = entryIndex;
            int first = 0;
            int last = count - 1;
            int firstStart = entries.get(first).getStartValue();
            int lastStart = entries.get(last).getStartValue();
            // restart the search if the last search ended at the last record
            if (i == last) {
                // A cursor left at the last record has no next record to pair with, so the search
                // starts over from the first.
                i = 0;
            }
            // Bisects toward the record i whose start is at or before the window start while the
            // next record's start is after it; when the bounds can no longer shrink, the search
            // gives up.
            while (looking) {
                int entryStart = entries.get(i).getStartValue();
                int nextStart = entries.get(i + 1).getStartValue();
                // Reading entry i + 1 requires a record after i.
                if (nextStart <= start) {
                    // Bisect the indexes by date
                    first = i;
                    i = (int) ((last + first) / 2.0);
                    if (i == first) {
                        // We'll never find the record
                        looking = false;
                    }
                    continue;
                }
                if (entryStart > start) {
                    // Bisect the indexes by date
                    last = i;
                    i = (int) ((last + first) / 2.0);
                    if (i == last) {
                        // We'll never find the record
                        looking = false;
                    }
                    continue;
                }
                if (entryStart != start && (entryStart >= start || nextStart <= start)) {
                    if (entryStart != UNDEFINED_TIME && nextStart != UNDEFINED_TIME) {
                        if (start < firstStart) {
                            ErrorProcessor.notifyError(12523,
                                    new Object[]{getGridTypeEnum().toString(),
                                        startTime.toString(),
                                        endTime.toString(),
                                        new HecTime(firstStart, 1).toString()},
                                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                            error.value = -1;
                            return emptyGrid();
                        }
                        if (end > lastStart) {
                            ErrorProcessor.notifyError(12524,
                                    new Object[]{getGridTypeEnum().toString(),
                                        startTime.toString(),
                                        endTime.toString(),
                                        new HecTime(lastStart, 1).toString()},
                                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                            error.value = -1;
                            return emptyGrid();
                        }
                        continue;
                    }
                    looking = false;
                    continue;
                }
                // Integrate from the record at the start to the last record before the end
                while (entryStart < end) {
                    // Both ends of the interval are read and validated against the reference
                    // header before any cell is summed.
                    loadInstantGrid(new HecTime(entryStart, 1), grid1, err);
                    error.value = validateGrid(grid1, grid0);
                    if (error.value < 0) {
                        GriddedData gData = getGriddedDataDefault();
                        ErrorProcessor.notifyError(12501,
                                new Object[]{gData.pathname()},
                                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        return data;
                    }
                    loadInstantGrid(new HecTime(nextStart, 1), grid2, err);
                    error.value = validateGrid(grid2, grid0);
                    if (error.value < 0) {
                        GriddedData gData = getGriddedDataDefault();
                        ErrorProcessor.notifyError(12501,
                                new Object[]{gData.pathname()},
                                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        return data;
                    }
                    // Interpolate the end values of partially covered intervals
                    boolean adjustStart = false;
                    boolean adjustEnd = false;

                    int trueMinutes;
                    // Covered minutes of the interval from entryStart to nextStart; the flags mark
                    // intervals cut by the window start or end.
                    if (entryStart <= start && start < nextStart) {
                        if (nextStart < end) {
                            // Interpolate lower end
                            trueMinutes = nextStart - start;
                            if (entryStart != start) {
                                adjustStart = true;
                            }
                        } else {
                            // Interpolate lower and upper ends
                            trueMinutes = end - start;
                            if (entryStart != start) {
                                adjustStart = true;
                            }
                            if (nextStart != end) {
                                adjustEnd = true;
                            }
                        }
                    } else if (entryStart < end && end <= nextStart) {
                        // Interpolate upper end
                        trueMinutes = end - entryStart;
                        if (nextStart != end) {
                            adjustEnd = true;
                        }
                    } else {
                        // Full interval
                        trueMinutes = nextStart - entryStart;
                    }
                    // Full length of the interval, used with the slope when an end is cut.
                    int deltat = nextStart - entryStart;
                    for (int x = 0; x < cellsX; ++x) {
                        int ii = lowerLeftX + x;
                        for (int y = 0; y < cellsY; ++y) {
                            int jj = lowerLeftY + y;
                            double value1 = grid1.getValueAt(ii, jj);
                            double value2 = grid2.getValueAt(ii, jj);
                            double grid0Value;
                            // An undefined endpoint or running sum leaves the cell undefined for
                            // the rest of the window.
                            if (value1 != UNDEFINED_VALUE && value2 != UNDEFINED_VALUE) {
                                double slope = value2 - value1;
                                if (adjustStart && deltat > 0) {
                                    value1 = value2 - (nextStart - start) * slope / deltat;
                                }
                                if (adjustEnd && deltat > 0) {
                                    value2 = value1 + trueMinutes * slope / deltat;
                                }
                                // trapezoid area over the covered minutes
                                double area = 0.5 * (value1 + value2) * trueMinutes;
                                double sum = data.getValueAt(ii, jj);
                                if (sum != UNDEFINED_VALUE) {
                                    grid0Value = area + sum;
                                } else {
                                    grid0Value = UNDEFINED_VALUE;
                                }
                            } else {
                                // One or both values undefined
                                grid0Value = UNDEFINED_VALUE;
                            }
                            data.setValueAt(ii, jj, grid0Value);
                        }
                    }
                    // Moves to the next interval; the loop stops once a record starts at or after
                    // the window end or no later record remains.
                    minutes += trueMinutes;
                    i++;
                    entryStart = entries.get(i).getStartValue();
                    if (entryStart >= end || i + 1 >= entries.size()) {
                        break;
                    }
                    nextStart = entries.get(i + 1).getStartValue();
                }
                looking = false;
            }
            // The cursor keeps the last interval's index for the next call.
            entryIndex = i;
        }
        // Undefined cells keep the marker instead of being divided.
        if (minutes > 0) {
            double dataValue;
            for (int x = 0; x < cellsX; ++x) {
                int ii = lowerLeftX + x;
                for (int y = 0; y < cellsY; ++y) {
                    int jj = lowerLeftY + y;
                    dataValue = data.getValueAt(ii, jj);
                    if (dataValue != UNDEFINED_VALUE) {
                        dataValue /= (double) minutes;
                    }
                    data.setValueAt(ii, jj, dataValue);
                }
            }
            error.value = 0;
        } else {
            ErrorProcessor.notifyError(12508,
                    new Object[]{getGridTypeEnum().toString(),
                        startTime.toString(),
                        endTime.toString()
                    },
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            error.value = -1;
            return emptyGrid();
        }
        return data;
    }

    /*
     * Answers the cellwise minimum and maximum of the instantaneous records
     * between two specified times as {minimum, maximum}.
     */
    private GridData[] getInstantMinMax(HecTime startTime,
            HecTime endTime,
            intContainer error) {

        // Cellwise minimum and maximum over the instant records that start inside the window. The
        // window must start at or after the first record and end at or before the last record
        // start, or a warning and a pair of NaN grids answer -1.
        loadCatalog();

        GridInfo grid0 = getGridInfo();
        int count = entries.size();
        if (count <= 0) {
            ErrorProcessor.notifyError(12508,
                    new Object[]{getGridTypeEnum().toString(),
                        startTime.toString(),
                        endTime.toString()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            error.value = -1;
            return new GridData[]{emptyGrid(), emptyGrid()};
        }
        int cellCount = grid0.getNumberOfCellsX() * grid0.getNumberOfCellsY();
        float[] maxGrid = new float[cellCount];
        float[] minGrid = new float[cellCount];
        // The extreme float values make the first record set both arrays.
        Arrays.fill(maxGrid, -Float.MAX_VALUE);
        Arrays.fill(minGrid, Float.MAX_VALUE);

        int startVal = startTime.value();
        int endVal = endTime.value();
        boolean looping = true;
        int i = entryIndex;
        int first = 0;
        int last = count - 1;
        int firstStart = entries.get(first).getStartValue();
        int lastStart = entries.get(last).getStartValue();
        int[] err = new int[1];
        while (looping && i < count - 1) {
            int entryStart = entries.get(i).getStartValue();
            int nextStart = entries.get(i + 1).getStartValue();
            if (startVal < firstStart) {
                ErrorProcessor.notifyError(12523,
                        new Object[]{getGridTypeEnum().toString(),
                            startTime.toString(),
                            endTime.toString(),
                            new HecTime(firstStart, 1).toString()
                        },
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                error.value = -1;
                return new GridData[]{emptyGrid(), emptyGrid()};
            }
            if (endVal > lastStart) {
                ErrorProcessor.notifyError(12524,
                        new Object[]{getGridTypeEnum().toString(),
                            startTime.toString(),
                            endTime.toString(),
                            new HecTime(lastStart, 1).toString()
                        },
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                error.value = -1;
                return new GridData[]{emptyGrid(), emptyGrid()};
            }
            // Bisection as in getAccumulatedGrid, moving first or last toward the record whose
            // interval holds the start.
            if (nextStart <= startVal) {
                // Bisect the indexes by date
                first = i;
                i = (int) ((last + first) / 2.0);
                if (i == first) {
                    // We'll never find the record
                    looping = false;
                }
                continue;
            }
            if (entryStart > startVal) {
                // Bisect the indexes by date
                last = i;
                i = (int) ((last + first) / 2.0);
                if (i == last) {
                    // We'll never find the record
                    looping = false;
                }
                continue;
            }
            if (entryStart != startVal && (entryStart >= startVal || nextStart <= startVal)) {
                continue;
            }
            // skip to the first record at or after the start time
            for (; entryStart < startVal; entryStart = entries.get(i).getStartValue()) {
                i++;
            }
            // Only records starting inside the window count: with records at 0, 60, 120 and 180
            // and a window 30 to 150, records 60 and 120 are used. The guard that the window ends
            // by the last record start keeps both loops inside the list.
            GridData grid1 = new GridData();
            for (; entryStart < endVal; entryStart = entries.get(i).getStartValue()) {
                loadInstantGrid(new HecTime(entryStart, 1), grid1, err);
                if (grid0 == null) {
                    grid0 = grid1.getGridInfo();
                }
                error.value = validateGrid(grid1, grid0);
                if (error.value < 0) {
                    GriddedData gData = getGriddedDataDefault();
                    ErrorProcessor.notifyError(12501,
                            new Object[]{gData.pathname()},
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    return new GridData[]{emptyGrid(), emptyGrid()};
                }
                // Cells are compared by flat array position, in the layout of each record read.
                float[] data1 = grid1.getData();
                for (int k = 0; k < cellCount; ++k) {
                    maxGrid[k] = Math.max(data1[k], maxGrid[k]);
                    minGrid[k] = Math.min(data1[k], minGrid[k]);
                }
                // Skip to next entry
                ++i;
            }
            looping = false;
        }
        // The cursor keeps the position reached, for the next call.
        entryIndex = i;

        GridData maxData = new GridData();
        GridData minData = new GridData();
        maxData.initGridData(maxGrid, grid0);
        minData.initGridData(minGrid, grid0);
        return new GridData[]{minData, maxData};
    }

    /*
     * Answers the cellwise minimum and maximum of the period records between
     * two specified times as {minimum, maximum}.
     */
    private GridData[] getPeriodMinMax(HecTime startTime,
            HecTime endTime,
            intContainer error) {
        // Like getInstantMinMax for period records, except that the record holding the window
        // start is included and the window may run to the last record end.
        loadCatalog();

        GridInfo grid0 = getGridInfo();
        int count = entries.size();
        // Failures answer this pair of blank GridData objects rather than the NaN grids of
        // emptyGrid.
        GridData[] result = {new GridData(), new GridData()};
        if (count <= 0) {
            ErrorProcessor.notifyError(12508,
                    new Object[]{getGridTypeEnum().toString(),
                        startTime.toString(),
                        endTime.toString()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            error.value = -1;
            return result;
        }
        int cellCount = grid0.getNumberOfCellsX() * grid0.getNumberOfCellsY();
        float[] maxGrid = new float[cellCount];
        float[] minGrid = new float[cellCount];
        Arrays.fill(maxGrid, -Float.MAX_VALUE);
        Arrays.fill(minGrid, Float.MAX_VALUE);

        int startVal = startTime.value();
        int endVal = endTime.value();
        boolean looping = true;
        int i = entryIndex;
        int first = 0;
        int last = count - 1;
        int firstStart = entries.get(first).getStartValue();
        // Period records may end after the last start, so the upper bound is the last record's
        // end.
        int lastEnd = entries.get(last).getEndValue();
        // restart the search if the last search ended at the last record
        if (i == last) {
            i = 0;
        }
        int[] err = new int[1];
        while (looping && i < count - 1) {
            DssCatalogEntry entry = entries.get(i);
            int entryStart = entry.getStartValue();
            int entryEnd = entry.getEndValue();

            if (startVal < firstStart) {
                ErrorProcessor.notifyError(12523,
                        new Object[]{getGridTypeEnum().toString(),
                            startTime.toString(),
                            endTime.toString(),
                            new HecTime(firstStart, 1).toString()
                        },
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                error.value = -1;
                return result;
            }
            if (endVal > lastEnd) {
                ErrorProcessor.notifyError(12524,
                        new Object[]{getGridTypeEnum().toString(),
                            startTime.toString(),
                            endTime.toString(),
                            new HecTime(lastEnd, 1).toString()
                        },
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                error.value = -1;
                return result;
            }
            // A record ending at or before the window start lies wholly before it, so the search
            // moves later.
            if (entryEnd <= startVal) {
                // Bisect the indexes by date
                first = i;
                i = (int) ((last + first) / 2.0);
                if (i == first) {
                    // We'll never find the record
                    looping = false;
                }
                continue;
            }
            if (entryStart > startVal) {
                // Bisect the indexes by date
                last = i;
                i = (int) ((last + first) / 2.0);
                if (i == last) {
                    // We'll never find the record
                    looping = false;
                }
                continue;
            }
            if (entryStart != startVal && (entryStart >= startVal || entryEnd <= startVal)) {
                continue;
            }
            GridData grid1 = new GridData();
            boolean searching = true;
            // Reads each record from the one holding the start until a record starts at or after
            // the window end or the list runs out.
            while (entryStart < endVal && searching) {
                loadWindowGrid(new HecTime(entryStart, 1), new HecTime(entryEnd, 1), grid1, err);
                if (grid0 == null) {
                    grid0 = grid1.getGridInfo();
                }
                error.value = validateGrid(grid1, grid0);
                if (error.value < 0) {
                    GriddedData gData = getGriddedDataDefault();
                    ErrorProcessor.notifyError(12501,
                            new Object[]{gData.pathname()},
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    return result;
                }
                float[] data = grid1.getData();
                for (int k = 0; k < cellCount; ++k) {
                    maxGrid[k] = Math.max(data[k], maxGrid[k]);
                    minGrid[k] = Math.min(data[k], minGrid[k]);
                }
                // Skip to next entry
                if (i < count - 1) {
                    // Stepping stops at the last record, so the index never passes the end of the
                    // list.
                    ++i;
                    DssCatalogEntry next = entries.get(i);
                    entryStart = next.getStartValue();
                    entryEnd = next.getEndValue();
                } else {
                    searching = false;
                }
            }
            looping = false;
        }
        entryIndex = i;

        GridData maxData = new GridData();
        GridData minData = new GridData();
        maxData.initGridData(maxGrid, grid0);
        minData.initGridData(minGrid, grid0);
        return new GridData[]{minData, maxData};
    }

    /*
     * Validate the grid record. Answer:
     * -3					missing record
     * -2					record does not fit the grid
     * 0					record okay
     */
    private int validateGrid(GridData dataB, GridInfo grid1) {
        // Checks a read record against the reference header in order: time range, time interval,
        // then data type and units. The first failure posts its own error and gives -2. Nothing
        // read gives -3.
        int result = 0;
        if (dataB != null) {
            GridInfo grid2 = dataB.getGridInfo();
            if (grid2 != null) {
                if (!DataTimeUtil.isTimeRangeValid(grid1, grid2)) {
                    /*
                     * 0 = record name
                     * 1 = start time
                     * 2 = end time
                     */
                    ErrorProcessor.notifyError(12521,
                            new Object[]{getName5(),
                                grid2.getStartTime(),
                                grid2.getEndTime()
                            },
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    result = -2;
                } else if (!DataTimeUtil.isTimeIntervalValid(grid1, grid2)) {
                    /*
                     * 0 = record name
                     * 1 = start time
                     * 2 = end time
                     */
                    ErrorProcessor.notifyError(12518,
                            new Object[]{getName5(),
                                grid2.getStartTime(),
                                grid2.getEndTime()
                            },
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    result = -2;
                } else {
                    // Both checks run even when the first fails, so type and unit messages can
                    // both be posted.
                    boolean typeOk = checkDataType(DssDataType.fromInt(grid2.getDataType()));
                    boolean unitsOk = checkUnits(grid2.getDataUnits());
                    if (!(typeOk && unitsOk)) {
                        result = -2;
                    }
                }
            } else {
                // Error with this grid
                result = -3;
            }
        } else {
            // Error with this grid
            result = -3;
        }
        return result;
    }

    /**
     * One-record cache keyed by lastInstantTime: a repeat of the last successful time copies from
     * cachedGridData without reading. Success or failure updates the key, and the window key is
     * always cleared, because the buffer now holds an instant grid.
     */
    private GridData loadInstantGrid(HecTime t, GridData d, int[] err) {
        if (t.equalTo(lastInstantTime)) {
            // already made the selection
            if (lastInstantTime.isDefined()) {
                err[0] = 0;
            } else {
                err[0] = -1;
            }
        } else {
            // make a new selection
            if (cachedGridData == null) {
                cachedGridData = new GridData();
            }
            GriddedData gData = getGriddedDataDefault();
            gData.setGridTime(t, Boolean.valueOf(false));
            gData.retrieveGriddedData(true, cachedGridData, err);
            // A time at 1440 minutes past midnight that fails is retried once with the other
            // setGridTime mode.
            if (err[0] < 0 && t.minutesSinceMidnight() == 1440) {
                gData.setGridTime(t, Boolean.valueOf(true));
                gData.retrieveGriddedData(true, cachedGridData, err);
            }
            // record success
            if (err[0] < 0) {
                lastInstantTime.setUndefined();
            } else {
                lastInstantTime.set(t);
            }
            // invalidate the period time
            lastWindowStart.setUndefined();
            lastWindowEnd.setUndefined();
        }
        // The copy into d reuses its array when the length fits, and the units are checked on
        // every copy, cached or not.
        if (err[0] >= 0) {
            // copy the cached data into output object
            float[] data = d.getData();
            float[] src = cachedGridData.getData();
            if (data == null || data.length != src.length) {
                data = new float[src.length];
            }
            System.arraycopy(src, 0, data, 0, src.length);
            d.initGridData(data, cachedGridData.getGridInfo());
            if (!checkUnits(d.getGridInfo().getDataUnits())) {
                err[0] = -1;
            }
        }
        return d;
    }

    /**
     * Same cache pattern keyed by both window bounds; a fresh read clears the instant key, since
     * the shared buffer now holds a window grid.
     */
    private GridData loadWindowGrid(HecTime t1, HecTime t2, GridData d, int[] err) {
        // test whether cached data is correct
        if (t1.equalTo(lastWindowStart) && t2.equalTo(lastWindowEnd)) {
            // test times
            if (lastWindowStart.isDefined() && lastWindowEnd.isDefined()) {
                err[0] = 0;
            } else {
                err[0] = -1;
            }
        } else {
            // make a new selection
            if (cachedGridData == null) {
                cachedGridData = new GridData();
            }
            GriddedData gData = getGriddedDataDefault();

            gData.setGriddedTimeWindow(t1, t2);
            gData.retrieveGriddedData(true, cachedGridData, err);
            // record success
            if (err[0] < 0) {
                // A failed read leaves both bounds undefined, so retrying the same window reads
                // again.
                lastWindowStart.setUndefined();
                lastWindowEnd.setUndefined();
            } else {
                lastWindowStart.set(t1);
                lastWindowEnd.set(t2);
            }
            // invalidate the instant time
            lastInstantTime.setUndefined();
        }
        if (err[0] >= 0) {
            // copy the cached data into output object
            float[] data = d.getData();
            float[] src = cachedGridData.getData();
            if (data == null || data.length != src.length) {
                data = new float[src.length];
            }
            System.arraycopy(src, 0, data, 0, src.length);
            d.initGridData(data, cachedGridData.getGridInfo());
            if (!checkUnits(d.getGridInfo().getDataUnits())) {
                err[0] = -1;
            }
        }
        return d;
    }

    public double getStormCenterX() {
        return stormCenterX;
    }

    public void setStormCenterX(double number) {
        // Double.compare treats NaN as equal to NaN, so clearing an unset center fires nothing,
        // while 0.0 and -0.0 count as different.
        if (Double.compare(stormCenterX, number) == 0) {
            return;
        } // if
        stormCenterX = number;
        fireStormCenterChanged();
    }

    public double getStormCenterY() {
        return stormCenterY;
    }

    public void setStormCenterY(double number) {
        if (Double.compare(stormCenterY, number) == 0) {
            return;
        } // if
        stormCenterY = number;
        fireStormCenterChanged();
    }

    @Override
    public ChangeNotifier getDataSource() {
        // Answers the same object as getDataSource2.
        return getDataSource2();
    }

    @Override
    public int compareTo(Object object) {
        // Arguments that are not GridRecord objects throw ClassCastException; order is by name
        // only.
        return compareRecords((GridRecord) object);
    }
}
