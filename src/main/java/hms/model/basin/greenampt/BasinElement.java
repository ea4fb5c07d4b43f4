package hms.model.basin.greenampt;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.PercentVariationType;
import hms.model.DoubleParameter;
import hms.model.MethodCategory;
import hms.model.Parameter2;
import hms.model.ParameterOwner;
import hms.model.basin.Basin;
import hms.model.basin.BasinChild;
import hms.model.basin.BasinEntry;
import hms.model.basin.BasinLink;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.GridType;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the loss-rate methods of one subbasin (gridded SCS, gridded Green and Ampt ...): the
 * subbasin it belongs to, the percent impervious area, the listeners on its parameters, the lock
 * its setters hold and the accumulator of its gridded results. A parameter set through
 * applyParameterText or applyParameterValue that changes is reported to onParameterChanged after
 * the lock is released.
 */
public abstract class BasinElement implements ParameterOwner
{
	/** The subbasin; the subclasses call it subbasin, element or owner. */
	protected BasinLink subbasin;
	protected BasinLink element;
	protected BasinLink owner;
	/** The subbasin, under the name the loss methods pass to a computing copy (new X( element, element.parameters )). */
	protected BasinLink parameters;

	/** Percent impervious area of the subbasin (the subclasses call it imperviousParam or parameter). */
	protected DoubleParameter imperviousParam;
	protected DoubleParameter parameter;

	/** Built by createAccumulator; null until then. */
	protected LossAccumulator accumulator;

	/** Held by the setters while they change the method's state (also called lock). */
	protected final ReentrantLock stateLock = new ReentrantLock();
	protected final ReentrantLock lock = stateLock;

	/** The listeners on the parameters (also called observers); synchronize on the list to use it. */
	protected final List<LossParameterListener> listeners = new ArrayList<>();
	protected final List<LossParameterListener> observers = listeners;

	private int index;
	private boolean active;
	private boolean modified;

	/** How the percent impervious area varies in time, and the gage or pattern it follows. */
	private PercentVariationType variationType = PercentVariationType.NONE;
	private String variationName = "";

	protected BasinElement( BasinLink subbasin )
	{
		setSubbasin( subbasin );
		this.index = subbasin == null ? 0 : subbasin.getIndex();
	}

	/** A copy of the other method for the subbasin, with its impervious area. */
	protected BasinElement( BasinElement other, BasinLink subbasin )
	{
		this( subbasin );
		if ( other.impervious() != null )
		{
			this.imperviousParam = new DoubleParameter( other.impervious() );
		}
	}

	private DoubleParameter impervious()
	{
		return imperviousParam != null ? imperviousParam : parameter;
	}

	private void setSubbasin( BasinLink link )
	{
		this.subbasin = link;
		this.element = link;
		this.owner = link;
		this.parameters = link;
	}

	public abstract LossMethodType getMethodType();

	public LossMethodType getLossMethodType()
	{
		return getMethodType();
	}

	public LossMethodType getLossType()
	{
		return getMethodType();
	}

	/** The category of this method's parameters. */
	public MethodCategory getParameterCategory()
	{
		return getMethodType().getCategory();
	}

	public abstract void createAccumulator();

	/** Drops the listeners and the accumulator. */
	public void dispose()
	{
		List<LossParameterListener> copy;
		synchronized ( listeners )
		{
			copy = new ArrayList<>( listeners );
		}
		for ( LossParameterListener l : copy )
		{
			l.unregister();
		}
		accumulator = null;
	}

	public int getIndex()
	{
		return index;
	}

	public synchronized void setIndex( int index )
	{
		this.index = index;
		if ( impervious() != null )
		{
			impervious().setIndex( index );
		}
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive( boolean active )
	{
		this.active = active;
	}

	/** True when the method can be computed; the base has nothing that prevents it. */
	public boolean isUsable()
	{
		return true;
	}

	/** The number of errors in the method's data; the base holds no data of its own to check. */
	public int countErrors()
	{
		return 0;
	}

	/** The same as countErrors, under the name the Green and Ampt input uses. */
	public int validate()
	{
		return countErrors();
	}

	/** True when the method reads its values from grids. */
	public boolean isGridded()
	{
		return false;
	}

	/** A grid was renamed; the number of references updated (the base refers to no grid). */
	public int onItemRenamed( String oldName, String newName, GridType type )
	{
		return 0;
	}

	/** A grid was removed; the number of references cleared (the base refers to no grid). */
	public int onItemRemoved( String name, GridType type )
	{
		return 0;
	}

	public int renameGrid( String oldName, String newName, GridType type )
	{
		return onItemRenamed( oldName, newName, type );
	}

	public int clearGrid( String name, GridType type )
	{
		return onItemRemoved( name, type );
	}

	/** A gage was renamed; the number of references updated (the base refers to no gage). */
	public int renameGage( String oldName, String newName, GageType type )
	{
		return 0;
	}

	public int clearGage( String name, GageType type )
	{
		return 0;
	}

	/** A paired-data table was renamed; the number of references updated (the base refers to none). */
	public int renamePairedData( String oldName, String newName, PairedDataType type )
	{
		return 0;
	}

	public int clearPairedData( String name, PairedDataType type )
	{
		return 0;
	}

	/** The results are cleared: the accumulator starts a new pass. */
	public void onReset()
	{
		if ( accumulator != null )
		{
			accumulator.reset();
		}
	}

	/** The method was saved. */
	public void onSave()
	{
		modified = false;
	}

	/** Adds the data the method refers to; the base refers to none. */
	public void attachDataSet( DataSet dataSet )
	{
	}

	public void collectData( DataSet dataSet )
	{
		attachDataSet( dataSet );
	}

	/** A run starts; the base has nothing to prepare. */
	public void prepareRun( boolean initial )
	{
	}

	/** The results of a run are cleared: the accumulator starts a new pass. */
	public void resetRun()
	{
		onReset();
	}

	/** A run ended: the accumulator publishes what it summed. */
	public void finishRun()
	{
		if ( accumulator != null )
		{
			accumulator.publish();
		}
	}

	/** Takes the other method's impervious area. */
	public synchronized void copyFrom( BasinElement other )
	{
		if ( other.impervious() != null )
		{
			setImperviousValue( other.impervious().getHecValue() );
		}
	}

	/** Writes the method's part of the report; 0 when it worked. */
	public synchronized int writeReport( PrintWriter out )
	{
		return 0;
	}

	public synchronized int write( PrintWriter out )
	{
		return writeReport( out );
	}

	/*
	 * The loss methods name the same questions differently (loadProperties and readProperties,
	 * onParameterChanged and parameterChanged ...). Each pair below answers the same; a method
	 * overrides the name it uses.
	 */

	/** Reads the method's block of the basin file; the number of entries read. */
	public int loadProperties( String name, List<PropertyEntry> entries )
	{
		return readProperties( name, entries );
	}

	public int readProperties( String name, List<PropertyEntry> entries )
	{
		return loadProperties( name, entries );
	}

	/** Applies the loss entries of a subbasin block; false once the block end is read. */
	public boolean applyLossRecords( List<PropertyEntry> entries )
	{
		return loadProperties( entries );
	}

	public boolean loadProperties( List<PropertyEntry> entries )
	{
		return applyLossRecords( entries );
	}

	/** A loss method holds no child components. */
	public void addChild( BasinChild child )
	{
		throw new UnsupportedOperationException();
	}

	public void removeChild( BasinChild child )
	{
		throw new UnsupportedOperationException();
	}

	public void addEntry( BasinEntry entry )
	{
		throw new UnsupportedOperationException();
	}

	public void removeEntry( BasinEntry entry )
	{
		throw new UnsupportedOperationException();
	}

	/** A parameter's value changed. */
	protected void onParameterChanged( Parameter2<?> parameter )
	{
		parameterChanged( parameter );
	}

	protected void parameterChanged( Parameter2<?> parameter )
	{
		onParameterChanged( parameter );
	}

	/** A parameter was locked (taken by a calibration). */
	protected void onParameterAdded( Parameter2<?> parameter )
	{
		lockParameter( parameter );
	}

	protected void lockParameter( Parameter2<?> parameter )
	{
		onParameterAdded( parameter );
	}

	/** A parameter was released. */
	protected void onParameterRemoved( Parameter2<?> parameter )
	{
		unlockParameter( parameter );
	}

	protected void unlockParameter( Parameter2<?> parameter )
	{
		onParameterRemoved( parameter );
	}

	/** Sets a parameter's value; the number of values set (the base holds none to set). */
	public int setParameterValue( Parameter2<?> parameter, HecDouble value )
	{
		return 0;
	}

	/** Checks a proposed value of a parameter; 0 when acceptable (the base finds no fault). */
	public int checkProposedValue( Parameter2<?> parameter, HecDouble value )
	{
		return 0;
	}

	/** The range of a parameter (getParameterRange, getRange). */
	public ParamRange getParameterRange( Parameter2<?> parameter )
	{
		return getRange( parameter );
	}

	public ParamRange getRange( Parameter2<?> parameter )
	{
		return getParameterRange( parameter );
	}

	/** The method owning the parameter, or null (findOwner, getOwner). */
	public ParameterOwner findOwner( DoubleParameter parameter )
	{
		return getOwner( parameter );
	}

	public ParameterOwner getOwner( DoubleParameter parameter )
	{
		return findOwner( parameter );
	}

	/** The method's parameters (getParameters, getDoubleParameters). */
	public List<DoubleParameter> getParameters()
	{
		return getDoubleParameters();
	}

	public List<DoubleParameter> getDoubleParameters()
	{
		return getParameters();
	}

	/** The parameters a calibration may change (getSecondaryParameters, getCalibrationParameters). */
	public List<DoubleParameter> getSecondaryParameters()
	{
		return getCalibrationParameters();
	}

	public List<DoubleParameter> getCalibrationParameters()
	{
		return getSecondaryParameters();
	}

	/** Every parameter of the method. */
	public abstract List<? extends Parameter2<?>> getAllParameters();

	public List<Parameter2<?>> getParameterItems()
	{
		return new ArrayList<>( getAllParameters() );
	}

	/** The parameters an optimization may change: the method's parameters. */
	public List<DoubleParameter> getOptimizationParameters()
	{
		return getParameters();
	}

	/** The parameters a sensitivity analysis varies: the method's parameters. */
	public List<DoubleParameter> getSensitivityParameters()
	{
		return getParameters();
	}

	/** The parameters of the method's child components; a loss method has none. */
	public List<DoubleParameter> getChildParameters()
	{
		return new ArrayList<>();
	}

	/** Reports a message about the method (addMessage, logMessage). */
	protected void addMessage( int code, Object[] args, ErrorLevel level, ErrorDestination destination )
	{
		ErrorProcessor.notifyError( code, args, level, destination );
	}

	protected void logMessage( int code, Object[] args, ErrorLevel level, ErrorDestination destination )
	{
		addMessage( code, args, level, destination );
	}

	/** A parameter changed: the method, and with it the basin, is modified. */
	protected void fireParameterChanged( Parameter2<?> parameter )
	{
		markModified();
	}

	/** Marks the method, and the basin it belongs to, modified. */
	public void markModified()
	{
		modified = true;
		Basin basin = subbasin == null ? null : subbasin.getBasin();
		if ( basin != null )
		{
			basin.setModified( true );
		}
	}

	public boolean isModified()
	{
		return modified;
	}

	/** The time window of the run the subbasin is computed in; null outside a run. */
	protected Project2 getTimeWindow()
	{
		Basin basin = subbasin == null ? null : subbasin.getBasin();
		return basin == null ? null : basin.getSimulationRun();
	}

	/** Sets the parameter from its text; a change is reported to onParameterChanged. 0 always. */
	protected int applyParameterText( DoubleParameter parameter, String text )
	{
		return applyParameterValue( parameter, DoubleParameter.parse( text ) );
	}

	/** Sets the parameter's value; a change is reported to onParameterChanged. 0 always. */
	protected int applyParameterValue( DoubleParameter parameter, HecDouble value )
	{
		boolean changed;
		stateLock.lock();
		try
		{
			changed = parameter.setValue( value );
		}
		finally
		{
			stateLock.unlock();
		}
		if ( changed )
		{
			onParameterChanged( parameter );
		}
		return 0;
	}

	public HecDouble getImperviousValue()
	{
		return impervious() == null ? null : impervious().getHecValue();
	}

	/**
	 * Makes the percent impervious area vary in time: not at all, by the named percent time series,
	 * or by the named annual pattern.
	 */
	protected void applyPercentVariation( PercentVariationType type, String name )
	{
		this.variationType = type == null ? PercentVariationType.NONE : type;
		this.variationName = name == null ? "" : name;
		markModified();
	}

	public PercentVariationType getVariationType()
	{
		return variationType;
	}

	public String getVariationName()
	{
		return variationName;
	}

	public void setPercentVariationType( PercentVariationType type )
	{
		applyPercentVariation( type, variationName );
	}

	public void setPercentVariationName( String name )
	{
		applyPercentVariation( variationType, name );
	}

	/** Sets the percent impervious area. */
	public void setImperviousValue( HecDouble value )
	{
		boolean changed;
		stateLock.lock();
		try
		{
			changed = impervious().setValue( value );
		}
		finally
		{
			stateLock.unlock();
		}
		if ( changed )
		{
			markModified();
		}
	}

	/**
	 * 1 when the grid is named and not in the project, reported as the code with the grid and the
	 * subbasin (a gridded method's check before a run); else 0.
	 */
	protected int reportMissingGrid( int code, String grid, GridType type )
	{
		if ( grid == null || grid.isEmpty() || ModelRegistry.getGridManager().getGridRecord( grid, type ) != null )
			return 0;
		addMessage( code, new Object[] { grid, subbasin.getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		return 1;
	}
}
