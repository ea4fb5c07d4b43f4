package hms.model.basin;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;
import hms.Messages;
import hms.Validation;
import hms.model.NamedObject;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.quality.ReservoirQuality;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment2.Agu20Grading;
import hms.model.basin.sediment2.CustomGrading;
import hms.model.basin.sediment2.NoGrading;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.basin.sediment2.SedimentComponent;
import hms.model.basin.sediment2.SedimentProcess;
import hms.model.basin.sediment2.Simple4Grading;
import hms.model.data.DataComparators;
import hms.model.data.DataElement;
import hms.model.data.DataModel;
import hms.model.data.DataSet;
import hms.model.data.MeasuredValue;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.groups.SeriesGroup;
import hms.model.data.output.ElementOutput;
import hms.model.element.ElementType;
import hms.model.project.Project2;
import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

/**
 * The element base that 002's Reservoir and Diversion extend: a BasinElement4 that also answers
 * for its basin and kind under the names 001 and 003 use (getBasin, getType) and computes a step
 * under the name compute tasks use.
 */
public abstract class BasinElement2 extends BasinElement4 implements BasinItem, NamedObject
{
	/**
	 * Checks the element before it is copied to the clipboard: it must still be the element of
	 * its name in its basin (one removed from the basin can no longer be copied).
	 */
	public Validation validate()
	{
		Basin basin = getNetwork();
		if ( basin == null || basin.getElement( getName() ) != this )
			return new Validation( Messages.getString( "basin.element.notInBasin" ) + ": " + getName() );
		return new Validation();
	}

	/** The note given to the element on creation: its description. */
	public void setNote( String note )
	{
		setDescription( note );
	}

	public BasinElement2( String name, int index, int type, Basin network, double x, double y, double width,
		double height )
	{
		super( name, index, type, network, x, y, width, height );
	}

	/** A copy of the source element placed in the target network. */
	public BasinElement2( Basin target, BasinElement2 source )
	{
		super( target, source );
	}

	/** One compute step of the element (see computeStep), as compute tasks call it. */
	public ComputeState compute( int step, HecTime time, int option )
	{
		return computeStep( step, time, option );
	}

	/** The element's parameters and results as the forecast calibration dialog shows them. */
	public BasinSeries getSeries()
	{
		return new BasinSeries( this );
	}

	/** Whether the element's basin is in a batch of changes (its events are held). */
	public boolean isUpdating()
	{
		return getNetwork() != null && getNetwork().isUpdating();
	}

	/** The name shown for the element in lists. */
	public String getDisplayName()
	{
		return getName();
	}

	/** The network the element belongs to. */
	public Basin getBasin()
	{
		return getNetwork();
	}

	public ElementType getType()
	{
		return getElementType();
	}

	private TimeSeriesRecord combinedInflowSeries;

	/**
	 * The sum of the flows the element's inputs send it, one value per period, in M3/S (CFS in
	 * English units); created on first use. A diversion's diverter splits this inflow.
	 */
	public TimeSeriesRecord combinedInflow()
	{
		if ( combinedInflowSeries == null )
		{
			combinedInflowSeries = new TimeSeriesRecord( DssDataType.INST_VAL, 2,
				new MeasuredValue( "M3/S", "CFS", MeasuredValue.getFactor( 120, 220 ) ) );
			combinedInflowSeries.setKind( SeriesKind.COMBINED_INFLOW );
		}
		return combinedInflowSeries;
	}

	/** The decimals the element's values are kept with: 2, as its outflow and stage series use. */
	public int getPrecision()
	{
		return 2;
	}

	public int getDigits()
	{
		return getPrecision();
	}

	/** The element's own data changed (001's names for componentChanged). */
	public void markChanged()
	{
		componentChanged();
	}

	public void markDirty()
	{
		componentChanged();
	}

	public void setModified( boolean modified )
	{
		if ( modified )
		{
			componentChanged();
		}
	}

	// -- The network-element calls under the names the BasinElement interface gives them -- //

	private boolean enabled = true;

	/** Adds an input link (addInputLink). */
	public int prepareStep( ConnectionLink link )
	{
		return addInputLink( link );
	}

	/** Sets the downstream link (setDownstreamLink). */
	public int finishStep( ConnectionLink link )
	{
		return setDownstreamLink( link );
	}

	/** Removes an input link (removeInputLink). */
	public int computeStep( ConnectionLink link )
	{
		return removeInputLink( link );
	}

	/** Removes the downstream link (removeDownstreamLink). */
	public int validateStep( ConnectionLink link )
	{
		return removeDownstreamLink( link );
	}

	/** Takes the element off this one, whichever end of a link it is (unlink). */
	public int compareOrder( BasinElement element )
	{
		return unlink( element );
	}

	/** The element the downstream link leads to; null without one. */
	public BasinElement getUpstream()
	{
		return getDownstreamElement();
	}

	/** The element's own end: the flow its inputs read comes from here. */
	public BasinElement getDownstream()
	{
		return this;
	}

	public boolean isGridded()
	{
		return enabled;
	}

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	/** Whether the element takes part in a compute (setEnabled). */
	public ElementStatus getStatus()
	{
		return enabled ? ElementStatus.ACTIVE : ElementStatus.INACTIVE;
	}

	/**
	 * A new time step of a compute: the period computed last is done, so the element computes the
	 * next one (the period checks of computeStep see NOT_COMPUTED); an element whose results did
	 * not change (COMPUTED_NO_CHANGE) keeps them.
	 */
	@Override
	public void updateBlendingState()
	{
		if ( getPreviousState() == ComputeState.PERIOD_COMPUTED )
		{
			setPreviousState( ComputeState.NOT_COMPUTED );
		}
		if ( getComputedState() == ComputeState.PERIOD_COMPUTED )
		{
			setComputedState( ComputeState.NOT_COMPUTED );
		}
	}

	/** Tells the listeners that the inputs changed (notifyListChanged). */
	public void setInputs( List inputs )
	{
		notifyListChanged( inputs );
	}

	/** Tells the listeners that the downstream link changed (notifyLinkChanged). */
	public void resetState( ConnectionLink link )
	{
		notifyLinkChanged( link );
	}

	/** The unit system of the element's values (getUnitSystem; 003's sediment properties ask getElement). */
	public int getElement()
	{
		return getUnitSystem();
	}

	/** The sediment grade scale of the basin (the sediment methods' BasinContext asks for it). */
	public hms.model.basin.sediment.BasinElement getHydraulics()
	{
		return getSedimentSettings().getGradeScale();
	}

	/** The sediment grades of the element (the grade scale; 003's erosion models call them layers). */
	public hms.model.basin.sediment.BasinElement getLayers()
	{
		return getHydraulics();
	}

	public int getLayerCount()
	{
		hms.model.basin.sediment.BasinElement layers = getLayers();
		return layers == null ? 0 : layers.getCount();
	}

	// -- The element members under the names 002's Diversion uses ------------------------------ //
	// Where BasinElement4 has the member under another name, the two names are chained: the base
	// name calls the Diversion name, whose default here does the base work (super), so a subclass
	// that overrides either name is reached through both.

	private static final double MISSING_FLOW = -3.4028234663852886E38;

	/** The lock the element's data is changed under (BasinElement4's data lock). */
	protected final ReentrantLock lock = dataLock;

	/** The results the element keeps over the current run; made by resetForSimulation. */
	protected ElementOutput output;

	private Object component;
	private DataSet sourceData;
	private int intervalIndex;
	private HecTime currentTime;
	private boolean ready;
	private boolean sedimentComputed;
	private double previousFlow = MISSING_FLOW;
	private final IterationTracker history = new IterationTracker();
	private TimeSeriesRecord unregulatedInflowSeries;
	private SedimentLoadSeries inflowSedimentSeries;

	/** Whether sediment is computed for the basin (isComputeSedimentEnabled). */
	public boolean isSedimentPresent()
	{
		return isComputeSedimentEnabled();
	}

	/** Whether the basin routes water quality, so that its elements carry a quality component. */
	public boolean isComponentEnabled()
	{
		return getBasinSettings().isQualityEnabled();
	}

	@Override
	protected void refreshParameters()
	{
		refreshComponents();
	}

	/** The element's methods and components are made or dropped to match the basin's options. */
	protected void refreshComponents()
	{
		super.refreshParameters();
	}

	/** The element's quality component; null while the basin routes no quality. */
	protected void setComponent( Object component )
	{
		this.component = component;
		componentChanged();
	}

	public Object getComponent()
	{
		return component;
	}

	/** The period the element's methods compute next. */
	public void setIntervalIndex( int index )
	{
		intervalIndex = index;
	}

	public int getIntervalIndex()
	{
		return intervalIndex;
	}

	@Override
	public void setPathnameParts( String aPart, String fPart )
	{
		setPathnames( aPart, fPart );
	}

	/** The store pathnames of the element's series (its combined inflow's too), with the run's A and F parts. */
	public void setPathnames( String aPart, String fPart )
	{
		super.setPathnameParts( aPart, fPart );
		combinedInflow().setPathname( aPart, getLocation(), DataComparators.combinedInflow(), fPart );
	}

	/** The element's name as the store pathnames hold it (getLocation). */
	public String getSafeName()
	{
		return getLocation();
	}

	@Override
	public List getTimeSeriesList()
	{
		return getOutputSeries();
	}

	/** The series the element's results show. */
	public List getOutputSeries()
	{
		return super.getTimeSeriesList();
	}

	/** The data set the element's gages and tables are read from. */
	public void setSourceData( DataSet data )
	{
		sourceData = data;
	}

	public DataSet getSourceData()
	{
		return sourceData;
	}

	/** Tells the listeners that a divert or auxiliary connection changed (notifyConnectionChanged). */
	protected void connectionChanged( BasinConnection connection )
	{
		notifyConnectionChanged( connection );
	}

	/** Before the listeners are told of a change: the change marks the element changed. */
	protected void validateListeners()
	{
		componentChanged();
	}

	public ElementOutput getOutput()
	{
		return output;
	}

	/** The flow the element computed last; missing before its first compute. */
	public double getPreviousFlow()
	{
		return previousFlow;
	}

	@Override
	protected void setComputedValue( double value )
	{
		previousFlow = value;
		super.setComputedValue( value );
	}

	/** The outflow of the current compute: the value the downstream element reads (getValue). */
	protected void setOutflow( double flow )
	{
		setComputedValue( flow );
	}

	/** The element's outflow series: the unregulated one while computing unregulated flows. */
	public TimeSeriesRecord outflowSeries()
	{
		return getTimeSeries();
	}

	/** The element's outflow sediment load, made on first use. */
	public SedimentLoadSeries outflowSediment()
	{
		SedimentLoadSeries load = getSedimentLoad();
		return load != null ? load : createSedimentLoad();
	}

	/**
	 * Sets the load to the sum of the loads the element's inputs deliver, over its outflow's window
	 * (a diversion's or a reservoir's auxiliary connection carries none: their loads go downstream).
	 */
	protected void sumInputSediment( SedimentLoadSeries load )
	{
		TimeSeriesRecord outflow = getOutflow();
		for ( int g = -1; outflow.getStartTime() != null && g < load.getGrades().size(); g++ )
			( g < 0 ? load.getLoadSeries() : load.getGrades().get( g ) )
				.setTimeWindow( outflow.getStartTime(), outflow.getEndTime(), outflow.getIntervalMinutes() );
		load.clear();
		for ( Object input : getInputs() )
		{
			BasinElement4 upstream = ( (ConnectionLink) input ).getFrom().getCell();
			if ( !( input instanceof BasinConnection ) && upstream.getSedimentLoad() != null )
				load.add( upstream.getSedimentLoad() );
		}
	}

	/** The sediment load the element's inputs send it, made on first use. */
	public SedimentLoadSeries inflowSediment()
	{
		if ( inflowSedimentSeries == null )
		{
			inflowSedimentSeries = new SedimentLoadSeries( getComputeSettings(),
				SeriesTag.of( SeriesKind.COMBINED_SEDIMENT ), DssDataType.PER_CUM );
		}
		return inflowSedimentSeries;
	}

	/** The combined inflow the element would have without regulation upstream. */
	public TimeSeriesRecord unregulatedInflow()
	{
		if ( unregulatedInflowSeries == null )
		{
			unregulatedInflowSeries = new TimeSeriesRecord( DssDataType.INST_VAL, 2,
				new MeasuredValue( "M3/S", "CFS", MeasuredValue.getFactor( 120, 220 ) ) );
			unregulatedInflowSeries.setKind( SeriesKind.COMBINED_UNREGULATED_INFLOW );
		}
		return unregulatedInflowSeries;
	}

	/** Follows the element through the iterations of a run that computes the basin more than once. */
	public IterationTracker history()
	{
		return history;
	}

	public void setCurrentTime( HecTime time )
	{
		currentTime = time == null ? null : new HecTime( time );
	}

	public HecTime getCurrentTime()
	{
		return currentTime;
	}

	/** Whether the element's results of the run are complete (prepareForRun has run). */
	protected void setReady( boolean ready )
	{
		this.ready = ready;
	}

	public boolean isReady()
	{
		return ready;
	}

	protected void setComputeState( ComputeState state )
	{
		setComputedState( state );
	}

	/**
	 * Records the state of the period just computed, which computeStep checks first, as the
	 * element's compute state.
	 */
	protected void updateComputeState( ComputeState state )
	{
		setPreviousState( state );
		setComputeState( state );
	}

	protected void setSedimentComputed( boolean computed )
	{
		sedimentComputed = computed;
	}

	public boolean isSedimentComputed()
	{
		return sedimentComputed;
	}

	/** The latest time at which the element or, with includeUpstream, its inputs changed. */
	public HecTime getLatestInputTime( HecTime time, boolean includeUpstream, Optional optional )
	{
		return latestChangeTime( time, includeUpstream, optional );
	}

	@Override
	public void markNotComputed()
	{
		markClean();
	}

	/** The element's results are out of date: it is computed again (markNotComputed). */
	protected void markClean()
	{
		super.markNotComputed();
	}

	@Override
	public ConnectionLink getDiversionLink()
	{
		return getUpstreamLink();
	}

	/** The element's second outflow link (a diversion's divert link); none here. */
	public ConnectionLink getUpstreamLink()
	{
		return super.getDiversionLink();
	}

	@Override
	public void writeData( PrintWriter writer )
	{
		writeSummary( writer );
	}

	/** Writes the element's lines of its block in the basin file. */
	public void writeSummary( PrintWriter writer )
	{
		super.writeData( writer );
	}

	/**
	 * Writes the element's method block that follows its block in the basin file; returns its
	 * status. The element itself adds no lines to it.
	 */
	public int writeEnd( PrintWriter writer )
	{
		return 0;
	}

	@Override
	public int setFlowGageValues( String previous, String name, hms.model.data.GageType type )
	{
		return validateSeriesPath( previous, name, type );
	}

	/** A gage was renamed from previous to name: the element's uses of it follow; returns how many. */
	public int validateSeriesPath( String previous, String name, hms.model.data.GageType type )
	{
		return super.setFlowGageValues( previous, name, type );
	}

	@Override
	public int clearGageValues( String previous, hms.model.data.GageType type )
	{
		return validateSeries( previous, type );
	}

	/** A gage was removed: the element's uses of it are cleared; returns how many. */
	public int validateSeries( String name, hms.model.data.GageType type )
	{
		return super.clearGageValues( name, type );
	}

	@Override
	public int setTableValues( String previous, String name, PairedDataType type )
	{
		return validatePairedPath( previous, name, type );
	}

	/** A paired data table was renamed from previous to name; returns how many uses followed. */
	public int validatePairedPath( String previous, String name, PairedDataType type )
	{
		return super.setTableValues( previous, name, type );
	}

	@Override
	public int clearTableValues( String previous, PairedDataType type )
	{
		return validatePaired( previous, type );
	}

	/** A paired data table was removed; returns how many uses were cleared. */
	public int validatePaired( String name, PairedDataType type )
	{
		return super.clearTableValues( name, type );
	}

	// -- Compute ------------------------------------------------------------------------------ //

	/** The sum of the flows the inputs send this element in the period; missing when none does;
	 * zero for an element with no inputs (a headwater element). */
	private double sumInputFlows( int period )
	{
		double sum = getInputs().isEmpty() ? 0.0 : MISSING_FLOW;
		for ( ConnectionLink link : new ArrayList< ConnectionLink >( (List< ConnectionLink >)getInputs() ) )
		{
			double flow = link.getFrom().getFlowTo( this, period );
			if ( flow != MISSING_FLOW )
			{
				sum = sum == MISSING_FLOW ? flow : sum + flow;
			}
		}
		return sum;
	}

	/**
	 * Computes the inputs that are not computed at the time. Returns their error count, or the
	 * first negative status of an input.
	 */
	@Override
	public int computeAt( HecTime time, boolean includeUpstream )
	{
		int errors = 0;
		for ( ConnectionLink link : new ArrayList< ConnectionLink >( (List< ConnectionLink >)getInputs() ) )
		{
			BasinElement4 upstream = link.getFrom().getCell();
			if ( !upstream.isComputed() )
			{
				int status = upstream.computeAt( time, includeUpstream );
				if ( status < 0 )
				{
					return status;
				}
				errors += status;
			}
		}
		return errors;
	}

	/** The combined inflow series take the element's window too (unregulated only while regulated now). */
	@Override
	public void setTimeWindow( HecTime start, HecTime end, int interval )
	{
		super.setTimeWindow( start, end, interval );
		combinedInflow().setTimeWindow( start, end, interval );
		if ( isRegulatedNow() )
		{
			unregulatedInflow().setTimeWindow( start, end, interval );
		}
	}

	/** A new run: the combined inflow series take the run's window, all values missing. */
	@Override
	public void resetForSimulation()
	{
		// An element whose class keeps no results model of its own (a diversion keeps its
		// DiversionOutput beside it) gets the plain one the base class fills.
		if ( dataModel == null )
		{
			dataModel = new DataModel( this );
		}
		super.resetForSimulation();
		Project2 run = getRun();
		if ( run != null )
		{
			combinedInflow().setUnitSystem( getUnitSystem() );
			combinedInflow().setTimeWindow( run );
			unregulatedInflow().setUnitSystem( getUnitSystem() );
			unregulatedInflow().setTimeWindow( run );
		}
	}

	/** Sums the flows the inputs send at the current time into the first combined inflow value. */
	protected void combineInflows()
	{
		combinedInflow().setValue( 0, sumInputFlows( 0 ) );
	}

	/**
	 * Computes the inputs for the period, then sums the flows they send this element into its
	 * combined inflow.
	 */
	protected void computeUpstreamPeriod( int period, HecTime time, int interval )
	{
		for ( ConnectionLink link : new ArrayList< ConnectionLink >( (List< ConnectionLink >)getInputs() ) )
		{
			link.getFrom().getCell().computeStep( period, time, interval );
		}
		combinedInflow().setValue( period, sumInputFlows( period ) );
	}

	/**
	 * The state of the element's flow results after a pass: COMPUTED_NO_CHANGE when it was
	 * computed and neither it nor anything upstream changed since, BASIN_COMPUTED otherwise.
	 */
	@Override
	public ComputeState newComputedState()
	{
		HecTime last = getLastComputedTime();
		ComputeState state;
		if ( last == null  ||  !last.isDefined()  ||  getLastModifiedTime().greaterThan( last )
			||  latestChangeTime( last, true, Optional.empty() ).greaterThan( last ) )
		{
			state = ComputeState.BASIN_COMPUTED;
		}
		else
		{
			state = ComputeState.COMPUTED_NO_CHANGE;
		}
		setComputedState( state );
		return state;
	}

	// -- The sediment of the element as 001's diverter sediment methods read it ------------------ //

	private hms.model.basin.sediment2.SedimentListener sedimentListener;
	private SedimentProcess sedimentProcess;
	private ProjectTemperatureMethod grading;
	private SedimentComponent inflowSedimentTable;
	private SedimentComponent outflowSedimentTable;
	private SedimentComponent divertedSedimentTable;

	/** Told of the element's sediment as its methods compute it; null when nobody listens. */
	public hms.model.basin.sediment2.SedimentListener getSedimentListener()
	{
		return sedimentListener;
	}

	public void setSedimentListener( hms.model.basin.sediment2.SedimentListener listener )
	{
		sedimentListener = listener;
	}

	/** The element's own sediment computation; null when it runs none. */
	public SedimentProcess getSedimentProcess()
	{
		return sedimentProcess;
	}

	public void setSedimentProcess( SedimentProcess process )
	{
		sedimentProcess = process;
	}

	/** The grading of the basin's sediment: the grain size classes of its grade scale. */
	public synchronized ProjectTemperatureMethod getProjectTemperatureMethod()
	{
		ModelVersion version = getHydraulics() == null ? null : getHydraulics().getVersion();
		if ( grading == null  ||  grading.getType() != version )
		{
			if ( version == ModelVersion.AGU_20 )
			{
				grading = new Agu20Grading();
			}
			else if ( version == ModelVersion.SIMPLE_4 )
			{
				grading = new Simple4Grading();
			}
			else if ( version == ModelVersion.CUSTOM )
			{
				grading = new CustomGrading();
			}
			else
			{
				grading = new NoGrading();
			}
		}
		return grading;
	}

	private SedimentComponent sedimentTable( SeriesKind kind )
	{
		SedimentComponent table = new SedimentComponent(
			getProjectTemperatureMethod(), DataElement.of( kind ), DssDataType.PER_CUM );
		table.setUnitSystem( getUnitSystem() );
		return table;
	}

	/** The sediment the inputs bring the element, by grade; null while no sediment is computed. */
	public synchronized SedimentComponent getSedimentTable()
	{
		if ( !isSedimentPresent() )
		{
			return null;
		}
		if ( inflowSedimentTable == null )
		{
			inflowSedimentTable = sedimentTable( SeriesKind.COMBINED_SEDIMENT );
		}
		return inflowSedimentTable;
	}

	/** The sediment that leaves the element downstream, by grade; null while none is computed. */
	public synchronized SedimentComponent getStageTable()
	{
		if ( !isSedimentPresent() )
		{
			return null;
		}
		if ( outflowSedimentTable == null )
		{
			outflowSedimentTable = sedimentTable( SeriesKind.SEDIMENT_LOAD );
		}
		return outflowSedimentTable;
	}

	/** The sediment the element diverts, by grade; null while no sediment is computed. */
	public synchronized SedimentComponent getFlowTable()
	{
		if ( !isSedimentPresent() )
		{
			return null;
		}
		if ( divertedSedimentTable == null )
		{
			divertedSedimentTable = sedimentTable( SeriesKind.DIVERTED_SEDIMENT );
		}
		return divertedSedimentTable;
	}

	/**
	 * The flow the element's sediment method moves sediment with: a diversion's diverted flow
	 * (the load it diverts is limited by it), any other element's outflow.
	 */
	public TimeSeriesRecord getTimeSeriesRecord()
	{
		if ( this instanceof Diversion )
		{
			return ( (Diversion)this ).stageSeriesOf();
		}
		return getTimeSeries();
	}

	public ElementType elementType()
	{
		return getElementType();
	}

	/** A method of the element changed: a change to the element (componentChanged). */
	public void fireChanged()
	{
		componentChanged();
	}

	/** The element's sediment settings changed: a change to the element. */
	public void fireSedimentChanged()
	{
		componentChanged();
	}

	// -- 002 Reservoir's calls under the names it gives them -- //

	private ReservoirQuality quality;

	/** Told each time the element has computed a period (Reservoir records its periods). */
	protected PeriodListener periodRecorder;

	/** Whether sediment is computed for the basin (isComputeSedimentEnabled). */
	public boolean hasSediment()
	{
		return isComputeSedimentEnabled();
	}

	/** Whether the basin routes water quality (the basin settings' quality switch). */
	public boolean hasQuality()
	{
		return getBasinSettings().isQualityEnabled();
	}

	/** The element's water quality method; null without one. */
	protected void setQuality( ReservoirQuality quality )
	{
		this.quality = quality;
	}

	public ReservoirQuality getQuality()
	{
		return quality;
	}

	public void setPeriodRecorder( PeriodListener recorder )
	{
		periodRecorder = recorder;
	}

	/** The element's data changed; its listeners are told next (componentChanged). */
	protected void beginNotify()
	{
		componentChanged();
	}

	/** The run the element computes in: its basin's. */
	public Project2 getSimulationRun()
	{
		return getNetwork() == null ? null : getNetwork().getSimulationRun();
	}

	/** The element's computed outflow (getOutflow). */
	public TimeSeriesRecord getOutflowRecord()
	{
		return getOutflow();
	}

	/** Whether the run also computes the flows without regulation (isRegulationEnabled). */
	public boolean computesUnregulated()
	{
		return isRegulationEnabled();
	}

	/** The name the element's records are stored under (getLocation). */
	public String getQualifiedName()
	{
		return getLocation();
	}

	/** The inflow the element routes: its combined inflow. */
	public TimeSeriesRecord getInflowSeries()
	{
		return combinedInflow();
	}

	public TimeSeriesRecord getRouteInflowSeries()
	{
		return getInflowSeries();
	}

	/** Whether regulation is computed and an element linked into this one is regulated. */
	public boolean hasUnregulatedInflow()
	{
		if ( !isRegulationEnabled() )
		{
			return false;
		}
		for ( ConnectionLink link : new ArrayList< ConnectionLink >( (List< ConnectionLink >)getInputs() ) )
		{
			BasinElement from = link.getFrom();
			if ( from != null  &&  from.getCell() != null
				&&  from.getCell().getRegulationState() == RegulationStatus.REGULATED )
			{
				return true;
			}
		}
		return false;
	}

	public TimeSeriesRecord getUnregulatedInflowSeries()
	{
		return unregulatedInflow();
	}

	public ComputeState getComputeState()
	{
		return getComputedState();
	}

	// -- 002 Reservoir's compute of a time and of a period -- //

	/** Makes sure the inputs are computed at the time, before their flows are combined. */
	protected void collectInflows( HecTime time )
	{
		for ( ConnectionLink link : new ArrayList< ConnectionLink >( (List< ConnectionLink >)getInputs() ) )
		{
			BasinElement4 upstream = link.getFrom().getCell();
			if ( upstream != null  &&  !upstream.isComputed() )
			{
				upstream.computeAt( time, false );
			}
		}
	}

	/** Takes the outflow a route computed as the element's outflow (copied unless it is the same series). */
	protected void setRoutedOutflow( TimeSeriesRecord routed )
	{
		TimeSeriesRecord outflow = getOutflow();
		if ( routed != null  &&  outflow != null  &&  routed != outflow )
		{
			outflow.setValues( routed.getValues() );
		}
	}

	/** The period the element works on (setIntervalIndex). */
	public void setPeriodIndex( int index )
	{
		setIntervalIndex( index );
	}

	/** One period: the inputs' flows (computePeriod), then the element's own (computePeriodData). */
	public ComputeState computePeriod3( int period, HecTime time, int interval )
	{
		computePeriod( period, time, interval );
		return computePeriodData( period, time, interval );
	}

	/** Computes the inputs for the period and sums their flows into the combined inflow. */
	@Override
	ComputeState computePeriod( int period, HecTime time, int interval )
	{
		computeUpstreamPeriod( period, time, interval );
		return ComputeState.PERIOD_COMPUTED;
	}

	/** The element's outflow of the period from its combined inflow: by default the same. */
	ComputeState computePeriodData( int period, HecTime time, int interval )
	{
		getOutflow().setValue( period, combinedInflow().getValue( period ) );
		// The run finishes the elements it left NOT_COMPUTED (prepareForRun: the residual flow).
		setComputeState( ComputeState.NOT_COMPUTED );
		return ComputeState.PERIOD_COMPUTED;
	}

	@Override
	public ComputeState computeStep( int step, HecTime now, int interval )
	{
		return computePeriod3( step, now, interval );
	}

	/** Puts the input links in compute order (by the area they drain, as BasinElement4 sorts them). */
	protected void orderLinks()
	{
		Collections.sort( getInputs(), new LinkAreaComparator() );
	}

	/**
	 * What the project explorer shows of the element besides its name, captured when its
	 * properties change: the description ("description"), when it has one.
	 */
	public Properties getProperties()
	{
		Properties properties = new Properties();
		if ( getDescription() != null )
			properties.setProperty( "description", getDescription() );
		return properties;
	}

	// -- 003's reservoir asks these of the element its auxiliary flow goes to ----------------- //

	/** The element's result series of the run (003's reservoir makes one): null until made. */
	protected SeriesGroup series;

	/** Whether the element's methods hold the attribute; the base holds none. */
	public boolean hasAttribute( String value )
	{
		return false;
	}

	/** The result series of the run (made when the run starts, initRouteData). */
	public SeriesGroup getResultSeries()
	{
		if ( series == null )
		{
			series = new SeriesGroup( this, null, null );
		}
		return series;
	}

	/** Whether the element is linked to the network (has a downstream link or inputs). */
	public boolean isLinked()
	{
		return getDownstreamLink() != null || !getInputs().isEmpty();
	}

	/** The computed state is cleared: the next run computes the element again. */
	public void clearState()
	{
		markNotComputed();
	}

	/** The elements below take the change: their computed states are cleared. */
	void propagateDownstream()
	{
		BasinElement below = getDownstreamElement();
		if ( below instanceof BasinElement2 element )
		{
			element.markNotComputed();
			element.propagateDownstream();
		}
	}

}
