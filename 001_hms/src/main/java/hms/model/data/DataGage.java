/*
 * Models one measurement gage (name, location, elevation, units, data type and a DSS time series)
 * and routes every read and write of its data through a replaceable DataSource guarded by a
 * reentrant lock. One shared HmsTimeSeries serves all access; getSeriesFor repoints it at the
 * active variant's file and pathname before each read or write. Units and data type are resolved
 * lazily from stored records and cached behind the unitsDefined and dataTypeDefined flags, which
 * changes of file or pathname clear. Setters compare before changing, then send typed callbacks to
 * DataSetListener observers; copying and loading switch notifications off until they finish.
 * Manual entry gages own their records, so changing precipitation type, units or interval rewrites
 * every stored time window.
 */
package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec.hecmath.HecMath;
import hec.hecmath.HecMathException;
import hec.hecmath.TimeSeriesMath;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.R;
import hms.geo.Coordinate;
import hms.geo.CoordinateOwner;
import hms.model.ModelException;
import hms.model.data.datasource.DataSource;
import hms.model.met.frequency.PrecipSource;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.util.TimeConverter;

import java.io.File;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DataGage is defined by the following characteristics:
 * <ul>
 * <li>Gage name</li>
 * <li>Gage type</li>
 * <li>Description</li> 
 * <li>Latitude</li>
 * <li>Longitude</li>
 * <li>Elevation</li>
 * <li>Reference height</li>
 * <li>Station Id</li>
 * <li>Time series</li>
 * <li>Units</li>
 * <li>Precipitation type</li>
 * </ul>
 */
public class DataGage extends DataSourceItem implements CoordinateOwner, DataSourceEditor2, Comparable, hms.model.data.items.DataItem{
    
//-----FIELDS-----
	
	private static final Logger LOG = Logger.getLogger(DataGage.class.getName());
	
	// options for updating the stored series when the units change
	public static int UNIT_KEEP = 0;
	/**
	 * UNIT_ASSIGN relabels stored values with the new units without changing the numbers, while
	 * UNIT_CONVERT rescales the numbers; see convertUnitsSeries.
	 */
	public static int UNIT_ASSIGN = 1;
	public static int UNIT_CONVERT = 2;
	
	public static boolean ENABLED = true;

	/**
	 * Manager told of new time windows, interval-driven window changes and data source file
	 * changes; every use checks it for null, so a gage may have none.
	 */
	private GageManager listener;
	
	/**
	 * The name of this DataGage
	 */
	private String gageName;
	
	/**
	 * User editable descriptive text of the DataGage
	 */
	private String description;
	
	/**
	 * The DSS file name last assigned to this gage
	 */
	private String fileName;
	
	/**
	 * Identifier for the gage
	 */
	private String stationId;
	
	/**
	 * Latitude
	 */
	private Coordinate latitude;
	
	/**
	 * Longitude
	 */
	private Coordinate longitude;
	
	/**
	 * Elevation parameter range
	 */
	private ParamRange elevation;
	
	/**
	 * Reference Height parameter range
	 */
	private ParamRange referenceHeight;
	
	/**
	 * Unit system for this DataGage: 1 English, 2 metric, 0 until assigned
	 */
	private int unitSystem = 0;
	
	/**
	 * Gage type for this DataGage
	 */
	private GageType gageType;
    
	/**
	 * Time series to read and write this gage's data
	 */
	private HmsTimeSeries series;
	
	/**
	 * Units string read from current time series or defaulted
	 */
	private String units;
    
	/**
	 * Data type
	 */
	private DssDataType dataType;
    
	/**
	 * flag true if units have been defined
	 */
	private boolean unitsDefined;
    
	/**
	 * flag true if data type has been defined
	 */
	private boolean dataTypeDefined;
    
	/**
	 * Gage precipType
	 */
	private PrecipSource precipType;
	
	/**
	 * Used by the copy constructors, setManualEntryFlag and notifyManualChanged; elsewhere manual
	 * entry is decided by the data source type through isManualEntrySource.
	 */
	@Deprecated
	private boolean manualEntry;
	
	/**
	 * Associated data source that provides DSS values
	 */
	private DataSource dataSource;
	
	/**
	 * Guards access to the data source
	 */
	private ReentrantLock lock;

	private static boolean ACTIVE = true;
    
//-----CONSTRUCTORS-----
	public DataGage(String name, String stationName, GageType gageType, GageManager listener) {
		// Order matters here: dataSource must exist before the setters at the end, because
		// setDssFileName, setDefaultPathname and setIntervalValue all reach the active variant
		// through it, and elevation and referenceHeight must exist before setOverrideUnitSystem
		// converts them.
		this.listener = listener;
		// Copying with new String gives the gage its own string instances; a null name or station
		// name throws a NullPointerException here.
		gageName = new String(name);
        description = new String(stationName);
        latitude = new Coordinate(this);
        longitude = new Coordinate(this);
        this.gageType = gageType;
        series = new HmsTimeSeries();
        manualEntry = true;
        stationId = "";
        // A new gage always starts as manual entry, storing its data in the project DSS file under
        // a pathname built from its own properties.
        dataSource = createSource(GridEntryType.MANUAL_ENTRY);
        lock = new ReentrantLock();
		// Reference height defaults to 32.808 in English units or 10.0 in metric;
		// setOverrideUnitSystem then moves unitSystem off its initial 0 to match the project
		// setting.
		if (ModelRegistry.getProject().getUnitSystem() == 1) {
			elevation = new ParamRange(R.ELEVATION, 1);
			referenceHeight = new ParamRange(R.ELEVATION, 1);
			referenceHeight.setValueString("32.808");
			setOverrideUnitSystem(1);
        } else {
			elevation = new ParamRange(R.ELEVATION, 2);
			referenceHeight = new ParamRange(R.ELEVATION, 2);
			referenceHeight.setValueString("10.0");
			setOverrideUnitSystem(2);
        }
        // Units and data type start unresolved and are filled in later from the stored series or
        // from gage type defaults.
        unitsDefined = false;
        units = "";
        dataTypeDefined = false;
        dataType = DssDataType.INVAL;
        precipType = PrecipSource.UNSPECIFIED_PRECIP;
        // Precipitation gages default to incremental; with synchronize false, setPrecipType writes
        // the incremental parameter into the variant if it has none yet, before the pathname is
        // built.
        if (gageType.equals(GageType.PRECIP_GAGE)) {
			setPrecipType(PrecipSource.INCREMENTAL_PRECIP, false);
            }
        // File, then pathname, then interval: buildDssPathname reads the precipitation type and
        // interval, and setIntervalValue afterwards rewrites the E part of the pathname set here.
        setProjectDssFile(true, false);
        setDefaultPathname(false);
        setIntervalValue(15, false);
    }
	/**
	 * Constructs contents of new DataGage
	 * using input Gage as source
	 * @param source
	 * @param newName new name for this gage
	 * @param newDescription description given to a manual entry data source
	 */
	public DataGage(DataGage source, String newName, String newDescription, GageManager listener) {
		// super(source) copies the base subject state of the source gage.
		super(source);
		// don't want notifications while gathering information from source
		setNotificationsEnabled(false);
		
		this.listener = listener;
		this.gageName = newName;
        // The gage description comes from the source; newDescription is applied only to a manual
        // entry data source further down.
        this.description = source.getDescription();
        this.latitude = new Coordinate(this, source.getLatitudeObj());
        this.longitude = new Coordinate(this, source.getLongitudeObj());
        this.gageType = source.getGageType();
        this.series = new HmsTimeSeries();
        this.manualEntry = source.isManualEntryFlag();
        this.stationId = source.getStationId();
        this.unitSystem = source.unitSystem;
        this.elevation = new ParamRange(source.getElevationCopy());
        this.referenceHeight = new ParamRange(source.getReferenceHeightCopy());
        // getUnitsOrDefault may read the source gage's stored series when it is not manual entry;
        // whatever it returns is replaced at once by one of the two branches below.
        this.units = source.getUnitsOrDefault();
        this.unitsDefined = source.isUnitsDefined();
        if (this.unitsDefined)
    		this.units = source.units;
        else
    		this.units = "";
        this.dataTypeDefined = source.isDataTypeDefined();
        if (this.dataTypeDefined) {
            this.dataType = source.dataType;
            }
        else {
            this.dataType = DssDataType.INVAL;
            }
        // copySource builds a new source of the same type with this gage as its owner.
        this.dataSource = copySource(source.getDataSource());
        lock = new ReentrantLock();        
        // A manual entry copy gets the new description and this gage's name on its source.
        if (this.isManualEntrySource()) {
        	DataSource2 source2 = (DataSource2) this.dataSource;
        	source2.setDescription(newDescription);
        	source2.setGageName(this.gageName);
        	}

        // Precipitation type is reset first and then assigned through setPrecipType, so that
        // method's guards for non-precipitation gages and unchanged types apply.
        this.precipType = PrecipSource.UNSPECIFIED_PRECIP;
        if (!source.precipType.equals(PrecipSource.UNSPECIFIED_PRECIP))
    		this.setPrecipType(source.precipType, false);
        
        // Copy the data of all time windows
        if (isManualEntrySource()) {
        	Variant variant = ((DataSource2) source.getDataSource()).getVariant();
			List windows = variant.getTimeWindows();
        	HmsTimeSeries windowSeries = new HmsTimeSeries();
        	windowSeries.setDSSFileName(variant.getDssFileName());
        	windowSeries.setPathname(variant.getDssPathname());
			for (Iterator i = windows.iterator(); i.hasNext();){
				TimeWindow window = (TimeWindow) i.next();
				windowSeries.setStartTime(window.getStartTime());
				windowSeries.setEndTime(window.getEndTime());
				// The same window series is reused for every window, so its times are reset after
				// the start and end change and before each read.
				windowSeries.resetArrayTime();
		        TimeSeriesContainer container = new TimeSeriesContainer();
		        windowSeries.read(container, false);
		        // Windows with no stored values are skipped rather than written as empty records.
		        if (container.values != null)
					writeContainerValues(container, false);
				}
			// The temporary series is closed once all windows are copied; the gage's own series is
			// untouched.
			windowSeries.close();
        	}
        
        setNotificationsEnabled(true);
    }
	
	/**
	 * Copy constructor
	 * @param source
	 * @param newName
	 * @param listener
	 */
	public DataGage(DataGage source, String newName, GageManager listener) {
		// Same steps as the constructor above, except that units and data type are copied field
		// for field without reading the source's series, and the manual entry source keeps its own
		// description.
		super(source);
		// don't want notifications while gathering information from source
		setNotificationsEnabled(false);
		
		this.listener = listener;
		this.gageName = newName;
        this.description = source.getDescription();
        this.latitude = new Coordinate(this, source.getLatitudeObj());
        this.longitude = new Coordinate(this, source.getLongitudeObj());
        this.gageType = source.getGageType();
        this.series = new HmsTimeSeries();
        this.manualEntry = source.isManualEntryFlag();
        this.stationId = source.getStationId();
        this.unitSystem = source.unitSystem;
        this.elevation = new ParamRange(source.getElevationCopy());
        this.referenceHeight = new ParamRange(source.getReferenceHeightCopy());
        // Units and data type are copied as stored, together with their defined flags, so no read
        // of the source series happens here.
        this.units = source.units;
        this.unitsDefined = source.unitsDefined;
        this.dataType = source.dataType;
        this.dataTypeDefined = source.dataTypeDefined;
        this.dataSource = copySource(source.getDataSource());
        lock = new ReentrantLock();        
        if (this.isManualEntrySource()) {
        	((DataSource2) this.dataSource).setGageName(this.gageName);
        	}

        this.precipType = PrecipSource.UNSPECIFIED_PRECIP;
        if (!source.precipType.equals(PrecipSource.UNSPECIFIED_PRECIP))
    		this.setPrecipType(source.precipType, false);
        
        // Copy the data of all time windows
        if (isManualEntrySource()) {
        	Variant variant = ((DataSource2) source.getDataSource()).getVariant();
			List windows = variant.getTimeWindows();
        	HmsTimeSeries windowSeries = new HmsTimeSeries();
        	windowSeries.setDSSFileName(variant.getDssFileName());
        	windowSeries.setPathname(variant.getDssPathname());
			for (Iterator i = windows.iterator(); i.hasNext();){
				TimeWindow window = (TimeWindow) i.next();
				windowSeries.setStartTime(window.getStartTime());
				windowSeries.setEndTime(window.getEndTime());
				windowSeries.resetArrayTime();
		        TimeSeriesContainer container = new TimeSeriesContainer();
		        windowSeries.read(container, false);
		        if (container.values != null)
					writeContainerValues(container, false);
				}
			windowSeries.close();
        	}
        
        setNotificationsEnabled(true);
    }
	
	/**
	 * Creates a copy of this DataGage whose data is stored in the given file,
	 * copying the data between the given start and end times.
	 */
	public DataGage createCopy(String fileName, GageManager manager, HecTime time, HecTime time1) {
		// The copy starts as a fresh manual entry gage, then takes a copy of this gage's source
		// and is pointed at the target file and this gage's pathname; notify false keeps its units
		// and data type from being cleared.
		DataGage copy = new DataGage(this.getGageName(), this.getDescription(), this.getGageType(), manager);
		DataSource copiedSource = copy.copySource(this.getDataSource());
		copy.replaceSource(copiedSource);
		copy.setDssFileName(fileName, false, false);
		copy.setDssPathname(this.getSourcePathname(), false);
		if (this.getPrecipType() != PrecipSource.UNSPECIFIED_PRECIP)
			copy.setPrecipType(this.getPrecipType(), false);
		
		// When the target file does not exist yet, a HecDataManager is opened and closed on it
		// before any data is copied.
		if (!HecDSSFileAccess.doesDSSFileExist(fileName))
			new HecDataManager(fileName).close();
		
		HmsTimeSeries series = this.getSeriesFor(this.getDataSource().getActiveVariant());
		// If this gage's own file is missing, the copy is returned with its settings but without
		// data.
		if (!HecDSSFileAccess.doesDSSFileExist(series.DSSFileName()))
			return copy;
		// Only data between time and time1 is read; the container's file name is then redirected
		// so the write goes to the target file under the copy's series.
		series.setStartTime(time);
		series.setEndTime(time1);
		TimeSeriesContainer container = new TimeSeriesContainer();
		series.read(container, false);

		// Write the data to the new file in the new gage
		container.fileName = fileName;		
		copy.getSeriesFor(copiedSource.getActiveVariant()).write(container);

		return copy;
	}
	
	/**
	 * Closes the series and disposes of the data source
	 */
	@Override
	public void disposeObservers(){
		// series is closed and nulled; the catch lets a second call pass when series is already
		// null. The data source is disposed while the lock is held, so getDataSource waits rather
		// than returning it mid-disposal.
		super.disposeObservers();
		try{
			series.close();
			series = null;
		}catch(NullPointerException useNull){
			
		}
		latitude = null;
		longitude = null;
		lock.lock();
		try {
			dataSource.dispose();
		} finally {
			lock.unlock();
			}
	}
	
    @Override
	public boolean isEditable(){
		// Editability depends only on the base subject's isLocked state; the ReentrantLock field
		// plays no part here.
		boolean editable = true;
        if (isLocked()) {
            editable = false;
            }
        return editable;
    }
    
	//-----LOCAL ACCESSORS-----
    
	/**
	 * Returns the later of the series time and the start time of the variant
	 * for the given file.
	 * @param file DSS file name
	 * @return time
	 */
	public HecTime getStartTimeFromSeries(String file) {
            // findVariant may give null or throw ModelException; both are caught and the series
            // time is returned as is. Otherwise the later of the two defined times wins, e.g. a
            // series start at hour 0 and a window start at hour 6 give hour 6. The object returned
            // by getSeriesTime is set in place.
            Variant variant = this.getDataSource().findVariant(file);
			HecTime seriesTime = new HecTime(getSeriesFor(getDataSourceInfo()).startTime());
            try {
				HecTime windowTime = variant.getTimeWindows().isEmpty() ? new HecTime() : variant.getTimeWindows().get(0).getStartTime();
				if (!seriesTime.isDefined()) {
					seriesTime.set(windowTime);
                    }
                else {
                    if (windowTime.isDefined()) {
                        if (windowTime.greaterThan(seriesTime))
							seriesTime.set(windowTime);
                		}
                    }
                }
			catch (NullPointerException useSeriesTime) {
                }
			catch (ModelException useSeriesTime) {
                }
            return seriesTime;
        }
    
	/**
	 * Renames this gage and notifies the observers
	 * @param newName
	 */
	public void setGageName(String newName) {
		// Names equal under the project collator count as unchanged, so no notifications are sent
		// for them.
		if (DataComparators.getCollator().compare(gageName, newName) == 0)
			return;
		gageName = newName;
        // The manual entry source carries the gage name as well and is updated with the rename.
        if (isManualEntrySource()){
        	((DataSource2) getDataSource()).setGageName(gageName);
        }

        // Each DataSetListener gets nameChanged before the generic notifyObservers; observers of
        // other types are skipped by catching the failed cast.
        for (Iterator i = getObservers().iterator(); i.hasNext();){
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.nameChanged(newName);
			}catch(ClassCastException passOverType){
				
			}
		}
        notifyObservers();
	}
		
	/**
	 * Sets the description of this gage and notifies the observers
	 * @param newDescription
	 */
	public void setDescription(String newDescription) {
		// The comparison is skipped when either value is null, so setting or replacing a null
		// description always notifies.
		if (description != null && newDescription != null)
            if (DataComparators.getCollator().compare(description, newDescription) == 0)
                return;
		description = newDescription;
		
        for (Iterator i = getObservers().iterator(); i.hasNext();){
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.descriptionChanged(description);
			}catch(ClassCastException passOverType){
				
			}
		}
        notifyObservers();
	}
	
	/**
	 * Set the station Id, which is an arbitrary identifier for the gage
	 * @param newStationId
	 */
	public void setStationId(String newStationId) {
		// As in setDescription, a null on either side always counts as a change; here other
		// observer types are filtered with instanceof instead of a caught cast.
		if (stationId != null && newStationId != null)
			if (DataComparators.getCollator().compare(stationId, newStationId) == 0)
                return;
        stationId = newStationId;
		
        for (Iterator i = getObservers().iterator(); i.hasNext();){
        	Object observer = i.next();
        	if (observer instanceof DataSetListener) {
        		((DataSetListener) observer).stationIdChanged(stationId);
        		}
		}
        notifyObservers();
	}

	/**
	 * Gets associated internal data source
	 * @return internal data source
	 */
	public DataSource getDataSource() {
		// The lock only makes this read wait while a replacement or conversion is in progress;
		// callers use the returned source without holding the lock.
		lock.lock();
		try {
			return dataSource;
		} finally {
			lock.unlock();
		}
		
	}

	/**
	 * Replaces data source
	 * @param source
	 */
	private void replaceSource(DataSource source) {
		lock.lock();
		try {
			// The old source is disposed before the new one is installed, all while the lock is
			// held, so no caller can obtain the disposed source.
			if (dataSource != null) {
				dataSource.dispose();
				dataSource = null;
			}
            dataSource = source;
		} finally {
			lock.unlock();	
		}
	}
	
	/**
	 * Provides data source variant
	 * @return variant
	 */
	public Variant getDataSourceInfo() {
		// Each call asks the current source for its active variant, so results follow a change of
		// source type.
		return getDataSource().getActiveVariant();
	}
	
	/**
	 * Provides data source type
	 * @return type
	 */
	public GridEntryType getSourceType() {
		return getDataSource().getType();
	}
	
	/**
	 * Sets desired source type. Converts type if possible.
	 * @param newType
	 */
	public void setSourceType(GridEntryType newType) {
		// resultType stays UNSPECIFIED unless a conversion happens; the early return on an equal
		// type leaves through the finally block and skips the notification at the end.
		GridEntryType resultType = GridEntryType.UNSPECIFIED;
		lock.lock();
		try {
			if (dataSource.getType().equals(newType))
				return;
			DataSource oldSource = dataSource;
			// convertSource may throw UnsupportedOperationException or IllegalArgumentException;
			// dataSource then keeps its old value and no notification is sent.
			dataSource = convertSource(oldSource, newType);
			resultType = dataSource.getType();
			// The old source is disposed only after the new one has been built from it.
			if (oldSource != null) {
				oldSource.dispose();
				}
			// A manual entry result is pointed at the project file and a rebuilt default pathname;
			// any other type clears the precipitation type, and the setUnitsAndSystem call with an
			// empty string returns at once, leaving units unchanged.
			if (resultType.equals(GridEntryType.MANUAL_ENTRY)) {
				// These calls take the lock again through getDataSource, which the reentrant lock
				// allows on the same thread.
				setProjectDssFile(true, false);
				setDefaultPathname(true);
			} else {
				setPrecipType(PrecipSource.UNSPECIFIED_PRECIP, false);
				setUnitsAndSystem("", false, DataGage.UNIT_KEEP);
				}
		} finally {
			lock.unlock();	
		}

		// Observers hear of the new type only after the lock is released.
		notifySourceTypeChanged(resultType);
	}
	
	/**
	 * Converts incoming source to the desired type if possible
	 * Throws UnsupportedOperationException
	 * @param source
	 * @param newType
	 * @return new source
	 */
	private DataSource convertSource(DataSource source, GridEntryType newType) {
		DataSource result;
		// Asking for the current type returns the same source. External DSS and manual entry both
		// become a DataSource2 built from either kind of source; only a DataSource2 can become
		// MODIFIABLE_DSS.
		if (source.getType() == newType)
			result = source;
		else
			switch (newType) {
			case EXTERNAL_DSS:
			case MANUAL_ENTRY:
				if (source instanceof DataSource2) {
					result = new DataSource2((DataSource2) source, newType, this);
				} else if (source instanceof DssDataSource) {
					result = new DataSource2((DssDataSource) source, newType, this);
				} else
					throw new UnsupportedOperationException("Cannot convert " + source.getClass().getName() + " to FixedDataSource");
				break;
			case MODIFIABLE_DSS:
				if (source instanceof DataSource2) {
					result = new DssDataSource((DataSource2) source, this);
				} else
					throw new UnsupportedOperationException("Cannot convert " + source.getClass().getName() + " to ModifiableDataSource");
				break;
			default:
				throw new IllegalArgumentException("Invalid data source type: " + newType);
			}
		
		return result;
	}

	/**
	 * Returns a new data source of the specified type
	 * @param type
	 * @return
	 */
	private DataSource createSource(GridEntryType type) {
		// DataSource2 serves both external DSS and manual entry, DssDataSource serves
		// MODIFIABLE_DSS; any other type throws IllegalArgumentException.
		DataSource result;
		switch (type) {
		case EXTERNAL_DSS:
		case MANUAL_ENTRY:
			result = new DataSource2(type, true, this);
			break;
		case MODIFIABLE_DSS:
			result = new DssDataSource(true, this);
			break;
		default:
			throw new IllegalArgumentException("Invalid data source type: " + type);
		}
		
		return result;
	}
	
	/**
	 * Returns a copy of the given source
	 * @param source
	 * @return
	 */
	private DataSource copySource(DataSource source) {
		// The copy keeps the source's type and class and takes this gage as owner; the cast
		// follows the reported type.
		GridEntryType type = source.getType();
		DataSource result;
		switch (type) {
		case EXTERNAL_DSS:
		case MANUAL_ENTRY:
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

	public Variant createVariant(String file, String path, String t) {
		// Returns null unless the current source is a DssDataSource.
		Variant variant = null;
		if (getDataSource() instanceof DssDataSource) {
			DssDataSource dssSource = (DssDataSource) getDataSource();
			variant = dssSource.createVariant(file, path, t);
			}

		return variant;
	}
    
	/**
	 * Sets the elevation from the given text.
	 * @param newElevation
	 * @return 0 if unchanged or set, otherwise the parameter range's error code
	 */
    public int setElevationText(String newElevation) {
        // The text is compared, ignoring case, with the current formatted value, so re-entering
        // the shown text does nothing. A zero result from setValueString means the value was
        // accepted, and only then are observers notified.
        if (elevation.toString().compareToIgnoreCase(newElevation) == 0)
			return 0;
        int result = elevation.setValueString(newElevation);
        if(result == 0)
			notifyFlagChanged();
        return result;
    }
	
	public int setElevation(HecDouble elevation) {
		// HecDouble equality decides whether the value is unchanged; a non-zero result leaves
		// observers unnotified.
		if (this.elevation.getValue().equals(elevation))
			return 0;
		int result = this.elevation.setValue(elevation);
		if (result == 0)
			notifyFlagChanged();
		return result;
	}
	
	/**
	 * Sets the reference height from the given text.
	 */
	public int setReferenceHeightText(String newHeight) {
        // Same rules as setElevationText, applied to the reference height.
        if (referenceHeight.toString().compareToIgnoreCase(newHeight) == 0)
			return 0;
        int result = referenceHeight.setValueString(newHeight);
        if(result == 0)
			notifyFlagChanged();
        return result;
	}
	/**
	 * Same rules as setElevation, applied to the reference height.
	 */
	public int setReferenceHeight(HecDouble refHeight) {
        if (referenceHeight.getValue().equals(refHeight))
			return 0;
        int result = referenceHeight.setValue(refHeight);
        if(result == 0)
			notifyFlagChanged();
        return result;
	}
	
	/**
	 * Sets the units for this DataGage, including unit system stored
	 * @param newUnits
	 * @param updateSeries - flag true updates time series data to new units
	 * @param option - one of UNIT_KEEP, UNIT_ASSIGN, UNIT_CONVERT
	 */
	public void setUnitsAndSystem(String newUnits, boolean updateSeries, int option) {
		// An identical string (case-sensitive) returns early, and an empty string never replaces
		// the units.
		if (units != null && newUnits != null)
			if (units.compareTo(newUnits) == 0)
				return;
		// don't let the units string be assigned an empty value
		if (newUnits.length() < 1)
			return;
    	// oldUnits keeps the previous string for the case-insensitive test at the end, so a change
    	// of letter case alone stores the new string without notifying.
    	String oldUnits = units;
		units = newUnits;
		// Humidity units do not decide the unit system; for other gages unitSystem follows the
		// units through HecDataConversion, and elevation and reference height switch systems with
		// it.
		if (!this.gageType.equals(GageType.HUMIDITY)) {
			unitSystem = HecDataConversion.getUnitSystem(units);
			elevation.changeUnitSystem(unitSystem);
			referenceHeight.changeUnitSystem(unitSystem);
		}
		// Stored data changes only when asked; convertUnitsSeries itself does nothing for
		// non-manual gages or UNIT_KEEP.
		if (updateSeries)
			convertUnitsSeries(units, option);
		if (oldUnits.toLowerCase().compareTo(units.toLowerCase()) != 0)
			notifyUnitSystemListeners(unitSystem);
	}

//-----LOCAL OBJECT ACTION-----

	/**
	 * Derives the data type from the C part of the current series pathname.
	 */
	private void setDataTypeFromParameter() {
		// Clears the defined flag and maps the C part of the current series path through
		// dataTypeFromString; readDataTypeFromSeries later marks it defined only if the result is
		// not INVAL.
		setDataTypeDefined(false);
		setDataType(dataTypeFromString(getSeriesFor(getDataSourceInfo()).cPart()));
	}
	
	/**
	 * Assigns the default units of the gage type for the current unit system.
	 */
	private void setDefaultUnits() {
		// units is written directly, bypassing setUnitsAndSystem, so unitSystem and observers are
		// left alone; any system other than 1, including 0, takes the metric units.
		setUnitsDefined(false);
		if (unitSystem == 1)
			units = gageType.getEnglishUnits();
		else
			units = gageType.getMetricUnits();
	}
		
	/**
	 * Attempts to find data file for the current data gage.
	 * If the name is found in the look up table of the context, that file is used,
	 * otherwise a file name is derived from the given name.
	 * @param dssName DSS file name
	 * @param context Load context
	 * @return true if entry found in look up table
	 */
	 boolean loadFromLookup(String dssName, GageLoadContext context){
		// A manual entry gage uses the project file unless the context allows external files.
		// Otherwise a name found in the lookup table maps to a file in the context directory, with
		// .dss added if absent, and an unknown name is turned into a file name with the default
		// suffix. An empty name leaves the file as it is.
		boolean found = false;
		if (isManualEntrySource() && !context.allowsExternalFile()) {
			setProjectDssFile(true, false);
		} else if (dssName.length() > 0) {
			String file = context.getFileLookup().get(dssName);
			String tempFileName;
            if (file != null) {
				if (file.toLowerCase().indexOf(".dss") < 0) {
					file = DataTimeUtil.addExtension(file, "dss");
                    }
                tempFileName = DataTimeUtil.joinPath(context.getDirectory(), file);
                found = true;
                }
            else {
                file = DataTimeUtil.deriveFileName(dssName, context.getDefaultSuffix());
                tempFileName = DataTimeUtil.joinPath(context.getDirectory(), file);
                }
            // A missing file is reported but still assigned, so the gage keeps pointing at it.
            File path = new File(tempFileName);
            if (!path.exists()) {
            	Object[] fillers = new Object[2];
            	fillers[0] = gageName;
            	fillers[1] = tempFileName;
            	ErrorProcessor.notifyError(10618, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            	}
			setDssFileName(tempFileName, true, false);
			}
        // Units and data type are marked unresolved so they are read again from the new file when
        // next needed.
        setUnitsDefined(false);
        setDataTypeDefined(false);

		return found;
		}
	
	/**
	 * Sets the DSS file name for this DataGage.
	 * @param newFileName String file name
	 * @param resolveDirectory true to put a file name without directory in the project directory
	 * @param notify true to reset units, data type and precipitation type
	 */
	public int setDssFileName(String newFileName, boolean resolveDirectory, boolean notify) {
		// MANUAL_ENTRY and EXTERNAL_DSS use the single variant of their DataSource2;
		// MODIFIABLE_DSS updates its primary variant.
		int result = 0;
		Variant variant = null;
		if (getSourceType().equals(GridEntryType.MANUAL_ENTRY)) {
            variant = ((DataSource2) getDataSource()).getVariant();
            } 
		else if (getSourceType().equals(GridEntryType.EXTERNAL_DSS)) {
            variant = ((DataSource2) getDataSource()).getVariant();
            } 
		else if (getSourceType().equals(GridEntryType.MODIFIABLE_DSS)) {
            variant = ((DssDataSource) getDataSource()).getPrimaryVariant();
            }
        // A bare file name with no separator is placed in the project directory when
        // resolveDirectory is set.
        if (resolveDirectory && newFileName.indexOf(System.getProperty("file.separator")) < 0)
			newFileName = DataTimeUtil.joinPath(DataComparators.getProjectDirectory(), newFileName);
		// fileName records the requested name even when the variant already holds it.
		this.fileName = newFileName;
		// Equal names, ignoring case, mean no change: nothing is notified and cached units stay
		// resolved.
		if (variant.getDssFileName().compareToIgnoreCase(newFileName) == 0)
			return result;
		variant.setDssFilePath(newFileName);
		notifyDssFileChanged(newFileName);
		// With notify false, cached units, data type and precipitation type survive the change;
		// the constructor and createCopy rely on this.
		if (notify) {
			clearUnits();
			resetDataType();
			resetPrecipType();
			}
		return result;
		}
	
	/**
	 * Set combination of DSS file name and pathname for DataGage object.
	 * @param fileName String file name
	 * @param resolveDirectory true to put a file name without directory in the project directory
	 * @param path DSS pathname
	 * @return result of parsing the pathname, -2 if it is invalid
	 */
	public int setDssFileAndPath(String fileName, boolean resolveDirectory, String path) {
        // Unlike setDssFileName, the file is stored before the path is parsed, so a bad path still
        // leaves the new file in place, notifies the file change alone and returns -2.
        if (resolveDirectory && fileName.indexOf(System.getProperty("file.separator")) < 0)
			fileName = DataTimeUtil.joinPath(DataComparators.getProjectDirectory(), fileName);
		this.fileName = fileName;
		int result = 0;
		boolean fileChanged = false, pathChanged = false;
		Variant variant = null;
		if (getSourceType().equals(GridEntryType.MANUAL_ENTRY)) {
            variant = ((DataSource2) getDataSource()).getVariant();
            } 
		else if (getSourceType().equals(GridEntryType.EXTERNAL_DSS)) {
            variant = ((DataSource2) getDataSource()).getVariant();
            } 
		else if (getSourceType().equals(GridEntryType.MODIFIABLE_DSS)) {
            variant = ((DssDataSource) getDataSource()).getPrimaryVariant();
            }
		// Detect if file name has changed
		if (variant.getDssFileName().compareToIgnoreCase(fileName) == 0){
			fileChanged = false;
            }
		else{
			fileChanged = true;
			variant.setDssFilePath(fileName);
            }

		// DSSPathname.setPathname returns a negative value for a path it cannot parse.
		DSSPathname dssPath = new DSSPathname();
		result = dssPath.setPathname(path);
		// bad path
		if(result < 0){
			Object[] fillers = new Object[2];
			fillers[0] = gageName;
			fillers[1] = path;
			ErrorProcessor.notifyError(10601, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            if (fileChanged)
                notifyDssFileChanged(fileName);
            return -2;
            }
		// Detect if path has changed
		if (!variant.getDssPathname().equalsIgnoreCase(dssPath.pathname())){
			pathChanged = true;
			variant.setDssPathname(path);
			if (variant.getFPart().length() == 0)
				variant.setFPart2(" ");
            }
		else{
		    pathChanged = false;
            }
        // Exactly one notification matches what changed; if neither changed, only the reset below
        // happens.
        if (fileChanged && !pathChanged)
        	notifyDssFileChanged(fileName);
        else if (!fileChanged && pathChanged)
        	notifyDssPathChanged(path);
        else if (fileChanged && pathChanged)
        	notifyDssBothChanged(fileName, path);
        
        // On every path that parses, units, data type and precipitation type are cleared, even
        // when neither file nor path changed.
        clearUnits();
        resetDataType();
        resetPrecipType();
		return result;
		}
	
	/**
	 * Sets the DSS pathname of this gage.
	 * @param pathname
	 * @param notify true to reset units, data type and precipitation type
	 * @return result of parsing the pathname
	 */
	public int setDssPathname(String pathname, boolean notify) {
		// A bad pathname is reported and its negative parse result returned with the variant
		// untouched. A pathname equal to the stored one, ignoring case, returns 0 without
		// notifying.
		int result = 0;
		Variant variant = null;
		if (getSourceType().equals(GridEntryType.MANUAL_ENTRY)) {
            variant = ((DataSource2) getDataSource()).getVariant();
            } 
		else if (getSourceType().equals(GridEntryType.EXTERNAL_DSS)) {
            variant = ((DataSource2) getDataSource()).getVariant();
            } 
		else if (getSourceType().equals(GridEntryType.MODIFIABLE_DSS)) {
            variant = ((DssDataSource) getDataSource()).getPrimaryVariant();
            }
		DSSPathname dssPathInfo = new DSSPathname();
		result = dssPathInfo.setPathname(pathname);
		if(result < 0){
			Object[] fillers = new Object[2];
			fillers[0] = gageName;
			fillers[1] = pathname;
			ErrorProcessor.notifyError(10601, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		else{
			if (variant.getDssPathname().equalsIgnoreCase(dssPathInfo.pathname()))
				return 0;
			variant.setDssPathname(pathname);
			notifyDssPathChanged(pathname);
			if (notify) {
				clearUnits();
				resetDataType();
				resetPrecipType();
				}
			}
		
		return result;
		}
	
	/**
	 * newPathName holds part assignments, such as the "E=" form built in writeArrayValues, applied
	 * over the current series path; other parts keep their values. A parse failure is reported,
	 * but the resulting path is still passed on to setDssPathname.
	 */
	public int setDssPathFromName(String newPathName, boolean notify) {
		HmsTimeSeries series = getSeriesFor(getDataSourceInfo());
		DSSPathname dssPath = new DSSPathname(series.pathname());
		if(dssPath.setPathnameParts(newPathName) < 0){
			Object[] fillers = new Object[2];
			fillers[0] = gageName;
			fillers[1] = newPathName;
			ErrorProcessor.notifyError(10601, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		return setDssPathname(dssPath.pathname(), notify);
	}
	
	/**
	 * Maps a C part to a DSS data type by comparing, ignoring case, with the parameter names from
	 * StringUtil; unknown names give INVAL. Any name containing FLOW counts as flow.
	 */
	private DssDataType dataTypeFromString(String string) {
		DssDataType type = DssDataType.INVAL;
        if (string.equalsIgnoreCase(DataComparators.precipIncParameter())) {
            type = DssDataType.PER_CUM;
        	}					                
        else if (string.equalsIgnoreCase(DataComparators.precipCumParameter())) {
            type = DssDataType.INST_CUM;
            }
		else if (string.equalsIgnoreCase(DataComparators.flowParameter()) 
		|| string.toUpperCase().contains("FLOW")) {
			// Flow and stage are instantaneous below 1440 minutes and period averages at 1440 or
			// more; e.g. a 60 minute gage gives INST_VAL and a 1440 minute gage gives PER_AVER.
			if (getInterval() < 1440) {
				type = DssDataType.INST_VAL;
            	}
			else {
				type = DssDataType.PER_AVER;
				}
			}
		else if (string.equalsIgnoreCase(DataComparators.temperatureParameter())) {
			type = DssDataType.INST_VAL;
        }
		else if (string.equalsIgnoreCase(DataComparators.cropCoefficientParameter())) {
			type = DssDataType.INST_VAL;
        }
		else if (string.equalsIgnoreCase(DataComparators.radiationParameter())) {
			type = DssDataType.PER_AVER;
        }
		else if (string.equalsIgnoreCase(DataComparators.sunshineParameter())) {
			type = DssDataType.PER_CUM;
        }
		else if (string.equalsIgnoreCase(DataComparators.stageParameter())) {
			if (getInterval() < 1440) {
				type = DssDataType.INST_VAL;
            	}
			else {
				type = DssDataType.PER_AVER;
				}
        }
		else if (string.equalsIgnoreCase(DataComparators.sweParameter())) {
			type = DssDataType.INST_VAL;
        }
		else if (string.equalsIgnoreCase(DataComparators.windspeedParameter())) {
			type = DssDataType.INST_VAL;
		}
		else if (string.equalsIgnoreCase(DataComparators.concentrationParameter())) {
			type = DssDataType.INST_VAL;
		}
		else if (string.equalsIgnoreCase(DataComparators.sedimentLoadParameter())) {
			type = DssDataType.PER_CUM;
		}
		else if (string.equalsIgnoreCase(DataComparators.airPressureParameter())) {
			type = DssDataType.INST_VAL;
		}
		else if (string.equalsIgnoreCase(DataComparators.humidityParameter())) {
			type = DssDataType.INST_VAL;
		}
		else if (string.equalsIgnoreCase(DataComparators.altitudeParameter())) {
			type = DssDataType.INST_VAL;
		}
		else if (string.equalsIgnoreCase(DataComparators.percentParameter())) {
			type = DssDataType.INST_VAL;
		}
		else if (string.equalsIgnoreCase(DataComparators.etParameter())) {
			type = DssDataType.PER_CUM;
		}
		return type;
	}	
	
	/**
	 * Reads from the series on first use after the defined flag is cleared; later calls return the
	 * cached value.
	 */
	public DssDataType getDataType() {
		if (!isDataTypeDefined())
			readDataTypeFromSeries();
		return dataType;
	}
	
	private void setDataType(DssDataType type) {
		dataType = type;
	}
	
	/**
	 * Sets the type without touching the defined flag, so a later read from the series can still
	 * replace it only if it is INVAL.
	 */
	private void setDataTypeFromString(String string) {
		dataType = DssDataType.fromString(string);
	}
        
	/**
	 * Checks time series parameter for a basic/standard name for this type of gage.
	 * Notifies user if there's a problem with the name for this type gage.
	 * @param stationType (String) station type name
	 * @return flag true for station type correct, false otherwise
	 */
	private boolean checkStationType(String stationType) {
		boolean result = true;
		// Tests run on trimmed upper-case text, so case and surrounding blanks do not matter. A
		// precipitation parameter passes if it contains LWASS, or PRECIP together with INC or CUM.
		String upperType = stationType.trim().toUpperCase();
		if (stationType != null && stationType.length() >= 1) {
			if (gageType.equals(GageType.FLOW_GAGE)) {
				if (upperType.indexOf("FLOW") < 0)
					result = false;
	            }
			else if (gageType.equals(GageType.PRECIP_GAGE)) {
				// precipitation may also be LWASS
				if (upperType.indexOf("LWASS") >= 0) {
	            	}
				else if (upperType.indexOf("PRECIP") < 0)
					result = false;
				else if (upperType.indexOf("INC") < 0 && upperType.indexOf("CUM") < 0)
					result = false;
	            }
			else if (gageType.equals(GageType.TEMPERATURE_GAGE)) {
				if (upperType.indexOf("TEMP") < 0)
					result = false;
	            }
			else if (gageType.equals(GageType.RADIATION)) {
				if ((upperType.indexOf("SOLAR") < 0) && (upperType.indexOf("RADIATION") < 0))
					result = false;
	            }
			else if (gageType.equals(GageType.SUNSHINE_HOURS)) {
				if (upperType.indexOf("SUNSHINE") < 0)
					result = false;
	            }
			else if (gageType.equals(GageType.CROP_COEFFICIENT)) {
				if (upperType.indexOf("CROP") < 0)
					result = false;
	            }
			else if (gageType.equals(GageType.STAGE_GAGE)) {
				if ((upperType.indexOf("STAGE") < 0) && (upperType.indexOf("ELEV") < 0))
					result = false;
	            }
			else if (gageType.equals(GageType.SWE_GAGE)) {
				if (upperType.indexOf("SWE") < 0) {
					result = false;
					}
	            }
			else if (gageType.equals(GageType.WINDSPEED)) {
				if (upperType.indexOf("WINDSPEED") < 0)
					result = false;
	            }
			else if (gageType.equals(GageType.CONCENTRATION)) {
				if (upperType.indexOf("CONC") < 0)
					result = false;
	            }
			else if (gageType.equals(GageType.SEDIMENT_LOAD)) {
				if (upperType.indexOf("LOAD") < 0)
					result = false;
	            }
			else if (gageType.equals(GageType.AIR_PRESSURE)) {
				if (upperType.indexOf("PRESSURE") < 0)
					result = false;
	            }
			else if (gageType.equals(GageType.HUMIDITY)) {
				if (upperType.indexOf("HUMIDITY") < 0)
					result = false;
				}
			else if (gageType.equals(GageType.ALTITUDE)) {
				if (upperType.indexOf("ALTITUDE") < 0)
					result = false;
				}
			else if (gageType.equals(GageType.PERCENT)) {
				if (upperType.indexOf("PERCENT") < 0)
					result = false;
				}
			else if (gageType.equals(GageType.ET_GAGE)) {
				// ET matches any parameter containing those two letters.
				if (upperType.indexOf("ET") < 0)
					result = false;
	            }
			// notify the user what's wrong
			if (!result) {
				// The warning names the parameter, the gage and its type; the check still returns
				// false.
				Object[] fillers = new Object[3];
				fillers[0] = stationType;
				fillers[1] = gageName;
				fillers[2] = gageType.toString();
				ErrorProcessor.notifyError(10605, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
			}
		else {
			// An empty parameter is reported with its own warning and fails the check.
			Object[] fillers = new Object[1];
			fillers[0] = gageName;
			ErrorProcessor.notifyError(10606, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			result = false;
			}
		return result;
		}

	/**
	 * Tests for correctness of units with respect to given GageType
	 * Posts error message if incorrect and notify is set.
	 * @param unitsName Names of units
	 * @return flag true for correct units for this gage type, false otherwise
	 */
	private boolean checkUnits(String unitsName, boolean notify) {
		// Null or empty units always fail; with notify, a warning and the invalid-gage note are
		// also posted.
		if (unitsName == null || unitsName.isEmpty()) {
			if (notify) {
				Object[] fillers = new Object[2];
				fillers[0] = gageName;
				fillers[1] = gageType.toString();
				ErrorProcessor.notifyError(10621, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				notifyInvalidFlag();
				}	        			
			return false;
			}
		// result starts true, so a gage type with no branch below accepts any non-empty units.
		boolean result = true;
		// Units are trimmed and upper-cased before the exact comparisons, e.g. " cfs " passes for
		// a flow gage.
		unitsName = unitsName.trim();
		unitsName = unitsName.toUpperCase();
		if (gageType.equals(GageType.FLOW_GAGE)) {
            if ((unitsName.compareTo("CFS") == 0) || (unitsName.compareTo("M3/S") == 0) 
            || (unitsName.compareTo("CMS") == 0)) {
            	}
			else {
				result = false;
				}
            }
        else if (gageType.equals(GageType.PRECIP_GAGE)) {
            if ((unitsName.compareTo("IN") == 0) || (unitsName.compareTo("INCH") == 0) 
            || (unitsName.compareTo("INCHES") == 0)
            || (unitsName.compareTo("MM") == 0)) { 
            	}
			else {
				result = false;
				}
            }
		 else if (gageType.equals(GageType.ET_GAGE)) {
			 if ((unitsName.compareTo("IN") == 0) || (unitsName.compareTo("INCH") == 0)
				|| (unitsName.compareTo("INCHES") == 0)
				|| (unitsName.compareTo("MM") == 0)) {
				 }
			 else {
				 result = false;
				 }
			 }
		else if (gageType.equals(GageType.TEMPERATURE_GAGE)) {
            if ((unitsName.compareTo("DEG F") == 0) || (unitsName.compareTo("DEGF") == 0) 
            || (unitsName.compareTo("F") == 0)
            || (unitsName.compareTo("DEG C") == 0) || (unitsName.compareTo("DEGC") == 0) 
            || (unitsName.compareTo("C") == 0)) {
            	}
			else {
				result = false;
				}
            }
		else if (gageType.equals(GageType.RADIATION)) {
            if ((unitsName.compareTo("LANG/MIN") == 0) || (unitsName.compareTo("WATT/M2") == 0) 
            || (unitsName.compareTo("W/M2") == 0)) {
            	}
			else {
				result = false;
				}
            }
		else if (gageType.equals(GageType.SUNSHINE_HOURS)) {
            if ((unitsName.compareTo("HR") == 0) || (unitsName.compareTo("HOUR") == 0)
            || (unitsName.compareTo("HOURS") == 0)) {
            	}
			else {
				result = false;
				}
            }
		else if (gageType.equals(GageType.CROP_COEFFICIENT)) {
            // Crop coefficient gages accept only UNSPECIF.
            if ((unitsName.compareTo("UNSPECIF") == 0) || (unitsName.compareTo("UNSPECIF") == 0)) {
            	}
			else {
				result = false;
				}
            }
		else if (gageType.equals(GageType.STAGE_GAGE)) {
            if ((unitsName.compareTo("FT") == 0) || (unitsName.compareTo("FEET") == 0) 
            || (unitsName.compareTo("M") == 0)) {
            	}
			else {
				result = false;
				}
            }		
        else if (gageType.equals(GageType.SWE_GAGE)) {
            if ((unitsName.compareTo("IN") == 0) || (unitsName.compareTo("INCH") == 0) 
            || (unitsName.compareTo("INCHES") == 0)
            || (unitsName.compareTo("MM") == 0)) {
            	}
			else {
				result = false;
				}
            }
		else if (gageType.equals(GageType.WINDSPEED)) {
            if ((unitsName.compareTo("MPH") == 0) || (unitsName.compareTo("KPH") == 0) 
            || (unitsName.compareTo("FT/S") == 0)
            || (unitsName.compareTo("M/S") == 0)) {
            	}
			else {
				result = false;
				}
            }
		else if (gageType.equals(GageType.CONCENTRATION)) {
            if ((unitsName.compareTo("MG/L") == 0)) {
            	}
			else {
				result = false;
				}
            }
		else if (gageType.equals(GageType.SEDIMENT_LOAD)) {
            if ((unitsName.compareTo("TONS") == 0) || (unitsName.compareTo("TONNES") == 0)) {
            	}
			else {
				result = false;
				}
            }
		else if (gageType.equals(GageType.AIR_PRESSURE)) {
		 	// Air pressure accepts KPA or the pattern INHG, IN HG or IN-HG; the (?i) flag makes
		 	// the pattern ignore case, though the text is upper-case already.
		 	if (unitsName.compareTo("KPA") == 0 || unitsName.matches("(?i)in[ -]?hg")) {
		 		}
			else {
				result = false;
				}
			}
		else if (gageType.equals(GageType.HUMIDITY)) {
		 	if ((unitsName.compareTo("%") == 0)) {
		 		}
			else {
				result = false;
				}
			}
		else if (gageType.equals(GageType.ALTITUDE)) {
		 	if (unitsName.compareTo("MILE") == 0 || unitsName.compareTo("KM") == 0) {
		 		}
			else {
				result = false;
				}
			}
		else if (gageType.equals(GageType.PERCENT)) {
		 	if ((unitsName.compareTo("%") == 0)) {
		 		}
			else {
				result = false;
				}
			}
		// notify the user what's wrong
		if (!result && notify) {
			Object[] fillers = new Object[3];
			fillers[0] = unitsName;
			fillers[1] = gageName;
			fillers[2] = gageType.toString();
			ErrorProcessor.notifyError(10613, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			notifyInvalidFlag();
			}
		return result;
	}

	/**
	 * Checks whether the data type is appropriate for the gage type.
	 * @param dataType to check the validity of
	 * @param notify Boolean true if user should be notified of incorrect data type
	 * @return flag true if data type is appropriate for associated gage type, false if not
	 */
	private boolean checkDataType(DssDataType dataType, boolean notify) {
		// result starts false, so UNKNOWN and any gage type without a case fail.
		boolean result = false;
		switch (gageType){
		case AIR_PRESSURE:
		case ALTITUDE:
		case CONCENTRATION:
		case CROP_COEFFICIENT:
		case HUMIDITY:
		case PERCENT:
		case WINDSPEED:
			result = dataType.equals(DssDataType.INST_VAL);
			break;
		case ET_GAGE:
		case SUNSHINE_HOURS:
		case SEDIMENT_LOAD:
			result = dataType.equals(DssDataType.PER_CUM);											
			break;
		case RADIATION:
			result = dataType.equals(DssDataType.PER_AVER);
			break;
		case PRECIP_GAGE:
			// Must equal the data type of the current precipitation type, which getPrecipType may
			// first detect from the parameter.
			result = dataType.equals(getPrecipType().getDataType());
			break;
		case FLOW_GAGE:
		case STAGE_GAGE:
		case SWE_GAGE:
		case TEMPERATURE_GAGE:
			// This case works with either interval
			if (dataType.equals(DssDataType.INST_VAL)) {
				if (getInterval() >= 1440){
					Object[] fillers = new Object[1];
					fillers[0] = gageName;
					ErrorProcessor.notifyError(10617, fillers, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
					}
				result = true;
				break;
				}
			if (dataType.equals(DssDataType.PER_AVER)) {
				if (getInterval() < 1440) {
					Object[] fillers = new Object[1];
					fillers[0] = gageName;
					ErrorProcessor.notifyError(10616, fillers, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
					}
				result = true;
				}
			break;
		case UNKNOWN:
			result = false;
			break;
		default:
			break;
		}
		// Error message
		if (!result && notify) {
			Object[] fillers = new Object[3];
			fillers[0] = dataType;
			fillers[1] = gageName;
			fillers[2] = gageType.toString();
			ErrorProcessor.notifyError(10614, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		return result;
	}

	/** The number of faults validate finds in the gage's file, parameter, units and data type. */
	public int getErrorCount() {
		return validate();
	}

	/**
	 * Validates file, parameter, units and data type of this gage
	 * @return number of errors found
	 */
	public int validate() {
		// Counts one error each for the file, the parameter, the units and the data type.
		// readDataTypeFromSeries resolves units and data type first; a type still INVAL is guessed
		// from the parameter. The shared series is cleared afterwards.
		int errorCount = 0;
		
		if (!checkDssFile()) {
			errorCount++;
			}
		String stationTypeStr = getDataSourceInfo().getCPart();
		if (!checkStationType(stationTypeStr))
			errorCount++;
		// Determine units and data type
		readDataTypeFromSeries();
		if (!checkUnits(units, true)) {
			errorCount++;
			}
		if (getDataType().equals(DssDataType.INVAL)) {
			setDataType(dataTypeFromString(stationTypeStr));
			}
		if (!checkDataType(getDataType(), true)) {
			errorCount++;
			}
		clearSeries();
		
		return errorCount;
		}
	
	/**
	 * Clears the precipitation type
	 */
	private void resetPrecipType() {
		// getPrecipType detects the type again from the parameter on its next call.
		precipType = PrecipSource.UNSPECIFIED_PRECIP;
	}
	
	/**
	 * Determines the precipitation type from the parameter part of the DSS path
	 * and updates the data type to match.
	 * @return detected precipitation type
	 */
	private PrecipSource detectPrecipType() {
		// Non-precipitation gages stay UNSPECIFIED. The parameter is lower-cased; inc or cum must
		// occur after the first character, e.g. precip-inc gives incremental, while lwass anywhere
		// gives incremental. The data type is then set to match whatever type results, including
		// unspecified.
		precipType = PrecipSource.UNSPECIFIED_PRECIP;
		if (!getGageType().equals(GageType.PRECIP_GAGE)) {
			return precipType;
			} 		
		String cPart = getDataSourceInfo().getCPart().trim().toLowerCase();
		if (cPart != null && cPart.length() > 0) {
			if (cPart.indexOf("inc") > 0)
				precipType = PrecipSource.INCREMENTAL_PRECIP;
			else if (cPart.indexOf("cum") > 0)
				precipType = PrecipSource.CUMULATIVE_PRECIP;
			else if (cPart.indexOf("lwass") >= 0)
				precipType = PrecipSource.INCREMENTAL_PRECIP;
			if (!dataType.equals(precipType.getDataType()))
				setDataType(precipType.getDataType());
			}
		return precipType;
	}
	
	/**
	 * Returns true if unit string has been resolved.
	 * @return boolean flag true if defined 
	 */
	private boolean isUnitsDefined() {
		return unitsDefined;
	}
	
	private void setUnitsDefined(boolean value) {
		unitsDefined = value;
	}
	
	private void clearUnits() {
		units = "";
		setUnitsDefined(false);
	}
	
	/**
	 * Reads the units from the time series of this gage, trying other
	 * records of the same path if the first read has none.
	 * @return units found, or an empty string
	 */
	private String readUnitsFromSeries() {
		// Cached units are returned once defined. Otherwise a span is read from the date of the
		// path's D part: one day for intervals under 15 minutes, 30 days under 1440, and 364 days
		// otherwise; e.g. a 60 minute path reads 30 days.
		if (isUnitsDefined())
			return units;
		String unitsStr = "";
		HmsTimeSeries rSeries = getSeriesFor(getDataSourceInfo());
		if (rSeries.DSSFileName().length() > 0) {
			HecTime startTime = new HecTime();
			HecTime endTime = new HecTime();
			TimeSeriesContainer container = new TimeSeriesContainer();
			int interval = HmsTimeSeries.getIntervalFromEPart(rSeries.ePart());
            startTime.setDate(rSeries.dPart());
            startTime.setTime("00:00");
            endTime.set(startTime);
			// Add increment of time based on interval
			if (interval < 15)
				endTime.addDays(1);
			else if (interval < 1440)
				endTime.addDays(30);
			else
				endTime.addDays(364);
			rSeries.setStartTime(startTime);
			rSeries.setEndTime(endTime);
			rSeries.reset();
			rSeries.read(container, false);
			if (DataTimeUtil.countValues(container) > 0) {
				if ((container.units != null) && (container.units.length() > 0)) {
					unitsStr = container.units;
                    }
                }
            // If that span gives no units, the catalog is searched for records with the same path,
            // any D part and an E part starting with the same text; the first with values, units
            // and a type supplies the units.
            if (unitsStr.length() == 0) {
                String filename = rSeries.DSSFileName();
                DSSPathname pathname = new DSSPathname();
                pathname.setAPart(rSeries.aPart());
                pathname.setBPart(rSeries.bPart());
                pathname.setCPart(rSeries.cPart());
                pathname.setDPart("*");
                pathname.setEPart(rSeries.ePart().concat("*"));
                pathname.setFPart(rSeries.fPart());
                String path = pathname.toString();
                Set catalog = DssCatalog.INSTANCE.listPaths(filename, path);
				// Check for any paths in the file that might provide data and get units
                DSSPathname aPathname = new DSSPathname();
                Iterator it = catalog.iterator();
                while (it.hasNext()) {
                    aPathname.setPathname((String) it.next());
                    startTime.setDate(aPathname.dPart());
                    startTime.setTime("00:00");
                    endTime.set(startTime);
					if (interval < 15)
						endTime.addDays(1);
					else if (interval < 1440)
						endTime.addDays(30);
					else
						endTime.addDays(364);
					rSeries.setStartTime(startTime);
					rSeries.setEndTime(endTime);
                    rSeries.reset();
                    rSeries.read(container, false);
                    if (DataTimeUtil.countValues(container) > 0) {
                        if ((container.units != null) && (container.units.length() > 0)) 
                            if ((container.type != null) && (container.type.length() > 0)) {
                                unitsStr = container.units;
                                break;
                            }
                        }
                    }
                }
            }

		// Found units go through setUnitsAndSystem, so unitSystem and observers update; when
		// nothing is found units stay unresolved and the next call reads again.
		if (unitsStr.length() > 0) {
			if (units.toLowerCase().compareTo(unitsStr.toLowerCase()) != 0){
                setUnitsAndSystem(unitsStr, false, UNIT_KEEP);
            }
			setUnitsDefined(true);
		}
                
		return unitsStr;
	}

	/**
	 * Returns true if data type has been resolved.
	 * @return boolean flag true if defined
	 */
	private boolean isDataTypeDefined() {
		return dataTypeDefined;
	}
	
	private void setDataTypeDefined(boolean value) {
		dataTypeDefined = value;
	}
	
	private void resetDataType() {
		dataType = DssDataType.INVAL;
		setDataTypeDefined(false);
	}

	
	/**
	 * Reads units and data type from the time series of this gage,
	 * falling back to defaults when none are found.
	 */
	private void readDataTypeFromSeries() {
		// Same search as readUnitsFromSeries, but the first read must supply both units and type,
		// and both always come from the same record.
		if (isUnitsDefined() && isDataTypeDefined())
        	return;
		String unitsStr = "";
		String typeStr = "";
		HmsTimeSeries rSeries = getSeriesFor(this.getDataSourceInfo());
		if (rSeries.DSSFileName().length() > 0) {
			HecTime startTime = new HecTime();
			HecTime endTime = new HecTime();
			TimeSeriesContainer container = new TimeSeriesContainer();
			int interval = HmsTimeSeries.getIntervalFromEPart(rSeries.ePart());
            startTime.setDate(rSeries.dPart());
            startTime.setTime("00:00");
            endTime.set(startTime);
			// Add increment of time based on interval
			if (interval < 15)
				endTime.addDays(1);
			else if (interval < 1440)
				endTime.addDays(30);
			else
				endTime.addDays(364);
			rSeries.setStartTime(startTime);
			rSeries.setEndTime(endTime);
			rSeries.reset();
			rSeries.read(container, false);
            if (DataTimeUtil.countValues(container) > 0) {
                if ((container.units != null) && (container.units.length() > 0)) 
                    if ((container.type != null) && (container.type.length() > 0)) {
                        unitsStr = container.units;
						typeStr = container.type;
                        }
                }
            if (unitsStr.length() == 0) {
                String filename = rSeries.DSSFileName();
                DSSPathname pathname = new DSSPathname();
                pathname.setAPart(rSeries.aPart());
                pathname.setBPart(rSeries.bPart());
                pathname.setCPart(rSeries.cPart());
                pathname.setDPart("*");
                pathname.setEPart(rSeries.ePart().concat("*"));
                pathname.setFPart(rSeries.fPart());
                String path = pathname.toString();
                Set catalog = DssCatalog.INSTANCE.listPaths(filename, path);
				// Check for any paths in the file that might provide data and get units
                DSSPathname aPathname = new DSSPathname();
                Iterator it = catalog.iterator();
                while (it.hasNext()) {
                    aPathname.setPathname((String) it.next());
                    startTime.setDate(aPathname.dPart());
                    startTime.setTime("00:00");
                    endTime.set(startTime);
					if (interval < 15)
						endTime.addDays(1);
					else if (interval < 1440)
						endTime.addDays(30);
					else
						endTime.addDays(364);
					rSeries.setStartTime(startTime);
					rSeries.setEndTime(endTime);
                    rSeries.reset();
                    rSeries.read(container, false);
                    if (DataTimeUtil.countValues(container) > 0) {
                        if ((container.units != null) && (container.units.length() > 0)) 
                            if ((container.type != null) && (container.type.length() > 0)) {
                                unitsStr = container.units;
								typeStr = container.type;
                                break;
                            }
                        }
                    }
                }
            }
        
		// Get the units of measure
		if (unitsStr.length() > 0) {
			// Units are stored lower-cased; the comparison ignores case, so only a real change
			// reaches setUnitsAndSystem. With no units found, the gage type defaults are used and
			// still marked defined.
			if (units == null || units.compareToIgnoreCase(unitsStr.toLowerCase()) != 0)
                setUnitsAndSystem(unitsStr.toLowerCase(), false, UNIT_KEEP);
			setUnitsDefined(true);
			}
		else {
			setDefaultUnits();
			setUnitsDefined(true);
			}
                
		// Get the data type
		if (typeStr.length() > 0){
			// A found type fills in only a null or INVAL data type, so a type set earlier, e.g.
			// from a DataType property, is kept. Without one the type comes from the parameter and
			// counts as defined only if it is not INVAL, so an unknown parameter is tried again
			// next time.
			if (dataType == null || dataType.equals(DssDataType.INVAL))
				setDataType(DssDataType.fromString(typeStr));
			setDataTypeDefined(true);
            }
		else {
			setDataTypeFromParameter();
			setDataTypeDefined(!dataType.equals(DssDataType.INVAL));
            }
	}


	/**
	 * Changes the precipitation type of the current gage
	 */
	public void setPrecipType(PrecipSource type, boolean synchronize) {
		// Ignored for non-precipitation gages and for an unchanged type. synchronize rewrites the
		// stored data to the new type; otherwise only an empty variant parameter is filled in, and
		// the data type is marked for re-reading.
		if (!gageType.equals(GageType.PRECIP_GAGE))
			return;
		if (precipType.equals(type))
			return;
		PrecipSource oldType = precipType;
		precipType = type;
		Variant variant = this.getDataSourceInfo();
		if (synchronize) {
			convertPrecipSeries(oldType, precipType);
        }
		else if (variant.getCPart().length() == 0) {
			variant.setCPart2(type.getParameter());
			setDataTypeDefined(false);
            }
		notifyPrecipChanged();
	}
	
	/**
	 * Changes the precipitation type of the current gage as given in the parameter
	 */
	public void setPrecipTypeFromString(String string, boolean sync) {
        // Only incremental and cumulative, in any case, are recognised; any other text changes
        // nothing.
        if (string.compareToIgnoreCase("incremental") == 0)
			setPrecipType(PrecipSource.INCREMENTAL_PRECIP, sync);
        else if (string.compareToIgnoreCase("cumulative") == 0)
			setPrecipType(PrecipSource.CUMULATIVE_PRECIP, sync);
	}
	
	@Deprecated
	public void setManualEntry(boolean flag) {
		setManualEntryFlag(flag);
	}
	
	@Deprecated
	private void setManualEntryFlag(boolean flag) {
		// true selects manual entry and false external DSS, each through setSourceType, before the
		// manual-entry observers are told.
		if (manualEntry == flag)
			return;
		manualEntry = flag;
		if (manualEntry)
			setSourceType(GridEntryType.MANUAL_ENTRY);
		else
			setSourceType(GridEntryType.EXTERNAL_DSS);
		notifyManualChanged();
	}
	
	public void setIntervalValue(int interval, boolean synchronize) {
		// An unchanged interval returns early. With synchronize and a known old interval, manual
		// entry data is rewritten first; the variant interval is set next.
		if (getInterval() == interval)
			return;
		int oldInterval = getInterval();
		if (synchronize && oldInterval > 0) {
			convertIntervalSeries(oldInterval, interval);
        }
		getDataSourceInfo().setInterval(interval);
		// For manual entry the pathname E part is rebuilt from the new interval; getInterval reads
		// the E part before the variant's interval, so this keeps it in step with the new value.
		if (getSourceType().equals(GridEntryType.MANUAL_ENTRY)) {
			String pathnameString = getSourcePathname();
			DSSPathname pathname = new DSSPathname(pathnameString);
			pathname.setEPart(HecTimeSeriesBase.getEPartFromInterval(interval));
			setDssPathname(pathname.getPathname(), false);
		}
		notifyIntervalChanged(interval);
	}
	
	/**
	 * Sets Unit System flag for this gage, overriding
	 * determination by unit string
	 * @param unitSystem
	 */
	public void setOverrideUnitSystem(int unitSystem) {
		// Acts only on a different system; elevation and reference height are converted along with
		// it.
		if (this.unitSystem != unitSystem) {
			this.unitSystem = unitSystem;
			elevation.changeUnitSystem(unitSystem);
			referenceHeight.changeUnitSystem(unitSystem);
		}
	}

//-----LOCAL ACCESSORS-----
	
	@Override
	public String getName(){
		return getGageName();
	}
	
	/** 
	 * @return name of this gage
	 */
	public String getGageName(){
		return gageName;
	}
	
	/**
	 * Returns the description associated with this gage
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Return the station Id associated with this gage
	 * @return String station identifier
	 */
	public String getStationId() {
		return stationId;
	}

	/**
	 * Returns the live Coordinate, so callers can edit the location in place; the elevation and
	 * reference height getters return copies instead.
	 */
	public Coordinate getLatitudeObj() {
		return latitude;
	}
	
	public Coordinate getLongitudeObj() {
		return longitude;
	}
	
	public ParamRange getElevationCopy(){
		return new ParamRange(elevation);
	}
	
    public ParamRange getReferenceHeightCopy(){
        return new ParamRange(referenceHeight);
    }
    
	public GageType getGageType() {
		return gageType;
	}    
    
	/**
	 * Type of the time series record in use
	 * @return int record type
	 */
	int getRecordType() {
		// Returns 0 when there is no series; the call repoints the shared series at the active
		// variant.
		int result = 0;
		HmsTimeSeries series = getSeriesFor(getDataSourceInfo());
		if (series != null)
			result = series.recordType();
		return result;
		}

	/**
	 * Gives the unit system code for the units of this gage, metric if undetermined
	 * @return unit system code
	 */
	public int getUnitSystemOrDefault() {
		// A unit system code of 0 from HecDataConversion falls back to 2, e.g. for empty units.
		int unitSystem =  HecDataConversion.getUnitSystem(getUnitsOrDefault());
		if (unitSystem == 0)
			unitSystem = 2;
		return unitSystem;
	}

	@Deprecated
	private boolean isManualEntryFlag() {
		return manualEntry;
	}
	
	/**
	 * Indicate if gage does NOT have manual entry of time series
	 */
	public boolean isNotManual() {
		return !isManualEntrySource();
		}

	public boolean isManualEntrySource() {
		return getSourceType().equals(GridEntryType.MANUAL_ENTRY);
		}
	
	public String getSourceDssName() {
		return getDataSourceInfo().getDssFileName();
		}
	
	public String getSourcePathname() {
		return getDataSourceInfo().getDssPathname();
		}
	
	/**
	 * Gets the units, read from the series when the source is not manual entry
	 */
	public String getUnitsOrDefault() {
		// Manual entry returns the stored string; other sources read the series, which gives the
		// cached units once defined or an empty string when none are found.
		String units = this.units;
		if (isNotManual())
			units = readUnitsFromSeries();
		return units;
	}
	
	String getSourceBPart() {
		return getDataSourceInfo().getBPart();
		}

	String getSourceEPart() {
		return getDataSourceInfo().getEPart();
	}
	
	/**
	 * Get interval value either from series E part or from the variant
	 */
	public int getInterval() {
		// The E part wins when present; the variant's own interval is used only when the E part is
		// empty.
		int interval;
		String path = getSourceEPart();
		if (path != null && path.length() > 0)
			interval = HecTimeSeries.getIntervalFromEPart(path);
		else
			interval = getDataSourceInfo().getInterval();
		return interval;
	}
	
	void clearSeries() {
		getSeries().clear();
	}
	
	private HmsTimeSeries getSeries() {
		return series;
	}
	
	/**
	 * Points the time series of this gage at the file and pathname of the variant
	 * @return HmsTimeSeries - time series
	 */
	public HmsTimeSeries getSeriesFor(Variant variant) {
		// Returns the one shared series rather than a new object; every caller repoints it, so the
		// file and path set here hold only until the next call. An empty file name leaves the
		// previous file in place.
		HmsTimeSeries result = getSeries();
		String temp = variant.getDssFileName();
		if (temp.length() > 0)
	        result.setDSSFileName(temp, true);
		result.setPathname(variant.getDssPathname());
		return result;
	}
	
	/**
	 * Get precipitation type, null if not a precipitation gage
	 */
	public PrecipSource getPrecipType() {
		// Returns null for other gage types; an unspecified type triggers detection from the
		// parameter, which also adjusts the data type.
		if (!gageType.equals(GageType.PRECIP_GAGE))
			return null;
		if (precipType.equals(PrecipSource.UNSPECIFIED_PRECIP))
			detectPrecipType();
		return precipType;
		}
	
	/**
	 * Gives project dss name
	 * @return string file name
	 */
	public String getProjectDssName() { 
		// Project name plus the dss extension, without a directory; setDssFileName adds the
		// project directory when resolveDirectory is set.
		return DataTimeUtil.addExtension(ModelRegistry.getProject().name(), ".dss");
		}
	
	/**
	 * Builds the dss path name based on current precip type and gage type 
	 * @return String constructed full dss pathname for this gage
	 */
	public String buildDssPathname(Variant variant) {
		// Builds the path from a blank A part, the gage name as B, the standard parameter of the
		// gage type as C, a blank D part, the interval's E part and GAGE as F.
		DSSPathname dssPathname = new DSSPathname();
		
		dssPathname.setAPart(" ");
		dssPathname.setBPart(gageName);
		if (gageType.equals(GageType.FLOW_GAGE)) {	
			dssPathname.setCPart(DataComparators.flowParameter());
			}
		else if (gageType.equals(GageType.PRECIP_GAGE)) {
			// Any precipitation type other than incremental gets the cumulative parameter.
			if (getPrecipType().equals(PrecipSource.INCREMENTAL_PRECIP))
				dssPathname.setCPart(DataComparators.precipIncParameter());
			else
				dssPathname.setCPart(DataComparators.precipCumParameter());
		    }
		else if (gageType.equals(GageType.STAGE_GAGE)) {
			dssPathname.setCPart(DataComparators.stageParameter());
		    }
		else if (gageType.equals(GageType.TEMPERATURE_GAGE)) {
			dssPathname.setCPart(DataComparators.temperatureParameter());
		    }
		else if (gageType.equals(GageType.SWE_GAGE)) {
			dssPathname.setCPart(DataComparators.sweParameter());
		    }
		else if (gageType.equals(GageType.RADIATION)) {
			dssPathname.setCPart(DataComparators.radiationParameter());
		    }
		else if (gageType.equals(GageType.SUNSHINE_HOURS)) {
			dssPathname.setCPart(DataComparators.sunshineParameter());
		    }
		else if (gageType.equals(GageType.CROP_COEFFICIENT)) {
			dssPathname.setCPart(DataComparators.cropCoefficientParameter());
		    }
		else if (gageType.equals(GageType.ET_GAGE)) {
			dssPathname.setCPart(DataComparators.etParameter());
		    }
		else if (gageType.equals(GageType.WINDSPEED)) {
			dssPathname.setCPart(DataComparators.windspeedParameter());
		    }
		else if (gageType.equals(GageType.CONCENTRATION)) {
			dssPathname.setCPart(DataComparators.concentrationParameter());
		    }
		else if (gageType.equals(GageType.SEDIMENT_LOAD)) {
			dssPathname.setCPart(DataComparators.sedimentLoadParameter());
		    }
		else if (gageType.equals(GageType.HUMIDITY)) {
			dssPathname.setCPart(DataComparators.humidityParameter());
		    }
		else if (gageType.equals(GageType.AIR_PRESSURE)) {
			dssPathname.setCPart(DataComparators.airPressureParameter());
		    }
		else if (gageType.equals(GageType.ALTITUDE)) {
			dssPathname.setCPart(DataComparators.altitudeParameter());
		    }
		else if (gageType.equals(GageType.PERCENT)) {
			dssPathname.setCPart(DataComparators.percentParameter());
		    }
		dssPathname.setDPart(" ");
		// A null variant means the active variant; the E part comes from that variant's interval
		// when getInterval is positive, and is blank otherwise.
		if (variant == null)
			variant = getDataSourceInfo();
		if (getInterval() > 0) {
			dssPathname.setEPart(HecTimeSeriesBase.getEPartFromInterval(variant.getInterval()));
	    }
		else {
			dssPathname.setEPart(" ");
	    }
		dssPathname.setFPart("GAGE");
		return dssPathname.pathname();
	}

	/**
	 * Sets the project DSS file as the file of this gage
	 */
	public void setProjectDssFile(boolean resolveDirectory, boolean notify) {
		// The file name carries no directory, so resolveDirectory true is what places it in the
		// project directory.
		setDssFileName(getProjectDssName(), resolveDirectory, notify);
		}

	/**
	 * Sets the pathname built from the gage properties
	 * @param notify
	 */
	public void setDefaultPathname(boolean notify) {
		// Passing null builds the pathname from the active variant.
		setDssPathname(buildDssPathname(null), notify);
		}
	
	/**
	 * @param start
	 * @param end
	 * @return true if both times are defined and the variant has a time window with them
	 */
	public boolean hasTimeWindow(HecTime start, HecTime end) {
		// Undefined times answer false without taking the lock.
		if (start.isDefined() && end.isDefined()) {
			lock.lock();
			try {
				return getDataSourceInfo().hasTimeWindow(start, end);
			} finally {
				lock.unlock();
			}
		}
		return false;
	}
	
	/**
	 * Adds a time window to the variant. For regular intervals the end time is
	 * moved to the next interval boundary if needed.
	 * @return true if the window was added
	 */
	boolean addTimeWindow(Variant variant, HecTime start, HecTime end) {
		// Undefined times and an end before the start are rejected with a warning. For regular E
		// parts (not starting with ir-), the end is rounded up to a whole number of intervals from
		// the start.
		boolean result = false;
		if (!start.isDefined() || !end.isDefined()) {
			Object[] fillers = new Object[1];
			fillers[0] = gageName;
			ErrorProcessor.notifyError(10602, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return result;
			}
		if (end.lessThan(start)) {
			Object[] fillers = new Object[1];
			fillers[0] = gageName;
			ErrorProcessor.notifyError(10609, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return result;
			}
		HecTime newEndT = new HecTime(end);
        String windowType = variant.getEPart().toLowerCase();
        if (!windowType.startsWith("ir-")) {
        	TimeWindow window = new TimeWindow(start, end);
        	int interval = getInterval();
        	int length = window.getNumberIntervals(interval);
            // E.g. interval 15, start 00:00, end 00:50: if getNumberIntervals gives 3, 00:45
            // differs from the end, so the end becomes 01:00 and a warning names the new end.
            newEndT.set(start);
            newEndT.addMinutes(length * interval);
        	if (!newEndT.equalTo(end)) {
        		// Set end to incremental time larger than given end
        		newEndT.addMinutes(interval);
        		Object[] fillers = new Object[2];
        		fillers[0] = getGageName();
        		fillers[1] = DataComparators.formatTime(newEndT, false);
        		ErrorProcessor.notifyError(10611, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        		}
            }

		lock.lock();
		try {
			// A duplicate window is refused with a warning; the check and the insert run under one
			// hold of the lock, so no other thread can add the same window between them.
			if (variant.hasTimeWindow(start, newEndT)){
				// same window already exists
				Object[] fillers = new Object[3];
				fillers[0] = gageName;
				fillers[1] = DataComparators.formatTime(start, false);
				fillers[2] = DataComparators.formatTime(newEndT, false);
				ErrorProcessor.notifyError(10608, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			} else {
				result = variant.addTimeWindow(start, newEndT);
      			}
		} finally {
			lock.unlock();
			}
		return result;
	}

	/**
	 * Removes the time window with the given times from the variant.
	 * @return 0 on success, -1 on undefined times or failure
	 */
	public int removeTimeWindow(Variant variant, HecTime startTime, HecTime endTime) {
		// Returns -1 for undefined times or when the variant does not remove a window.
		if (!startTime.isDefined() || !endTime.isDefined()) {
			Object[] fillers = new Object[1];
			fillers[0] = gageName;
			ErrorProcessor.notifyError(10602, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return -1;
			}
		boolean removed;
		lock.lock();
		try {
			removed = variant.removeTimeWindow(startTime, endTime);
		} finally {
			lock.unlock();
			}
		if (removed) {
			return 0;
			}
		return -1;
	}
	
	/**
	 * Changes the time window of the variant from the old to the new start and end times.
	 * @return integer, result is one of the following:
	 *    0 - time window changed
	 *    -1 - a time is undefined
	 *    -2 - new end time before new start time
	 *    -3 - variant is null
	 *    -6 - the change failed
	 */
	public int changeTimeWindow(Variant variant, HecTime startTime, HecTime endTime, HecTime start, HecTime end) {
		// startTime and endTime identify the existing window and start and end are its new bounds;
		// only the new bounds are checked for order, and the null variant check comes after the
		// time checks.
		if (!startTime.isDefined() 
		|| !endTime.isDefined()
		|| !start.isDefined()
		|| !end.isDefined()) {
			Object[] fillers = new Object[1];
			fillers[0] = gageName;
			ErrorProcessor.notifyError(10602, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return -1;
			}
		if (end.lessThan(start)) {
			Object[] fillers = new Object[1];
			fillers[0] = gageName;
			ErrorProcessor.notifyError(10610, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return -2;
			}
		if (variant == null) {
			return -3;
			}
		int result = 0;
		lock.lock();
		try {
			if (!variant.updateTimeWindow(startTime, endTime, start, end)) {
				result = -6;
				}
		} finally {
			lock.unlock();
			}
		return result;
		}
	
	public TimeWindow getPeriodFromRange(TimeRange range) {
		Variant variant = null;
		// Uses the same variant choice as setDssFileName, the primary variant for MODIFIABLE_DSS,
		// rather than the active variant used by findPeriodFromSeries.
		if (getSourceType().equals(GridEntryType.MANUAL_ENTRY))
			variant = ((DataSource2) getDataSource()).getVariant();
		else if (getSourceType().equals(GridEntryType.EXTERNAL_DSS))
			variant = ((DataSource2) getDataSource()).getVariant();
		else if (getSourceType().equals(GridEntryType.MODIFIABLE_DSS))
			variant = ((DssDataSource) getDataSource()).getPrimaryVariant();
		return findPeriod(variant, range.start, range.end);
	}

	
	/**
	 * Finds the time window in the current variant that exactly
	 * matches the input start and end times
	 * @return matching time window or null
	 */
	public TimeWindow findPeriodFromSeries(HecTime startTime, HecTime endTime) {
		return findPeriod(getDataSourceInfo(), startTime, endTime);
		}

	/**
	 * Finds the time window in the given variant that exactly
	 * matches the input start and end times
	 * @return matching time window or null
	 */
	public TimeWindow findPeriod(Variant variant, HecTime startTime, HecTime endTime) {
		// An empty window list posts a warning and returns null; otherwise the first window with
		// exactly equal start and end wins, and no match returns null without a warning.
		TimeWindow result = null;
		lock.lock();
		try {
			List windows = variant.getTimeWindows();
			if (windows.size() < 1) {
				Object[] fillers = new Object[1];
				fillers[0] = gageName;
				ErrorProcessor.notifyError(10603, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				return result;
			}
			int size = windows.size();					
			for (int i = 0; i < size; i++) {
				TimeWindow window = (TimeWindow) windows.get(i);
				if (window.getStartTime().equalTo(startTime)
						&& window.getEndTime().equalTo(endTime)) {
					result = window;
					break;
					}
				}
		} finally {
			lock.unlock();
		}
                
		return result;
	}
	
	/**
	 * Verifies that the DSS file and pathname of this gage are defined and
	 * that the file exists and has records. Posts an error if not.
	 * @return true if dss file name and dss pathname are valid, false otherwise
	 */
	public boolean checkDssFile() {
		// Fails on a missing file name or pathname, a file that does not exist, or a file with no
		// records at all; whether the gage's own path has records is not tested.
		boolean result = true;

		String fileFound = null;
		String pathFound = null;
		Variant variant = getDataSourceInfo();
		if (variant != null){
			fileFound = variant.getDssFileName();
			pathFound = variant.getDssPathname();
			}
		if (fileFound == null || fileFound.length() < 1)
			result = false;
		else if (pathFound == null || pathFound.length() < 1)
			result = false;
		else if (!HecDSSFileAccess.doesDSSFileExist(fileFound))
			result = false;
		else {
			HecDSSFileAccess access = new HecDSSFileAccess();
			access.setDSSFileName(fileFound);
			if (access.numberRecords() == 0)
				result = false;
			access.close();
			}
				
		// One warning names the gage, its type, the variant name (or Undefined), the file and the
		// path.
		if (!result) {
			Object[] fillers = new Object[5];
			fillers[0] = gageName;
			fillers[1] = gageType.toString();
			fillers[2] = "Undefined";
			if (variant != null){
				fillers[2] = variant.getName();
			}
			fillers[3] = fileFound;
			fillers[4] = pathFound;
			ErrorProcessor.notifyError(10615, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		return result;
		}

	/**
	 * Computes a value between the start and end time
	 * @param startTime - the start time
	 * @param endTime - the end time
	 * @param units - unit system of the result
	 * @param mode - 0 interpolate, 1 average, 2 incremental
	 * @param doubleContainer container to receive the value
	 * @return 1 if a value was set, 0 otherwise
	 */
	public int getAccumulatedValue(LocalDateTime startTime, LocalDateTime endTime, int units, int mode,
		doubleContainer doubleContainer) {
		// The LocalDateTime values are converted to HecTime and passed to the HecTime overload.
		return getAccumulatedValue(TimeConverter.toHecTime(startTime), TimeConverter.toHecTime(endTime), units, mode, doubleContainer);
	}

	private int getAccumulatedValue(HecTime startTime, HecTime endTime, int units, int mode,
		doubleContainer doubleContainer) {
               
		int result = 0;
                
		// Read a little beyond the requested times
		HecTime timeWindowStartTime = new HecTime(startTime);
		// Reads from one gage interval before startTime to one after endTime so the transforms
		// have a point on each side; e.g. 15 minute data asked for 01:00 to 02:00 reads 00:45 to
		// 02:15.
		timeWindowStartTime.subtractMinutes(getIntervalMinutes());
		HecTime timeWindowEndTime = new HecTime(endTime);
		timeWindowEndTime.addMinutes(getIntervalMinutes());
                
		lock.lock();
		try {
			HmsTimeSeries dataInfo = getSeriesFor(getDataSourceInfo());
			dataInfo.setStartTime(timeWindowStartTime);
			dataInfo.setEndTime(timeWindowEndTime);
			dataInfo.resetArrayTime();
			TimeSeriesContainer container = new TimeSeriesContainer();
			int status = dataInfo.read(container, false);
			// Quality arrays are cleared so the math below works on values alone.
			container.quality = null;
			container.quality7 = null;
			String massageStr = container.type;
                
			// The record's type and units overwrite the cached data type and units directly,
			// without setting the defined flags; any change of the units string notifies observers
			// with the new system.
			if (massageStr != null && massageStr.length() > 0) {
				dataType = DssDataType.fromString(massageStr);
			}
                
			String _units = container.units;
			if (_units != null && _units.length() > 0 
						&& this.units.compareToIgnoreCase(_units) != 0) {
				this.units = _units;
				notifyUnitSystemListeners(HecDataConversion.getUnitSystem(this.units));	
			}
                
			// Check for negative values
			String type = container.type != null ? container.type : "";
			// For instantaneous cumulative data any negative value other than the missing marker
			// sets status -2 and posts one warning.
			if(type.compareTo("INST-CUM") == 0){
				for(int i = 0; i < container.values.length; i++){
					if(container.values[i] != -3.4028234663852886E38 && container.values[i] < 0.0) {
						status = -2;
						Object[] fillers = new Object[1];
						fillers[0] = getGageName();
						ErrorProcessor.notifyError(10620, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						break;
						}
				}
			}
 
			// Status -1 and positive statuses go on to the math; any other status returns 1 with
			// -3.4028234663852886E38, the value countMissingValues counts as missing, in the
			// container.
			if (status != -1 && status <= 0) {
				result = 1;
				doubleContainer.value = -3.4028234663852886E38;
			}
			else {
				try{
					TimeSeriesMath tsMath = new TimeSeriesMath();
					tsMath.setData(container);
					// Container holding the two requested times
					TimeSeriesContainer times = new TimeSeriesContainer();
					// A two-point container at startTime and endTime is the target for every
					// transform below.
					times.numberValues = 2;
					times.values = new double[2];
					times.times = new int[2];
					HecTime aTime = new HecTime(startTime);
					aTime.setTimeGranularity(1);
					times.times[0] = aTime.value();
					aTime = new HecTime(endTime);
					aTime.setTimeGranularity(1);
					times.times[1] = aTime.value();
                		
					TimeSeriesMath tsMathArgument = new TimeSeriesMath();
					tsMathArgument.setData(times);
                		
					// Mode 0 uses the INT transform and mode 1 the AVE transform; both return
					// index 1, the value at endTime, converted to the requested unit system.
					if (mode == 0) {
						HecMath outSequence = tsMath.transformTimeSeries(tsMathArgument, "INT", true);
						if (outSequence != null) {
							TimeSeriesContainer data = (TimeSeriesContainer) outSequence.getData();
							HecDataConversion.convertUnits(data, units);
							doubleContainer.value = data.values[1];
							result = 1;
							}
						}
					else if (mode == 1) {
						HecMath outSequence = tsMath.transformTimeSeries(tsMathArgument, "AVE", true);
						if (outSequence != null) {
							TimeSeriesContainer data = (TimeSeriesContainer) outSequence.getData();
							HecDataConversion.convertUnits(data, units);
							doubleContainer.value = data.values[1];
							result = 1;
							}
						}
					else if (mode == 2) {
						// Mode 2 gives the amount between the two times. Instantaneous cumulative
						// data is interpolated at both times and differenced, leaving one value at
						// index 0; e.g. totals 10.0 and 12.5 give 2.5. Other types with no branch
						// leave result 0.
						if(type.compareTo("INST-CUM") == 0){
							HecMath outSequence = tsMath.transformTimeSeries(tsMathArgument, "INT", true, 0.0);
							if (outSequence != null) {
								HecMath differences = outSequence.successiveDifferences();
								if (differences != null) {
									TimeSeriesContainer data = (TimeSeriesContainer) differences.getData();
									HecDataConversion.convertUnits(data, units);
									doubleContainer.value = data.values[0];
									result = 1;
									}
								}
							}
						else if(type.compareTo("PER-CUM") == 0) {
							// Period cumulative data is accumulated with ACC, and instantaneous or
							// period-average data is integrated with ITG; index 1 holds the amount
							// ending at endTime.
							HecMath outSequence = tsMath.transformTimeSeries(tsMathArgument, "ACC", true, 0.0);
							if (outSequence != null) {
								TimeSeriesContainer data = (TimeSeriesContainer) outSequence.getData();
								HecDataConversion.convertUnits(data, units);
								doubleContainer.value = data.values[1];
								result = 1;
								}
							}
						else if(type.compareTo("INST-VAL") == 0) {
							HecMath outSequence = tsMath.transformTimeSeries(tsMathArgument, "ITG", true);
							if (outSequence != null) {
								TimeSeriesContainer data = (TimeSeriesContainer) outSequence.getData();
								HecDataConversion.convertUnits(data, units);
								doubleContainer.value = data.values[1];
								result = 1;
							}
						}
						else if(type.compareTo("PER-AVER") == 0) {
							HecMath outSequence = tsMath.transformTimeSeries(tsMathArgument, "ITG", true);
							if (outSequence != null) {
								TimeSeriesContainer data = (TimeSeriesContainer) outSequence.getData();
								HecDataConversion.convertUnits(data, units);
								doubleContainer.value = data.values[1];
								result = 1;
							}
						}
					}
				}
				catch (HecMathException e) {
                    // A math failure is logged and result stays 0, leaving the container
                    // untouched.
                    LOG.log(Level.WARNING, e, e::getMessage);
				}
			}}
		finally {
			lock.unlock();
		}
                
		return result;
	}

	/**
	 * Get array of interval data for the input window and interval
	 * @param startTime - first regular time needed
	 * @param endTime - last regular time needed
	 * @param interval - regular interval of data retrieved
	 * @param units - unit system expected back
	 * @param mode - 0 interpolate, 1 average, 2 incremental
	 * @param doubleArrayContainer - gets reset to correct size
	 * @return number of values returned
	 */
	public int getIntervalValues(
			LocalDateTime startTime, 
			LocalDateTime endTime, 
			int interval,
			int units,
			int mode, 
			doubleArrayContainer doubleArrayContainer) {
		// The LocalDateTime values are converted to HecTime and passed to the HecTime overload.
		return getIntervalValues(TimeConverter.toHecTime(startTime), TimeConverter.toHecTime(endTime), interval, units, mode, doubleArrayContainer);
	}
	/**
	 * Get array of interval data for the input window and interval
	 * @param startTime - first regular time needed
	 * @param endTime - last regular time needed
	 * @param interval - regular interval of data retrieved
	 * @param units - unit system expected back
	 * @param mode - 0 interpolate, 1 average, 2 incremental
	 * @param doubleArrayContainer - gets reset to correct size
	 * @return number of values returned; 0 when no data is found for instantaneous cumulative data
	 */
	public int getIntervalValues(
			HecTime startTime, 
			HecTime endTime, 
			int interval,
			int units,
			int mode, 
			doubleArrayContainer doubleArrayContainer) {               

		// The output is first sized to one slot per regular time from start to end inclusive and
		// filled with the missing value; e.g. 00:00 to 01:00 at 15 minutes gives 4 intervals and 5
		// slots.
		int result = 0;
		HecTime t = new HecTime(startTime);
		HecTime e = new HecTime(endTime);
		int length = t.computeNumberIntervals(e, interval);
		doubleArrayContainer.resize(length + 1);
		Arrays.fill(
				doubleArrayContainer.array,
				-3.4028234663852886E38);
                
		// Read a little beyond the requested times
		HecTime timeWindowStartTime = new HecTime(t);
		// The read window is widened by the larger of the requested and the gage interval on each
		// side; e.g. 60 minute output from 15 minute data widens by 60 minutes.
		timeWindowStartTime
		.subtractMinutes(
				Math.max(
						interval, 
						getIntervalMinutes()));
		HecTime timeWindowEndTime = new HecTime(e);
		timeWindowEndTime
			.addMinutes(
					Math.max(
							interval, 
							getIntervalMinutes()));
		lock.lock();
		try {
			HmsTimeSeries dataInfo = getSeriesFor(getDataSourceInfo());
			dataInfo.setStartTime(timeWindowStartTime);
			dataInfo.setEndTime(timeWindowEndTime);
			dataInfo.resetArrayTime();
			TimeSeriesContainer container = new TimeSeriesContainer();
			int status = dataInfo.read(container, false);
			container.quality = null;
			container.quality7 = null;
			String massageStr = container.type;
                
			if (massageStr != null && massageStr.length() > 0) {
				dataType = DssDataType.fromString(massageStr);
			}
                
			// Unlike getAccumulatedValue, observers are told only when the unit system changes,
			// not when only the spelling of the units does.
			String _units = container.units;
			if (_units != null && _units.length() > 0 
					&& this.units.compareToIgnoreCase(_units) != 0) {
				int oldSystem = HecDataConversion.getUnitSystem(this.units);
				this.units = _units;
				int newSystem = HecDataConversion.getUnitSystem(this.units);
				if (oldSystem != newSystem) {
					notifyUnitSystemListeners(newSystem);	
				}
			}
                
			// Check for negative values
			String type = container.type;
			if(type.compareTo("INST-CUM") == 0){
				for(int i = 0; i < container.values.length; i++){
					// Here missing values are excluded from the negative check, so only a real
					// negative value fails the read.
					if(container.values[i] != -3.4028234663852886E38 &&  container.values[i] < 0.0) {
						status = -2;
						Object[] fillers = new Object[1];
						fillers[0] = getGageName();
						ErrorProcessor.notifyError(10620, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						break;
						}
				}
			}
			// On a failed read, instantaneous cumulative data returns 0 values; other types return
			// length + 1 slots already holding the missing value.
			if (status != -1 && status <= 0) {
				if (type.compareTo("INST-CUM") == 0)
					result = 0;
				else
					result = length + 1;
			}
			else {
				try {
					TimeSeriesMath tsMath = new TimeSeriesMath();
					tsMath.setData(container);
					// Container holding the requested regular times
					TimeSeriesContainer times = new TimeSeriesContainer();
					// For instantaneous cumulative data the times start one interval earlier so
					// differencing the interpolated totals yields one increment per requested
					// time; e.g. 00:00 to 01:00 at 15 minutes uses six times from 23:45 and yields
					// five increments.
					if(container.type.compareTo("INST-CUM") == 0){
						t.subtractMinutes(interval); 
					}
					int nrOfIntervals = t.computeNumberIntervals(e, interval);
					times.interval = interval; 
					times.numberValues = nrOfIntervals + 1;
					times.values = new double[nrOfIntervals + 1];
					times.times = new int[nrOfIntervals + 1];
					HecTime tempTime = new HecTime(t);
					tempTime.setTimeGranularity(1);
					times.times[0] = tempTime.value();
					HecTime interpTime = new HecTime(tempTime);
					// Each time is the previous one plus the interval, so all times fall on the
					// requested grid.
					for (int i = 1; i <= nrOfIntervals; i++) {
						interpTime.addMinutes(interval);
						times.times[i] = interpTime.value();
					}
					TimeSeriesMath tsMathInterval = new TimeSeriesMath();
					tsMathInterval.setData(times);
					HecMath transformedData = null;
                		
					if (mode == 0) {
						transformedData = tsMath.transformTimeSeries(tsMathInterval, "INT", true);
					} else if (mode == 1) {
						transformedData = tsMath.transformTimeSeries(tsMathInterval, "AVE", true);
					} else if (mode == 2) {
						// Mode 2 differences interpolated totals for instantaneous cumulative data
						// and accumulates with ACC for every other type.
						if (type.compareTo("INST-CUM") == 0) {
							HecMath interpolated = tsMath.transformTimeSeries(tsMathInterval, "INT", true);
							if (interpolated != null) {
								transformedData = interpolated.successiveDifferences();									
							}
						}
						else {
							transformedData = tsMath.transformTimeSeries(tsMathInterval, "ACC", true);
						}
					}
	                                
					// The array is resized to the count the transform returned; a null transform
					// keeps the missing-filled array but returns 0.
					if (transformedData != null) {
						TimeSeriesContainer data = (TimeSeriesContainer) transformedData.getData();
						HecDataConversion.convertUnits(data, units);
						result = data.numberValues;

						doubleArrayContainer.resize(result);
						System.arraycopy(
								data.values, 
								0, 
								doubleArrayContainer.array, 
								0, 
								result);
						}
					}
				catch (HecMathException e1) {
                    LOG.log(Level.WARNING, e1, e1::getMessage);
					}
			}
		}finally {
			lock.unlock();
		}

		return result;
	}

	public int getIntervalValuesWithUnits(
			LocalDateTime startTime, 
			LocalDateTime endTime, 
			int interval, 
			String units,
			int mode,
			doubleArrayContainer doubleArrayContainer) {
		// The LocalDateTime values are converted to HecTime and passed to the HecTime overload.
		return getIntervalValuesWithUnits(TimeConverter.toHecTime(startTime), TimeConverter.toHecTime(endTime), interval, units, mode, doubleArrayContainer);
	}
	/**
	 * Get array of interval data for the input window and interval
	 * @param startTime - first regular time needed
	 * @param endTime - last regular time needed
	 * @param interval - regular interval of data retrieved
	 * @param units - units expected back
	 * @param mode - 0 interpolate, 1 average, 2 incremental
	 * @param doubleArrayContainer - gets reset to correct size
	 * @return number of values returned
	 */
	private int getIntervalValuesWithUnits(
			HecTime startTime, 
			HecTime endTime, 
			int interval,
			String units,
			int mode,
			doubleArrayContainer doubleArrayContainer) {
                
		// Same flow as getIntervalValues, but the target is a units string and only
		// convertWindSpeed is applied, so units other than the four wind speed units come back as
		// stored. The array is sized only on failure or after the transform.
		int result = 0;
		HecTime t = new HecTime(startTime);
		HecTime e = new HecTime(endTime);
                
		// Read a little beyond the requested times
		HecTime timeWindowStartTime = new HecTime(t);
		timeWindowStartTime
			.subtractMinutes(
					Math.max(
							interval, 
							getIntervalMinutes()));
		HecTime timeWindowEndTime = new HecTime(e);
		timeWindowEndTime
			.addMinutes(
					Math.max(
							interval, 
							getIntervalMinutes()));
                
		lock.lock();
		try {
			HmsTimeSeries dataInfo = getSeriesFor(getDataSourceInfo());
			dataInfo.setStartTime(timeWindowStartTime);
			dataInfo.setEndTime(timeWindowEndTime);
			dataInfo.resetArrayTime();
			TimeSeriesContainer container = new TimeSeriesContainer();
			int status = dataInfo.read(container, false);
			container.quality = null;
			container.quality7 = null;
			String massageStr = container.type;
                
			if (massageStr != null && massageStr.length() > 0) {
				dataType = DssDataType.fromString(massageStr);
			}
                
			String _units = container.units;
			if (_units != null && _units.length() > 0
					&& this.units.compareToIgnoreCase(_units) != 0) {
				int oldSystem = HecDataConversion.getUnitSystem(this.units);
				this.units = _units;
				int newSystem = HecDataConversion.getUnitSystem(this.units);
				if (oldSystem != newSystem)
					notifyUnitSystemListeners(newSystem);	
			}
                
			// Check for negative values
			String type = container.type;
			if(type.compareTo("INST-CUM") == 0){
				for(int i = 0; i < container.values.length; i++){
					// Here missing values are excluded from the negative check, so only a real
					// negative value fails the read.
					if(container.values[i] != -3.4028234663852886E38 && container.values[i] < 0.0) {
						status = -2;
						Object[] fillers = new Object[1];
						fillers[0] = getGageName();
						ErrorProcessor.notifyError(10620, fillers, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						break;
					}
				}
			}
 
			if (status != -1 && status <= 0) {
				// On failure the array is rebuilt with length + 1 missing values; instantaneous
				// cumulative data still reports 0 values.
				int length = HecTime.computeNumberIntervals(t.value(), e.value(), interval);
				doubleArrayContainer.resize(length + 1);
				for (int i = 0; i < length + 1; i++) {
					doubleArrayContainer.set(i, -3.4028234663852886E38);
				}
				if (type.compareTo("INST-CUM") == 0)
					result = 0;
				else
					result = length + 1;
			}
			else {
				try {
					TimeSeriesMath tsMath = new TimeSeriesMath();
					tsMath.setData(container);
					// Container holding the requested regular times
					TimeSeriesContainer times = new TimeSeriesContainer();
					if(container.type.compareTo("INST-CUM") == 0){
						t.subtractMinutes(interval);
					}
					int nrOfIntervals = t.computeNumberIntervals(e, interval);
					times.interval = interval;
					times.numberValues = nrOfIntervals + 1;
					times.values = new double[nrOfIntervals + 1];
					times.times = new int[nrOfIntervals + 1];
					HecTime tempTime = new HecTime(t);
					tempTime.setTimeGranularity(1);
					times.times[0] = tempTime.value();
					HecTime interpTime = new HecTime(tempTime);
					for (int i = 1; i <= nrOfIntervals; i++) {
						interpTime.addMinutes(interval);
						times.times[i] = interpTime.value();
					}
					TimeSeriesMath tsMathInterval = new TimeSeriesMath();
					tsMathInterval.setData(times);
					HecMath transformedData = null;
                		
					if (mode == 0) {
						transformedData = tsMath.transformTimeSeries(tsMathInterval, "INT", true);
					} else if (mode == 1) {
						transformedData = tsMath.transformTimeSeries(tsMathInterval, "AVE", true);
					} else if (mode == 2) {
						if (type.compareTo("INST-CUM") == 0){
							HecMath interpolated = tsMath.transformTimeSeries(tsMathInterval, "INT", true);
							if (interpolated != null) {
								transformedData = interpolated.successiveDifferences();
							}
						}
						else {
							transformedData = tsMath.transformTimeSeries(tsMathInterval, "ACC", true);
						}
					}
                                
					if (transformedData != null) {
						TimeSeriesContainer data = (TimeSeriesContainer) transformedData.getData();
						convertWindSpeed(data, units);
						result = data.numberValues;

						doubleArrayContainer.resize(result);
						System.arraycopy(
								data.values, 
								0, 
								doubleArrayContainer.array, 
								0, 
								result);
					}
				}
				catch (HecMathException e1) {
					LOG.log(Level.WARNING, e1, e1::getMessage);
				}
			}}
		finally {
			lock.unlock();
		}

		return result;
	}
        
	/**
	 * Converts wind speed values of the container to the given units.
	 * @param container
	 * @param newUnits
	 */
	private void convertWindSpeed(
			TimeSeriesContainer container, 
			String newUnits) {
		// Recognises mph, ft/s, kph and m/s, ignoring case and blanks; any other unit on either
		// side leaves the values unchanged. The numeric codes are passed to
		// HecDataConversion.conversionFactor.
		String oldUnits = container.units.toLowerCase().trim();
		newUnits = newUnits.toLowerCase().trim();
		if (oldUnits.equals(newUnits))
			return;
		int oldUnitCode= -1;	
		int newUnitCode = -1;
		
		if (oldUnits.equals("mph"))
			oldUnitCode = 290;
		else if (oldUnits.equals("ft/s"))
			oldUnitCode = 291;
		else if (oldUnits.equals("kph"))
			oldUnitCode = 190;
		else if (oldUnits.equals("m/s"))
			oldUnitCode = 191;
		if (newUnits.equals("mph"))
			newUnitCode = 290;
		else if (newUnits.equals("ft/s"))
			newUnitCode = 291;
		else if (newUnits.equals("kph"))
			newUnitCode = 190;
		else if (newUnits.equals("m/s"))
			newUnitCode = 191;
		if (oldUnitCode == -1 || newUnitCode == -1)
			return;
		// Missing values are skipped, and a factor equal to the missing marker or to -1 means no
		// conversion. The container's units string is not changed here.
		double oldValue = -3.4028234663852886E38;
		double conversionFactor = HecDataConversion.conversionFactor(
				oldUnitCode, 
				newUnitCode);
		if (conversionFactor != oldValue && conversionFactor != -1) {
			for (int i = 0; i < container.numberValues; i++) {
				if (container.values[i] != oldValue) {
					container.values[i] = container.values[i] * conversionFactor;
				}
			}
		}
	}



	/**
	 * Writes the values to the time series of a manual entry gage
	 * @param startTime
	 * @param endTime
	 * @param interval
	 * @param valueArray
	 * @return status of the write, -1 if the gage is not manual entry
	 */
	public int writeArrayValues(HecTime startTime, HecTime endTime, int interval, HecDoubleArray valueArray) {
		// Only manual entry gages are written. The shared series is aimed at the source's file and
		// pathname, the given times and the interval.
		if (!isManualEntrySource()) {
			return -1;
		}
		HecTime originalStartTime = new HecTime(startTime);
		HecTime originalEndTime = new HecTime(endTime);

		DataSource source = getDataSource();
		HmsTimeSeries gageDataInfo = getSeriesFor(source.getPrimaryVariant());
		gageDataInfo.setDSSFileName(source.getDssFileName());
		gageDataInfo.setPathname(source.getPathname());
		gageDataInfo.setStartTime(originalStartTime);
		gageDataInfo.setEndTime(originalEndTime);
		gageDataInfo.setInterval(interval);
		
		// A range with no matching window is announced to the manager so it can add the time
		// window; without a manager nothing is added.
		if (!hasTimeWindow(originalStartTime, originalEndTime) && getListener() != null) {
			String variantName = this.getDataSourceInfo().getName();
			getListener().setValues(
					this.getGageName(), 
					this.getGageType(), 
					variantName, 
					originalStartTime, 
					originalEndTime);
			}
		// The pathname is rebuilt from the gage properties, then its E part is set from the write
		// interval; the series writes under it.
		setDefaultPathname(false);
		setDssPathFromName("E=" + HecTimeSeriesBase.getEPartFromInterval(interval), false);
		gageDataInfo.setPathname(source.getPathname());

		// For incremental precipitation a single missing value in the first position is not
		// reported; for other data any missing value is noted.
		if (precipType.equals(PrecipSource.INCREMENTAL_PRECIP)) {
			if (valueArray.numberMissingElements() > 1) {
				Object[] fillers = new Object[3];
				fillers[0] = Integer.toString(valueArray.numberMissingElements());
				fillers[1] = gageName;
				fillers[2] = gageType.getDisplayName();
				ErrorProcessor.notifyError(10604, fillers, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				}
			else if (valueArray.numberMissingElements() == 1 && valueArray.element(0).isDefined()) {
				Object[] fillers = new Object[3];
				fillers[0] = Integer.toString(valueArray.numberMissingElements());
				fillers[1] = gageName;
				fillers[2] = gageType.getDisplayName();
				ErrorProcessor.notifyError(10604, fillers, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				}
			}
		else {
			if (valueArray.numberMissingElements() > 0) {
				Object[] fillers = new Object[3];
				fillers[0] = Integer.toString(valueArray.numberMissingElements());
				fillers[1] = gageName;
				fillers[2] = gageType.getDisplayName();
				ErrorProcessor.notifyError(10604, fillers, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				}
			}

        // Compare with the stored values to see if anything changed
        TimeSeriesContainer c = new TimeSeriesContainer();
        // The stored values are read before writing only to decide whether observers hear of a
        // change.
        int status = gageDataInfo.read(c, false);
        HecDouble newValue = new HecDouble();
        boolean notifyChange = false;
        // Status -1 or better: changed if the count or units differ or any value differs at the
        // array's precision. Status -2: changed only if the new array has a non-missing value. Any
        // other status counts as changed.
        if (status >= -1) {
			if (c.numberValues == valueArray.numberElements() && c.units.compareTo(units) == 0) {
				for (int i = 0; i < valueArray.numberElements(); i++) {
					newValue.set(c.values[i]);
					newValue.setPrecision(valueArray.precision());
					if (!newValue.equals(valueArray.value(i))) {
						notifyChange = true;
						break;
					}
				}
			}
			else {
				notifyChange = true;
			}
		}
		else if (status == -2) {
			if (valueArray.numberMissingElements() < valueArray.numberElements()) {
				notifyChange = true;
			}
		}
		else {
			notifyChange = true;
		}

		// Type comes from the C part and units from the gage; values are stored as doubles at the
		// array's precision.
		gageDataInfo.setType(dataTypeFromString(gageDataInfo.cPart()).toString());
		gageDataInfo.setUnits(units);
		gageDataInfo.setStoreDoubles(true);
		gageDataInfo.setPrecision(valueArray.precision());
		int result = gageDataInfo.write(
				valueArray.getDoubleArray(), 
				valueArray.numberElements(),
				true);
                
		// Observers are told after the write, and only when the values differ from what was
		// stored.
		if (notifyChange) {
			notifyDataChanged();
			}
                
		return result;
	}

	/**
	 * Writes the values of the container to the time series of a manual entry gage.
	 * @param container
	 * @param notify - true to have the listener informed of a new time window
	 * @return status of reading the existing data, -1 if the gage is not manual entry
	 */
	public int writeContainerValues(TimeSeriesContainer container, boolean notify) {
		if (!isManualEntrySource()) {
			return -1;
		}
		
		HecTime startTime = new HecTime();
		startTime.set(container.startTime);
		HecTime endTime = new HecTime(startTime);
		// The end is start + interval × (count - 1); e.g. 96 values at 15 minutes from 00:00 end
		// at 23:45.
		endTime.addMinutes(container.interval * (container.numberValues - 1));
		
		// notify gates only the manager's time-window call; observers still get notifyDataChanged
		// on a change.
		if (notify && !hasTimeWindow(startTime, endTime) && getListener() != null) {
			String variantName = getDataSourceInfo().getName();
			getListener().setValues(
					this.getGageName(),
					this.getGageType(),
					variantName, 
					startTime, 
					endTime);
			}
		setDefaultPathname(false);
		setDssPathFromName("E=" + HecTimeSeriesBase.getEPartFromInterval(container.interval), false);
		// The container is relabelled with this gage's pathname, so it is written under this gage
		// whatever path it was read from.
		container.fullName = this.getSourcePathname();
                
		int missing = countMissingValues(container);
		if (missing > 0) {
			Object[] fillers = new Object[3];
			fillers[0] = Integer.toString(missing);
			fillers[1] = gageName;
			fillers[2] = gageType.getDisplayName();
			ErrorProcessor.notifyError(10604, fillers, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}
                
        // Compare with the stored values to see if anything changed
        Variant variant = getDataSource().getPrimaryVariant();
        TimeSeriesContainer c = new TimeSeriesContainer();
		c.setName(variant.getDssPathname());
		// A separate HecTimeSeries on the primary variant's file is used for the comparison read
		// and the write, not the shared series.
		HecTimeSeries dataInfo = new HecTimeSeries();
		dataInfo.setDSSFileName(variant.getDssFileName());
        int status = dataInfo.read(c, true);
        HecDouble newValue = new HecDouble();
        HecDouble oldValue = new HecDouble();
        boolean notifyChange = false;
		// Same change test as writeArrayValues, with both sides rounded to the container precision
		// before comparing.
		if (status >= -1) {
	        if (c.numberValues == container.numberValues && c.units.compareTo(this.units) == 0) {
	            for (int i = 0; i < container.numberValues; i++) {
	                newValue.set(c.values[i], container.precision);
	                oldValue.set(container.values[i], container.precision);
	                if (!newValue.equals(oldValue)) {
	                    notifyChange = true;
	                    break;
	                	}
	            	}
	            }
	        else {
	            notifyChange = true;
	        	}
			}
		else if (status == -2){
			if (missing < container.numberValues) {
				notifyChange = true;
				}
			}
		else {
			notifyChange = true;
			}

		// An existing record (status 0) decides whether the container stores doubles; otherwise it
		// stores doubles.
		boolean store = true;
		if(status == 0){
			store =  c.getStoreAsDoubles();
		}
		container.setStoreAsDoubles(store);
	 
		dataInfo.setStoreDoubles(true);
		dataInfo.setPrecision(container.precision);
		dataInfo.write(container);
		dataInfo.done();
		
		if (notifyChange)
			notifyDataChanged();
		
		// Returns the status of the comparison read, not of the write.
		return status;
	}
	
	/**
	 * Return the number of missing values in the container, not counting
	 * a missing first value of period data
	 * @param container
	 * @return
	 */
	private int countMissingValues(TimeSeriesContainer container) {
		// Counts the missing marker; for period types a missing first value is not counted, e.g.
		// PER-CUM values [missing, 1.0, missing] give 1.
		double[] values = container.values;
		if (values.length == 0)
			return 0;
		int count = 0;
		for (double value : values)
			if (value == -3.4028234663852886E38)
				count++;
		if (container.getType().toUpperCase().startsWith("PER")) {
			if (values[0] == -3.4028234663852886E38)
				count--;
			}
		return count;
	}
	
	/**
	 * Writes a multi-line description of this gage.
	 * @param pw PrintWriter for the output
	 */
	public void writeDescription(PrintWriter pw) {
		// Optional lines appear only when set; elevation units print as Feet for system 1 and
		// Meters otherwise. Units and data type come from getUnitsOrDefault and getDataType, which
		// may read the series.
		pw.println("Gage: " + gageName);
		if(description.length() > 0)
			pw.println("     Description: " + description);
		super.writeBaseDescription(pw);
		if(latitude.isDefined())
			pw.println("     Latitude Degrees:  " + latitude.getDegrees());
		if(longitude.isDefined())
			pw.println("     Longitude Degrees: " + longitude.getDegrees());
		if(elevation.isDefined()){
			if(elevation.getUnitSystem() == 1)
				pw.println("     Elevation Units: Feet");
			else
				pw.println("     Elevation Units: Meters");
			pw.println("     Elevation: " + elevation.format(2));
		}
		if(referenceHeight.isDefined()){
            if(referenceHeight.getUnitSystem() == 1)
                pw.println("     Reference Height Units: Feet");
            else
                pw.println("     Reference Height Units: Meters");
            pw.println("     Reference Height: " + referenceHeight.format(2));
		}
        if (stationId.length() > 0)
			pw.println("     Station Id: " + stationId);
		pw.println("     Gage Type: " + gageType.toString());
        if (gageType.equals(GageType.PRECIP_GAGE)) {
            if (precipType.equals(PrecipSource.INCREMENTAL_PRECIP))
				pw.println("     Precipitation Type: Incremental");
            else if (precipType.equals(PrecipSource.CUMULATIVE_PRECIP))
				pw.println("     Precipitation Type: Cumulative");
        }
		pw.println("     Units: " + getUnitsOrDefault());
		pw.println("     Data Type: " + getDataType().toString());
        getDataSource().writeDescription(pw);
		pw.println("End:");
		pw.println();
	}

	/**
	 * Loads the gage from the given properties.
	 * @param properties key/value entries read from the gage file
	 * @param context The load context
	 */
	void loadProperties(List<PropertyEntry> properties, GageLoadContext context) {
		// Entries already handled are skipped and each matched entry is marked handled, so the
		// data source and base class see only what is left. Notifications stay off for the whole
		// load.
		setNotificationsEnabled(false);
		super.loadLastModified(properties);
		boolean unitsFound = false;
		boolean timesFound = false;
		final List<HecTime> starts = new ArrayList<>(10);
		final List<HecTime> ends = new ArrayList<>(10);
		for (PropertyEntry entry: properties) {
			if (entry.handled)
				continue;
			if (entry.key.equalsIgnoreCase("Description")) {
				setDescription(entry.value);
				entry.handled = true;
				continue;
	        }
	        
			// English sets system 1, SI or Metric sets 2; any other value is consumed and ignored.
			if (entry.key.equalsIgnoreCase("UnitsSystem")) {
				if (entry.value.equalsIgnoreCase("English"))
					setOverrideUnitSystem(1);
				else if (entry.value.equalsIgnoreCase("SI") || entry.value.equalsIgnoreCase("Metric"))
					setOverrideUnitSystem(2);
				entry.handled = true;
				continue;
			}
        
			if (entry.key.compareToIgnoreCase("LastVersion") == 0) {
				entry.handled = true;
				continue;
			}
			
			// Integer Latitude and Longitude go through setValue, decimal LatitudeDegrees and
			// LongitudeDegrees through setDegrees; a bad number is logged and the entry still
			// counts as handled.
			if (entry.key.compareToIgnoreCase("Latitude") == 0) {
				try {
					long lValue = Long.parseLong(entry.value);
				    getLatitudeObj().setValue(lValue);
				}
				catch (NumberFormatException latitudeValueNotInteger) {
                    LOG.log(Level.SEVERE, latitudeValueNotInteger, latitudeValueNotInteger::getMessage);
				}
				entry.handled = true;
				continue;
	        }

			if (entry.key.compareToIgnoreCase("LatitudeDegrees") == 0) {
				try {
					double latValue = Double.parseDouble(entry.value);
				    getLatitudeObj().setDegrees(latValue);
				}
				catch (Exception problem) {
					LOG.log(Level.SEVERE, problem, problem::getMessage);
				}
				entry.handled = true;
				continue;
	        }
	        
			if (entry.key.compareToIgnoreCase("Longitude") == 0) {
				try {
					long lValue = Long.parseLong(entry.value);
				    getLongitudeObj().setValue(lValue);
				}
				catch (NumberFormatException longitudeValueNotInteger) {
                    LOG.log(Level.SEVERE, longitudeValueNotInteger, longitudeValueNotInteger::getMessage);
				}
				entry.handled = true;
				continue;
	        }
	        
			if (entry.key.compareToIgnoreCase("LongitudeDegrees") == 0) {
				try {
					double lValue = Double.parseDouble(entry.value);
				    getLongitudeObj().setDegrees(lValue);
				}
				catch (Exception problem) {
					LOG.log(Level.SEVERE, problem, problem::getMessage);
				}
				entry.handled = true;
				continue;
			}

			if (entry.key.equalsIgnoreCase("ElevationUnits")) {
				if (entry.value.equalsIgnoreCase("Feet"))
					elevation.changeUnitSystem(1);
				else if (entry.value.equalsIgnoreCase("Meters"))
					elevation.changeUnitSystem(2);
				entry.handled = true;
				continue;
	        }
	        
			// The value is parsed in a ParamRange set to system 2 and only its number is passed
			// on, so the unit system set by ElevationUnits or by the gage stays in place.
			if (entry.key.compareToIgnoreCase("Elevation") == 0) {
				ParamRange temp = new ParamRange();
				temp.setUnitSystem(2);
				temp.setValueString(entry.value);
				setElevation(temp.getValue());
				entry.handled = true;
				continue;
	        }
	        
			if (entry.key.equalsIgnoreCase("ReferenceHeightUnits")) {
				if (entry.value.equalsIgnoreCase("Feet"))
					referenceHeight.changeUnitSystem(1);
				else if (entry.value.equalsIgnoreCase("Meters"))
					referenceHeight.changeUnitSystem(2);
				entry.handled = true;
				continue;
	        }
	        
			if (entry.key.compareToIgnoreCase("ReferenceHeight") == 0) {
				ParamRange temp = new ParamRange();
				temp.setUnitSystem(2);
				temp.setValueString(entry.value);
				setReferenceHeight(temp.getValue());
				entry.handled = true;
				continue;
	        }
	        
			if (entry.key.equalsIgnoreCase("StationId")) {
				setStationId(entry.value);
				entry.handled = true;
				continue;
	        }
			// yes picks manual entry and no picks external DSS; in every case the file and
			// pathname are reset to project defaults.
			if (entry.key.compareToIgnoreCase("LocalToProject") == 0) {
				if (entry.value.equalsIgnoreCase("yes")) {
					setSourceType(GridEntryType.MANUAL_ENTRY);
	        	}
				else if (entry.value.equalsIgnoreCase("no")) {
					setSourceType(GridEntryType.EXTERNAL_DSS);
	        	}
				setProjectDssFile(true, false);
				setDefaultPathname(false);
				entry.handled = true;
				continue;
			}
			// The new source loads its own entries from the same list straight away, so entries
			// after this one that it handles are skipped in this loop.
			if (entry.key.equalsIgnoreCase("DataSourceType")) {
				setSourceType(GridEntryType.fromInternalString(entry.value));
				entry.handled = true;
				getDataSource().loadProperties(properties, context);
				continue;
			}
			// DssFile names go through the context's lookup table and directory.
			if (entry.key.compareToIgnoreCase("DssFile") == 0) {
				loadFromLookup(entry.value, context);
				entry.handled = true;
				continue;
			}
			if (entry.key.compareToIgnoreCase("DssPath") == 0) {
				setDssPathFromName(entry.value, false);
				entry.handled = true;
				continue;
			}
			if (entry.key.compareToIgnoreCase("Pathname") == 0) {
				setDssPathname(entry.value, false);
				entry.handled = true;
				continue;
			}
			
			if (entry.key.compareToIgnoreCase("PrecipitationType") == 0) {
				setPrecipTypeFromString(entry.value, false);
				entry.handled = true;
				continue;
			}
			if (entry.key.compareToIgnoreCase("Units") == 0) {
				setUnitsAndSystem(entry.value, false, UNIT_KEEP);
				unitsFound = true;
				entry.handled = true;
				continue;
			}
			if (entry.key.compareToIgnoreCase("DataType") == 0) {
				// the literal "null" stands for an unspecified data type
				if (entry.value.compareTo("null") != 0)
					setDataTypeFromString(entry.value);
				entry.handled = true;
				continue;
			}
			// Start and end times are collected separately and paired by index after the loop; an
			// end with no start is never used, and a start with no end is logged.
			if (entry.key.compareToIgnoreCase("StartTime") == 0) {
				HecTime time = new HecTime();
				time.set(entry.value);
				starts.add(time);
				entry.handled = true;
				continue;
			}
			if (entry.key.compareToIgnoreCase("EndTime") == 0) {
				HecTime time = new HecTime();
				time.set(entry.value);
				ends.add(time);
				timesFound = true;
				entry.handled = true;
			}
		}
		// Windows are added to the active variant of whatever source the entries produced.
		if (timesFound) {
			Variant variant = getDataSourceInfo();
			for (int t = 0; t < starts.size(); t++) {
                try {
                    addTimeWindow(variant, starts.get(t), ends.get(t));
                } catch(IndexOutOfBoundsException notInFile){
                    LOG.log(Level.SEVERE, notInFile, notInFile::getMessage);
                }
			}
	    }
		// Without a Units entry the gage type defaults for the current unit system are used.
		if (!unitsFound) {
			setDefaultUnits();
		}
		// detectPrecipType resets the precipitation type and derives it again from the final
		// parameter, so the result follows the parameter.
		detectPrecipType();

		setNotificationsEnabled(true);
		}

	void deleteCatalog(String bPart, String ePart) {
		// Deletes from the project DSS file every record whose path matches the variant's path
		// with the given B part, any D part and an E part starting with ePart.
		Variant variant = this.getDataSourceInfo();
    	HecDSSUtilities hecDSSUtilities = new HecDSSUtilities();
    	hecDSSUtilities.setDSSFileName(ModelRegistry.getProject().projectDSSFileName());
    	DSSPathname pathname = new DSSPathname(variant.getDssPathname());
    	pathname.setBPart(bPart);
    	pathname.setDPart("*");
    	pathname.setEPart(ePart.concat("*"));
		String [] catalog = hecDSSUtilities.getCatalog(true, pathname.toString());
    	hecDSSUtilities.delete(new Vector(List.of(catalog)));
    	hecDSSUtilities.done();
	}

	
	void renameCatalog(String oldBPart, String newBPart) {
		// Finds records in the project file with oldBPart, any D part and an E part starting with
		// the variant's E part, and renames each to the variant's A, C, E and F parts with
		// newBPart, putting element 3 of the parsed old path in the D position.
		Variant variant = this.getDataSourceInfo();
		String aPart = variant.getAPart();
		String cPart = variant.getCPart();
		String ePart = variant.getEPart();
		String fPart = variant.getFPart();
    	HecDSSUtilities hecDSSUtilities = new HecDSSUtilities();
    	hecDSSUtilities.setDSSFileName(ModelRegistry.getProject().projectDSSFileName());
		DSSPathname pathname = new DSSPathname(variant.getDssPathname());
		pathname.setBPart(oldBPart);
		pathname.setDPart("*");
		pathname.setEPart(ePart.concat("*"));
		List oldPaths = List.of(hecDSSUtilities.getCatalog(true, pathname.toString()));
		Vector newPaths = new Vector<>();
		for (Iterator i = oldPaths.iterator(); i.hasNext();) {
			String oldPath = (String)i.next();
			List parts = DSSPathname.parseDssPath(oldPath);
			String newPath = ("/" + aPart + "/" + newBPart + "/" + cPart + "/")
					.concat((String) parts.get(3) + "/" + ePart + "/" + fPart + "/");
			newPaths.add(newPath);
		}
		hecDSSUtilities.renameRecords(new Vector<>(oldPaths), newPaths);
    	hecDSSUtilities.done();
	}

	/**
	 * Rewrites the stored precipitation data with the new precipitation type
	 * and deletes the records of the old type.
	 * @param oldType the previous precip source
	 * @param newType the desired precip source
	 */
	private void convertPrecipSeries(PrecipSource oldType, PrecipSource newType) {
		// Only manual entry precipitation gages with a known old type are converted. Each window
		// is read, relabelled with the new type's data type and parameter, and written under a
		// path with the new C part; windows without times or values are not written.
		if (isNotManual())
			return;
		if (!gageType.equals(GageType.PRECIP_GAGE))
			return;
		if (oldType.equals(PrecipSource.UNSPECIFIED_PRECIP))
			return;
		Variant variant = this.getDataSourceInfo();
		List windows = variant.getTimeWindows();
		HmsTimeSeries dataInfo = this.getSeriesFor(variant);
					
        // One container is reused for every window; each read refills it.
        TimeSeriesContainer container = new TimeSeriesContainer();
		for (int i = 0; i < windows.size(); i++){
			TimeWindow window = (TimeWindow) windows.get(i);
			dataInfo.setStartTime(window.getStartTime());
			dataInfo.setEndTime(window.getEndTime());
			dataInfo.resetArrayTime();
            dataInfo.read(container, false);
			container.type = newType.getDataType().toString();
			container.parameter = newType.getParameter();
            DSSPathname pathname = new DSSPathname(dataInfo.pathname());
            pathname.setCPart(newType.getParameter());
            container.fullName = pathname.pathname();

            if(container.times != null && container.values != null) {
            	dataInfo.write(container);
            }
		}

		// After the rewrite the data type follows the new type, and so does the variant parameter
		// when the source uses the gage parameter.
		setDataType(newType.getDataType());
		if (getDataSource().usesGageParameter())
			variant.setCPart2(newType.getParameter());
        
        // Delete the records of the old type
        HecDSSUtilities dssUtilities = new HecDSSUtilities();
        dssUtilities.setDSSFileName(ModelRegistry.getProject().projectDSSFileName());
        DSSPathname pathname = new DSSPathname(dataInfo.getCurrentPathname());
        pathname.setCPart(oldType.getParameter());
        pathname.setDPart("*");
        pathname.setEPart(pathname.getEPart().concat("*"));
        String[] catalog = dssUtilities.getCatalog(false, pathname.toString());
        dssUtilities.delete(new Vector(List.of(catalog)));
        dssUtilities.done();
	}
	
	private void convertUnitsSeries(String newUnits, int option) {
		// UNIT_ASSIGN relabels each window's units; UNIT_CONVERT converts values, by wind speed
		// factors for wind gages or to the unit system of the new units otherwise. Every window is
		// written back, then the shared series is cleared.
		if (isNotManual() || option == UNIT_KEEP)
			return;

		Variant variant = this.getDataSourceInfo();
		List windows = variant.getTimeWindows();
		
		HmsTimeSeries dataInfo = this.getSeriesFor(variant);

        TimeSeriesContainer container = new TimeSeriesContainer();
		for (int i = 0; i < windows.size(); i++){
			TimeWindow window = (TimeWindow) windows.get(i);
			dataInfo.setStartTime(window.getStartTime());
			dataInfo.setEndTime(window.getEndTime());
			dataInfo.resetArrayTime();
			dataInfo.read(container, false);
			if (option == UNIT_ASSIGN)
				container.units = newUnits;
			else if (option == UNIT_CONVERT) {
				if (gageType.equals(GageType.WINDSPEED))
					convertWindSpeed(container, newUnits);
				else
					HecDataConversion.convertUnits(container, HecDataConversion.getUnitSystem(newUnits));
				}
			dataInfo.write(container);
		}
		dataInfo.clear();
	}

	private void convertIntervalSeries(int oldInterval, int newInterval) {
                
		// Each window is read at the old interval and its values written unchanged at the new
		// interval, so the count is kept and the time span changes.
		if (this.isNotManual())
			return;
		if (oldInterval == newInterval)
			return;

		Variant variant = this.getDataSourceInfo();
		List windows = variant.getTimeWindows();
        
		HmsTimeSeries dataInfo = this.getSeriesFor(variant);        
        TimeSeriesContainer container = new TimeSeriesContainer();
		for (int i = 0; i < windows.size(); i++){
			TimeWindow window = (TimeWindow) windows.get(i);
			dataInfo.setStartTime(window.getStartTime());
			dataInfo.setEndTime(window.getEndTime());
			dataInfo.setInterval(oldInterval);
			dataInfo.resetArrayTime();
			dataInfo.read(container, false);
			// Write the values with the new interval
			dataInfo.setInterval(newInterval);
			dataInfo.setStoreDoubles(true);
			dataInfo.write(container.values, container.numberValues, true);
			HecTime start = window.getStartTime();
			HecTime end = new HecTime(window.getEndTime());
			HecTime newEnd = new HecTime(start);
			// If start + newInterval × (count - 1) passes the window end, the window end moves there
			// and the manager is told; e.g. 8 values at 15 minutes rewritten at 60 minutes run to
			// start + 420 minutes.
			newEnd.addMinutes(newInterval * (container.numberValues - 1));
			
			if (newEnd.greaterThan(window.getEndTime())) {
				window.setEndTime(newEnd);
				if (this.getListener() != null) {
					this.getListener().notifyValuesSet(
							this, 
							variant.getName(), 
							start, 
							end, 
							start, 
							newEnd);
					}
				}
			}
		dataInfo.clear();
        
		// Delete the old records
		String ePart = HecTimeSeriesBase.getEPartFromInterval(oldInterval);
		// Records of the old interval are deleted from the project file, matching the B part of
		// the series' current path.
		deleteCatalog(dataInfo.bPart(), ePart);
	}
	
	private int getIntervalMinutes(){
		int interval;
		// Irregular month, year, decade and century E parts get fixed minute spans, used to widen
		// read windows; every other E part uses getInterval.
		String ePart = getDataSourceInfo().getEPart().toUpperCase();
		if (ePart.equals("IR-MONTH")) {
			interval = 1440;
			}
		else if (ePart.equals("IR-YEAR")) {
			interval = 14400;
			}
		else if (ePart.equals("IR-DECADE")) {
			interval = 44640;
			}
		else if (ePart.equals("IR-CENTURY")) {
			interval = 525600;
			}
		else {
			interval = getInterval();
			}
		return interval;
	}
	
	/**
	 * Gages are equal if they have the same name and gage type.
	 */
	@Override
	public boolean equals(Object object){
		// Name equality uses the project collator; an object that is not a DataGage falls through
		// to the superclass equals via the caught cast failure.
		if (object == null)
	        return false;
	    try {
			DataGage other = (DataGage) object;
	        if (!DataComparators.getCollator().equals(gageName, other.getGageName()))
	        	return false;
	        if (!gageType.equals(other.getGageType()))
	        	return false;
	        return true;
		}
	    catch (ClassCastException unequal) {
	    	return super.equals(object);
	    	}	
		}
	
	/**
	 * Compares the gages by name.
	 */
	public int compareGages(DataGage object)
		throws ClassCastException {
		// Orders by name with the project collator; gage type plays no part here.
		String name = this.getGageName();
	    String otherName = object.getGageName();
	    return DataComparators.getCollator().compare(name, otherName);
		}
	
	/**
	 * Returns gage listener
	 * @return gage listener
	 */
	private GageManager getListener() {
		return listener;
	}
	
	//-----NOTIFY METHODS-----
	/**
	 * Notifies observers that the DSS file has changed
	 * @param fileName
	 */
	private void notifyDssFileChanged(String fileName) {
		// Each notifier calls the generic notifyObservers first, then sends its typed callback to
		// every DataSetListener observer, skipping other observers by catching the failed cast;
		// every notify method below follows this pattern.
		notifyObservers();
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.dssFileChanged(fileName);
			}catch(ClassCastException passOverType){
				
			}
		}
	}
	
	public void notifyDssPathChanged(String newPathname) {
		notifyObservers();
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.dssPathChanged(newPathname);
			}catch(ClassCastException passOverType){
				
			}
		}
	}

	/**
	 * Notifies observers that data file and pathname changed.
	 * @param fileName
	 * @param pathname
	 */
	private void notifyDssBothChanged(String fileName, String pathname) {
		notifyObservers();
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.dssFileAndPathChanged(fileName, pathname);
			}catch(ClassCastException passOverType){
				
			}
		}
	}
		
	/**
	 * Notifies observers that the time series data changed
	 */
	private void notifyDataChanged() {
		notifyObservers();
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.dataChanged();
			}catch(ClassCastException passOverType){
				
			}
		}
	}

	/**
	 * Notifies observers that interval has changed
	 * @param interval
	 */
	private void notifyIntervalChanged(int interval) {
		notifyObservers();
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.intervalChanged(interval);
			}catch(ClassCastException passOverType){
				
			}
		}
	}

	/**
	 * Notifies observers that precipitation type has changed
	 */
	private void notifyPrecipChanged() {
		notifyObservers();
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				// Observers receive the precipitation type as it is at the moment of the call.
				observer.precipTypeChanged(precipType);
			}catch(ClassCastException passOverType){
				
			}
		}
	}

	/**
	 * Notifies observers that manual entry state has changed.
	 */
	private void notifyManualChanged() {
		notifyObservers();
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.manualEntryChanged(manualEntry);
			}catch(ClassCastException passOverType){
				
			}
		}
	}

	private void notifySourceTypeChanged(GridEntryType type) {
		notifyObservers();
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.sourceTypeChanged(type);
			}catch(ClassCastException passOverType){
				
			}
		}
	}
	
	/**
	 * Notifies the gage listener and the observers that the file of the data source changed.
	 * @param fileName
	 */
	@Override
	public void dataSourceFileChanged(String fileName) {
		// The gage manager, if any, is told before the typed observers.
		notifyObservers();
		if (getListener() != null) {
			getListener().modelModified();
		}
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.dataSourceFileChanged(fileName);
			}catch(ClassCastException passOverType){
				
			}
		}
	}
	
	@Override
	public void dataSourceChanged(String first, String second) {
		notifyObservers();
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.dataSourceChanged(first, second);
			}catch(ClassCastException passOverType){
				
			}
		}
	}

	@Override
	public void dataSourceUpdated(String first, String second) {
		notifyObservers();
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.dataSourceUpdated(first, second);
			}catch(ClassCastException passOverType){
				
			}
		}
	}

	private void notifyUnitSystemListeners(int system) {
		notifyObservers();
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.unitSystemChanged(system);
			}catch(ClassCastException passOverType){
				
			}
		}
	}

	/**
	 * Notifies observers with the latitude and longitude of this gage.
	 */
	@Override
	public void notifyFlagChanged() {
		// Elevation and reference height changes use this too; observers receive the current
		// latitude and longitude objects.
		notifyObservers();
		Iterator i = getObservers().iterator();
		while (i.hasNext()) {
			try {
				DataSetListener observer = (DataSetListener)i.next();
				observer.locationChanged(latitude, longitude);
			}catch(ClassCastException passOverType){
				
			}
		}
	}
	
	void notifyInvalidFlag() {
		// Posts a note naming the gage, its DSS file and its pathname.
		Object[] fillers = new Object[3];
		fillers[0] = getGageName();
		fillers[1] = getSourceDssName();
		fillers[2] = getSourcePathname();
		ErrorProcessor.notifyError(10619, fillers, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
	}
	
	@Override
	public int compareTo(Object anotherObject) {
		// The cast makes comparing with anything other than a DataGage throw ClassCastException.
		return compareGages((DataGage)anotherObject);
	}
}
