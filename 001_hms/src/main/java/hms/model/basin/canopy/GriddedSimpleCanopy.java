/*
 * Holds the settings of a gridded canopy method: one initial storage percent parameter plus the
 * names of a storage capacity grid and a crop coefficient grid. The two grid setters work under
 * the shared lock: they swap the GridListener on the matching registry record, then unlock, mark
 * the object modified and notify ParameterListener listeners. The GridRecord for each name is
 * looked up lazily by validate, getStorageCapacity and getCropCoefficient and cached until the
 * name changes. readProperties and writeDetails move these settings to and from the input deck,
 * while copyFrom, replaceGridReference and clearGridReference go through the setters so listeners
 * see each change.
 */
package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.basin.interception.GriddingMode;
import hms.util.PropertyEntry;
import hms.d.RecordHelper;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinConnection;
import hms.model.basin.BasinLink;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Method parameters for the gridded simple canopy method.
 */
public class GriddedSimpleCanopy extends MethodParameters
{
	private static final Logger LOGGER = Logger.getLogger(GriddedSimpleCanopy.class.getName());

    /**
     * Shared template for the storage parameter, bounded to 0.0 through 100.0 and shown in
     * percent; every instance builds its own DoubleParameter from it, and findParameter builds
     * indexed copies from it.
     */
    private static final DoubleParameter DEFAULT_STORAGE_PARAMETER
        = new DoubleParameter(CanopyParameter.INITIAL_STORAGE, new ParamRange(0.0, 100.0,
        2, Dimension2.NON_DIMENSIONAL, "%", "%"));

    /**
     * Filled once by the static block below with only the storage template, so findParameter can
     * resolve exactly one name.
     */
    private static List<Parameter2<?>> PARAMETERS;

    static
    {
        PARAMETERS = new ArrayList<>();
        PARAMETERS.add(DEFAULT_STORAGE_PARAMETER);
    }

    //! Storage
	private DoubleParameter storageParameter;

    //! Name of grid containing canopy storage capacities
	private String canopyCapacityGridName;

	//! Name of grid containing crop coefficients
	private String cropCoefficientGridName;

	//! Pointer to record giving information for canopy capacity grid
	private GridRecord storageCapacityData;

	//! Pointer to record giving information for crop coefficient grid
	private GridRecord cropCoefficientData;

	//! Listeners on the grid records
	private GridListener storageCapacityListener;

	/**
	 * Listener on the crop coefficient record; replaced or detached by
	 * setCropCoefficientGrid and detached by dispose.
	 */
	private GridListener cropCoefficientListener;

	//! Flag to indicate if crop coefficient grid is missing (constant crop coef of 1.0)
	private boolean noCropCoefficient;


	/**
	 * constructor
	 */
	public GriddedSimpleCanopy(BasinLink basin)
	{
		super(basin);

		// The storage parameter is created in the basin's unit system, so the basin must be fully
		// set up before this constructor runs.
		int unitSystem = basin.getUnitSystem();

		this.storageParameter = new DoubleParameter(GriddedSimpleCanopy.DEFAULT_STORAGE_PARAMETER, unitSystem);
		// Empty names mean no grid is chosen yet; no listener is attached until a setter or the
		// copy constructor finds a matching registry record.
		this.canopyCapacityGridName = "";
		this.storageCapacityData = null;
		this.storageCapacityListener = null;

		this.cropCoefficientGridName = "";
		this.cropCoefficientData = null;
		this.cropCoefficientListener = null;
	}

	/**
	 * copy constructor
	 * 
	 * @param other the GriddedSimpleCanopy object to copy
	 * @param basin the BasinLink which owns this object
	 */
	public GriddedSimpleCanopy(GriddedSimpleCanopy other, BasinLink basin)
	{
		super(other, basin);
		// The storage parameter is copied so the two objects never share one; the cached grid
		// records are not copied and are looked up again on first use.
		this.storageParameter = new DoubleParameter(other.getStorageParameter());
		this.canopyCapacityGridName = other.getCanopyCapacityGridName();
		this.storageCapacityData = null;
		this.storageCapacityListener = null;

		this.cropCoefficientGridName = other.getCropCoefficientGridName();
		this.cropCoefficientData = null;
		this.cropCoefficientListener = null;

		// Listeners are attached only when the registry already holds a record of the right type
		// under the copied name; otherwise the listener stays null and the name is kept as is.
		if ((this.canopyCapacityGridName != null) && (this.canopyCapacityGridName.length() > 0))
		{
			GridRecord record = ModelRegistry.findRecord(this.canopyCapacityGridName, GridType.STORAGE_CAPACITY);
		
			if (record != null)
			{
				this.storageCapacityListener = new GridListener(this, record);
			}
		}
		
		if ((this.cropCoefficientGridName != null) && (this.cropCoefficientGridName.length() > 0))
		{
			GridRecord record = ModelRegistry.findRecord(this.cropCoefficientGridName, GridType.CROP_COEFFICIENT);
		
			if (record != null)
			{
				this.cropCoefficientListener = new GridListener(this, record);
			}
		}
	}
	
	@Override
	public void dispose()
	{
		// Detaching first removes this object from the record's listeners before the cached record
		// is dropped and the base class is disposed.
		if (this.storageCapacityListener != null)
		{
			this.storageCapacityListener.detach();
			this.storageCapacityListener = null;
		}

		this.storageCapacityData = null;

		if (this.cropCoefficientListener != null)
		{
			this.cropCoefficientListener.detach();
			this.cropCoefficientListener = null;
		}

		this.cropCoefficientData = null;

		super.dispose();
	}

	/**
	 * Get the type of this object.
	 *
	 * @return the type parameter for this object
	 */
	@Override
    public GriddingMode getType()
	{
		return GriddingMode.GRIDDED_SIMPLE;
	}

	@Override
	public boolean isSpatial()
	{
	    return true;
	}

	/**
	 * Getter for the percent storage parameter.
	 *
	 * @return the parameter
	 */
	private DoubleParameter getStorageParameter()
	{
		return this.storageParameter;
	}

	/**
	 * 
	 * @return the canopy capacity grid name
	 */
	public String getCanopyCapacityGridName()
	{
		return this.canopyCapacityGridName;
	}

	/**
	 * 
	 * @return the crop coefficient grid name
	 */
	public String getCropCoefficientGridName()
	{
		return this.cropCoefficientGridName;
	}

	/**
	 * Set the initial storage parameter from a string.
	 * @param name the new value as a string
	 * @return an error code
	 */
    public int getParameterIndex(String name)
	{
		// Despite its name this sets the storage value by parsing the string through
		// setParameterValue, returning that call's error code.
		return this.setParameterValue(getStorageParameter(), name);
	}

	/**
     * Set the initial storage parameter from a HecDouble.
     * @param handle the new value
     * @return an error code
     */
	public int getParameterIndex(HecDouble handle)
	{
		// Same as the string form but takes an already parsed HecDouble; copyFrom, readProperties
		// and setDoubleParameter all set the storage value through this overload.
		return this.setParameterValue(getStorageParameter(), handle);
	}
	
	/**
	 * 
	 * @return the storage value
	 */
    public ParamRange getStorageValue()
	{
		this.lock.lock();
		
        try
        {
		    // Returns a copy of the range taken under the lock, so callers can read or change it
		    // without touching the live parameter.
		    return new ParamRange(this.getStorageParameter().getRange());
        }
        finally
        {
            this.lock.unlock();
        }
	}

	/**
	 * Sets the name of the canopy capacity grid
	 *
	 * @param name the grid name
	 */
	public void setCanopyCapacityGrid(String name)
	{
		// Notification is deferred to the finally block so listeners run only after the lock is
		// released and only when the name really changed.
		boolean notifyNeeded = false;
		
		this.lock.lock();
		
        try
        {
		    // A null old or new name always counts as a change; otherwise the name comparator
		    // decides, and a name that compares equal leaves the listener, cache and listeners
		    // untouched.
		    if ((this.canopyCapacityGridName == null)
		        || (name == null)
		        || (DataComparators.getNameComparator().compare(this.canopyCapacityGridName, name) != 0))
		    {
		        this.canopyCapacityGridName = name;
		        // The cached record belongs to the old name, so it is cleared here and looked up
		        // again by the next validate or getStorageCapacity call.
		        this.storageCapacityData = null;
		
		        if (this.storageCapacityListener != null)
		        {
		            this.storageCapacityListener.detach();
		            this.storageCapacityListener = null;
		        }
		
		        // A null or empty name leaves the method with no listener; validate later reports
		        // that no capacity grid is set.
		        if ((this.canopyCapacityGridName != null) && (this.canopyCapacityGridName.length() > 0))
		        {
		            GridRecord record = ModelRegistry.findRecord(this.canopyCapacityGridName, GridType.STORAGE_CAPACITY);
		
		            if (record != null)
		            {
		                this.storageCapacityListener = new GridListener(this, record);
		            }
		        }

		        // Set inside the try so that an exception thrown while swapping listeners skips
		        // the notification.
		        notifyNeeded = true;
		    }
        }
        finally
        {
            // Unlock happens before notifying, so a listener that calls back into a locked method
            // cannot block on this thread's lock.
            this.lock.unlock();
            
            if (notifyNeeded)
            {
                this.notifyCapacityGridChanged(this.canopyCapacityGridName);
            }
        }
	}

	/**
     * Sets the name of the crop coefficient grid
     *
     * @param name the grid name
     */
	public void setCropCoefficientGrid(String name)
	{
		boolean notifyNeeded = false;
		
		this.lock.lock();
		
        try
        {
		    if ((this.cropCoefficientGridName == null)
		        || (name == null)
		        || (DataComparators.getNameComparator().compare(this.cropCoefficientGridName, name) != 0))
		    {
		        this.cropCoefficientGridName = name;
		        this.cropCoefficientData = null;
		
		        if (this.cropCoefficientListener != null)
		        {
		            this.cropCoefficientListener.detach();
		            this.cropCoefficientListener = null;
		        }
		
		        // A non-empty name turns the crop coefficient grid back on even when the registry
		        // has no record under that name yet.
		        if ((this.cropCoefficientGridName != null) && (this.cropCoefficientGridName.length() > 0))
		        {
		            this.setNoCropCoefficient(false);
		            
		            GridRecord record = ModelRegistry.findRecord(this.cropCoefficientGridName, GridType.CROP_COEFFICIENT);
		
		            if (record != null)
		            {
		                this.cropCoefficientListener = new GridListener(this, record);
		            }
		        }
		        else
		        {
		            // With no crop grid, getCropCoefficient returns the constant 1.0 instead of
		            // reading a record.
		            this.setNoCropCoefficient(true);
		        }

		        notifyNeeded = true;
		    }
        }
        finally
        {
            this.lock.unlock();
            
            if (notifyNeeded)
            {
                this.notifyCropCoefficientGridChanged(this.cropCoefficientGridName);
            }
        }
	}

	/**
	 * Sets the crop coefficient grid on or off
	 * @param noCrop true to turn off using a crop coefficient grid
	 */
	private void setNoCropCoefficient(boolean noCrop)
	{
	    this.noCropCoefficient = noCrop;
	}
	
	/**
	 * 
	 * @return true if a crop coefficient grid is not being used
	 */
	private boolean isNoCropCoefficient()
	{
	    return this.noCropCoefficient;
	}
	
	/**
	 * Check the method's parameters
	 * @return the number of errors found
	 */
	@Override
    public int validate()
	{
		// The base class count is added at the end, so the result is the base errors plus this
		// method's own; warnings are reported but never counted.
		int valCount = super.validate();
		int errCount = 0;

		BasinLink basin = this.getBasin();

		// see if a grid name has been entered
		Object[] parts = new Object[1];

		parts[0] = basin.getName();

		//
		// Find Storage Capacity Grid
		//
		
		String capacityGrid = this.getCanopyCapacityGridName();

		// An empty capacity name is an error; a null name would throw here instead of being
		// reported.
		if (capacityGrid.length() == 0)
		{
			this.reportError(43100, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errCount += 1;
		}
		else
		{
			// The record is looked up only when nothing is cached, so a record found once is
			// reused until the grid name changes.
			if (this.storageCapacityData == null)
			{
				this.storageCapacityData = ModelRegistry.getRecordStore().getRecord(capacityGrid,
					GridType.STORAGE_CAPACITY);
			}

			// Reported when the store has no storage-capacity record under this name, with the
			// grid name and basin name as message arguments.
			if (this.storageCapacityData == null)
			{
				Object[] parts2 = new Object[2];

				parts2[0] = capacityGrid;
				parts2[1] = basin.getName();

				this.reportError(43101, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errCount += 1;
			}
			else
			{
				//
				// Check storage capacity grid data.
				//
				
				if (!this.storageCapacityData.checkAllRecords(true))
				{
					Object[] parts2 = new Object[2];

					parts2[0] = capacityGrid;
					parts2[1] = basin.getName();

					this.reportError(43102, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errCount += 1;
				}
				else if (this.storageCapacityData.isUseLookupTable())
				{
					// Only grids that pass checkAllRecords get the lookup-table check, and that
					// check adds its own error count.
					errCount += this.storageCapacityData.validate(this.getBasin());
				}
			}
		}

		//
		// Find Crop Coefficient Grid
		//
		
		String cropGrid = this.getCropCoefficientGridName();

		// A missing crop coefficient grid is a warning, not an error; it also switches the method
		// to the constant coefficient so a run can still proceed.
		if (cropGrid.length() == 0)
		{
            this.reportError(43105, parts, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			this.setNoCropCoefficient(true);
		}
		else
		{
		    // Resets the constant-coefficient flag that an earlier validate with an empty name may
		    // have set.
		    this.setNoCropCoefficient(false);
		    
			if (this.cropCoefficientData == null)
			{
				this.cropCoefficientData = ModelRegistry.getRecordStore().getRecord(cropGrid, GridType.CROP_COEFFICIENT);
			}

			if (this.cropCoefficientData == null)
			{
				Object[] parts2 = new Object[2];

				parts2[0] = cropGrid;
				parts2[1] = basin.getName();

				this.reportError(43106, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errCount += 1;
			}
			else
			{
				//
				// Check crop coefficient grid data.
				//

				if (!this.cropCoefficientData.checkAllRecords(true))
				{
					Object[] parts2 = new Object[2];

					parts2[0] = cropGrid;
					parts2[1] = basin.getName();

					this.reportError(43107, parts2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errCount += 1;
				}
			}
		}

		//
		// Check other parameters (initial storage percent)
		//
		
		ParamRange range = this.getStorageParameter().getRange();

		// The storage value must be defined before its range is checked, so at most one of the two
		// errors is reported.
		if (!range.isDefined())
		{
			this.reportError(43103, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errCount += 1;
		}
		else if (range.checkRange() != 0)
		{
			this.reportError(43104, parts, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errCount += 1;
		}

		errCount += valCount;

		return errCount;
	}

	/**
	 * 
	 * @param oldName the name of old grid
	 * @param newName the name of new grid 
	 * @param type the grid type
	 * @return the number of changes made to this object
	 */
	@Override
    public int replaceGridReference(String oldName, String newName, GridType type)
	{
		// Returns how many references changed, counting the base class's changes plus one for a
		// matching grid of the given type.
		int i = super.replaceGridReference(oldName, newName, type);

		if (type.equals(GridType.STORAGE_CAPACITY))
		{
            if (DataComparators.getNameComparator().equals(oldName, this.getCanopyCapacityGridName()))
            {
                // Going through the setter reattaches the listener to the renamed record and
                // notifies listeners, instead of only changing the field.
                this.setCanopyCapacityGrid(newName);
                i++;
            }
		}
        else if (type.equals(GridType.CROP_COEFFICIENT))
        {
            if (DataComparators.getNameComparator().equals(oldName, this.getCropCoefficientGridName()))
            {
                this.setCropCoefficientGrid(newName);
                i++;
            }
        }

		return i;
	}

	/**
	 * 
	 * @param dssPath the name of the grid
	 * @param type the GridType (here, just STORAGE_CAPACITY)
	 * @return the number of changes made to this object
	 */
	@Override
    public int clearGridReference(String dssPath, GridType type)
	{
		int i = super.clearGridReference(dssPath, type);

		// Only a matching storage capacity reference is cleared here; other grid types return just
		// the base class count.
		if (type.equals(GridType.STORAGE_CAPACITY))
		{
            if (DataComparators.getNameComparator().equals(dssPath, this.getCanopyCapacityGridName()))
            {
                this.setCanopyCapacityGrid("");
                i++;
            }
		}
		
		return i;
	}

	/**
	 * 
	 * @param row row number
	 * @param col column number
	 * @return the storage capacity
	 */
	public double getStorageCapacity(int row, int col)
	{
		// The record is resolved on first use and cached, so later cells skip the store lookup
		// until the grid name changes.
		if (this.storageCapacityData == null)
		{
			String name = this.getCanopyCapacityGridName();
			this.storageCapacityData = ModelRegistry.getRecordStore().getRecord(name, GridType.STORAGE_CAPACITY);
		}

		if (this.storageCapacityData != null)
		{
			// The value is read in the basin's current unit system.
			return this.storageCapacityData.getValueAt(row, col, this.getBasin().getUnitSystem());
		}
		
		// When no record can be found, the fixed value -3.4028234663852886E38 is returned in place
		// of a grid value.
		return -3.4028234663852886E38;
	}

	/**
     * 
	 * @param row row number
	 * @param col column number
     * @return the crop coefficient
     */
	public double getCropCoefficient(int row, int col)
	{
	    // The flag is set by setCropCoefficientGrid or validate; before either runs it is false
	    // and a lookup is tried.
	    if (this.isNoCropCoefficient())
	    {
	        return 1.0;
	    }

	    if (this.cropCoefficientData == null)
        {
            String name = this.getCropCoefficientGridName();
            this.cropCoefficientData = ModelRegistry.getRecordStore().getRecord(name, GridType.CROP_COEFFICIENT);
        }

        if (this.cropCoefficientData != null)
        {
            return this.cropCoefficientData.getValueAt(row, col, this.getBasin().getUnitSystem());
        }
        
        return -3.4028234663852886E38;
	}

	/**
	 * copy from another MethodParameters
	 * @param other the object to copy from
	 */
	@Override
    public synchronized void copyFrom(MethodParameters other)
	{
		// Only another GRIDDED_SIMPLE method is copied; any other type is ignored without an
		// error.
		if (other.getType().equals(GriddingMode.GRIDDED_SIMPLE))
		{
			GriddedSimpleCanopy that = (GriddedSimpleCanopy) other;

			// Copying through the setters re-resolves listeners and sends change notifications for
			// each grid name.
			this.setCanopyCapacityGrid(that.getCanopyCapacityGridName());

			this.setCropCoefficientGrid(that.getCropCoefficientGridName());

			// The storage value travels as a copied range converted to HecDouble, then is set
			// through the HecDouble overload.
			this.getParameterIndex(that.getStorageValue().toHecDouble());
		}
	}

	/**
	 * 
	 * @param value the new storage value
	 */
	@Override
	public synchronized void setStorageValue(int value)
	{
		// Writes the integer straight into the parameter without the lock or an error code.
		this.getStorageParameter().setValue(value);
	}

	/**
	 * reset the model
	 */
	@Override
    public void reset()
	{
		super.reset();
	}

	/**
	 * set the state of the model
	 * @param state the model state
	 */
	@Override
	public void setActive(boolean state)
	{
		//nothing to do
	}

	/**
	 * Add grid data requests for the canopy capacity grid
	 * @param data_set the data set to add the data requests to
	 */
	@Override
    public void registerDataRequests(DataSet data_set)
	{
		// Only the storage capacity grid is requested from the data set; the crop coefficient grid
		// is read from the record store on demand.
		super.registerDataRequests(data_set);

		String name = this.getCanopyCapacityGridName();
		
		if ((name != null) && (name.length() > 0))
		{
			DataReference ref = new DataReference(data_set, name, GridType.STORAGE_CAPACITY);

			data_set.addRequest(ref);
		}
	}

	/**
	 * Not supported; reports an error.
	 *
	 * @param rainfallIntensity unused
	 * @param potentialEvap unused
	 * @param timeFactor unused
	 * @return -1
	 */
	@Override
    public int reportUnsupported3(double rainfallIntensity, double potentialEvap,
						   double timeFactor)
	{
	    // Reports message 42492 and returns -1, so callers see a failure code as well as the
	    // displayed error.
	    ErrorProcessor.notifyError(42492, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return -1;
	}

	/**
	 * Not supported; reports an error.
	 * @param inflow unused
	 * @param currentLoss unused
	 * @return -1
	 */
	@Override
    public int reportUnsupported2(double inflow, double currentLoss)
	{
		ErrorProcessor.notifyError(42492, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return -1;
	}

	/**
	 * Write out the details for this method to the specified writer
	 * @param writer the writer to write to
	 */
	@Override
    public synchronized void writeDetails(PrintWriter writer)
	{
		// Output order is base details, storage parameter, non-empty grid names, then the end
		// marker; empty names are left out entirely.
		super.writeDetails(writer);
		this.getStorageParameter().write(writer);

		if (this.canopyCapacityGridName.length() > 0)
		{
			writer.println("     Canopy Capacity Grid: " + this.canopyCapacityGridName);
		}

		if (this.cropCoefficientGridName.length() > 0)
		{
			writer.println("     Crop Coefficient Grid: " + this.cropCoefficientGridName);
		}
		
		// Closes the canopy block written above.
		writer.println("     End Canopy:");
	}

	/**
	 * Read method properties.
	 *
	 * @param properties properties from input deck
	 */
	@Override
    public void readProperties(List<PropertyEntry> properties)
	{
		super.readProperties(properties);

		ParamRange range = new ParamRange();
		int format = 2;

		range.setPrecision(format);

		Iterator<PropertyEntry> iter = properties.iterator();
		while (iter.hasNext())
		{
			PropertyEntry property = iter.next();

			// Entries already consumed by the base class or an earlier reader are skipped, so each
			// key is applied once.
			if (property.handled)
			{
				continue;
			}

			// The key is mapped to a parameter kind first; only the storage percent kind is
			// handled in this switch.
			CanopyParameterKind kind = CanopyParameterKind.fromString(property.key);

			switch (kind)
			{
				case INITIAL_STORAGE_PERCENT:
					if (true)
					{
						// The value is parsed into a HecDouble and applied through the storage
						// setter.
						this.getParameterIndex(DoubleParameter.parseValue(property.value));
						property.handled = true;
					}
					break;

				default:
					break;
			}

			if (!property.handled)
			{
				// Unhandled keys are matched case-insensitively; grid names go through the setters
				// so listeners are attached while reading.
				if (property.key.equalsIgnoreCase("CanopyCapacityGrid"))
				{
					this.setCanopyCapacityGrid(property.value);
					property.handled = true;
					continue;
				}

				if (property.key.equalsIgnoreCase("CropCoefficientGrid"))
				{
					this.setCropCoefficientGrid(property.value);
					property.handled = true;
					continue;
				}

				// The end key is consumed and stops the loop, leaving later entries for other
				// readers.
				if (property.key.equalsIgnoreCase("EndCanopy"))
				{
					property.handled = true;
					break;
				}

				// A generic record end stops the loop but stays unhandled, so an outer reader can
				// still see it.
				if (RecordHelper.isRecordEnd(property.key))
				{
					break;
				}
			}
		}
	}

	/**
	 *
	 * @param parameter the changed or added parameter
	 */
	@Override
    protected void onParameterChanged(Parameter2<?> parameter)
	{
		// The base event fires first, then the change is forwarded to ParameterListener listeners.
		super.fireParameterChanged(parameter);

		List<?> listeners = this.getListeners();
		
		// The parameter's value must be a ParamRange; listeners get a copy so they cannot change
		// the live value.
		ParamRange range = new ParamRange((ParamRange) parameter.getValue());

		// convert generic to enum
		CanopyParameter type = (CanopyParameter) parameter.getType();

		// forward parameter value changed events to listeners
		listeners.stream().filter(ParameterListener.class::isInstance).map(ParameterListener.class::cast)
			.forEach(pl -> {
				// Only INITIAL_STORAGE is forwarded; any other parameter type is ignored.
				switch (type)
				{		
					case INITIAL_STORAGE:
						pl.storageValueChanged(range);
						break;
					default:
						break;
				}
			});
	}
	
	/**
	 * 
	 * @param newGrid the new canopy capacity grid name
	 */
	private void notifyCapacityGridChanged(String newGrid)
	{
		// Marks the object modified before telling listeners; entries that are not
		// ParameterListener are skipped.
		this.markModified();
		
		List<?> listeners = this.getListeners();
		
		// forward parameter value changed events to listeners
		listeners.stream().filter(ParameterListener.class::isInstance).map(ParameterListener.class::cast)
			.forEach(pl -> {
				pl.capacityGridChanged(newGrid);
			});
	}
	
	/**
     * 
     * @param newGrid the new crop coefficient grid name
     */
    private void notifyCropCoefficientGridChanged(String newGrid)
    {
        // Same path as the capacity notification, but calls cropCoefficientGridChanged.
        this.markModified();
        
        List<?> listeners = this.getListeners();
        
        // forward parameter value changed events to listeners
        listeners.stream().filter(ParameterListener.class::isInstance).map(ParameterListener.class::cast)
            .forEach(pl -> {
                pl.cropCoefficientGridChanged(newGrid);
            });
    }
    

    /*
     * 
     * NOT SUPPORTED
     * 
     */
    
    
    /**
     * Not supported.
     */
    @Override
    public double getDerivativeUnsupported(double inflow, double loss)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     */
    @Override
    public double getSecondDerivativeUnsupported(double inflow, double loss)
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * loadParameters
     *
     * @param segment_name unused
     * @param params unused
     * @return always 0
     */
    @Override
    public int loadParameters(String segment_name, List<PropertyEntry> params)
    {
        // Ignores its arguments and always reports success with 0.
        return 0;
    }
    
    /**
     * Not supported.
     * @param link the basin link
     */
    @Override
    public void setBasinLink(BasinConnection link)
    {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void clearBasinLink(BasinConnection connection)
    {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public int setDoubleParameter(Parameter2<?> parameter, HecDouble value)
    {
        int result = 0;

        // Parameters whose type is not a CanopyParameterKind are ignored and give 0; a matching
        // kind other than the storage percent throws.
        if (parameter.getType() instanceof CanopyParameter)
        {
            CanopyParameter kind = (CanopyParameter) parameter.getType();

            switch (kind)
            {
                case INITIAL_STORAGE:
                    this.getParameterIndex(value);
                    result++;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + kind);
            }
        }

        return result;
    }
    
    
    @Override
    public ParamRange getParameterValue(Parameter2<?> parameter)
    {
        // Non-canopy parameters get this empty range back rather than an exception.
        ParamRange retVal = new ParamRange();

        if (parameter.getType() instanceof CanopyParameter)
        {
            CanopyParameter type = (CanopyParameter) parameter.getType();
            
            switch (type)
            {
                case INITIAL_STORAGE:
                    retVal = this.getStorageValue();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }

        return retVal;
    }
    
    
    @Override
    public ParameterOwner getOwnerFor(DoubleParameter parameter)
    {
        // Any CanopyParameter, even UNDEFINED, is owned by this object; all other parameters give
        // null.
        ParameterOwner retVal = null;

        if (parameter.getType() instanceof CanopyParameter)
        {
            retVal = this;
        }

        return retVal;
    }
    
    
    @Override
    public List<DoubleParameter> getParameters()
    {
        // Each list call returns a new list holding the live storage parameter, so changes made
        // through the list reach this method.
        List<DoubleParameter> theList = new ArrayList<>();
        
        theList.add(this.getStorageParameter());

        return theList;
    }
    

    @Override
    public List<DoubleParameter> getStateParameters()
    {
        List<DoubleParameter> theList = new ArrayList<>();
 
        theList.add(this.getStorageParameter());
        
        return theList;
    }
    
    
    @Override
    public List<Parameter2<?>> getParameterList()
    {
        List<Parameter2<?>> theList = new ArrayList<>();
        
        theList.add(this.getStorageParameter());
        
        return theList;
    }

    @Override
    public List<DoubleParameter> getOutputParameters()
    {
        List<DoubleParameter> theList = new ArrayList<>();
        
        theList.add(this.getStorageParameter());
        
        return theList;
    }

    @Override
    public List<DoubleParameter> getInputParameters()
    {
        // No input parameters: an empty list on every call.
        List<DoubleParameter> theList = new ArrayList<>();
        
        return theList;
    }
    

	public static Parameter2<?> findParameter(String name, int index)
	{
		// Name matching is case-insensitive; a match that is not a DoubleParameter is passed over
		// and the search goes on.
		for (Parameter2<?> p : PARAMETERS)
		{
			if (p.getName().equalsIgnoreCase(name))
			{
				if (p instanceof DoubleParameter)
				{
					// Returns a fresh copy built from the template with the given index, so the
					// shared template is never handed out.
					return new DoubleParameter((DoubleParameter) p, index);
				}
			}
		}

		// Thrown when no template matches the name.
		throw new IllegalArgumentException(name + " is not a valid GriddedSimpleCanopy parameter");
	}


    @Override
    public double getFactor(TimeStep timeStep)
    {
        // Unsupported; always throws.
        throw new UnsupportedOperationException();
    }
}
