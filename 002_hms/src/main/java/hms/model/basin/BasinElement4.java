/*
 * Keeps the state shared by the elements of a basin network, the rules for linking them, and the
 * logic that decides whether their results are still current. Each element holds one downstream
 * link and a list of input links. Cumulative area, output checks, ordering, change times, compute
 * state and regulation state all recurse upstream through those inputs. Routing results move along
 * downstream links to the nearest computation point. Output series and observed gages are created
 * lazily, get windows and path names from setTimeWindow and setPathnameParts, and are filled by
 * resetForSimulation and prepareForRun, while subclasses do the actual computing.
 */
package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.ModelValue;
import hms.QuantityKind;
import hms.MessageLog;
import hms.core.BasinFiles;
import hms.model.Parameter2;
import hms.model.basin.identifiers.Identifier;
import hms.model.basin.identifiers.NameIdentifier;
import hms.model.data.gage.ElevationGageRecord;
import hms.model.data.gage.GageRecord;
import hms.terrain.TerrainData;
import hms.util.DataTimeUtil;
import hms.model.BasinChangeListener;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.ModelElement;
import hms.model.ModelException;
import hms.model.ModelResult;
import hms.model.NumericMethodParameter;
import hms.model.basin.blend.BlendMethod;
import hms.model.basin.blend.BlendType;
import hms.model.basin.blend.LinearTaperBlend;
import hms.model.basin.blend.NoBlend;
import hms.model.basin.blend.StepBlend;
import hms.model.basin.cache.DiversionCache;
import hms.model.basin.cache.ElementCache;
import hms.model.basin.erosion.ComputeSettings;
import hms.model.basin.mesh.TwoDConnection;
import hms.model.basin.sediment.ErosionParams;
import hms.model.basin.type.UnstructuredDiscretization;
import hms.model.basin.erosion.SedimentBase;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.SedimentSettings;
import hms.model.data.GridType;
import hms.model.data.DataCategory;
import hms.model.data.DataEntry;
import hms.model.data.DataItem;
import hms.model.data.DataList;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.PairedDataEvent;
import hms.model.data.TableData;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.DataComparators;
import hms.model.data.UnitPair;
import hms.model.data.DataModel;
import hms.model.element.ElementType;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

import org.locationtech.jts.geom.Geometry;
import tech.units.indriya.unit.Units;
import javax.measure.Unit;
import app.reach.UnitValue;

/**
 * Abstract base of the basin elements; instances sort by name through compareTo, so sorted sets of
 * elements, such as the one collectUpstream fills, treat two elements with equal names as the same
 * entry.
 */
public abstract class BasinElement4 extends ModelElement implements MessageLog, BasinElement, ConnectableElement, Comparable
{
	/**
	 * Position given at construction and carried over unchanged by the copy constructor.
	 */
	private int index;
	/**
	 * Number of links found upstream by the last countUpstream call; it is only written when the
	 * element has inputs, so an element that loses its inputs keeps its old count.
	 */
	private int treeSize;
	/**
	 * The single outgoing link; linkTo and setDownstreamLink refuse a second one while this is
	 * set.
	 */
	private ConnectionLink downstreamLink;
	/**
	 * Input links in the order the ordering code uses; getInputs hands out this list itself, so
	 * sortLinks and reorderLinks reorder it in place and ConnectionLink.dispose removes entries
	 * from it.
	 */
	private List links = new Vector();
	private TimeSeriesRecord outflowSeries;
	private TimeSeriesRecord cumulativeOutflowSeries;
	private TimeSeriesRecord unregulatedOutflowSeries;
	private TimeSeriesRecord cumulativeUnregulatedOutflowSeries;
	/**
	 * Read by isActive; when true the element keeps its own routing result set in routingData.
	 */
	private boolean computationPoint;
	/**
	 * Result manager that exists only while the element is a computation point; enableRouting
	 * creates it and disableRouting disposes of it after handing its events downstream.
	 */
	private BasinManager routingData;

	private boolean flagged;
	/**
	 * Set through setComputed and cleared by markNotComputed; updateComputeState reads it upstream
	 * to decide whether this element must be recomputed.
	 */
	private boolean computed;
	/**
	 * Marks that updateComputeState already checked this element in the current pass, so repeated
	 * visits from several downstream paths return at once.
	 */
	private boolean verified;
	private boolean noteworthy;
	/**
	 * Result of the last computeAt, returned by getValue and getValueAt without recomputing while
	 * the element counts as computed.
	 */
	private double computedValue;

	/**
	 * One permit, guarding computeState and computeRegulation; a Semaphore is not reentrant, so
	 * each recursive call takes the permit of the upstream element it visits, not this one's
	 * again.
	 */
	protected Semaphore computeSemaphore = new Semaphore( 1 );
	/**
	 * Reentrant, so latestDataTime can hold it while it calls collectData, which takes it again.
	 */
	protected ReentrantLock dataLock = new ReentrantLock();
	/**
	 * Serialises latestChangeTime for this element; upstream elements are locked one by one as the
	 * recursion reaches them.
	 */
	protected ReentrantLock timeLock = new ReentrantLock();
	/**
	 * One permit, guarding updateComputeState the same way computeSemaphore guards computeState.
	 */
	protected Semaphore updateSemaphore = new Semaphore( 1 );
	private ComputeState previousState;
	private ComputeState state;
	/**
	 * Time of the last computation; an undefined time makes computeState and updateComputeState
	 * treat the element as not computed.
	 */
	private HecTime lastComputedTime;
	/**
	 * Starts UNKNOWN; computeRegulation replaces it with REGULATED or UNREGULATED the first time
	 * isRegulatedNow needs it.
	 */
	private RegulationStatus regulationState;
	/**
	 * Turned on only by updateRegulation; it chooses between the regulated and unregulated series
	 * in getTimeSeries, getStageSeries and computeCumulativeOutflow.
	 */
	private boolean regulatedFlag;

	protected ParamRange referenceFlow;
	protected String referenceFlowLabel;
	protected String referencePicture;
	protected ParamRange area;
	protected BlendMethod blendMethod;
	private Basin network;
	private SedimentLoadSeries sedimentLoad;

	/**
	 * Cache object set from outside through setElementCache; getDiversionCache reads through it
	 * and gives null when it is unset.
	 */
	private ElementCache outlet;

	protected DataModel dataModel;

	/**
	 * The four gage holders are created on first use by their accessor methods, so even a query
	 * such as hasFlowGage creates an empty holder.
	 */
	private ObservedFlowGage observedFlow;
	private ObservedStageGage observedStage;
	private ObservedSedimentGage observedSediment;
	private ReferenceGage referenceOutflow;

	/**
	 * Exists only while stageFlowTableName is non-empty; setStageFlowTable keeps the table, its
	 * name and hasStageFlowTable consistent.
	 */
	private StageFlowTable stageFlowTable;
	private String stageFlowTableName;
	private boolean hasStageFlowTable;
	/**
	 * Cleared whenever the stage series' window or path no longer matches, and set after
	 * computeStageFlowTable stores a new stage series.
	 */
	private boolean outflowModified = false;
	private TimeSeriesRecord stage;
	private TimeSeriesRecord unregulatedStage;

	private BasinHolder sedimentTransport;

	/**
	 * Memo for isRouted, reset from outside through setRouteChecked.
	 */
	private boolean routeChecked;

	protected boolean sameFlag = false;

	/**
	 * Builds a fresh element with no links, gages, table or blending; units is the inherited unit
	 * system, set by the super constructor before the two ranges below are built with it.
	 */
	public BasinElement4( String name, int index, int type, Basin network, double x, double y, double width, double height )
	{
		super( name, type, x, y, width, height );

		this.index = index;
		this.network = network;
		downstreamLink = null;
		computationPoint = false;
		routingData = null;

		observedFlow = null;
		observedStage = null;
		observedSediment = null;

		hasStageFlowTable = false;
		stageFlowTableName = "";
		blendMethod = null;

		referenceFlow = new ParamRange( QuantityKind.REFERENCE_FLOW, units );
		referenceFlowLabel = "";
		referencePicture = "";
		area = new ParamRange( QuantityKind.AREA, units );
		stageFlowTable = null;
		sedimentTransport = null;
		sedimentLoad = null;
		outlet = null;
		lastComputedTime = new HecTime();
		regulatedFlag = false;
		regulationState = RegulationStatus.UNKNOWN;

		// New elements start NOT_COMPUTED so the first computeState or run computes them.
		setComputedState( ComputeState.NOT_COMPUTED );
	}

	/**
	 * Copies an element into another basin: settings, gages, blending and routing data are
	 * duplicated, but links, sediment data and regulation state are not, so the copy must be
	 * linked again in the target basin.
	 */
	public BasinElement4( Basin target, BasinElement4 source )
	{
		super( source );

		index = source.getIndex();
		network = target;
		units = source.units;
		// Links are not copied because their far ends belong to the source basin.
		downstreamLink = null;
		computationPoint = source.isActive();
		// Copies the routing results only when the source is a computation point, which is the
		// only time it has them.
		routingData = source.getRoutingData() != null ? new BasinManager( source.getRoutingData(), this ) : null;

		referenceFlow = new ParamRange( source.referenceFlow );
		referenceFlowLabel = source.referenceFlowLabel;
		referencePicture = source.referencePicture;
		// Area is built in the copied units and then takes the source's value, where referenceFlow
		// above is copied as a whole.
		area = new ParamRange( QuantityKind.AREA, units );
		area.copyFrom( source.area );
		outlet = null;
		lastComputedTime = new HecTime();

		stageFlowTable = null;
		hasStageFlowTable = false;
		// Rebuilds the table from the name alone; with an empty name setStageFlowTable returns
		// without creating one.
		setStageFlowTable( source.stageFlowTableName );

		blendMethod = null;
		if ( source.blendMethod != null )
		{
			// Must come after units are set; copyBlendMethod binds the copy to this element's own
			// lazily created outflow series.
			blendMethod = copyBlendMethod( source.blendMethod );
		}

		// observed data
		if ( source.observedFlow != null )
		{
			// Each gage copy is bound to this element, so the copy's reads use this element's
			// location.
			observedFlow = new ObservedFlowGage( source.observedFlow, this );
		}
		if ( source.observedStage != null )
		{
			observedStage = new ObservedStageGage( source.observedStage, this );
		}
		if ( source.observedSediment != null )
		{
			observedSediment = new ObservedSedimentGage( source.observedSediment, this );
		}
		if ( source.referenceOutflow != null )
		{
			referenceOutflow = new ReferenceGage( source.referenceOutflow, this );
		}

		// Sediment series are rebuilt lazily through createSedimentLoad when sediment is enabled.
		sedimentLoad = null;
		sedimentTransport = null;

		regulatedFlag = false;
		regulationState = RegulationStatus.UNKNOWN;

		setComputedState( ComputeState.NOT_COMPUTED );
	}


	public int getIndex()
	{
		return index;
	}


	@Override
	public void dispose()
	{
		// The element is flagged undisposed while it tears down and disposed only after
		// super.dispose has run.
		setDisposed( false );
		if ( observedFlow != null )
		{
			observedFlow.dispose();
			observedFlow = null;
		}
		if ( observedStage != null )
		{
			observedStage.dispose();
			observedStage = null;
		}
		if ( observedSediment != null )
		{
			observedSediment.dispose();
			observedSediment = null;
		}
		if ( referenceOutflow != null )
		{
			referenceOutflow.dispose();
			referenceOutflow = null;
		}
		if ( routingData != null )
		{
			routingData.dispose();
			routingData = null;
		}
		if ( sedimentTransport != null )
		{
			sedimentTransport.dispose();
			sedimentTransport = null;
		}
		// Disposing the downstream link also takes it out of the downstream element's input list.
		if ( downstreamLink != null )
		{
			downstreamLink.dispose();
			downstreamLink = null;
		}
		// The loop relies on each dispose shrinking the list; the clear afterwards empties it if
		// anything is left.
		if ( links != null )
		{
			// disposing a link removes it from the list
			while ( links.size() > 0 )
			{
				((ConnectionLink)links.get( 0 )).dispose();
			}
			links.clear();
		}
		area = null;
		referenceFlow = null;
		hasStageFlowTable = false;
		blendMethod = null;
		// The table may be null, and the NullPointerException that dispose then raises is ignored.
		try
		{
			stageFlowTable.dispose();
			stageFlowTable = null;
		}
		catch ( NullPointerException e ) {}
		// Cleared before super.dispose, so later dependentDataChanged and componentChanged calls
		// find no network and skip it.
		network = null;
		super.dispose();
		setDisposed( true );
	}


	@Override
	public void dependentDataChanged()
	{
		// The basin is told too; after dispose the network is null and the caught
		// NullPointerException skips that step.
		super.dependentDataChanged();
		try
		{
			getNetwork().dependentDataModified();
		}
		catch ( NullPointerException e ) {}
	}


	@Override
	public void componentChanged()
	{
		// Every notify method below calls this first, so any listener-visible change also marks
		// the basin as modified.
		super.componentChanged();
		try
		{
			getNetwork().componentDataModified();
		}
		catch ( NullPointerException e ) {}
	}


	public boolean isRouteChecked()
	{
		return routeChecked;
	}


	public void setRouteChecked( boolean value )
	{
		routeChecked = value;
	}


	/**
	 * The node is both a connection point and a reference point for computations.
	 */
	public synchronized void setComputationPoint( boolean value )
	{
		// Setting the same value again changes nothing and sends no notification.
		if ( computationPoint == value )
		{
			return;
		}
		computationPoint = value;

		// Turning the flag on pulls this element's results from the nearest active downstream
		// element; turning it off pushes them back there.
		if ( computationPoint )
		{
			enableRouting();
		}
		else
		{
			disableRouting();
		}
		notifyComputationPoint( computationPoint );
	}


	public BasinManager getRoutingData()
	{
		return routingData;
	}


	/**
	 * Called when the element becomes a computation point; an element that already has routing
	 * data keeps it unchanged.
	 */
	private void enableRouting()
	{
		// add brand new results set
		if ( routingData == null )
		{
			routingData = new BasinManager( this );
			// transfer existing results to myself
			BasinElement4 parent = findComputationAncestor();
			// Without an active downstream element the new result set stays empty.
			if ( parent != null )
			{
				BasinManager pp = parent.getRoutingData();
				// Result lists are numbered one to five in BasinManager; each one is scanned.
				for ( int element = 1;  element <= 5;  element++ )
				{
					// A copy is iterated because remove changes the ancestor's list during the
					// loop.
					for ( ComputeEvent event : new ArrayList< ComputeEvent >( pp.listAt( element ) ) )
					{
						// An event moves here when it belongs to this element or to one upstream
						// of it, as isOutputEnabled checks by name.
						if ( isOutputEnabled( event.getElementName() ) )
						{
							pp.remove( event, false, element );
							routingData.add( event, true, element );
						}
					}
				}
			}
		}
	}


	/**
	 * Results go to the nearest active downstream element; with none, they are discarded when the
	 * result set is disposed.
	 */
	private void disableRouting()
	{
		if ( routingData != null )
		{
			// pass results to parent
			for ( int element = 1;  element <= 5;  element++ )
			{
				List list = routingData.listAt( element );
				if ( list.size() > 0 )
				{
					// The ancestor is searched only for lists that hold events.
					BasinElement4 parent = findComputationAncestor();
					if ( parent != null )
					{
						// Iterates a copy because routingData.remove changes the original list.
						Iterator iterator = new ArrayList( list ).iterator();
						BasinManager pp = parent.getRoutingData();
						while ( iterator.hasNext() )
						{
							ComputeEvent item = (ComputeEvent)iterator.next();
							routingData.remove( item, false, element );
							pp.add( item, true, element );
						}
					}
				}
			}

			// erase result set
			routingData.dispose();
			routingData = null;
		}
	}


	/**
	 * Walks downstream links to the first active element, for example from a reach to an inactive
	 * junction to an active outlet gives the outlet. It gives null at the end of the chain or when
	 * the downstream end is not a BasinElement4.
	 */
	private BasinElement4 findComputationAncestor()
	{
		BasinElement4 output = null;

		// get downstream element
		if ( getDownstreamLink() != null )
		{
			BasinElement element = getDownstreamLink().getTo();
			if ( element instanceof BasinElement4 )
			{
				BasinElement4 ee = (BasinElement4)element;
				if ( ee.isActive() )
				{
					return ee;
				}
				return ee.findComputationAncestor();
			}
		}
		return output;
	}


	/**
	 * The text is compared ignoring case, so "10" to "10" does nothing, while "10" to "12" parses
	 * the new text. Listeners are told whenever the text differed, and the parse status is
	 * returned.
	 */
	public synchronized int setArea( String area )
	{
		int status = 0;
		if ( this.area.toString().compareToIgnoreCase( area ) != 0 )
		{
			status = this.area.parse( area );
			notifyAreaChanged();
		}
		return status;
	}
	/**
	 * Compares values through HecDouble.equals; the status from setValue is returned and listeners
	 * hear about the change.
	 */
	public synchronized int setArea( HecDouble area )
	{
		int status = 0;
		if ( !this.area.getValue().equals( area ) )
		{
			status = this.area.setValue( area );
			notifyAreaChanged();
		}
		return status;
	}


	/**
	 * Same pattern as setArea, but unsynchronized, and it notifies through the reference-flow
	 * channel, which also carries the label.
	 */
	public int setReferenceFlow( String value )
	{
		int status = 0;
		if ( referenceFlow.toString().compareToIgnoreCase( value ) != 0 )
		{
			status = referenceFlow.parse( value );
			notifyReferenceFlowChanged();
		}
		return status;
	}
	public int setReferenceFlow( HecDouble value )
	{
		int status = 0;
		if ( !referenceFlow.getValue().equals( value ) )
		{
			status = referenceFlow.setValue( value );
			notifyReferenceFlowChanged();
		}
		return status;
	}


	/**
	 * Null is ignored; the result is 0 in every case.
	 */
	public int setReferenceFlowLabel( String value )
	{
		if ( value != null )
		{
			if ( referenceFlowLabel.compareToIgnoreCase( value ) != 0 )
			{
				referenceFlowLabel = value;
				notifyReferenceFlowChanged();
			}
		}
		return 0;
	}


	/**
	 * With absSwitch set, a value with no file separator, such as "gage.png", is joined to the
	 * picture directory before the comparison; writeData later strips that directory again.
	 */
	public int setReferencePicture( String value, boolean absSwitch )
	{
		if ( absSwitch )
		{
			// a bare file name is taken relative to the picture directory
			if ( value.indexOf( System.getProperty( "file.separator" ) ) < 0 )
			{
				value = DataTimeUtil.combine( DataComparators.pictureDirectory(), value );
			}
		}

		// The status returned is 0 in every case; changes are reported only through notifications.
		int status = 0;
		if ( value != null )
		{
			if ( referencePicture.compareToIgnoreCase( value ) != 0 )
			{
				referencePicture = value;
				notifyPictureChanged();

				// mark model as changed
				componentChanged();
			}
		}
		return status;
	}


	/**
	 * Created on first use; a reservoir gets an ElevationGageRecord and any other element a plain
	 * GageRecord.
	 */
	private GageRecord gageRecord;

	/** The observed-gage settings of the element (a reservoir's also hold its pool elevation). */
	public GageRecord getGageRecord()
	{
		if ( gageRecord == null )
		{
			gageRecord = this instanceof ReservoirElement ? new ElevationGageRecord() : new GageRecord();
		}
		return gageRecord;
	}
	/**
	 * Lazy holder; callers reach observed flow through this method, so it never hands out null.
	 */
	private ObservedFlowGage observedFlowGage()
	{
		if ( observedFlow == null )
		{
			observedFlow = new ObservedFlowGage( this );
		}
		return observedFlow;
	}
	private ObservedStageGage observedStageGage()
	{
		if ( observedStage == null )
		{
			observedStage = new ObservedStageGage( this );
		}
		return observedStage;
	}
	private ObservedSedimentGage observedSedimentGage()
	{
		if ( observedSediment == null )
		{
			observedSediment = new ObservedSedimentGage( this );
		}
		return observedSediment;
	}


	/**
	 * Listeners hear about the gage only when setName reports a change; they get the enabled state
	 * first and then the new name.
	 */
	public int setObservedFlowGage( String name )
	{
		int status = 0;

		ObservedFlowGage flow = observedFlowGage();
		if ( flow.setName( name ) )
		{
			List scans;
			// The registry is copied under its own lock so listeners are called outside it and can
			// register or unregister during the callback.
			synchronized ( registry ) {
				scans = new ArrayList<>( registry );
			}
			for ( Iterator iterator = scans.iterator();  iterator.hasNext();  )
			{
				try
				{
					BasinListenerAdapter listener = (BasinListenerAdapter)iterator.next();
					listener.flowGageEnabledChanged( hasFlowGage() );
					listener.flowGageChanged( flow.getName() );
				}
				catch ( ClassCastException e ) {}
			}
		}
		return status;
	}


	/**
	 * Package-visible lazy holder for the reference outflow gage, used by the name, enable and
	 * window methods below.
	 */
	ReferenceGage getReferenceOutflowGage()
	{
		if ( referenceOutflow == null )
		{
			referenceOutflow = new ReferenceGage( this );
		}
		return referenceOutflow;
	}


	public String getReferenceOutflowGageName()
	{
		return getReferenceOutflowGage().getName();
	}


	/**
	 * Same notification scheme as setObservedFlowGage, with adapters selected by instanceof
	 * instead of a caught cast.
	 */
	public int setReferenceOutflowGage( String name )
	{
		int status = 0;

		ReferenceGage reference = getReferenceOutflowGage();
		if ( reference.setName( name ) )
		{
			List scans;
			synchronized ( registry ) {
				scans = new ArrayList( registry );
			}
			for ( BasinChangeListener object : (List< BasinChangeListener >)scans )
			{
				if ( object instanceof BasinListenerAdapter )
				{
					BasinListenerAdapter hh = (BasinListenerAdapter)object;
					hh.referenceGageEnabledChanged( hasReferenceOutflow() );
					hh.referenceGageChanged( reference.getName() );
				}
			}
		}
		return status;
	}


	/**
	 * Creates the holder if needed; the gage counts as present only when it reports itself
	 * enabled.
	 */
	public boolean hasReferenceOutflow()
	{
		return getReferenceOutflowGage().isEnabled();
	}


	/**
	 * Same scheme for the stage gage.
	 */
	public int setStageGage( String name )
	{
		int status = 0;

		ObservedStageGage observed = observedStageGage();
		if ( observed.setName( name ) )
		{
			List scans;
			synchronized ( registry ) {
				scans = new ArrayList( registry );
			}
			for ( Iterator iterator = scans.iterator();  iterator.hasNext();  )
			{
				try
				{
					BasinListenerAdapter listener = (BasinListenerAdapter)iterator.next();
					listener.stageGageEnabledChanged( hasStageGage() );
					listener.stageGageChanged( observed.getName() );
				}
				catch ( ClassCastException e ) {}
			}
		}
		return status;
	}


	/**
	 * Same scheme for the sediment gage.
	 */
	public int setSedimentGage( String name )
	{
		int status = 0;

		if ( observedSedimentGage().setName( name ) )
		{
			List scans;
			synchronized ( registry ) {
				scans = new ArrayList( registry );
			}
			for ( Iterator iterator = scans.iterator();  iterator.hasNext();  )
			{
				try
				{
					BasinListenerAdapter listener = (BasinListenerAdapter)iterator.next();
					listener.sedimentGageEnabledChanged( hasSedimentGage() );
					listener.sedimentGageChanged( observedSedimentGage().getName() );
				}
				catch ( ClassCastException e ) {}
			}
		}
		return status;
	}


	private boolean hasObservedSedimentData()
	{
		return observedSedimentGage().hasData();
	}


	/**
	 * True when a non-reverse upstream element is routed; the negative result is remembered.
	 */
	@Override
	public boolean isRouted()
	{
		if ( routeChecked )
		{
			return true;
		}
		Iterator nodes = getInputs().iterator();
		while ( nodes.hasNext() )
		{
			ConnectionLink link = (ConnectionLink)nodes.next();
			if ( link.isReverse()  ||  !link.getFrom().isRouted() )
			{
				continue;
			}
			return true;
		}
		routeChecked = true;

		return false;
	}


	/**
	 * Asking for a different type releases the current blend method and creates one of the
	 * requested type; asking for the same type returns the existing object with its settings.
	 */
	public BlendMethod getBlendMethod( BlendType type )
	{
		if ( ( blendMethod != null )  &&  !blendMethod.getType().equals( type ) )
		{
			blendMethod.release();
			blendMethod = null;
		}
		if ( blendMethod == null )
		{
			blendMethod = createBlendMethod( type );
		}
		if ( blendMethod == null )
		{
			Object[] parms = { getName() };
			ErrorProcessor.notifyError( 40011, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			return null;
		}
		return blendMethod;
	}


	/**
	 * Each blend method is bound to this element's outflow series; an unknown type throws
	 * IllegalArgumentException.
	 */
	private BlendMethod createBlendMethod( BlendType type )
	{
		BlendMethod blendMethod;
		TimeSeriesRecord series = getOutflow();
		switch ( type )
		{
			case LINEAR_TAPER_BLEND:
				blendMethod = new LinearTaperBlend( this, series );
				break;
			case NO_BLEND:
				blendMethod = new NoBlend( this, series );
				break;
			case STEP_BLEND:
				blendMethod = new StepBlend( this, series );
				break;
			default:
				throw new IllegalArgumentException( "Blend method = " + type );
		}
		return blendMethod;
	}


	/**
	 * Copies the source's settings into a method bound to this element's own outflow series.
	 */
	private BlendMethod copyBlendMethod( BlendMethod source )
	{
		BlendMethod blendMethod;
		TimeSeriesRecord series = getOutflow();
		switch ( source.getType() )
		{
			case LINEAR_TAPER_BLEND:
				blendMethod = new LinearTaperBlend( (LinearTaperBlend)source, this, series );
				break;
			case NO_BLEND:
				blendMethod = new NoBlend( (NoBlend)source, this, series );
				break;
			case STEP_BLEND:
				blendMethod = new StepBlend( (StepBlend)source, this, series );
				break;
			default:
				throw new IllegalArgumentException( "Blend method = " + source.getType() );
		}
		return blendMethod;
	}


	public void setDescription( String description )
	{
		super.setDescription( description );
	}


	public Basin getNetwork()
	{
		return network;
	}
	/**
	 * Settings come from the network, so all elements of one basin read the same settings object.
	 */
	public BasinSettings getBasinSettings()
	{
		return getNetwork().getModelSettings();
	}


	public ComputeSettings getComputeSettings()
	{
		return getBasinSettings().getComputeSettings();
	}


	public ErosionParams getErosionParams()
	{
		return getBasinSettings().getErosionParams();
	}


	public boolean isComputeSedimentEnabled()
	{
		return getBasinSettings().isSedimentEnabled();
	}


	public boolean isRegulationEnabled()
	{
		return getBasinSettings().isRegulationEnabled();
	}


	/**
	 * Errors are reported through the basin, not directly.
	 */
	@Override
	public void reportError( int code, Object[] parms, ErrorLevel level, ErrorDestination destination )
	{
		getNetwork().reportError( code, parms, level, destination );
	}


	public Project2 getRun()
	{
		return getNetwork().getRun();
	}


	public void initialize()
	{
	}


	/**
	 * An edit lock on the run makes the element read-only whatever its own state; without a run,
	 * only the inherited rule applies.
	 */
	@Override
	public boolean isReadOnly()
	{
		Project2 run = getRun();
		boolean locked;
		if ( run != null )
		{
			locked = run.isEditLocked();
			if ( !locked )
			{
				locked = super.isReadOnly();
			}
		}
		else
		{
			locked = super.isReadOnly();
		}
		return locked;
	}


	public ElementCache getElementCache()
	{
		return outlet;
	}
	/**
	 * Null when no element cache is set.
	 */
	public DiversionCache getDiversionCache()
	{
		ElementCache owner = getElementCache();
		if ( owner != null )
		{
			return owner.getDiversionCache();
		}
		return null;
	}
	public void setElementCache( ElementCache element )
	{
		outlet = element;
	}


	public boolean isErosionEnabled()
	{
		return getBasinSettings().isErosionEnabled();
	}


	public SedimentBase getSedimentBase()
	{
		return getBasinSettings().getSedimentBase();
	}


	public SedimentBase getDefaultSedimentBase()
	{
		return getBasinSettings().getDefaultSedimentBase();
	}


	public SedimentSettings getSedimentSettings()
	{
		return getBasinSettings().getSedimentSettings();
	}


	protected void refreshParameters()
	{
	}


	/**
	 * Both observed gages are marked invalid so their series are read again in the new units;
	 * listeners then get a copy of the area, not the live range.
	 */
	@Override
	public void setUnitSystem( int system )
	{
		area.setUnitSystem( system );
		referenceFlow.setUnitSystem( system );
		observedFlowGage().setValid( false );
		observedStageGage().setValid( false );
		super.setUnitSystem( system );
		BasinManager manager = getRoutingData();
		if ( manager != null )
		{
			manager.setUnitSystem( system );
		}
		componentChanged();
		List scans;
		synchronized ( registry ) {
			scans = new ArrayList<>( registry );
		}
		ParamRange message = new ParamRange( area );
		for ( Iterator iterator = scans.iterator();  iterator.hasNext();  )
		{
			try
			{
				((BasinListenerAdapter)iterator.next()).areaChanged( message );
			}
			catch ( ClassCastException e ) {}
		}
	}


	/**
	 * Only series in use get the window: gages when enabled, unregulated series only while
	 * regulated, stage series only with a table. Outflow and cumulative outflow always get it.
	 */
	public void setTimeWindow( HecTime start, HecTime end, int interval )
	{
		if ( hasFlowGage() )
		{
			observedFlowGage().setTimes( start, end, interval );
		}
		if ( hasStageGage() )
		{
			observedStageGage().setTimes( start, end, interval );
		}
		if ( hasReferenceOutflow() )
		{
			getReferenceOutflowGage().setTimes( start, end, interval );
		}
		if ( hasSedimentGage() )
		{
			observedSedimentSeries().setTimes( start, end, interval );
			observedSedimentResidual().setTimes( start, end, interval );
		}
		getOutflow().setTimes( start, end, interval );
		getCumulativeOutflow().setTimes( start, end, interval );
		if ( isRegulatedNow() )
		{
			getUnregulatedOutflow().setTimes( start, end, interval );
			getCumulativeUnregulatedOutflow().setTimes( start, end, interval );
		}
		if ( hasStageTable() )
		{
			TimeSeriesRecord series = getStage();
			// A stage window that differs from the new one in start, end or interval means the
			// stored stage no longer matches, so outflowModified is cleared.
			if ( !start.getLocalDateTime().equals( series.getStartTime() )  ||  !end.getLocalDateTime().equals( series.getEndTime() )  ||  interval != series.getInterval() )
			{
				setOutflowModified( false );
			}
			getStage().setTimes( start, end, interval );
			if ( isRegulatedNow() )
			{
				getUnregulatedStage().setTimes( start, end, interval );
			}
		}
		if ( blendMethod != null )
		{
			blendMethod.setTimes( start, end, interval );
		}
		if ( sedimentLoad != null )
		{
			sedimentLoad.setTimes( start, end, interval );
		}
	}


	/**
	 * Names every output and gage series with path parts A and F and the element's location.
	 * Sediment load is created here when sediment is enabled so it can be named too.
	 */
	public void setPathnameParts( String aPart, String fPart )
	{
		String location = getLocation();
		getOutflow().setPathname( aPart, location, DataComparators.flowCPart(), fPart );
		// Output series are stored with two decimals and labelled with the element description.
		getOutflow().setPrecision( 2 );
		getOutflow().setLabel( getDescription() );
		getCumulativeOutflow().setPathname( aPart, location, DataComparators.cumulativeFlowCPart(), fPart );
		getCumulativeOutflow().setPrecision( 2 );
		getCumulativeOutflow().setLabel( getDescription() );
		if ( isRegulatedNow() )
		{
			getUnregulatedOutflow().setPathname( aPart, location, DataComparators.unregulatedFlowCPart(), fPart );
			getUnregulatedOutflow().setPrecision( 2 );
			getUnregulatedOutflow().setLabel( getDescription() );
			getCumulativeUnregulatedOutflow().setPathname( aPart, location, DataComparators.cumulativeUnregulatedFlowCPart(), fPart );
			getCumulativeUnregulatedOutflow().setPrecision( 2 );
			getCumulativeUnregulatedOutflow().setLabel( getDescription() );
		}
		if ( hasStageTable() )
		{
			TimeSeriesRecord series = getStage();
			// A stage series at another location or F part is stale, so outflowModified is cleared
			// before renaming.
			if ( !location.equalsIgnoreCase( series.getBPart() )  ||  !fPart.equalsIgnoreCase( series.getFPart() ) )
			{
				setOutflowModified( false );
			}
			getStage().setPathname( aPart, location, DataComparators.stageCPart(), fPart );
			if ( isRegulatedNow() )
			{
				getUnregulatedStage().setPathname( aPart, location, DataComparators.unregulatedStageCPart(), fPart );
				getUnregulatedStage().setPrecision( 2 );
				getUnregulatedStage().setLabel( getDescription() );
			}
		}
		if ( hasFlowGage() )
		{
			observedFlowGage().setPathname( aPart, location, fPart );
		}
		if ( hasReferenceOutflow() )
		{
			getReferenceOutflowGage().setPathname( aPart, location, fPart );
		}
		if ( hasStageGage() )
		{
			observedStageGage().setPathname( aPart, location, fPart );
		}
		if ( hasSedimentGage() )
		{
			observedSedimentGage().setPathname( aPart, location, fPart );
		}
		if ( isComputeSedimentEnabled() )
		{
			if ( sedimentLoad == null )
			{
				createSedimentLoad();
			}
			sedimentLoad.setPathname( aPart, getLocation(), DataComparators.sedimentLoadCPart(), fPart );
		}
		if ( blendMethod != null )
		{
			blendMethod.setPathname( aPart, getLocation(), fPart );
		}
	}


	protected StageFlowTable getStageFlowTable()
	{
		return stageFlowTable;
	}


	/**
	 * Four cases: no table and empty name does nothing; a table and empty name disposes it; no
	 * table and a name creates one; a table and a new name renames it. A name equal to the current
	 * one by the name comparator is ignored.
	 */
	public void setStageFlowTable( String name )
	{
		if ( stageFlowTable == null  &&  ( name == null  ||  name.length() < 1 ) )
		{
			return;
		}
		if ( stageFlowTable != null  &&  ( name == null  ||  name.length() < 1 ) )
		{
			stageFlowTable.dispose();
			stageFlowTable = null;
			stageFlowTableName = "";
			hasStageFlowTable = false;
			notifyTableChanged();
		}
		else if ( stageFlowTable == null  &&  name != null  &&  name.length() > 0 )
		{
			stageFlowTable = new StageFlowTable( this );
			stageFlowTable.setTableName( name );
			stageFlowTableName = name;
			hasStageFlowTable = true;
			notifyTableChanged();
		}
		else if ( stageFlowTable != null  &&  name != null  &&  name.length() > 0 )
		{
			if ( DataComparators.nameComparator().compare( stageFlowTableName, name ) == 0 )
			{
				return;
			}
			stageFlowTable.setTableName( name );
			stageFlowTableName = name;
			hasStageFlowTable = true;
			notifyTableChanged();
		}
	}


	public DataModel getDataModel()
	{
		return dataModel;
	}


	public String getStageFlowTableName()
	{
		return stageFlowTableName;
	}


	public ParamRange getReferenceFlow()
	{
		return referenceFlow;
	}


	/**
	 * Never null; null becomes "".
	 */
	public String getReferenceFlowLabel()
	{
		if ( referenceFlowLabel != null )
		{
			return referenceFlowLabel;
		}
		return "";
	}


	public ParamRange getArea()
	{
		return area;
	}


	/**
	 * Drainage area of this element plus all non-reverse upstream elements.
	 */
	public ParamRange getCumulativeArea()
	{
		ParamRange total = new ParamRange( area );
		if ( !getElementType().equals( ElementType.SUBBASIN )  &&  !getElementType().equals( ElementType.SOURCE ) )
		{
			total.setValue( 0.0, -1 );
		}
		else if ( !area.getValue().isDefined() )
		{
			total.getValue().setUndefined();
		}
		if ( getElementType().equals( ElementType.SOURCE ) )
		{
			return total;
		}
		if ( !total.isDefined() )
		{
			return total;
		}
		List inputs = getInputs();
		for ( int i = 0;  i < inputs.size();  i++ )
		{
			ConnectionLink link = (ConnectionLink)inputs.get( i );
			if ( !link.isReverse() )
			{
				// Recurses through each forward input, so the area of a whole upstream tree is
				// summed; reverse links are left out.
				ParamRange upstream = link.getFrom().getCell().getCumulativeArea();
				if ( !upstream.isDefined() )
				{
					total.getValue().setUndefined();
					return total;
				}
				HecDouble sum = new HecDouble( total.getValue() );
				sum.add( upstream.getValue() );
				total.setValue( sum );
			}
		}
		return total;
	}


	/**
	 * Metric sum of area over this element and its forward inputs. Unlike getCumulativeArea, every
	 * element type adds its own area here, and an undefined area counts as zero, never making the
	 * whole result undefined.
	 */
	double getCumulativeAreaValue()
	{
		double value;
		if ( area.isDefined() )
		{
			value = area.getMetricValue().value();
		}
		else
		{
			value = 0.0;
		}
		if ( getElementType().equals( ElementType.SOURCE ) )
		{
			return value;
		}
		List inputs = getInputs();
		for ( int i = 0;  i < inputs.size();  i++ )
		{
			ConnectionLink link = (ConnectionLink)inputs.get( i );
			if ( !link.isReverse() )
			{
				value += link.getFrom().getCell().getCumulativeAreaValue();
			}
		}
		return value;
	}


	/**
	 * With resetFlag set, the store is rewound, and a dirty series first gets its B part from the
	 * location and its C part for flow. Returns the store's read count; below -2 it also reports
	 * an error.
	 */
	public int readOutflow( boolean resetFlag, doubleArrayContainer container )
	{
		HmsTimeSeries series = getOutflowTimeSeries();
		if ( resetFlag )
		{
			if ( series.dirty() )
			{
				if ( getName() != null )
				{
					series.setBPart( getLocation() );
				}
				series.setCPart( DataComparators.flowCPart() );
			}
			series.reset();
		}
		int read = series.read( container );
		if ( read < -2 )
		{
			Object[] parms = { getName(), series.DSSFileName(), series.pathname() };
			ErrorProcessor.notifyError( 40005, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		}
		return read;
	}


	/**
	 * Copies the read values into the array, which is sized to the count; zero or a negative count
	 * leaves it empty.
	 */
	public int readValues( HecDoubleArray values )
	{
		doubleArrayContainer container = new doubleArrayContainer();
		int count = readOutflow( true, container );
		if ( count > 0 )
		{
			values.setSize( count );
			for ( int i = 0;  i < count;  i++ )
			{
				values.element( i ).set( container.array[ i ] );
			}
		}
		else
		{
			values.setSize( 0 );
		}
		return count;
	}


	/**
	 * A regulated element that is still regulated under the current settings exposes its
	 * unregulated outflow; otherwise the outflow.
	 */
	@Override
	public TimeSeriesRecord getTimeSeries()
	{
		if ( isRegulated()  &&  isRegulatedNow() )
		{
			return getUnregulatedOutflow();
		}
		return getOutflow();
	}


	/**
	 * Created once with two decimals and a metric/English unit pair; factor converts between the
	 * pair.
	 */
	public TimeSeriesRecord getOutflow()
	{
		if ( outflowSeries == null )
		{
			double factor = UnitPair.factor( 120, 220 );
			outflowSeries = new TimeSeriesRecord( DssDataType.INST_VAL, 2, new UnitPair( "M3/S", "CFS", factor ) );
			outflowSeries.setKind( SeriesKind.OUTFLOW );
		}
		return outflowSeries;
	}


	public TimeSeriesRecord getUnregulatedOutflow()
	{
		if ( unregulatedOutflowSeries == null )
		{
			double factor = UnitPair.factor( 120, 220 );
			unregulatedOutflowSeries = new TimeSeriesRecord( DssDataType.INST_VAL, 2, new UnitPair( "M3/S", "CFS", factor ) );
			unregulatedOutflowSeries.setKind( SeriesKind.UNREGULATED_OUTFLOW );
		}
		return unregulatedOutflowSeries;
	}


	public HmsTimeSeries getOutflowTimeSeries()
	{
		return getOutflow().getSeries();
	}


	/**
	 * Fills the cumulative outflow from the outflow: the volume (1000 M3 or AC-FT) that has left
	 * the element from the window's start to each time, the flow taken as linear over each step.
	 */
	public void accumulateOutflow()
	{
		TimeSeriesRecord outflow = getOutflow();
		TimeSeriesRecord cumulative = getCumulativeOutflow();
		if ( outflow.getStartTime() == null )
		{
			return;
		}
		cumulative.setTimeWindow( outflow.getStartTime(), outflow.getEndTime(), outflow.getIntervalMinutes() );
		cumulative.setUnitSystem( outflow.getUnitSystem() );
		// With a 60-minute step and unit system 0: 60 * 60 / 1000 = 3.6. Flows 10 then 20 then add
		// 0.5 * 30 * 3.6 = 54 at the second step.
		double perVolume = outflow.getIntervalMinutes() * 60.0 / ( outflow.getUnitSystem() == 1 ? 43560.0 : 1000.0 );
		double volume = 0.0;
		for ( int i = 0; i < outflow.size(); i++ )
		{
			double q = outflow.getValue( i );
			// Values at or below -3.0E38 count as missing; the loop stops there.
			if ( q <= -3.0E38 )
			{
				break;
			}
			if ( i > 0 )
			{
				volume += 0.5 * ( outflow.getValue( i - 1 ) + q ) * perVolume;
			}
			cumulative.setValue( i, volume );
		}
	}


	public TimeSeriesRecord getCumulativeOutflow()
	{
		if ( cumulativeOutflowSeries == null )
		{
			double factor = UnitPair.factor( 122, 222 );
			cumulativeOutflowSeries = new TimeSeriesRecord( DssDataType.INST_VAL, 2, new UnitPair( "1000 M3", "AC-FT", factor ) );
			cumulativeOutflowSeries.setKind( SeriesKind.CUMULATIVE_OUTFLOW );
		}
		return cumulativeOutflowSeries;
	}


	public TimeSeriesRecord getCumulativeUnregulatedOutflow()
	{
		if ( cumulativeUnregulatedOutflowSeries == null )
		{
			double factor = UnitPair.factor( 122, 222 );
			cumulativeUnregulatedOutflowSeries = new TimeSeriesRecord( DssDataType.INST_VAL, 2, new UnitPair( "1000 M3", "AC-FT", factor ) );
			cumulativeUnregulatedOutflowSeries.setKind( SeriesKind.CUMULATIVE_UNREGULATED_OUTFLOW );
		}
		return cumulativeUnregulatedOutflowSeries;
	}


	public SedimentLoadSeries getSedimentLoad()
	{
		return sedimentLoad;
	}


	/**
	 * Replaces any existing sediment load series with a new empty one.
	 */
	public SedimentLoadSeries createSedimentLoad()
	{
		sedimentLoad = new SedimentLoadSeries( getComputeSettings(), SeriesTag.of( SeriesKind.SEDIMENT_LOAD ), DssDataType.PER_CUM );
		return sedimentLoad;
	}


	/**
	 * Null unless the sediment gage is enabled and has data; computeSedimentLoad fills the
	 * residual before it is returned.
	 */
	public HmsTimeSeries getSedimentLoadSeries()
	{
		if ( hasSedimentGage()  &&  hasObservedSedimentData() )
		{
			computeSedimentLoad();
			return observedSedimentResidual().getSeries();
		}
		return null;
	}


	private TimeSeriesRecord observedSedimentResidual()
	{
		return observedSedimentGage().getResidualSeries();
	}


	public boolean hasSedimentGage()
	{
		return observedSedimentGage().isEnabled();
	}


	public String getSedimentGageName()
	{
		return observedSedimentGage().getName();
	}


	private TimeSeriesRecord observedSedimentSeries()
	{
		return observedSedimentGage().getSeries();
	}


	/**
	 * Reads the sediment gage first if it has no data yet; null when the gage is off.
	 */
	public HmsTimeSeries getSedimentBaseSeries()
	{
		if ( !hasSedimentGage() )
		{
			return null;
		}
		computeObservedSediment();
		return observedSedimentSeries().getSeries();
	}


	public boolean hasFlowGage()
	{
		return observedFlowGage().isEnabled();
	}


	public boolean hasFlowData()
	{
		return observedFlowGage().hasData();
	}


	public String getFlowGageName()
	{
		return observedFlowGage().getName();
	}


	public TimeSeriesRecord getFlowGageSeries()
	{
		return observedFlowGage().getSeries();
	}


	public TimeSeriesRecord getFlowGageCumulative()
	{
		return observedFlowGage().getCumulativeSeries();
	}


	private TimeSeriesRecord getFlowGageResidual()
	{
		return observedFlowGage().getResidualSeries();
	}


	public boolean hasStageGage()
	{
		return observedStageGage().isEnabled();
	}


	public boolean hasStageData()
	{
		return observedStageGage().hasData();
	}


	public String getStageGageName()
	{
		return observedStageGage().getName();
	}


	public boolean hasStageTable()
	{
		return hasStageFlowTable;
	}


	/**
	 * Regulated elements give their unregulated stage, like getTimeSeries does for outflow.
	 */
	public TimeSeriesRecord getStageSeries()
	{
		if ( isRegulated()  &&  isRegulatedNow() )
		{
			return getUnregulatedStage();
		}
		return getStage();
	}


	private TimeSeriesRecord getStage()
	{
		if ( stage == null )
		{
			double factor = UnitPair.factor( 100, 200 );
			stage = new TimeSeriesRecord( DssDataType.INST_VAL, 2, new UnitPair( "M", "FT", factor ) );
			stage.setKind( SeriesKind.STAGE );
		}
		return stage;
	}


	private TimeSeriesRecord getUnregulatedStage()
	{
		if ( unregulatedStage == null )
		{
			double factor = UnitPair.factor( 100, 200 );
			unregulatedStage = new TimeSeriesRecord( DssDataType.INST_VAL, 2, new UnitPair( "M", "FT", factor ) );
			unregulatedStage.setKind( SeriesKind.UNREGULATED_STAGE );
		}
		return unregulatedStage;
	}


	public ElementType getElementKind()
	{
		return getElementType();
	}


	/**
	 * With no blend method this reports NO_BLEND, so callers need no null check.
	 */
	public BlendType getBlendType()
	{
		if ( blendMethod == null )
		{
			return BlendType.NO_BLEND;
		}
		return blendMethod.getType();
	}
	public BlendMethod getBlendMethodOrNull()
	{
		return blendMethod;
	}


	public List getDataSets()
	{
		if ( dataModel != null )
		{
			return dataModel.getEntries();
		}
		return new ArrayList();
	}


	/**
	 * Searches hydrologic and sediment series in order for the first matching tag; null when none
	 * matches.
	 */
	public HmsTimeSeries getSeries( SeriesTag tag )
	{
		HmsTimeSeries series = null;
		List hh = getSeriesOf( DataCategory.ALL );
		int size = hh.size();
		for ( int i = 0;  i < size;  i++ )
		{
			series = (HmsTimeSeries)hh.get( i );
			if ( tag.equals( series.getTag() ) )
			{
				break;
			}
			series = null;
		}
		return series;
	}


	/**
	 * HYDRO and SEDIMENT pick one group each; ALL gives both, hydrologic first.
	 */
	public List getSeriesOf( DataCategory type )
	{
		List output = new ArrayList();
		if ( type.equals( DataCategory.HYDRO )  ||  type.equals( DataCategory.ALL ) )
		{
			output.addAll( getTimeSeriesList() );
		}
		if ( type.equals( DataCategory.SEDIMENT )  ||  type.equals( DataCategory.ALL ) )
		{
			output.addAll( getSedimentDataSets() );
		}
		return output;
	}


	/**
	 * Only hydrologic tags exist; SEDIMENT alone gives an empty list.
	 */
	public List getDataTypesOf( DataCategory type )
	{
		List output = new ArrayList();
		if ( type.equals( DataCategory.HYDRO )  ||  type.equals( DataCategory.ALL ) )
		{
			output.addAll( getDataTypes() );
		}
		return output;
	}


	/**
	 * Tags each series it returns; it also recomputes cumulative outflow from the outflow on every
	 * call. Observed, reference and stage groups appear only when the gage has data.
	 */
	public List getTimeSeriesList()
	{
		List hh = new ArrayList();
		HmsTimeSeries series = getOutflowTimeSeries();
		if ( series != null )
		{
			series.setTag( SeriesTag.of( SeriesKind.OUTFLOW ) );
			hh.add( series );
			// cumulative outflow
			accumulateOutflow();
			HmsTimeSeries cumulative = getCumulativeOutflow().getSeries();
			cumulative.setTag( SeriesTag.of( SeriesKind.CUMULATIVE_OUTFLOW ) );
			hh.add( cumulative );
		}
		if ( isRegulatedNow() )
		{
			HmsTimeSeries unregulated = getUnregulatedOutflow().getSeries();
			if ( unregulated != null )
			{
				hh.add( unregulated );
			}
			HmsTimeSeries cumulative = getCumulativeUnregulatedOutflow().getSeries();
			if ( cumulative != null )
			{
				hh.add( cumulative );
			}
		}
		if ( hasFlowGage()  &&  hasFlowData() )
		{
			HmsTimeSeries observed = getFlowGageSeries().getSeries();
			if ( observed != null )
			{
				observed.setTag( SeriesTag.of( SeriesKind.OBSERVED_FLOW ) );
				hh.add( observed );
			}
			HmsTimeSeries residual = getFlowGageResidual().getSeries();
			if ( residual != null )
			{
				residual.setTag( SeriesTag.of( SeriesKind.RESIDUAL_FLOW ) );
				hh.add( residual );
			}
			HmsTimeSeries cumulative = getFlowGageCumulative().getSeries();
			if ( cumulative != null )
			{
				cumulative.setTag( SeriesTag.of( SeriesKind.CUMULATIVE_OBSERVED_FLOW ) );
				hh.add( cumulative );
			}
		}
		if ( hasReferenceOutflow() )
		{
			ReferenceGage reference = getReferenceOutflowGage();
			if ( reference.hasData() )
			{
				HmsTimeSeries observed = reference.getSeries().getSeries();
				if ( observed != null )
				{
					observed.setTag( SeriesTag.of( SeriesKind.REFERENCE_FLOW ) );
					hh.add( observed );
				}
				HmsTimeSeries residual = reference.getResidualSeries().getSeries();
				if ( residual != null )
				{
					residual.setTag( SeriesTag.of( SeriesKind.RESIDUAL_REFERENCE_FLOW ) );
					hh.add( residual );
				}
				HmsTimeSeries cumulative = reference.getCumulativeSeries().getSeries();
				if ( cumulative != null )
				{
					cumulative.setTag( SeriesTag.of( SeriesKind.CUMULATIVE_REFERENCE_FLOW ) );
					hh.add( cumulative );
				}
			}
		}
		if ( hasStageGage()  &&  hasStageData() )
		{
			HmsTimeSeries observed = observedStageGage().getSeries().getSeries();
			if ( observed != null )
			{
				observed.setTag( SeriesTag.of( SeriesKind.OBSERVED_STAGE ) );
				hh.add( observed );
			}
			HmsTimeSeries residual = observedStageGage().getResidualSeries().getSeries();
			if ( residual != null )
			{
				residual.setTag( SeriesTag.of( SeriesKind.RESIDUAL_STAGE ) );
				hh.add( residual );
			}
		}
		if ( hasStageTable() )
		{
			HmsTimeSeries stageSeries = getStage().getSeries();
			if ( stageSeries != null )
			{
				hh.add( stageSeries );
			}
			if ( isRegulatedNow() )
			{
				HmsTimeSeries unregulated = getUnregulatedStage().getSeries();
				if ( unregulated != null )
				{
					hh.add( unregulated );
				}
			}
		}
		// blending
		if ( ( getBlendType() != BlendType.UNSPECIFIED_BLEND )  &&  ( getBlendType() != BlendType.NO_BLEND ) )
		{
			HmsTimeSeries simulated = getBlendMethodOrNull().simulatedSeries();
			if ( simulated != null )
			{
				simulated.setTag( SeriesTag.of( SeriesKind.SIMULATED_FLOW ) );
				hh.add( simulated );
			}
		}
		return hh;
	}


	/**
	 * Lists the tags getTimeSeriesList can produce, under the same switches but without checking
	 * whether gages hold data.
	 */
	public List getDataTypes()
	{
		List hh = new ArrayList();
		hh.add( SeriesTag.of( SeriesKind.OUTFLOW ) );
		hh.add( SeriesTag.of( SeriesKind.CUMULATIVE_OUTFLOW ) );
		if ( isRegulatedNow() )
		{
			hh.add( SeriesTag.of( SeriesKind.UNREGULATED_OUTFLOW ) );
			hh.add( SeriesTag.of( SeriesKind.CUMULATIVE_UNREGULATED_OUTFLOW ) );
		}
		if ( hasFlowGage() )
		{
			hh.add( SeriesTag.of( SeriesKind.OBSERVED_FLOW ) );
			hh.add( SeriesTag.of( SeriesKind.RESIDUAL_FLOW ) );
			hh.add( SeriesTag.of( SeriesKind.CUMULATIVE_OBSERVED_FLOW ) );
		}
		if ( hasReferenceOutflow() )
		{
			hh.add( SeriesTag.of( SeriesKind.REFERENCE_FLOW ) );
			hh.add( SeriesTag.of( SeriesKind.RESIDUAL_REFERENCE_FLOW ) );
			hh.add( SeriesTag.of( SeriesKind.CUMULATIVE_REFERENCE_FLOW ) );
		}
		if ( hasStageGage() )
		{
			hh.add( SeriesTag.of( SeriesKind.OBSERVED_STAGE ) );
			hh.add( SeriesTag.of( SeriesKind.RESIDUAL_STAGE ) );
		}
		if ( hasStageTable() )
		{
			hh.add( SeriesTag.of( SeriesKind.STAGE ) );
			if ( isRegulatedNow() )
			{
				hh.add( SeriesTag.of( SeriesKind.UNREGULATED_STAGE ) );
			}
		}
		if ( ( getBlendType() != BlendType.UNSPECIFIED_BLEND )  &&  ( getBlendType() != BlendType.NO_BLEND ) )
		{
			hh.add( SeriesTag.of( SeriesKind.SIMULATED_FLOW ) );
		}
		return hh;
	}


	/**
	 * Empty while sediment is off; otherwise creates the load series if needed, then adds gage
	 * series only when the gage has data.
	 */
	public List getSedimentDataSets()
	{
		List hh = new ArrayList();
		if ( !isComputeSedimentEnabled() )
		{
			return hh;
		}
		// sediment output data
		SedimentLoadSeries sedSeries = getSedimentLoad();
		if ( sedSeries == null )
		{
			createSedimentLoad();
			sedSeries = getSedimentLoad();
		}
		if ( sedSeries != null )
		{
			hh.addAll( sedSeries.getSeriesList() );
		}
		// sediment gage data
		if ( hasSedimentGage()  &&  hasObservedSedimentData() )
		{
			HmsTimeSeries seriesL = getSedimentBaseSeries();
			if ( seriesL != null )
			{
				hh.add( seriesL );
			}
			HmsTimeSeries residual = getSedimentLoadSeries();
			if ( residual != null )
			{
				hh.add( residual );
			}
		}
		return hh;
	}


	/**
	 * Only outflow and unregulated outflow are served; any other tag gives null.
	 */
	public TimeSeriesRecord getSeriesFor( SeriesTag type )
	{
		TimeSeriesRecord series = null;
		if ( type.equals( SeriesTag.of( SeriesKind.OUTFLOW ) ) )
		{
			series = getOutflow();
		}
		else if ( type.equals( SeriesTag.of( SeriesKind.UNREGULATED_OUTFLOW ) ) )
		{
			series = getUnregulatedOutflow();
		}
		return series;
	}


	/**
	 * Adds the gages and the stage-flow table referenced by this element to the collector.
	 */
	public void collectData( DataList dataCollector )
	{
		dataLock.lock();
		try
		{
			String name = observedFlowGage().getName();
			if ( ( name != null )  &&  ( name.length() > 0 ) )
			{
				DataItem item;
				try
				{
					DataGage gage = observedFlowGage().getGageData();
					if ( gage != null )
					{
						item = new DataItem( dataCollector, name, GageType.FLOW_GAGE, gage );
					}
					else
					{
						item = new DataItem( dataCollector, name, GageType.FLOW_GAGE );
					}
				}
				catch ( NullPointerException e )
				{
					item = new DataItem( dataCollector, name, GageType.FLOW_GAGE );
				}
				dataCollector.add( item );
			}

			String stageName = observedStageGage().getName();
			if ( ( stageName != null )  &&  ( stageName.length() > 0 ) )
			{
				DataItem item;
				try
				{
					DataGage gage = observedStageGage().getGageData();
					if ( gage != null )
					{
						item = new DataItem( dataCollector, stageName, GageType.STAGE_GAGE, gage );
					}
					else
					{
						item = new DataItem( dataCollector, stageName, GageType.STAGE_GAGE );
					}
				}
				catch ( NullPointerException e )
				{
					item = new DataItem( dataCollector, stageName, GageType.STAGE_GAGE );
				}
				dataCollector.add( item );
			}

			String sedimentName = observedSedimentGage().getName();
			if ( ( sedimentName != null )  &&  ( sedimentName.length() > 0 ) )
			{
				DataItem item;
				try
				{
					DataGage gage = observedSedimentGage().getGageData();
					if ( gage != null )
					{
						item = new DataItem( dataCollector, sedimentName, GageType.SEDIMENT_LOAD, gage );
					}
					else
					{
						item = new DataItem( dataCollector, sedimentName, GageType.SEDIMENT_LOAD );
					}
				}
				catch ( NullPointerException e )
				{
					item = new DataItem( dataCollector, sedimentName, GageType.SEDIMENT_LOAD );
				}
				dataCollector.add( item );
			}

			// tables
			if ( ( stageFlowTableName != null )  &&  ( stageFlowTableName.length() > 0 ) )
			{
				DataItem item;
				try
				{
					TableData tableP = stageFlowTable.getTable( true );
					if ( tableP != null )
					{
						item = new DataItem( dataCollector, stageFlowTableName, PairedDataType.STAGE_FLOW_TABLE, tableP );
					}
					else
					{
						item = new DataItem( dataCollector, stageFlowTableName, PairedDataType.STAGE_FLOW_TABLE );
					}
				}
				catch ( NullPointerException e )
				{
					item = new DataItem( dataCollector, stageFlowTableName, PairedDataType.STAGE_FLOW_TABLE );
				}
				dataCollector.add( item );
			}
		}
		finally
		{
			dataLock.unlock();
		}
	}


	public int compareName( BasinElement4 station )
	{
		String name1 = getName();
		String name2 = station.getName();
		return DataComparators.nameComparator().compare( name1, name2 );
	}


	/**
	 * Fills the set depth first over upstream elements. An element already in the set, or active
	 * when activeFlag is set, is skipped together with everything above it.
	 */
	public void collectUpstream( SortedSet upstream, boolean activeFlag, boolean joinFlag )
	{
		for ( BasinElement4 element : (List< BasinElement4 >)listUpstream( joinFlag ) )
		{
			if ( upstream.contains( element )  ||  activeFlag  &&  element.isActive() )
			{
				continue;
			}
			upstream.add( element );
			element.collectUpstream( upstream, activeFlag, joinFlag );
		}
	}


	/**
	 * Orders the upstream network so each element follows its own upstream elements. Junction-like
	 * inputs come first, then sources and subbasins, each group sorted by area; with joinFlag,
	 * reverse-linked diversions and reservoirs are appended without their subtrees.
	 */
	public List getOrderedElements( boolean joinFlag )
	{
		AreaComparator comparator = new AreaComparator();
		List output = new Vector();

		// Sorts this element's own input list in place, so later callers see the links in area
		// order.
		sortLinks();

		// junction-like children first, each preceded by its own subtree
		List junctionChildren = junctionChildren();
		if ( junctionChildren.size() > 0 )
		{
			Collections.sort( junctionChildren, comparator );
			for ( BasinElement4 element : (List< BasinElement4 >)junctionChildren )
			{
				for ( BasinElement4 item : (List< BasinElement4 >)element.getOrderedElements( joinFlag ) )
				{
					output.add( item );
				}
				output.add( element );
			}
		}

		// sources and subbasins
		List outletChildren = sourceChildren();
		if ( outletChildren.size() > 0 )
		{
			Collections.sort( outletChildren, comparator );
			for ( BasinElement4 element : (List< BasinElement4 >)outletChildren )
			{
				// A source or subbasin with inputs of its own gets its subtree listed before it.
				if ( element.getInputs().size() > 0 )
				{
					for ( BasinElement4 item : (List< BasinElement4 >)element.getOrderedElements( joinFlag ) )
					{
						output.add( item );
					}
				}
				output.add( element );
			}
		}

		if ( joinFlag )
		{
			for ( BasinElement4 element : (List< BasinElement4 >)divertChildren() )
			{
				output.add( element );
			}
		}

		return output;
	}


	private void sortLinks()
	{
		Collections.sort( getInputs(), new LinkAreaComparator() );
	}


	/**
	 * Returns the element with every inactive element upstream of it; an active upstream element
	 * and its tree are excluded. A junction fed by an inactive reach that is fed by an active
	 * subbasin gives reach, junction.
	 */
	public List upstreamElements()
	{
		List area = new ArrayList();
		for ( BasinElement4 element : (List< BasinElement4 >)listUpstream( false ) )
		{
			if ( !element.isActive() )
			{
				area.addAll( element.upstreamElements() );
			}
		}
		area.add( this );
		return area;
	}


	/**
	 * This element is upstream of the other if it does not read from it and the other does not
	 * read from this element.
	 */
	@Override
	public boolean isUpstreamOf( BasinElement other )
	{
		for ( ConnectionLink link : (List< ConnectionLink >)getInputs() )
		{
			if ( other.equals( link.getFrom() ) )
			{
				return false;
			}
		}

		if ( other.isOutputEnabled( getName() ) )
		{
			return false;
		}

		return true;
	}


	/**
	 * Attaching is refused while this element already has a downstream link.
	 */
	private boolean canAttach( BasinElement element )
	{
		if ( getDownstreamLink() != null )
		{
			return false;
		}
		return element.isUpstreamOf( this );
	}


	/**
	 * True when the name is this element's own or that of any element upstream through any input,
	 * reverse links included; a null name gives false.
	 */
	@Override
	public boolean isOutputEnabled( String name )
	{
		if ( name == null )
		{
			return false;
		}
		if ( name.equals( getName() ) )
		{
			return true;
		}
		List nodes = getInputs();
		if ( nodes != null  &&  nodes.size() != 0 )
		{
			for ( ConnectionLink input : (List< ConnectionLink >)nodes )
			{
				if ( input.getFrom().getCell().isOutputEnabled( name ) )
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}


	/**
	 * Searches this element and everything downstream of it through both downstream and diversion
	 * links, matching names by the name comparator.
	 */
	public boolean isDownstreamNamed( String name )
	{
		if ( ( name != null )  &&  !name.isEmpty() )
		{
			if ( DataComparators.nameComparator().equals( getName(), name ) )
			{
				return true;
			}
			boolean status = false;

			BasinElement4 element = getDownstreamBasinElement();
			if ( element != null )
			{
				status = element.isDownstreamNamed( name );
			}
			if ( !status )
			{
				ConnectionLink link = getDiversionLink();
				if ( link != null )
				{
					BasinElement target = link.getTo();
					if ( target != null )
					{
						status = target.getCell().isDownstreamNamed( name );
					}
				}
			}
			return status;
		}
		return false;
	}


	/**
	 * Like isDownstreamNamed, but starts below this element, following only the diversion link
	 * when diverFlag is set and only the downstream link otherwise.
	 */
	public boolean checkName( String name, boolean diverFlag )
	{
		if ( ( name != null )  &&  !name.isEmpty() )
		{
			boolean status = false;
			if ( diverFlag )
			{
				ConnectionLink link = getDiversionLink();
				if ( link != null )
				{
					BasinElement element = link.getTo();
					if ( element != null )
					{
						status = element.getCell().isDownstreamNamed( name );
					}
				}
			}
			else
			{
				BasinElement4 element = getDownstreamBasinElement();
				if ( element != null )
				{
					status = element.isDownstreamNamed( name );
				}
			}
			return status;
		}
		return false;
	}


	/**
	 * @return the latest time stamp of the gages and tables used by this element
	 */
	HecTime latestDataTime()
	{
		dataLock.lock();
		try
		{
			// Starts undefined, so an element with no gages or tables returns an undefined time.
			HecTime timeI = new HecTime( 10 );
			DataList dataCollector = new DataList();
			collectData( dataCollector );
			for ( DataItem item : (Iterable< DataItem >)dataCollector )
			{
				if ( item.getKind().getCode() == 0 )
				{
					DataGage gage = (DataGage)item.getData();
					if ( gage == null )
					{
						continue;
					}
					HecTime timeIE = gage.getLastModified();
					if ( !timeI.isDefined() )
					{
						timeI.set( timeIE );
						continue;
					}
					if ( timeIE.isDefined()  &&  timeIE.greaterThan( timeI ) )
					{
						timeI.set( timeIE );
					}
					continue;
				}
				if ( item.getKind().getCode() == 1 )
				{
					PairedDataEvent data = (PairedDataEvent)item.getData();
					if ( data == null )
					{
						continue;
					}
					HecTime timeIE = data.getTime();
					if ( !timeI.isDefined() )
					{
						timeI.set( timeIE );
						continue;
					}
					if ( timeIE.isDefined()  &&  timeIE.greaterThan( timeI ) )
					{
						timeI.set( timeIE );
					}
					continue;
				}
				if ( item.getKind().getCode() == 2 )
				{
					DataEntry data = (DataEntry)item.getData();
					if ( data == null )
					{
						continue;
					}
					HecTime timeIE = data.getTime( "" );
					if ( !timeI.isDefined() )
					{
						timeI.set( timeIE );
						continue;
					}
					if ( timeIE.isDefined()  &&  timeIE.greaterThan( timeI ) )
					{
						timeI.set( timeIE );
					}
				}
			}
			return timeI;
		}
		finally
		{
			dataLock.unlock();
		}
	}


	/**
	 * @return the latest change time of this element, its data and, if requested, its upstream
	 *	 elements; the search stops once a time later than the given one is found
	 */
	public HecTime latestChangeTime( HecTime time, boolean includeUpstream, Optional optional )
	{
		timeLock.lock();
		try
		{
			if ( optional.isPresent() )
			{
				// A cached time for this name ends the search at once.
				HecTime timeIO = (HecTime)((Map)optional.get()).get( getName() );
				if ( timeIO != null )
				{
					return timeIO;
				}
			}

			HecTime timeI = getLastModifiedTime();
			try
			{
				// A time later than the one given already proves a change, so the search stops
				// early and caches it.
				if ( ( time.isDefined() )  &&  ( timeI.greaterThan( time ) ) )
				{
					if ( optional.isPresent() )
					{
						((Map)optional.get()).put( getName(), timeI );
					}
					return timeI;
				}
			}
			catch ( NullPointerException e ) {}

			HecTime timeIE = latestDataTime();
			if ( timeIE.isDefined() )
			{
				if ( !timeI.isDefined() )
				{
					timeI.set( timeIE );
				}
				else if ( timeIE.greaterThan( timeI ) )
				{
					timeI.set( timeIE );
				}
			}

			try
			{
				if ( ( time.isDefined() )  &&  ( timeI.greaterThan( time ) ) )
				{
					if ( optional.isPresent() )
					{
						((Map)optional.get()).put( getName(), timeI );
					}
					return timeI;
				}
			}
			catch ( NullPointerException e ) {}
			if ( !includeUpstream )
			{
				if ( optional.isPresent() )
				{
					((Map)optional.get()).put( getName(), timeI );
				}
				return timeI;
			}

			for ( ConnectionLink input : (List< ConnectionLink >)getInputs() )
			{
				HecTime timeO = null;
				if ( optional.isPresent() )
				{
					// Upstream times are taken from the cache when present, else found by
					// recursion.
					timeO = (HecTime)((Map)optional.get()).get( input.getFrom().getName() );
				}
				if ( timeO == null )
				{
					timeO = input.getFrom().getCell().latestChangeTime( time, true, optional );
				}
				if ( !timeO.isDefined() )
				{
					continue;
				}
				if ( !timeI.isDefined() )
				{
					timeI.set( timeO );
				}
				else if ( timeO.greaterThan( timeI ) )
				{
					timeI.set( timeO );
				}

				try
				{
					// Once any upstream time beats the given one, the remaining inputs are
					// skipped.
					if ( ( time.isDefined() )  &&  ( timeI.greaterThan( time ) ) )
					{
						break;
					}
				}
				catch ( NullPointerException e ) {}
			}
			if ( optional.isPresent() )
			{
				((Map)optional.get()).put( getName(), timeI );
			}
			return timeI;
		}
		finally
		{
			timeLock.unlock();
		}
	}


	@Override
	public synchronized boolean isActive()
	{
		return computationPoint;
	}


	/**
	 * An input already coming from the element gives 0 without change; with flag set, a link that
	 * isUpstreamOf rejects gives -1.
	 */
	@Override
	public int linkFrom( BasinElement from, boolean flag )
	{
		List inputs = getInputs();
		for ( ConnectionLink link : (List< ConnectionLink >)inputs )
		{
			if ( from.equals( link.getFrom() ) )
			{
				return 0;
			}
		}

		if ( flag  &&  !isUpstreamOf( from ) )
		{
			return -1;
		}

		// Plain links join non-reach ends or feed a reach from a subbasin or source; any other
		// pair with a reach gets a ReachLink and has its reach ends moved together.
		ElementType kind = from.getElementType();
		// create forward link
		if ( ( !kind.equals( ElementType.REACH ) )
			&&
			( ( !getElementType().equals( ElementType.REACH ) )
			||
			( kind.equals( ElementType.SUBBASIN ) )
			||
			( kind.equals( ElementType.SOURCE ) ) ) )
		{
			new ConnectionLink( from, this );
		}

		// if either end is a reach, connect the reach ends
		else
		{
			if ( getElementType().equals( ElementType.REACH ) )
			{
				reachCoords.setUpstreamPoint( from.getModel().getX(), from.getModel().getY() );
			}
			if ( kind.equals( ElementType.REACH ) )
			{
				from.getModel().setPosition( reachCoords.getX(), reachCoords.getY() );
			}
			new ReachLink( from, this ).updatePosition( this );
		}

		notifyListChanged( inputs );
		return 0;
	}


	/**
	 * Returns -1 with error 40006 when a downstream link already exists; with flag set, canAttach
	 * can also refuse.
	 */
	@Override
	public int linkTo( BasinElement element, boolean flag )
	{
		ConnectionLink link = getDownstreamLink();
		if ( link == null )
		{
			if ( flag  &&  !canAttach( element ) )
			{
				return -1;
			}

			ElementType kind = element.getElementType();
			// create forward link
			if ( ( !getElementType().equals( ElementType.REACH ) )
				&&
				( ( !kind.equals( ElementType.REACH ) )
				||
				( getElementType().equals( ElementType.SUBBASIN ) )
				||
				( getElementType().equals( ElementType.SOURCE ) ) ) )
			{
				new ConnectionLink( this, element );
			}

			// if either end is a reach, connect the reach ends
			else
			{
				// Reach to reach joins this reach's end to the next reach's upstream point;
				// otherwise whichever end is a reach is moved to meet the other element.
				if ( kind.equals( ElementType.REACH )  &&  getElementType().equals( ElementType.REACH ) )
				{
					reachCoords.setPosition( element.getModel().getUpstreamX(), element.getModel().getUpstreamY() );
				}
				else
				{
					if ( kind.equals( ElementType.REACH ) )
					{
						element.getModel().setUpstreamPoint( reachCoords.getX(), reachCoords.getY() );
					}
					if ( getElementType().equals( ElementType.REACH ) )
					{
						reachCoords.setPosition( element.getModel().getX(), element.getModel().getY() );
					}
				}
				new ReachLink( this, element ).updatePosition( this );
			}
			return 0;
		}

		Object[] clip = { getName(), link.getTo().getName() };
		ErrorProcessor.notifyError( 40006, clip, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		return -1;
	}


	/**
	 * Detaches the element from its downstream element and from all its inputs.
	 */
	public static synchronized void detachRecursive( BasinElement4 element )
	{
		// Removes the element's downstream link, the diversion link of a reservoir or diversion,
		// and every input link; the upstream elements then have no downstream element.
		if ( element == null )
		{
			return;
		}

		BasinElement4 downstream = element.getDownstreamBasinElement();
		if ( downstream != null )
		{
			element.unlink( downstream );
		}

		if ( element.getElementType().equals( ElementType.RESERVOIR ) )
		{
			Reservoir reservoir = (Reservoir)element;
			if ( reservoir.getAuxiliary() != null )
			{
				reservoir.validateStep( reservoir.getAuxiliary() );
			}
		}
		else if ( element.getElementType().equals( ElementType.DIVERSION ) )
		{
			Diversion diversion = (Diversion)element;
			if ( diversion.sedimentSeries() != null )
			{
				diversion.applyConfig( diversion.sedimentSeries() );
			}
		}

		List inputs = new ArrayList( element.getInputs() );
		for ( int inx = 0;  inx < inputs.size();  inx++ )
		{
			element.unlink( ((ConnectionLink)inputs.get( inx )).getFrom() );
		}
	}


	/**
	 * Removes a link in either direction: an input coming from the element, or this element's
	 * downstream link to it; neither gives -1 and error 40007.
	 */
	@Override
	public int unlink( BasinElement element )
	{
		List inputs = getInputs();
		for ( ConnectionLink link : (List< ConnectionLink >)inputs )
		{
			if ( element.equals( link.getFrom() ) )
			{
				// Returns right after the dispose, so the loop never continues over the list that
				// the dispose has just changed. The upstream element's downstream link goes too.
				link.dispose();
				if ( element instanceof BasinElement4 upstream  &&  upstream.downstreamLink == link )
				{
					upstream.downstreamLink = null;
				}
				else if ( element instanceof Diversion  ||  element instanceof Reservoir )
				{
					// a diversion's divert link or a reservoir's auxiliary link to this element goes too
					element.validateStep( link );
				}
				else if ( element instanceof TwoDConnection connection )
				{
					// a 2-D connection's downstream link and the name it saves go too, also from
					// the copy its subbasin's discretization saves (read from the basin file)
					connection.validateStep( link );
					connection.removeLinkName( getName() );
					if ( connection.getCell() instanceof Subbasin2 area && area.getDiscretization() instanceof UnstructuredDiscretization saved
						&& saved.getConnections().get( connection.getName() ) instanceof TwoDConnection copy )
						copy.removeLinkName( getName() );
				}
				element.notifyLinkChanged( null );
				notifyListChanged( inputs );
				return 0;
			}
		}
		if ( downstreamLink != null  &&  element.equals( downstreamLink.getTo() ) )
		{
			downstreamLink.dispose();
			downstreamLink = null;
			element.notifyListChanged( element.getInputs() );
			notifyLinkChanged( downstreamLink );
			return 0;
		}

		Object[] clip = { getName(), element.getName() };
		ErrorProcessor.notifyError( 40007, clip, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		return -1;
	}


	/**
	 * Duplicate links by equals are ignored and reported as success.
	 */
	public int addInputLink( ConnectionLink link )
	{
		for ( ConnectionLink item : (List< ConnectionLink >)links )
		{
			if ( link.equals( item ) )
			{
				return 0;
			}
		}

		links.add( link );
		notifyListChanged( links );
		return 0;
	}


	/**
	 * A second downstream link is refused with error 40006; the first must be removed beforehand.
	 */
	public int setDownstreamLink( ConnectionLink link )
	{
		if ( downstreamLink != null )
		{
			Object[] clip = { getName(), downstreamLink.getTo().getName() };
			ErrorProcessor.notifyError( 40006, clip, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			return -1;
		}
		downstreamLink = link;
		notifyLinkChanged( downstreamLink );
		return 0;
	}


	/**
	 * Removal uses equals through List.remove; an unknown link reports error 40007.
	 */
	public int removeInputLink( ConnectionLink where )
	{
		if ( links.remove( where ) )
		{
			componentChanged();
			return 0;
		}

		Object[] clip = { getName(), where.getFrom().getName() };
		ErrorProcessor.notifyError( 40007, clip, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		return -1;
	}


	/**
	 * Only the current downstream link is removed and disposed; any other link reports error
	 * 40007.
	 */
	public int removeDownstreamLink( ConnectionLink element )
	{
		int status = 0;

		if ( ( element != null )  &&  ( downstreamLink != null )  &&  element.equals( downstreamLink ) )
		{
			downstreamLink.dispose();
			downstreamLink = null;
			componentChanged();
		}
		else
		{
			Object[] clip = { getName(), element.getTo().getName() };
			ErrorProcessor.notifyError( 40007, clip, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			status = -1;
		}

		return status;
	}


	@Override
	public int applyConfig( BasinConnection connect )
	{
		return 0;
	}


	/**
	 * Direct upstream elements; reverse-linked ones are included only when flag is set.
	 */
	private List listUpstream( boolean flag )
	{
		List list = new ArrayList();
		for ( ConnectionLink link : (List< ConnectionLink >)getInputs() )
		{
			if ( link.isReverse() )
			{
				if ( flag )
				{
					list.add( link.getFrom().getCell() );
				}
				continue;
			}
			list.add( link.getFrom().getCell() );
		}
		return list;
	}


	public List upstreamListAll()
	{
		return listUpstream( true );
	}


	/** True when the named element sends flow to this one (one of its inputs comes from it). */
	public boolean connectsTo( String name )
	{
		for ( Object element : upstreamListAll() )
		{
			if ( DataComparators.getNameComparator().equals( ( (BasinElement4)element ).getName(), name ) )
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * Inputs over forward links from junctions, reaches, reservoirs and diversions.
	 */
	protected List junctionChildren()
	{
		List children = new Vector();
		List inputs = getInputs();
		for ( int elementI = 0;  elementI < inputs.size();  elementI++ )
		{
			ConnectionLink input = (ConnectionLink)inputs.get( elementI );
			if ( !input.isReverse() )
			{
				ElementType kind = input.getFrom().getElementType();
				if ( kind.equals( ElementType.JUNCTION )  ||
					  kind.equals( ElementType.REACH )     ||
					  kind.equals( ElementType.RESERVOIR ) ||
					  kind.equals( ElementType.DIVERSION ) )
				{
					children.add( input.getFrom().getCell() );
				}
			}
		}
		return children;
	}


	/**
	 * Inputs over forward links from sources and subbasins.
	 */
	protected List sourceChildren()
	{
		List children = new Vector();
		List inputs = getInputs();
		for ( int elementI = 0;  elementI < inputs.size();  elementI++ )
		{
			ConnectionLink input = (ConnectionLink)inputs.get( elementI );
			if ( !input.isReverse() )
			{
				BasinElement4 element = input.getFrom().getCell();
				ElementType kind = element.getElementType();
				if ( kind.equals( ElementType.SOURCE )  ||
					  kind.equals( ElementType.SUBBASIN ) )
				{
					children.add( element );
				}
			}
		}
		return children;
	}


	// diversions and reservoirs connected through reverse links
	protected List divertChildren()
	{
		List children = new Vector();
		List inputs = getInputs();
		for ( int elementI = 0;  elementI < inputs.size();  elementI++ )
		{
			ConnectionLink input = (ConnectionLink)inputs.get( elementI );
			if ( input.isReverse() )
			{
				BasinElement4 element = input.getFrom().getCell();
				if ( element.getElementType().equals( ElementType.DIVERSION ) )
				{
					children.add( element );
				}
				else if ( element.getElementType().equals( ElementType.RESERVOIR ) )
				{
					children.add( element );
				}
			}
		}
		return children;
	}


	/**
	 * Null for an element with no downstream link.
	 */
	public BasinElement getDownstreamElement()
	{
		if ( downstreamLink != null )
		{
			return downstreamLink.getTo();
		}
		return null;
	}
	public BasinElement4 getDownstreamBasinElement()
	{
		BasinElement element = getDownstreamElement();
		if ( element != null )
		{
			return element.getCell();
		}
		return null;
	}
	public BasinElement getDownstreamOwner()
	{
		BasinElement element = getDownstreamElement();
		if ( element != null )
		{
			return element.getOwner();
		}
		return null;
	}
	@Override
	public BasinElement getOwner()
	{
		return this;
	}
	/**
	 * A base element is its own cell and owner; getCell on a link end leads to the BasinElement4
	 * behind it.
	 */
	@Override
	public BasinElement4 getCell()
	{
		return this;
	}
	@Override
	public List getInputs()
	{
		return links;
	}
	public ConnectionLink getDownstreamLink()
	{
		return downstreamLink;
	}

	/**
	 * The base element has no diversion link; callers treat null as none.
	 */
	public ConnectionLink getDiversionLink()
	{
		return null;
	}


	/**
	 * Counts links, not distinct elements: A fed by B fed by C gives B = 1 and A = 1 + 1 = 2; an
	 * element reached by two paths is counted twice.
	 */
	int countUpstream()
	{
		int sum = 0;
		List inputs = getInputs();
		if ( inputs.size() > 0 )
		{
			for ( ConnectionLink link : (List< ConnectionLink >)inputs )
			{
				sum++;
				sum += link.getFrom().getCell().countUpstream();
			}
			setTreeSize( sum );
		}
		return sum;
	}
	/**
	 * @see #countUpstream()
	 */
	void setTreeSize( int size )
	{
		treeSize = size;
	}

	/**
	 * True when both share a downstream element and the element is among its inputs, which holds
	 * for this element itself as well.
	 */
	public boolean isSiblingOf( BasinElement4 element )
	{
		boolean trace = false;
		if ( getDownstreamBasinElement() != null )
		{
			trace = getDownstreamBasinElement().upstreamListAll().contains( element );
		}
		return trace;
	}


	/**
	 * Moves the input link of base1 in front of the input link of base2.
	 */
	void reorderLinks( BasinElement4 base1, BasinElement4 base2 )
	{
		List nodes = getInputs();
		int joinPosition = -1;
		int mainPosition = -1;
		for ( ConnectionLink link : (List< ConnectionLink >)nodes )
		{
			if ( link.getFrom().getCell().equals( base2 ) )
			{
				joinPosition = nodes.indexOf( link );
				continue;
			}
			if ( link.getFrom().getCell().equals( base1 ) )
			{
				mainPosition = nodes.indexOf( link );
			}
		}
		if ( mainPosition > -1  &&  joinPosition > -1  &&  mainPosition > joinPosition )
		{
			ConnectionLink join = (ConnectionLink)nodes.get( mainPosition );
			ConnectionLink main = (ConnectionLink)nodes.get( joinPosition );
			nodes.remove( join );
			nodes.add( nodes.indexOf( main ), join );
		}
	}


	/**
	 * Moves every link end attached here, then refreshes the icon view before the inherited
	 * update.
	 */
	@Override
	public void updatePosition()
	{
		if ( downstreamLink != null )
		{
			downstreamLink.updatePosition( this );
		}
		ConnectionLink link = getDiversionLink();
		if ( link != null )
		{
			link.updatePosition( this );
		}
		for ( ConnectionLink input : (List< ConnectionLink >)getInputs() )
		{
			input.updatePosition( this );
		}
		network.getViewManager().refresh( "Icons" );
		super.updatePosition();
	}


	/**
	 * Subclasses compute the element at the time; getValue and getValueAt call it when isComputed
	 * is false.
	 */
	@Override
	public abstract int computeAt( HecTime time, boolean includeUpstream );


	protected boolean isComputed()
	{
		return computed;
	}


	/**
	 * Checks this element and its upstream elements against their last computation and marks
	 * those whose results are out of date as not computed.
	 */
	protected void updateComputeState( HecTime time, Optional optional )
	{
		boolean acquired = false;
		try
		{
			updateSemaphore.acquire();
			acquired = true;
			// An element already verified is left alone, which cuts repeated visits from shared
			// upstream branches.
			if ( isVerified() )
			{
				return;
			}
			for ( ConnectionLink link : (List< ConnectionLink >)getInputs() )
			{
				BasinElement4 element = link.getFrom().getCell();
				element.updateComputeState( time, optional );
				if ( !element.isComputed() )
				{
					markNotComputed();
				}
			}

			if ( !isComputed() )
			{
				return;
			}
			HecTime timeI = getLastComputedTime();
			if ( timeI == null  ||  !timeI.isDefined() )
			{
				markNotComputed();
				return;
			}
			if ( getLastModifiedTime().greaterThan( timeI ) )
			{
				markNotComputed();
				return;
			}
			if ( latestChangeTime( timeI, false, optional ).greaterThan( timeI ) )
			{
				markNotComputed();
				return;
			}
			markVerified();
		}
		catch ( InterruptedException e )
		{
			// An interrupted wait leaves the state unchanged.
			return;
		}
		finally
		{
			if (acquired)
				updateSemaphore.release();
		}
	}


	/**
	 * Also clears verification, so the next updateComputeState pass checks the element again.
	 */
	public void markNotComputed()
	{
		setComputed( false );
		clearVerified();
	}


	protected void setComputed( boolean flag )
	{
		computed = flag;
	}


	protected boolean isVerified()
	{
		return verified;
	}


	protected void markVerified()
	{
		verified = true;
	}


	/**
	 * Also resets the compute state to NOT_COMPUTED.
	 */
	protected void clearVerified()
	{
		verified = false;
		setComputedState( ComputeState.NOT_COMPUTED );
	}


	/** Marks the element changed (its observed-data computations call this). */
	public void setModified()
	{
		setChanged( true );
	}


	/**
	 * Every change through setChanged also marks the element verified, so updateComputeState
	 * returns early for it until clearVerified runs.
	 */
	@Override
	protected void setChanged( boolean value )
	{
		super.setChanged( value );
		markVerified();
	}


	protected boolean isNoteworthy()
	{
		return noteworthy;
	}


	protected void setNoteworthy( boolean value )
	{
		noteworthy = value;
	}


	/*
	 * Recomputes only when this element is not computed yet.
	 */
	public double getValue( BasinElement4 element, HecTime tindow, boolean includeUpstream )
	{
		if ( !isComputed() )
		{
			computeAt( tindow, includeUpstream );
		}
		return computedValue;
	}


	public double getValueAt( HecTime tindow, boolean includeUpstream )
	{
		if ( !isComputed() )
		{
			computeAt( tindow, includeUpstream );
		}
		return computedValue;
	}


	protected void setComputedValue( double value )
	{
		computedValue = value;
	}


	public abstract void computeTimeSeries();


	public abstract int readRecords( List records );


	/**
	 * A blank line, then a header such as "RESERVOIR: Upper" for the element's report section.
	 */
	public int writeHeader( PrintWriter writer )
	{
		writer.println();
		writer.println( getElementType().toString() + ": " + getName() );
		return 0;
	}


	protected boolean isFlagged()
	{
		return flagged;
	}


	protected void setFlagged( boolean value )
	{
		flagged = value;
	}


	/**
	 * Copies settings through the setters, so each one notifies listeners only when it changes;
	 * the computation point is applied last, after the links' settings are in place.
	 */
	public int copyStateFrom( BasinElement4 element )
	{
		setArea( element.getArea().getValue() );
		setReferenceFlow( element.getReferenceFlow().getValue() );
		setReferenceFlowLabel( element.getReferenceFlowLabel() );
		setObservedFlowGage( element.getFlowGageName() );
		setReferenceOutflowGage( element.getReferenceOutflowGageName() );
		setStageGage( element.getStageGageName() );
		setStageFlowTable( element.getStageFlowTableName() );
		setComputationPoint( element.isActive() );

		return 0;
	}


	/**
	 * Only defined or non-empty settings are written.
	 */
	@Override
	public void writeData( PrintWriter printWriter )
	{
		super.writeData( printWriter );
		if ( isActive() )
		{
			printWriter.println( "     Computation Point: Yes" );
		}
		if ( area.isDefined() )
		{
			printWriter.println( "     Area: " + area.format( 2 ) );
		}
		if ( referenceFlow.isDefined() )
		{
			printWriter.println( "     Reference Flow: " + referenceFlow.format( 2 ) );
		}
		if ( referenceFlowLabel.length() > 0 )
		{
			printWriter.println( "     Reference Flow Label: " + referenceFlowLabel );
		}
		// pictures in the picture directory are written relative to it
		if ( referencePicture.length() > 0 )
		{
			// A picture stored under the picture directory is written relative to it: with the
			// directory "/p", "/p/a.png" is written as "a.png", the extra character skipping the
			// separator.
			if ( referencePicture.startsWith( DataComparators.pictureDirectory() ) )
			{
				String parent = DataComparators.pictureDirectory();
				printWriter.println( "     Reference Picture: " + referencePicture.substring( parent.length() + 1 ) );
			}
			else
			{
				printWriter.println( "     Reference Picture: " + referencePicture );
			}
		}

		String name = observedFlowGage().getName();
		if ( ( name != null )  &&  ( name.length() > 0 ) )
		{
			printWriter.println( "     Observed Hydrograph Gage: " + name );
		}

		String stageName = observedStageGage().getName();
		if ( ( stageName != null )  &&  ( stageName.length() > 0 ) )
		{
			printWriter.println( "     Observed Stage Gage: " + stageName );
		}

		String sedimentName = observedSedimentGage().getName();
		if ( ( sedimentName != null )  &&  ( sedimentName.length() > 0 ) )
		{
			printWriter.println( "     Observed Sediment Gage: " + sedimentName );
		}

		String referenceName = getReferenceOutflowGage().getName();
		if ( ( referenceName != null )  &&  ( referenceName.length() > 0 ) )
		{
			printWriter.println( "     Reference Outflow Gage: " + referenceName );
		}

		if ( stageFlowTable != null )
		{
			stageFlowTable.writeSummary( printWriter );
		}
		if ( downstreamLink != null )
		{
			printWriter.println( "     Downstream: " + downstreamLink.describe() );
		}
	}
	public boolean isSameFlag()
	{
		return sameFlag;
	}
	public void setSameFlag( boolean sameFlag )
	{
		this.sameFlag = sameFlag;
	}


	public abstract ParamRange getParameterInfo( NumericMethodParameter parameter );
	public abstract int fillParameter( NumericMethodParameter parameter, HecDouble value );
	public abstract void setParameter( NumericMethodParameter parameter, boolean state );


	/**
	 * Prepares all output series for a run: compute time from the run, the run's window and unit
	 * system, observed gages re-read, blending prepared and sediment load created when needed.
	 */
	public void resetForSimulation()
	{
		setLastComputedTime( getRun().getTimeOf( getName() ) );

		getOutflow().setLabel( getDescription() );
		getOutflow().setTimeWindow( getRun().getWindow().getTimeWindow() );
		getOutflow().setUnitSystem( getUnitSystem() );
		getDataModel().setOutflowIndex( getOutflow().getIndex() );
		if ( isRegulatedNow() )
		{
			getUnregulatedOutflow().setLabel( getDescription() );
			getUnregulatedOutflow().setTimeWindow( getRun().getWindow().getTimeWindow() );
			getUnregulatedOutflow().setUnitSystem( getUnitSystem() );
			getDataModel().setUnregulatedOutflowIndex( getUnregulatedOutflow().getIndex() );
		}
		observedFlowGage().setValid( false );
		observedStageGage().setValid( false );
		refreshSeries();
		getStage().setTimeWindow( getRun().getWindow().getTimeWindow() );
		getStage().setUnitSystem( getUnitSystem() );
		getUnregulatedStage().setTimeWindow( getRun().getWindow().getTimeWindow() );
		getUnregulatedStage().setUnitSystem( getUnitSystem() );
		getCumulativeOutflow().setTimeWindow( getRun().getWindow().getTimeWindow() );
		getCumulativeUnregulatedOutflow().setTimeWindow( getRun().getWindow().getTimeWindow() );
		if ( blendMethod != null )
		{
			blendMethod.prepare();
		}
		if ( isComputeSedimentEnabled() )
		{
			if ( sedimentLoad == null )
			{
				createSedimentLoad();
			}
			sedimentLoad.setTimeWindow( getRun().getWindow().getTimeWindow() );
		}
	}


	/**
	 * Only switches regulation on; an element that becomes unregulated keeps the flag.
	 */
	void updateRegulation()
	{
		if ( getRegulationState().equals( RegulationStatus.REGULATED ) )
		{
			setRegulatedFlag( true );
		}
	}


	public void onTimeChanged( HecTime newTime )
	{
	}


	/**
	 * Blending runs first, then cumulative outflow and the stage table. Observed flow is then
	 * written into the outflow and the gage released; reference and stage gages follow when
	 * regulation or a table applies.
	 */
	protected void prepareForRun()
	{
		if ( blendMethod != null )
		{
			blendMethod.blend();
		}
		computeCumulativeOutflow();
		if ( hasStageTable() )
		{
			computeStageFlowTable();
		}
		String name = getFlowGageName();
		if ( ( name != null )  &&  ( name.length() > 0 ) )
		{
			computeObservedFlowBase();
			clearObservedFlowGage();
		}
		if ( isRegulated() )
		{
			ReferenceGage reference = getReferenceOutflowGage();
			if ( reference.isEnabled() )
			{
				Project2 session = getRun();
				reference.computeInto( session, getUnregulatedOutflow() );
				reference.clear( session );
			}
		}
		if ( hasStageTable() )
		{
			String stageName = getStageGageName();
			if ( ( stageName != null )  &&  ( stageName.length() > 0 ) )
			{
				computeObservedStageBase();
			}
		}
	}


	protected HecTime getLastComputedTime()
	{
		return lastComputedTime;
	}


	public void setLastComputedTime( HecTime time )
	{
		lastComputedTime = time;
	}


	public int countBlendEntries()
	{
		int count = 0;

		if ( getBlendMethodOrNull() != null )
		{
			count += getBlendMethodOrNull().countEntries();
		}
		return count;
	}


	protected void savePreviousState()
	{
		setPreviousState( getComputedState() );
	}


	public abstract ComputeState computeStep( int step, HecTime now, int triggerFlag );
	abstract ComputeState computePeriod( int period, HecTime base, int recompute );
	public abstract ComputeState newComputedState();


	/**
	 * Flow at the step toward the given element; any element other than the downstream one gets
	 * the missing-value marker.
	 */
	@Override
	public double getFlowTo( BasinElement element, int step )
	{
		double flow = -3.4028234663852886E38;

		if ( getDownstreamElement().equals( element ) )
		{
			flow = getTimeSeries().valueAt( step );
		}
		return flow;
	}


	protected ComputeState getPreviousState()
	{
		return previousState;
	}


	protected void setPreviousState( ComputeState status )
	{
		previousState = status;
	}


	public ComputeState getComputedState()
	{
		return state;
	}


	public void setComputedState( ComputeState state )
	{
		this.state = state;
	}


	/**
	 * A present optional holds names already processed so shared branches are checked once. The
	 * state is NOT_COMPUTED when any input is, when the compute time is undefined, or when the
	 * element or its data changed after it.
	 */
	protected ComputeState computeState( Optional processed )
	{
		boolean acquired = false;
		try
		{
			computeSemaphore.acquire();
			acquired = true;
			if ( processed.isPresent()  &&  ((SortedSet)processed.get()).contains( getName() ) )
			{
				return getComputedState();
			}
			ComputeState state = ComputeState.COMPUTED_NO_CHANGE;
			for ( ConnectionLink link : (List< ConnectionLink >)getInputs() )
			{
				if ( link.getFrom().getCell().computeState( processed ) == ComputeState.NOT_COMPUTED )
				{
					state = ComputeState.NOT_COMPUTED;
				}
			}
			if ( state == ComputeState.COMPUTED_NO_CHANGE )
			{
				HecTime timeI = getLastComputedTime();
				if ( timeI.isDefined() )
				{
					if ( getLastModifiedTime().greaterThan( timeI ) )
					{
						state = ComputeState.NOT_COMPUTED;
					}
					else if ( latestChangeTime( timeI, false, Optional.empty() ).greaterThan( timeI ) )
					{
						state = ComputeState.NOT_COMPUTED;
					}
				}
				else
				{
					state = ComputeState.NOT_COMPUTED;
				}
			}
			setComputedState( state );
			if ( processed.isPresent() )
			{
				((SortedSet)processed.get()).add( getName() );
			}
			return state;
		}
		catch ( InterruptedException e )
		{
			setComputedState( ComputeState.NOT_COMPUTED );
		}
		finally
		{
			if (acquired)
				computeSemaphore.release();
		}
		return ComputeState.NOT_COMPUTED;
	}


	public boolean isBlendingOnly()
	{
		return false;
	}


	/**
	 * Regulated when it already was or when any input is; UNKNOWN becomes UNREGULATED otherwise.
	 * The processed set stops repeat visits, and an interrupted wait gives UNKNOWN.
	 */
	RegulationStatus computeRegulation( SortedSet processed )
	{
		boolean acquired = false;
		try
		{
			computeSemaphore.acquire();
			acquired = true;
			if ( processed.contains( getName() ) )
			{
				return getRegulationState();
			}
			RegulationStatus state = getRegulationState();
			if ( state.equals( RegulationStatus.UNKNOWN ) )
			{
				state = RegulationStatus.UNREGULATED;
			}
			for ( ConnectionLink link : (List< ConnectionLink >)getInputs() )
			{
				if ( link.getFrom().getCell().computeRegulation( processed ).equals( RegulationStatus.REGULATED ) )
				{
					state = RegulationStatus.REGULATED;
				}
			}
			setRegulationState( state );
			processed.add( getName() );
			return state;
		}
		catch ( InterruptedException e ) {}
		finally
		{
			if (acquired)
				computeSemaphore.release();
		}
		return RegulationStatus.UNKNOWN;
	}


	public RegulationStatus getRegulationState()
	{
		return regulationState;
	}


	private void setRegulationState( RegulationStatus state )
	{
		regulationState = state;
	}


	public boolean isRegulated()
	{
		return regulatedFlag;
	}


	private void setRegulatedFlag( boolean value )
	{
		regulatedFlag = value;
	}


	/**
	 * False whenever regulation is off for the basin; an UNKNOWN state is resolved here through
	 * computeRegulation with a fresh set.
	 */
	public boolean isRegulatedNow()
	{
		if ( getNetwork().isRegulationEnabled() )
		{
			RegulationStatus status = getRegulationState();
			if ( status.equals( RegulationStatus.REGULATED ) )
			{
				return true;
			}
			if ( status.equals( RegulationStatus.UNKNOWN ) )
			{
				computeRegulation( new TreeSet( DataComparators.pathComparator() ) );
				if ( getRegulationState().equals( RegulationStatus.REGULATED ) )
				{
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Reads each enabled observed gage for the current run.
	 */
	protected void refreshSeries()
	{
		if ( hasFlowGage() )
		{
			computeObservedFlow();
		}
		if ( hasStageGage() )
		{
			computeObservedStage();
		}
		if ( hasSedimentGage() )
		{
			computeObservedSediment();
		}
	}


	/**
	 * Integrates the outflow into the cumulative outflow volume.
	 */
	public synchronized void computeCumulativeOutflow()
	{
		int status = 0;
		TimeSeriesRecord inflow, cumulative;
		if ( isRegulated() )
		{
			inflow = getUnregulatedOutflow();
			cumulative = getCumulativeUnregulatedOutflow();
		}
		else
		{
			inflow = getOutflow();
			cumulative = getCumulativeOutflow();
		}
		cumulative.setPrecision( 2 );
		cumulative.setLabel( getDescription() );
		cumulative.setTimeWindow( getRun().getWindow().getTimeWindow() );

		int count = inflow.getCount();
		inflow.setMode( 2 );
		double sum = 0.0;
		int errors = 0;
		// The first value counts as missing when it holds the missing-value marker.
		int missing = ( count > 0  &&  inflow.valueAt( 0 ) == -3.4028234663852886E38 ) ? 1 : 0;
		int base = inflow.getSeries().getIntervalMinutes();
		HecTime windowBase = getRun().getWindow().getStartTime();

		// continue from the stored first value
		if ( cumulative.getStartTime().isAfter( windowBase.getLocalDateTime() ) )
		{
			double tt = cumulative.valueAt( 0 );
			if ( tt != -3.4028234663852886E38 )
			{
				sum = tt;
			}
		}
		for ( int step = 1;  step < count;  step++ )
		{
			double h1 = inflow.valueAt( step - 1 );
			double h2 = inflow.valueAt( step );
			if ( h2 == -3.4028234663852886E38 )
			{
				missing++;
			}

			// trapezoidal approximation
			double segment;
			if ( h1 != -3.4028234663852886E38  &&  h2 != -3.4028234663852886E38 )
			{
				// With a 60-minute interval and flows 10 then 20: 15 * 60 * 60 / 1000 = 54 is
				// added.
				segment = sum + ( h1 + h2 ) / 2.0 * 60.0 * base / 1000.0;
				sum = segment;
			}
			else
			{
				segment = -3.4028234663852886E38;
				errors++;
			}
			cumulative.setValue( step, segment );
		}

		cumulative.refresh();

		// A warning is given only when every value is missing.
		if ( count > 0  &&  missing >= count )
		{
			status = -2;
		}
		if ( status != 0 )
		{
			Object[] clip = { getName() };
			ErrorProcessor.notifyError( 40027, clip, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
		}
	}


	public synchronized int computeObservedFlow()
	{
		return observedFlowGage().compute( getRun() );
	}


	/**
	 * Reads the observed flow over the window given (a run's), named with its path parts as
	 * setPathnameParts names it, leaving the basin's run as it is; the next compute reads the gage again.
	 */
	public synchronized int computeObservedFlow( Project2 run )
	{
		observedFlowGage().setPathname( run.getPathPrefix(), getLocation(), run.getPathSuffix() );
		// the gage may hold another window's read (a compute stopped before this element)
		observedFlowGage().setValid( false );
		int status = observedFlowGage().compute( run );
		observedFlowGage().clear( run );
		return status;
	}


	public synchronized void clearObservedFlowGage()
	{
		if ( !hasFlowGage() )
		{
			return;
		}
		Project2 run = getRun();
		observedFlowGage().clear( run );
	}


	/**
	 * Writes the observed flow into the outflow series; -1 when there is no flow gage.
	 */
	protected int computeObservedFlowBase()
	{
		int status = 0;

		if ( !hasFlowGage() )
		{
			return -1;
		}

		Project2 run = getRun();
		TimeSeriesRecord series = getOutflow();
		return observedFlowGage().computeInto( run, series );
	}


	/**
	 * Converts the stored outflow into stage through the table and stores it in the stage series,
	 * regulated or not. A missing or invalid table reports the error and throws ModelException.
	 */
	public int computeStageFlowTable()
	{
		int status = 0;
		if ( stageFlowTable != null )
		{
			if ( !stageFlowTable.isValid() )
			{
				Object[] clip = { stageFlowTableName, getName() };
				ErrorProcessor.notifyError( 40016, clip, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
				setOutflowModified( false );
				throw new ModelException( ErrorProcessor.getMessage( 40016, clip ) );
			}
			HecDoubleArray flows = new HecDoubleArray();
			// the outflow computed goes to the run's store, from which readValues reads it
			getOutflow().refresh();
			readValues( flows );
			status = flows.numberElements();
			double[] inflow = flows.getDoubleArray();
			double[] stageD = new double[ status ];
			// status first holds the number of flows read, then the table's result, where 0 means
			// success.
			status = stageFlowTable.computeValues( status, inflow, stageD );
			if ( status == 0 )
			{
				TimeSeriesRecord series = getStageSeries();
				series.setDescription( getDescription() );
				series.setLabel( getDescription() );
				series.setTimeWindow( getRun().getWindow().getTimeWindow() );
				series.setValues( stageD );
				series.refresh();

				setOutflowModified( true );
				try
				{
					getDataModel().updateStage( series.getData(), isRegulated() );
					getDataModel().setStageIndex( series.getIndex() );
				}
				catch ( NullPointerException ee ) {}
			}
			return status;
		}
		else
		{
			Object[] clip = { getName() };
			ErrorProcessor.notifyError( 40010, clip, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			setOutflowModified( false );
			throw new ModelException( ErrorProcessor.getMessage( 40010, clip ) );
		}
	}


	private void setOutflowModified( boolean flag )
	{
		outflowModified = flag;
	}


	public int computeObservedStage()
	{
		return observedStageGage().compute( getRun() );
	}


	protected int computeObservedStageBase()
	{
		int status = 0;

		if ( !hasStageGage() )
		{
			return -1;
		}

		Project2 run = getRun();
		TimeSeriesRecord series = getStage();
		return observedStageGage().computeInto( run, series );
	}


	/**
	 * Returns 0 without reading when data is already present.
	 */
	public int computeObservedSediment()
	{
		if ( hasObservedSedimentData() )
		{
			return 0;
		}

		Project2 run = getRun();
		return observedSedimentGage().compute( run );
	}


	/**
	 * Writes the observed sediment into the load series; -1 when there is no sediment gage.
	 */
	protected int computeSedimentLoad()
	{
		int status = 0;

		if ( !hasSedimentGage() )
		{
			return -1;
		}

		Project2 run = getRun();
		TimeSeriesRecord series = getSedimentLoad().getLoadSeries();
		return observedSedimentGage().computeInto( run, series );
	}


	/**
	 * @param unitFlag 1 uses the English cumulative area, any other value the metric one
	 */
	public double getRoutingRate( int unitFlag )
	{
		double area;
		if ( unitFlag == 1 )
		{
			area = getCumulativeArea().getEnglishValue().value() * 2.78784E07 / 12.0;
		}
		else
		{
			area = getCumulativeArea().getMetricValue().value() * 1E06 / 1000.0;
		}

		if ( area < 1e-06 )
		{
			area = -1.0;
		}

		return 1.0 / area;
	}


	/**
	 * Marks the basin changed, then tells each adapter listener about the new computation-point
	 * state.
	 */
	private void notifyComputationPoint( boolean flag )
	{
		componentChanged();

		List scans;
		synchronized ( registry ) {
			scans = new ArrayList( registry );
		}
		for ( Iterator iterator = scans.iterator();  iterator.hasNext();  )
		{
			try
			{
				((BasinListenerAdapter)iterator.next()).computationPointChanged( flag );
			}
			catch ( ClassCastException e ) {}
		}
	}


	/**
	 * Unlike the adapter-only notices, this one goes to every registered listener.
	 */
	public void notifyParameterChanged( NumericMethodParameter parameter )
	{
		componentChanged();

		List array;
		synchronized ( registry ) {
			array = new ArrayList( registry );
		}
		for ( BasinChangeListener interest : (List< BasinChangeListener >)array )
		{
			interest.parameterChanged( parameter );
		}
	}


	protected void notifyAreaChanged()
	{
		componentChanged();

		List array;
		synchronized ( registry ) {
			array = new ArrayList( registry );
		}
		// Listeners get a copy of the area, so changes they make do not reach the element.
		ParamRange message = new ParamRange( area );
		for ( Iterator iterator = array.iterator();  iterator.hasNext();  )
		{
			try
			{
				((BasinListenerAdapter)iterator.next()).areaChanged( message );
			}
			catch ( ClassCastException e ) {}
		}
	}


	@Override
	public void notifyListChanged( List links )
	{
		componentChanged();

		List array;
		synchronized ( registry ) {
			array = new ArrayList( registry );
		}
		for ( Iterator iterator = array.iterator();  iterator.hasNext();  )
		{
			try
			{
				((BasinListenerAdapter)iterator.next()).linksChanged( links );
			}
			catch ( ClassCastException e ) {}
		}
	}


	@Override
	public void notifyLinkChanged( ConnectionLink link )
	{
		componentChanged();

		List array;
		synchronized ( registry ) {
			array = new ArrayList( registry );
		}
		for ( Iterator iterator = array.iterator();  iterator.hasNext();  )
		{
			try
			{
				((BasinListenerAdapter)iterator.next()).linkChanged( link );
			}
			catch ( ClassCastException e ) {}
		}
	}


	protected void notifyConnectionChanged( BasinConnection connect )
	{
		componentChanged();

		List array;
		synchronized ( registry ) {
			array = new ArrayList( registry );
		}
		for ( Iterator iterator = array.iterator();  iterator.hasNext();  )
		{
			try
			{
				((BasinListenerAdapter)iterator.next()).connectionChanged( connect );
			}
			catch ( ClassCastException e ) {}
		}
	}


	protected void notifyTableChanged()
	{
		componentChanged();

		List array;
		synchronized ( registry ) {
			array = new ArrayList( registry );
		}
		for ( Iterator iterator = array.iterator();  iterator.hasNext();  )
		{
			try
			{
				((BasinListenerAdapter)iterator.next()).stageFlowTableChanged( stageFlowTable );
			}
			catch ( ClassCastException e ) {}
		}
	}


	protected void notifyReferenceFlowChanged()
	{
		componentChanged();

		List array;
		synchronized ( registry ) {
			array = new ArrayList( registry );
		}
		for ( Iterator iterator = array.iterator();  iterator.hasNext();  )
		{
			try
			{
				((BasinListenerAdapter)iterator.next()).referenceFlowChanged( referenceFlow, referenceFlowLabel );
			}
			catch ( ClassCastException e ) {}
		}
	}


	protected void notifyPictureChanged()
	{
		componentChanged();

		List array;
		synchronized ( registry ) {
			array = new ArrayList( registry );
		}
		for ( Iterator iterator = array.iterator();  iterator.hasNext();  )
		{
			try
			{
				((BasinListenerAdapter)iterator.next()).pictureChanged( referencePicture );
			}
			catch ( ClassCastException e ) {}
		}
	}


	/**
	 * Renames a gage reference when it matches the old name; a flow gage used both as observed and
	 * reference gage gives 2.
	 */
	public int setFlowGageValues( String previous, String name, GageType type )
	{
		int count = 0;

		if ( type.equals( GageType.FLOW_GAGE ) )
		{
			if ( DataComparators.nameComparator().equals( previous, getFlowGageName() ) )
			{
				setObservedFlowGage( name );
				count++;
			}
			if ( DataComparators.nameComparator().equals( previous, getReferenceOutflowGageName() ) )
			{
				setReferenceOutflowGage( name );
				count++;
			}
		}
		else if ( type.equals( GageType.STAGE_GAGE ) )
		{
			if ( DataComparators.nameComparator().equals( previous, getStageGageName() ) )
			{
				setStageGage( name );
				count++;
			}
		}
		else if ( type.equals( GageType.SEDIMENT_LOAD ) )
		{
			if ( DataComparators.nameComparator().equals( previous, getSedimentGageName() ) )
			{
				setSedimentGage( name );
				count++;
			}
		}

		return count;
	}


	/**
	 * Clears matching gage references to "" and counts them, like setFlowGageValues.
	 */
	public int clearGageValues( String previous, GageType type )
	{
		int count = 0;
		if ( type.equals( GageType.FLOW_GAGE ) )
		{
			if ( DataComparators.nameComparator().equals( previous, getFlowGageName() ) )
			{
				setObservedFlowGage( "" );
				count++;
			}
			if ( DataComparators.nameComparator().equals( previous, getReferenceOutflowGageName() ) )
			{
				setReferenceOutflowGage( "" );
				count++;
			}
		}
		else if ( type.equals( GageType.STAGE_GAGE ) )
		{
			if ( DataComparators.nameComparator().equals( previous, getStageGageName() ) )
			{
				setStageGage( "" );
				count++;
			}
		}
		else if ( type.equals( GageType.SEDIMENT_LOAD ) )
		{
			if ( DataComparators.nameComparator().equals( previous, getSedimentGageName() ) )
			{
				setSedimentGage( "" );
				count++;
			}
		}
		return count;
	}


	public int setFlowGageValues( String previous, String name, GridType type )
	{
		return 0;
	}


	/**
	 * Renames the stage-flow table when its name matches; 1 when changed, else 0.
	 */
	public int setTableValues( String previous, String name, PairedDataType type )
	{
		int count = 0;
		if ( type.equals( PairedDataType.STAGE_FLOW_TABLE ) )
		{
			if ( DataComparators.nameComparator().equals( previous, getStageFlowTableName() ) )
			{
				setStageFlowTable( name );
				count++;
			}
		}

		return count;
	}


	/**
	 * Clearing the name disposes of the table through setStageFlowTable.
	 */
	public int clearTableValues( String previous, PairedDataType type )
	{
		int count = 0;
		if ( type.equals( PairedDataType.STAGE_FLOW_TABLE ) )
		{
			if ( DataComparators.nameComparator().equals( previous, getStageFlowTableName() ) )
			{
				setStageFlowTable( "" );
				count++;
			}
		}

		return count;
	}


	/**
	 * Empty unless the category is blending and a blend method exists.
	 */
	public List getBlendingSeriesFor( ModelCategory type )
	{
		List output = new ArrayList();
		if ( MethodCategory.BLENDING.equals( type.getCategory() ) )
		{
			BlendMethod method = getBlendMethodOrNull();
			if ( method != null )
			{
				output.addAll( method.getEntriesFor( type ) );
			}
		}
		return output;
	}


	public List blendingTimeSeries()
	{
		List output = new ArrayList();
		BlendMethod blend = getBlendMethodOrNull();
		if ( blend != null )
		{
			output.addAll( blend.getEntries() );
		}
		return output;
	}


	public List emptyList()
	{
		return new ArrayList();
	}


	public List emptyDataList()
	{
		return new ArrayList();
	}


	/**
	 * Wraps the subclass's parameter range in a ModelValue.
	 */
	public ModelValue getParameterValue( NumericMethodParameter parameter )
	{
		ParamRange event = getParameterInfo( parameter );
		return new ModelValue( event );
	}


	/**
	 * The value a method of the element holds for the calibration parameter; the base element
	 * has no methods and holds none.
	 */
	public ParamRange getParameterValue( Parameter2<?> parameter )
	{
		return new ParamRange();
	}

	/**
	 * Gives the calibration parameter a value in the method of the element that holds it; the
	 * base element has no methods, so the value is refused (-1).
	 */
	public int setParameterValue( Parameter2<?> parameter, HecDouble value )
	{
		return -1;
	}


	public ModelResult getParameterBounds( NumericMethodParameter type )
	{
		return null;
	}


	/**
	 * True when the basin files hold a geometry under this element's name.
	 */
	public boolean isOnRiver()
	{
		return BasinFiles.hasGeometry( network, getName() );
	}
	public Geometry getGeometry()
	{
		return BasinFiles.geometryOf( network, getName() );
	}

	/** The element's identifier (its name), as the basin tables key their rows. */
	public Identifier getId()
	{
		return NameIdentifier.of( getName() );
	}

	public ElementType getType()
	{
		return getElementType();
	}

	/** The element's own area characteristic: its area in the units of the basin (KM2 or MI2). */
	public UnitValue getData()
	{
		// Area is read once, so the returned value does not follow later changes; unit system 1
		// gives square miles, any other square kilometres.
		final double area = getArea().getHecValue().value();
		final Unit unit = network != null && network.getUnitSystem() == 1 ? TerrainData.SQUARE_MILE
			: Units.SQUARE_METRE.multiply( 1.0e6 );
		return new UnitValue()
		{
			@Override
			public double getValue()
			{
				return area;
			}

			@Override
			public Unit getUnit()
			{
				return unit;
			}
		};
	}
	/**
	 * Orders by name through compareName; any object that is not a BasinElement4 throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo( Object obj )
	{
		return compareName( (BasinElement4)obj );
	}
}
