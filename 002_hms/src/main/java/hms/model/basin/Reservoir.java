/*
 * Models a reservoir element in a basin. Routing is delegated to one swappable route object, and,
 * when enabled, sediment and water quality go to a sediment method and a quality method, each held
 * in its own field under its own ReentrantLock. Setters pick an implementation from an enum and
 * dispose the one they replace; for route and sediment they also tell ReservoirListener instances
 * once the lock is released. A compute collects and combines inflows, runs the route, then the
 * sediment, and copies the route outflow onto the element; the period path runs computePeriod3,
 * then computePeriodData, and writes outflow and stage into ReservoirResults. Property cards are
 * read by readProperties and readRecords and written by writeData and writeEnd, and an optional
 * auxiliary connection carries the route's auxiliary release to a second element.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.basin.reservoir.ReservoirElementSource;
import hms.model.basin.reservoir.ReservoirOutletSource;
import hms.model.basin.reservoir.ReservoirStructureSource;
import hms.model.data.DataSet;
import hms.util.PropertyEntry;
import hms.model.ModelException;
import hms.model.ModelResult;
import hms.model.NumericMethodParameter;
import hms.model.basin.hydraulics.HydraulicModel;
import hms.model.basin.quality.NsmQuality;
import hms.model.basin.quality.QualityMethod;
import hms.model.basin.quality.ReservoirQuality;
import hms.model.basin.quality.ZeroQuality;
import hms.model.basin.reservoir.BruneVariableTrapSediment;
import hms.model.basin.reservoir.ChenVariableTrapSediment;
import hms.model.basin.reservoir.ConstantSedimentMethod;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.basin.reservoir.NoneRoute;
import hms.model.basin.reservoir.PassThroughSediment;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.ReservoirRoute;
import hms.model.basin.reservoir.ReservoirSediment;
import hms.model.basin.reservoir.SedimentTrap;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.RuleBasedRoute;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.basin.reservoir.SpecifiedReleaseSediment;
import hms.model.basin.reservoir.SteadyStateVariableTrapSediment;
import hms.model.basin.reservoir.TrapSedimentMethod;
import hms.model.basin.reservoir.ZeroSediment;
import hms.model.element.ElementType;
import hms.model.project.Project2;
import hms.model.data.DataSource;
import hms.model.data.GageType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.results.ReservoirResults;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The three lock fields let route, sediment and quality change independently. ReentrantLock is
 * needed because locked methods call other locked methods on the same part, such as
 * setSedimentMethod calling createSediment or createQuality calling clearQuality.
 */
public class Reservoir extends ReservoirElement
	implements ReservoirElementSource, ReservoirOutletSource,
	ReservoirStructureSource
{
	/**
	 * Guards route; getters take it even for a single read, so they see a route that
	 * setRouteMethod or replaceRoute assigned under the same lock.
	 */
	private ReentrantLock routeLock;
	/**
	 * The active routing method. setRouteMethod and replaceRoute also store each route they build
	 * in routeElement.
	 */
	protected ReservoirRoute route;

	/**
	 * Copy of the previous route's series list, taken by updateRegulation before it switches to
	 * the NONE method; getTimeSeriesList appends it only when computesUnregulated() is true. Null
	 * until the first switch.
	 */
	private List savedRecords;

	// sediment, if attached to this element
	private ReentrantLock sedimentLock;
	/**
	 * Null while sediment is disabled; the constructors and refreshParameters keep it in step with
	 * hasSediment().
	 */
	private ReservoirSediment sediment;

	// quality, if attached to this element
	private ReentrantLock qualityLock;
	/**
	 * Null while quality is disabled; each change is also passed to super.setQuality so the
	 * superclass holds the same object.
	 */
	private ReservoirQuality quality;

	/**
	 * Set by prepareForRun through markComputed and cleared by markNotComputed through
	 * clearComputed.
	 */
	private boolean computed3;

	/**
	 * The single extra outgoing connection. addAuxiliaryFlow and setAuxiliaryFlow refuse a second
	 * one with error 41502, and validateStep or reattachAuxiliary drop it.
	 */
	private BasinConnection auxiliaryFlow;

	/**
	 * A new reservoir starts with a Modified Puls route, a pass-through sediment method when
	 * hasSediment() is true and a zero quality method when hasQuality() is true. Route, sediment
	 * and quality are set up in that order.
	 */
	public Reservoir(String name, int index, int scope, Basin model, double x, double y,
			double elevation, double drainage)
	{
		// ReservoirElement's constructor already sets a route method here, under routeLock.
		routeLock = new ReentrantLock();
		super(new ReachInput2(name, index, model, x, y, elevation, drainage));

		// With route cleared, the setRouteMethod call below cannot return early on a matching
		// method, so it always builds a fresh Modified Puls route wired to this element's series
		// and notifies listeners.
		route = null;
		savedRecords = null;

		this.setRouteMethod(BasinOutflowType.MODIFIED_PULS);

		auxiliaryFlow = null;

		sedimentLock = new ReentrantLock();
		sediment = null;
		if (hasSediment())
		{
			// ensureSediment goes through setSedimentMethod, so listeners also hear of the new
			// pass-through method.
			this.ensureSediment();
		}

		qualityLock = new ReentrantLock();
		quality = null;
		if (hasQuality())
		{
			createQuality(QualityMethod.ZERO);
		}

	}

	/**
	 * Copies the given reservoir into the given basin model.
	 * 
	 * @param source Reservoir to clone
	 */
	public Reservoir(Basin model, Reservoir source)
	{
		super(model, source);

		// Route, sediment and quality are new objects built by copy constructors of the source's
		// types and bound to this element, not the source's own objects.
		routeLock = new ReentrantLock();
		route = null;
		// replaceRoute reads source.route.getMethod(), so the source needs a route.
		replaceRoute(source.route);

		sedimentLock = new ReentrantLock();
		sediment = null;
		if (hasSediment())
		{
			// When the source had no sediment, replaceSediment leaves sediment null even though it
			// is enabled here.
			replaceSediment(source.sediment);
		}

		qualityLock = new ReentrantLock();
		this.quality = null;
		if (hasQuality())
		{
			// replaceQuality accepts only NSM and ZERO sources and throws IllegalArgumentException
			// for any other method.
			replaceQuality(source.quality);
		}
	}

	/**
	 * Each part is disposed and its field cleared before super.dispose(). routeElement is cleared
	 * together with route, so the superclass keeps no reference to the disposed route.
	 */
	@Override
	public void dispose()
	{
		if (route != null)
		{
			route.dispose();
			route = null;
			routeElement = null;
		}

		if (sediment != null)
		{
			sediment.dispose();
			sediment = null;
		}
		if (this.quality != null)
		{
			this.quality.dispose();
			this.quality = null;
		}

		super.dispose();
	}

	/**
	 * Brings the parts back in line with the enable flags after a parameter change. An existing
	 * sediment object is kept as it is, a missing one becomes pass-through, and a disabled one is
	 * disposed. For quality, enableRouting() returns the current method, so createQuality keeps
	 * the existing object; with no quality it returns UNSPECIFIED and a ZeroQuality is created.
	 */
	@Override
	public void refreshParameters()
	{
		super.refreshParameters();
		if (hasSediment())
		{
			this.ensureSediment();
		}
		else
		{
			clearSediment();
		}
		if (this.hasQuality())
		{
			createQuality(this.enableRouting());
		}
		else
		{
			clearQuality();
		}
	}

	/**
	 * Returns the existing sediment, or, when there is none, creates a pass-through one through
	 * setSedimentMethod, which also notifies listeners.
	 */
	private ReservoirSediment ensureSediment()
	{
		sedimentLock.lock();
		try
		{
			if (sediment == null)
			{
				setSedimentMethod(SedimentMethodType.PASS_THROUGH);
			}
			return sediment;
		}
		finally
		{
			sedimentLock.unlock();
		}
	}

	/**
	 * Disposes and drops the sediment without notifying listeners; with no sediment it only clears
	 * the field.
	 */
	private void clearSediment()
	{
		sedimentLock.lock();
		try
		{
			if (sediment != null)
			{
				sediment.dispose();
			}
			sediment = null;
		}
		finally
		{
			sedimentLock.unlock();
		}
	}

	/**
	 * Forwards the flag to the current route. The result of findComputationAncestor is used
	 * without a null check, so a route must be set.
	 */
	public void setRouteFlag(boolean descrip)
	{
		findComputationAncestor().setFlag(descrip);
	}

	/**
	 * createQuality already registers a newly built object with the superclass; the extra
	 * super.setQuality below also covers the case where an existing object of the same method is
	 * kept. The result may be null when methodType is not NSM, ZERO or UNSPECIFIED and no quality
	 * of that method exists.
	 */
	public ReservoirQuality setQualityMethod(
			QualityMethod methodType)
	{
		ReservoirQuality quality = null;
		qualityLock.lock();
		try
		{
			quality = createQuality(methodType);
			super.setQuality(quality);
		}
		finally
		{
			qualityLock.unlock();
		}
		return quality;
	}

	/**
	 * Reports the current quality method, or UNSPECIFIED when no quality object exists;
	 * refreshParameters feeds this back into createQuality.
	 */
	public QualityMethod enableRouting()
	{
		qualityLock.lock();
		try
		{
			if (this.quality != null)
			{
				return this.quality.getMethod();
			}
			else
			{
				return QualityMethod.UNSPECIFIED;
			}
		}
		finally
		{
			qualityLock.unlock();
		}
	}

	// This is used to create a new quality based on the type enum
	private ReservoirQuality createQuality(
			QualityMethod methodType)
	{
		// A quality of the requested method is kept as is; one of another method is first disposed
		// through clearQuality. Example: current NSM, request ZERO: clearQuality disposes the NSM
		// object and gives the superclass null, then a ZeroQuality is built and registered.
		// super.setQuality runs only when a new object was needed.
		qualityLock.lock();
		try
		{
			if (this.quality != null)
			{
				if (!this.quality.getMethod().equals(methodType))
				{
					clearQuality();
				}
			}
			if (this.quality == null)
			{
				switch (methodType)
				{
				case NSM:
					this.quality = new NsmQuality(this);
					break;

				case ZERO:
				case UNSPECIFIED: // default to zero
					this.quality = new ZeroQuality(this);
					break;

				// For any other method nothing is built, so quality stays null and the superclass
				// is given null.
				default:
				}
				super.setQuality(quality);
			}
			return quality;
		}
		finally
		{
			qualityLock.unlock();
		}
	}

	private ReservoirQuality replaceQuality(
			ReservoirQuality other)
	{
		// Replaces any current quality with a copy of other, built by the copy constructor of
		// other's type. other must not be null, since its method is read unconditionally.
		qualityLock.lock();
		try
		{
			if (this.quality != null)
			{
				clearQuality();
			}
			switch (other.getMethod())
			{
			case NSM:
				this.quality = new NsmQuality((NsmQuality) other,
						this);
				break;

			case ZERO:
				this.quality = new ZeroQuality((ZeroQuality) other, this);
				break;

			default: // Put new quality methods here
				throw new IllegalArgumentException(
						"Unknown Reservoir Quality Method: quality.getMethod()");
			}
			super.setQuality(quality);
			return quality;
		}
		finally
		{
			qualityLock.unlock();
		}
	}

	private void clearQuality()
	{
		// Disposes the current quality, if any, and also clears the superclass's reference, so
		// both agree there is none.
		qualityLock.lock();
		try
		{
			if (quality != null)
			{
				quality.dispose();
			}
			quality = null;
			super.setQuality(quality);
		}
		finally
		{
			qualityLock.unlock();
		}
	}

	public ReservoirQuality disableRouting()
	{
		// Returns the current quality object, possibly null, without changing it.
		qualityLock.lock();
		try
		{
			return this.quality;
		}
		finally
		{
			qualityLock.unlock();
		}
	}

	@Override
	public boolean isActive()
	{
		return super.isActive();

	}

	public ReservoirRoute setRouteMethod(BasinOutflowType type)
	{
		// Keeps the existing route when it already uses type, and in that case no listener is
		// notified. Otherwise any auxiliary connection is removed through reattachAuxiliary, the
		// old route is disposed, and a new route of type is built on this element's route inflow
		// series and outflow record. Example: setRouteMethod(MODIFIED_PULS) on a Modified Puls
		// route returns that same object untouched.
		boolean fire = false;
		routeLock.lock();
		try
		{
			if (this.route != null)
			{
				if (route.getMethod().equals(type))
				{
					return route;
				}
			}
			ReservoirRoute old = route;
			if (this.route != null)
			{
				// The auxiliary connection is dropped whenever the method changes, so it has to be
				// added again for the new route.
				if (getAuxiliary() != null)
				{
					reattachAuxiliary();
					
				}
				route.dispose();
				route = null;
			}

			// create the route element from the inflow and outflow series
			TimeSeriesRecord inflowSeries = getRouteInflowSeries();
			TimeSeriesRecord outflowSeries = getOutflowRecord();

			switch (type)
			{
			case MODIFIED_PULS:
				route = new ModifiedPulsRoute(this, inflowSeries, outflowSeries);
				break;
			case CONTROLLED_OUTFLOW:
				route = new ControlledOutflowRoute(this, inflowSeries, outflowSeries);
				break;
			case RULE_BASED:
				route = new RuleBasedRoute(this, inflowSeries, outflowSeries);
				break;
			case SPECIFIED_OUTFLOW:
				route = new SpecifiedOutflowRoute(this, inflowSeries, outflowSeries);
				break;
			case NONE:
				route = new NoneRoute(this, inflowSeries, outflowSeries);
				break;
			default:
				// Reached for enum values not listed, such as UNSPECIFIED. Any old route has
				// already been disposed, route is null, and fire stays false, so no listener is
				// told.
				throw new IllegalArgumentException(
						"Unknown route method in createRouteElement: " + type);
			}
			// controlled outflow and rule-based release keep the pool and the structures between them
			if (old instanceof ControlledOutflowRoute && route instanceof ControlledOutflowRoute)
			{
				route.copyFrom(old);
			}
			// routeElement mirrors route so the superclass works with the same object.
			routeElement = route;
			fire = true;
			return route;
		}
		finally
		{
			routeLock.unlock();
			// Listeners run after this call releases routeLock. When a caller already holds
			// routeLock, as copyStateFrom does, that outer hold remains during the callbacks.
			if (fire)
			{
				notifyRouteSet();
			}
		}
	}

	@Override
	public void setName(String newName)
	{
		// The route label follows the element name; the superclass is renamed first.
		super.setName(newName);
		routeLock.lock();
		try
		{
			if (route != null)
			{
				route.setLabel(newName);
			}
		}
		finally
		{
			routeLock.unlock();
		}
	}

	@Override
	public synchronized void setPeriodIndex(int n)
	{
		// Passes the period index to the element, then to each existing part in the order route,
		// sediment, quality, each under its own lock. The method is synchronized, so two calls on
		// one reservoir never interleave.
		super.setPeriodIndex(n);
		routeLock.lock();
		try
		{
			if (route != null)
			{
				route.setPeriodIndex(n);
			}
		}
		finally
		{
			routeLock.unlock();
		}

		sedimentLock.lock();
		try
		{
			if (sediment != null)
			{
				sediment.setPeriodIndex(n);
			}
		}
		finally
		{
			sedimentLock.unlock();
		}

		qualityLock.lock();
		try
		{
			if (quality != null)
			{
				quality.setPeriodIndex(n);
			}
		}
		finally
		{
			qualityLock.unlock();
		}
	}

	@Override
	public void renameElement(String oldName, String newName)
	{
		// Lets the route, and the sediment when enabled, update stored references from oldName to
		// newName. thisName is the element's qualified name, read after the superclass rename.
		super.renameElement(oldName, newName);
		String thisName = getQualifiedName();

		routeLock.lock();
		try
		{
			if (route != null)
			{
				route.updateRecord(oldName, thisName, newName);
			}
		}
		finally
		{
			routeLock.unlock();
		}

		sedimentLock.lock();
		try
		{
			if (hasSediment())
			{
				if (sediment != null)
				{
					sediment.updateRecord(oldName, thisName, newName);
				}
			}
		}
		finally
		{
			sedimentLock.unlock();
		}
	}

	@Override
	public void setTimeWindow(HecTime start, HecTime end, int intervals)
	{
		// Moves the route, and the sediment when enabled, to the new start, end and interval count
		// after the element itself.
		super.setTimeWindow(start, end, intervals);

		routeLock.lock();
		try
		{
			if (route != null)
			{
				route.updateTimes(start, end, intervals);
			}
		}
		finally
		{
			routeLock.unlock();
		}

		sedimentLock.lock();
		try
		{
			if (hasSediment())
			{
				if (sediment != null)
				{
					sediment.updateTimes(start, end, intervals);
				}
			}
		}
		finally
		{
			sedimentLock.unlock();
		}
	}

	public ReservoirRoute findComputationAncestor()
	{
		// Returns the current route under routeLock, or null when none is set. Callers such as
		// setRouteFlag and computeTimeSeries use the result directly, so they need a route.
		routeLock.lock();
		try
		{
			return route;
		}
		finally
		{
			routeLock.unlock();
		}
	}

	public BasinOutflowType observedFlowGage()
	{
		// Returns the current route's method, or UNSPECIFIED when there is no route;
		// getRegulationState, updateRegulation, copyStateFrom and readRecords all branch on it.
		routeLock.lock();
		try
		{
			if (route != null)
			{
				return route.getMethod();
			}
		}
		finally
		{
			routeLock.unlock();
		}
		return BasinOutflowType.UNSPECIFIED;
	}

	/**
	 * True if a gage for observed stage is attached to this element
	 */
	public boolean observedStageGage()
	{
		// Asks the current route, so a route must be set.
		return findComputationAncestor().hasObservedStage();
	}

	/**
	 * Returns the data for the requested type, asking the route when this
	 * element has none.
	 * 
	 * @param dType requested data type to return
	 * @return the requested data
	 */
	@Override
	public TimeSeriesRecord getSeriesFor(SeriesTag dType)
	{
		// The element's own record wins. The route is asked only when the superclass has none, and
		// null comes back when neither has one.
		TimeSeriesRecord dObj = super.getSeriesFor(dType);
		if (dObj != null)
		{
			return dObj;
		}

		routeLock.lock();
		try
		{
			if (route != null)
			{
				dObj = route.findData(dType);
			}
		}
		finally
		{
			routeLock.unlock();
		}
		return dObj;
	}

	@Override
	public List getTimeSeriesList()
	{
		// The list is built in a fixed order: base series, combined inflow, combined unregulated
		// inflow when there is unregulated inflow, the route's own series, then the saved records.
		// Each series added here is tagged so callers can tell the combined series from the
		// route's.
		List lst = getBaseTimeSeriesList();

		HmsTimeSeries series = combinedInflow().toTimeSeries();
		if (series != null)
		{
			series.setTag(SeriesTag.of(SeriesKind.COMBINED_INFLOW));
			lst.add(series);
		}

		if (hasUnregulatedInflow())
		{
			series = getUnregulatedInflowSeries().toTimeSeries();
			if (series != null)
			{
				series.setTag(SeriesTag
						.of(SeriesKind.COMBINED_UNREGULATED_INFLOW));
				lst.add(series);
			}
		}
		routeLock.lock();
		try
		{
			// route is used without a null check here, so a route must be set.
			lst.addAll(route.getTimeSeriesList());
			if (computesUnregulated())
			{
				// These are the series updateRegulation saved from the route in use before it
				// switched to NONE.
				List saved = getSavedRecords();
				if (saved != null)
				{
					lst.addAll(saved);
				}
			}
		}
		finally
		{
			routeLock.unlock();
		}
		return lst;
	}

	@Override
	public List getDataTypes()
	{
		// Mirrors getTimeSeriesList's tags: COMBINED_INFLOW always, COMBINED_UNREGULATED_INFLOW
		// only with unregulated inflow, then the route's types. The route must be set.
		List dTypes = super.getDataTypes();

		dTypes.add(SeriesTag.of(SeriesKind.COMBINED_INFLOW));
		if (hasUnregulatedInflow())
		{
			dTypes.add(SeriesTag.of(SeriesKind.COMBINED_UNREGULATED_INFLOW));
		}

		routeLock.lock();
		try
		{
			dTypes.addAll(route.getDataTypes());
		}
		finally
		{
			routeLock.unlock();
		}
		return dTypes;
	}

	@Override
	public List getSedimentDataSets()
	{
		// Adds the sediment method's data sets only when sediment is enabled; getSediment() must
		// then return an object.
		List lst = super.getSedimentDataSets();
		if (hasSediment())
		{
			lst.addAll(this.getSediment().getSedimentData());
		}
		return lst;
	}

	@Override
	public RegulationStatus getRegulationState()
	{
		// Any method other than NONE marks the reservoir REGULATED, including UNSPECIFIED when no
		// route exists; only NONE defers to the superclass. Example: a Modified Puls route gives
		// REGULATED without asking the superclass.
		if (this.observedFlowGage().equals(BasinOutflowType.NONE))
		{
			return super.getRegulationState();
		}
		else
		{
			return RegulationStatus.REGULATED;
		}
	}

	public HmsTimeSeries observedSedimentGage()
	{
		// Converts the route's stage series. This accessor and the four below read route without a
		// null check, so each needs a route.
		routeLock.lock();
		try
		{
			return route.getStageSeries().toTimeSeries();
		}
		finally
		{
			routeLock.unlock();
		}
	}

	public HmsTimeSeries hasObservedSediment()
	{
		routeLock.lock();
		try
		{
			return route.getObservedStageSeries().toTimeSeries();
		}
		finally
		{
			routeLock.unlock();
		}
	}

	public HmsTimeSeries sedimentSeries()
	{
		routeLock.lock();
		try
		{
			return route.getStorageSeries();
		}
		finally
		{
			routeLock.unlock();
		}
	}

	public TimeSeriesRecord unregulatedOutflowSeriesOf()
	{
		routeLock.lock();
		try
		{
			return route.getUnregulatedOutflow();
		}
		finally
		{
			routeLock.unlock();
		}
	}

	public HmsTimeSeries observedRoute()
	{
		routeLock.lock();
		try
		{
			return route.getObservedSeries();
		}
		finally
		{
			routeLock.unlock();
		}
	}

	@Override
	public void setSourceData(DataSet d)
	{
		// dataLock is held for the whole call, and each part's lock is taken in turn inside it.
		// The element and every existing part thus receive the same data set d before any other
		// code that takes dataLock proceeds.
		dataLock.lock();
		try
		{
			super.setSourceData(d);
			routeLock.lock();
			try
			{
				if (route != null)
				{
					route.setDataSource(d);
				}
			}
			finally
			{
				routeLock.unlock();
			}

			sedimentLock.lock();
			try
			{
				if (sediment != null)
				{
					sediment.setDataSource(d);
				}
			}
			finally
			{
				sedimentLock.unlock();
			}

			qualityLock.lock();
			try
			{
				if (this.quality != null)
				{
					quality.setDataSource(d);
				}
			}
			finally
			{
				qualityLock.unlock();
			}
		}
		finally
		{
			dataLock.unlock();
		}
	}

	@Override
	public ElementType getElementType()
	{
		return ElementType.RESERVOIR;
	}

	public TimeSeriesRecord stageSeriesOf()
	{
		return getStageSeries();
	}

	@Override
	public int countBlendEntries()
	{
		// Returns a count of problems: the superclass's count plus route.validate(), plus one for
		// each error reported here. 41505 counts when an auxiliary target is set on a controlled
		// outflow route with no outlets, 41500 when there is no route, and 41504 when sediment is
		// enabled but missing; otherwise the sediment's own validate result is added. Example:
		// superclass 0, route 2, controlled outflow with an auxiliary target and 0 outlets,
		// enabled sediment validating to 0 gives 0 + 2 + 1 + 0 = 3.
		int err = super.countBlendEntries();

		if (findComputationAncestor() != null)
		{
			err += findComputationAncestor().validate();
			if (this.getAuxiliaryTarget() != null)
			{
				if (findComputationAncestor().getMethod().equals(
						BasinOutflowType.CONTROLLED_OUTFLOW))
				{
					// The cast relies on the method check just above.
					if (((ControlledOutflowRoute) route).getOutletCount() < 1)
					{
				        this.reportError(41505, new Object[] { getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				        err++;
					}
				}
			}
		}
		else
		{
	        this.reportError(41500, new Object[] {getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            err++;
			
		}

		if (hasSediment())
		{
			if (getSediment() == null)
			{
		        this.reportError(41504, new Object[] {getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                err++;
			}
			else
			{
				err += getSediment().validate(this);
			}
		}

		return err;
	}

	@Override
	public void resetForSimulation()
	{
		// Each reset gives a new ReservoirResults, starting at the run's result start with its
		// interval. It is seeded with the route's initial stage, and the initial observed stage
		// when there is one, before the superclass reset and the route reset run. The route must
		// be set.
		Project2 run = this.getSimulationRun();
		this.dataModel = new ReservoirResults(this, run.getResultStart(), run.getInterval());
		
		// hand the route's stage series to the results
		ReservoirResults results = ((ReservoirResults) this.dataModel);
		results.setStage(this.route.getStageSeries().getInitialValue());

		if (this.route.hasObservedStage())
		{
			results.setObservedStage(this.route.getObservedStageSeries().getInitialValue());
		}
		
		super.resetForSimulation();
		findComputationAncestor().reset();
	}


	@Override
	void updateRegulation()
	{

		// With method NONE the route only needs rewiring to the element's current inflow and
		// outflow series. With any other method, the current route's series are saved, and the
		// route is switched to NONE, which drops an auxiliary connection and notifies listeners.
		// The new route is then rewired, given the run's time window and reset, so a later call
		// takes the first branch.
		super.updateRegulation();
		if (this.observedFlowGage().equals(BasinOutflowType.NONE))
		{
			findComputationAncestor().setInflowSeries(getInflowSeries());
			findComputationAncestor().setOutflowSeries(getTimeSeries());
		}
		else
		{
			// keep the records of the current route before switching to no routing
			this.saveRecords(this.findComputationAncestor().getTimeSeriesList());
			
			ReservoirRoute noRoute = setRouteMethod(BasinOutflowType.NONE);
			
			noRoute.setInflowSeries(this.getInflowSeries());
			noRoute.setOutflowSeries(this.getTimeSeries());

			setTimeWindow(getSimulationRun().getStartTime(), getSimulationRun().getEndTime(), getSimulationRun().getIntervalMinutes());
			noRoute.reset();
		}
	}

	private void saveRecords(List xc){
		
		// The copy holds the same series objects in their current order, so later additions to or
		// removals from the route's list do not alter it.
		this.savedRecords= new ArrayList(xc);
		
	}
	
	private List getSavedRecords(){
		return this.savedRecords;
	}
	
	
	@Override
	public void computeTimeSeries()
	{
		// Delegates to the route, which must be set.
		findComputationAncestor().computeTimeSeries();
	}

	
	@Override
	public int computeAt(HecTime endTime, boolean perc5050)
	{
		// Serialized on updateSemaphore. The order is: superclass step, stop on a negative result
		// or when already computed, choose exact or inexact outflow, collect inflows up to endTime
		// and combine them, run the route, run the sediment, copy the route outflow, mark
		// computed, store the outflow at endTime in the results, and record the period.
		int err;
		boolean acquired = false;
		try
		{
			updateSemaphore.acquire();
			acquired = true;

			err = super.computeAt(endTime, perc5050);
			if (err < 0)
			{
				return err;
			}

			if (this.isComputed())
			{
				return err;
			}

			if (getSimulationRun().getComputeMode() > 1) // if not "all" make it exact
			{
				getOutflowRecord().setExact(true);
				// Only in these modes are the results told whether the unregulated outflow is
				// computed.
				getDataModel().setUnregulated(computesUnregulated());
			}
			else
			{
				getOutflowRecord().setExact(false);
			}

			collectInflows(endTime);
			super.combineInflows();

			// A missing route is reported with 41500 and returns -1, after the inflows were
			// already combined.
			if (route == null)
			{
				ErrorProcessor.notifyError(41500, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return -1;
			}

			// An unverified element cannot compute with perc5050. The flag is turned off with
			// warning 41506, and the route and sediment both compute without it.
			if (perc5050 && !isVerified())
			{
				this.reportError(41506, new Object[] { getName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				perc5050 = false;
			}

			this.route.computeAt(endTime, perc5050);

			// A nonzero sediment result is returned at once, before the route outflow is copied
			// and before the element is marked computed.
			if (sediment != null)
			{
				err = sediment.compute(perc5050);
				if (err != 0)
				{
					return err;
				}
			}

			// copy the outflow of the route to this element
			this.setRoutedOutflow(route.getOutflow());

			setComputed(true);
			// A NullPointerException while reading or storing the outflow is ignored, and the
			// element stays marked computed.
			try
			{
				getDataModel().setOutflow(getOutflowRecord().getValueAt(endTime.getLocalDateTime()), computesUnregulated());
			}
			catch (NullPointerException npe) {  }

			if (periodRecorder != null)
			{
				// The recorder records from index 0 here, unlike computePeriodData, which passes
				// endIndex.
				int startIndex = 0;
				periodRecorder.record(startIndex, endTime, getSimulationRun().getInterval());
			}
		}
		catch (InterruptedException e)
		{
			// On interruption the method returns -1, and the finally block releases the semaphore
			// only if it had been acquired.
			return -1;
		}
		finally
		{
			if (acquired)
				updateSemaphore.release();
		}

		return err;
	}

	@Override
	public double getValue(BasinElement4 e, HecTime endTime, boolean report)
	{
		// Computes on demand, passing report as computeAt's perc5050. The downstream element
		// receives the superclass value, the auxiliary target receives the route's auxiliary flow,
		// and any other element gets -3.4028234663852886E38, the same value convertUnits checks
		// for.
		if (!isComputed())
		{
			computeAt(endTime, report);
		}

		double s = -3.4028234663852886E38;
		if (getDownstreamBasinElement().equals(e))
		{
			s = super.getValue(e, endTime, report);
		}
		else if (getAuxiliaryTarget() != null && getAuxiliaryTarget().equals(e))
		{
			s = route.getAuxiliaryFlow();
		}
		return s;
	}

	public double unregulatedStageSeries()
	{
		// Without an observed stage gage the result is -3.4028234663852886E38. With one, a
		// computed element gives the first value of the observed stage series and an uncomputed
		// one gives the route's current stage.
		double stageValue = -3.4028234663852886E38;
		if (observedStageGage() == true)
		{
			ReservoirRoute route1 = findComputationAncestor();

			if (isComputed())
			{
				stageValue = route1.getObservedStageSeries().getValue(0);
			}
			else
			{
				stageValue = route1.getCurrentStage();
			}
		}

		return stageValue;
	}

	public void sortLinks()
	{
		orderLinks();
	}

	protected void clearComputed()
	{
		this.computed3 = false;
	}

	private void markComputed()
	{
		this.computed3 = true;
	}

	@Override
	public void markNotComputed()
	{
		// Clears both the superclass state and computed3.
		super.markNotComputed();
		clearComputed();
	}

	/**
	 * Computes the period unless it was already computed.
	 */
	@Override
	public ComputeState computePeriod3(int endIndex, HecTime startTime, int interval)
	{
		// Runs under computeSemaphore. A period already computed, or marked unchanged, returns its
		// state without recomputing; otherwise the superclass period step and then
		// computePeriodData run. Interruption returns FAILED.
		boolean acquired = false;
		try
		{
			computeSemaphore.acquire();
			acquired = true;
			ComputeState retval = this.getComputeState();
			if(retval == ComputeState.COMPUTED_NO_CHANGE || retval == ComputeState.PERIOD_COMPUTED){
				return retval;
			}
			super.computePeriod(endIndex, startTime, interval);
			return computePeriodData(endIndex, startTime, interval);
			
		}
		catch (InterruptedException e)
		{
			return ComputeState.FAILED;
		}
		finally
		{
			if (acquired)
				computeSemaphore.release();
		}
	}
	
	
	@Override
	ComputeState computePeriodData(int endIndex, HecTime startTime, int interval)
	{
		// The route computes the period first; then outflow, stage and, when observed, observed
		// stage at endIndex go into the ReservoirResults. A NullPointerException in that copy is
		// ignored, and the state is still set to PERIOD_COMPUTED, which makes later computePeriod3
		// calls return at once.
		route.computePeriod(endIndex, startTime, interval);
		try
		{
			ReservoirResults data = (ReservoirResults) getDataModel();
			data.setOutflow(this.getOutflowRecord().getValue(endIndex), computesUnregulated());
			data.setStage(this.route.getStageSeries().getValue(endIndex));
			if (this.route.hasObservedStage())
			{
				data.setObservedStage(route.getObservedStageSeries().getValue(endIndex));
			}
		}
		catch (NullPointerException npe) {}
		
		if (periodRecorder != null)
		{
		periodRecorder.record(endIndex, startTime, interval);
		}
		
		ComputeState res = ComputeState.PERIOD_COMPUTED;
		this.setComputeState(res);
		return(res);
	}
	
	@Override
	public double getFlowTo(BasinElement element, int startT)
	{
		// The auxiliary check comes first, so an element that is both the auxiliary target and
		// getUpstream() receives only the auxiliary series, as long as the route has auxiliary
		// outlets. Example: element X, not the auxiliary target but equal to getUpstream(), gets
		// the element's outflow at index startT. Any other element gets -3.4028234663852886E38.
		double flow = -3.4028234663852886E38;
		// The auxiliary target takes the release of the route's auxiliary outlets, with or
		// without a downstream element.
		if (element.equals(this.getAuxiliaryTargetElement()) && route.hasAuxiliary())
		{
			flow = route.getAuxiliaryFlowSeries().getValue(startT);
		}
		// With no downstream element nothing else is sent.
		else if (this.getUpstream() == null)
		{
			return flow;
		}
		else if (this.getUpstream().equals(element))
		{
			flow = getTimeSeries().getValue(startT);
		}

		return flow;
	}

	@Override
	public boolean isBlendingOnly()
	{
		// Answered entirely by the route.
		return route.isBlendingOnly();
	}

	@Override
	protected void prepareForRun()
	{
		// The route is prepared before the superclass step. A route table is loaded only when its
		// path is set and not empty. Afterwards the element is marked ready, BASIN_COMPUTED and
		// computed.
		route.prepare();
		super.prepareForRun();
		if (route.getTablePath() != null)
		{
			if (route.getTablePath().length() > 0)
			{
				route.loadTable();
			}
		}
		
		this.setReady(true);
		this.setComputeState(ComputeState.BASIN_COMPUTED);
		
		markComputed();
	}


	@Override
	protected void refreshSeries()
	{
		// The route refreshes only when it reports it needs to, after the element's own series.
		super.refreshSeries();
		if (this.route.needsRefresh())
		{
			this.route.refresh();
		}
	}

	@Override
	public ComputeState newComputedState()
	{
		// Runs under computeSemaphore. isNoteworthy() short-circuits with COMPUTED_NO_CHANGE, and
		// FAILED from the superclass is passed on. An unchanged result with a defined last compute
		// time no older than the latest input time is also returned as is. Otherwise the sediment
		// is moved to the run's window, asked for the period count, filled when its status is 0
		// and committed; a negative status throws ModelException. Example: status 2 gives no fill,
		// a commit and SEDIMENT_COMPUTED. Sediment must be set on this path.
		boolean acquired = false;
		try
		{
			computeSemaphore.acquire();
			acquired = true;
			
			if (this.isNoteworthy())
			{
				return ComputeState.COMPUTED_NO_CHANGE;
			}
	
			ComputeState ret = super.newComputedState();
			
			if(ret == ComputeState.FAILED){
				return ret;
			}
			// nothing changed since the last compute
			HecTime lastTime = this.getLastComputedTime();
			if(ret == ComputeState.COMPUTED_NO_CHANGE && lastTime.isDefined()){
			
				if(lastTime.greaterThanEqualTo(this.getLatestInputTime(lastTime, false,Optional.empty()))){
					return ret;
				}
			}
			
			int periods = getSimulationRun().getPeriodCount();
			// the sediment computes over the run's window
			sediment.updateTimes(getSimulationRun().getStartTime(), getSimulationRun().getEndTime(),
					getSimulationRun().getIntervalMinutes());
	
			sediment.requestPeriods(periods);
			int sedReturn = sediment.getPeriodStatus();
			if (sedReturn == 0)
			{
				sediment.fillPeriods(this.getIndex());
			}
			else if (sedReturn < 0)
			{
				throw new ModelException();
			}
			sediment.commit();
			setSedimentComputed(true);
			
			(getSimulationRun().getProgress()).step();
			return ComputeState.SEDIMENT_COMPUTED;
		}
		catch (InterruptedException e)
		{
			return ComputeState.FAILED;
		}
		finally
		{
			if (acquired)
				computeSemaphore.release();
	
	
			// The thread yields after the semaphore is released, on every exit path.
			Thread.yield();
		}
	}

	public double convertUnits(double elev)
	{
		// Looks elev up through the route and scales the result by 1000, except when the route
		// returns -3.4028234663852886E38, which is passed through unchanged. Example: 2.5 becomes
		// 2500.0.
		double stageValue = findComputationAncestor().lookupValue(
				elev);

		if (stageValue != -3.4028234663852886E38)
		{
			stageValue *= 1000.0;
		}
		return stageValue;
	}

	@Override
	public synchronized int copyStateFrom(BasinElement4 e)
	{
		// Copies only from another reservoir and always returns 0; for other element types nothing
		// changes. The route is switched to the source's method and then given its state, and a
		// source without a route disposes this one. Sediment follows the same pattern through
		// createSediment, which also notifies listeners when the method changes.
		if (e.getElementType().equals(ElementType.RESERVOIR))
		{
			super.copyStateFrom(e);

			Reservoir res = (Reservoir) e;
			routeLock.lock();
			try
			{
				if (res.route != null)
				{
					this.setRouteMethod(res.observedFlowGage());
					if (this.route != null)
					{
						this.route.copyFrom(res.route);
					}
				}
				else if (this.route != null)
				{
					route.dispose();
					this.route = null;
				}
			}
			finally
			{
				routeLock.unlock();
			}

			sedimentLock.lock();
			try
			{
				if (res.sediment != null)
				{
					createSediment(res.getSediment().getMethod());
					if (this.sediment != null)
					{
						this.sediment.copyFrom(res.getSediment());
					}
				}
				else if (this.sediment != null)
				{
					sediment.dispose();
					sediment = null;
				}
			}
			finally
			{
				sedimentLock.unlock();
			}
		}
		return 0;
	}

	public void readProperties(List cards)
	{
		// routeMethod stays UNSPECIFIED unless a Route card with a known name is read, and that
		// decides the fallback after the loop.
		BasinOutflowType routeMethod = BasinOutflowType.UNSPECIFIED;

		PropertyEntry param;

		int nCards = cards.size();
		for (int i = 0; i < nCards; i++)
		{
			// Each card is handled at most once: processed cards are skipped, and every handled
			// key marks its card processed.
			param = (PropertyEntry) cards.get(i);
			
			// skip records that have already been processed
			if (param.processed == true)
				continue;
			
			if (param.key.equalsIgnoreCase("ObservedPoolElevationGage"))
			{
				findComputationAncestor().setObservedPoolGage(param.value);
				param.processed = true;
			}
			else if (param.key.equalsIgnoreCase("Route"))
			{
				// an unknown name (here and for the sediment method) is left a card not read; the
				// route falls back as with no card
				if (BasinOutflowType.fromString(param.value).equals(BasinOutflowType.UNSPECIFIED))
					continue;
				param.processed = true;
				routeMethod = BasinOutflowType.fromString(param.value);
				// The new route is handed the whole card list to read its own settings.
				ReservoirRoute r = this.setRouteMethod(routeMethod);

				if (r != null)
				{
					r.readProperties(cards);
				}
			}
			else if (param.key.equalsIgnoreCase("EnableSediment"))
			{
				param.processed = true;
				// Any value other than Yes, in any letter case, turns sediment off.
				setSedimentEnabled(param.value.equalsIgnoreCase("Yes"));
			}
			else if (param.key.equalsIgnoreCase("SedimentMethod"))
			{
				if (SedimentMethodType.fromString(param.value).equals(SedimentMethodType.UNSPECIFIED))
					continue;
				param.processed = true;
				SedimentMethodType sedMethod = SedimentMethodType.fromString(param.value);
				ReservoirSediment currSedElement = this.setSedimentMethod(sedMethod);
				if (currSedElement != null)
				{
					currSedElement.readProperties(cards);
				}
				// The auxiliary element reads its parameters only when a SedimentMethod card with
				// a known name is present.
				getAuxiliaryElement().readParameters(cards);
			}
			else if (param.key.equalsIgnoreCase("RouteQuality"))
			{
				// The card is consumed without effect.
				param.processed = true;
			}
			else if (param.key.equalsIgnoreCase("WaterQuality"))
			{
				// an unknown name is left a card not read, the quality as with no card
				if (param.value.length() > 0 && QualityMethod.fromString(param.value).equals(QualityMethod.UNSPECIFIED))
					continue;
				param.processed = true;
				// An empty value selects NSM, and a known name selects that method. Example: both
				// "NSM" and an empty value give NsmQuality.
				QualityMethod q = QualityMethod.NSM;
				if (param.value.length() > 0)
				{
					q = QualityMethod.fromString(param.value);
				}
				
				ReservoirQuality r = this.setQualityMethod(q);

				if (r != null)
				{
					r.readProperties(cards);
				}

			}
		} // for each card

		if (routeMethod.equals(BasinOutflowType.UNSPECIFIED))
		{
			ReservoirRoute r = this.setRouteMethod(BasinOutflowType.MODIFIED_PULS);
			if (r == null)
			{
				return;
			}
			r.readProperties(cards);
		}
	}

	@Override
	public synchronized void writeData(PrintWriter p)
	{
		// Writes in a fixed order: superclass data, the auxiliary target line, route, the Enable
		// Sediment line, sediment, the auxiliary element's parameters for trap and constant
		// sediment methods, then quality only when it is present and enabled. The route must be
		// set.
		super.writeData(p);
		writeAuxiliary(p);
		route.writeData(p);
		if (isSedimentEnabled())
		{
			p.println("     Enable Sediment: Yes");
		}
		if (sediment != null)
		{
			sediment.writeData(p);
			// the fall velocity and hindered settling of the sediment tab's trap methods
			if (sediment instanceof TrapSedimentMethod || sediment instanceof ConstantSedimentMethod)
			{
				getAuxiliaryElement().writeParameters(p);
			}
		}
		if (quality != null)
		{
			if (hasQuality())
			{
				quality.writeData(p);
			}
		}
		
	}

	public void writeAuxiliary(PrintWriter p)
	{
		// Writes nothing without an auxiliary connection.
		if (auxiliaryFlow != null)
		{
			p.println("     Auxiliary Flow To: "
					+ auxiliaryFlow.getTargetName());
		}
	}

	@Override
	public int writeEnd(PrintWriter p)
	{
		// Stops at the first nonzero result from the superclass or the route, and then no End:
		// line is written. Otherwise the sediment's result is returned, and the End: line is
		// written whatever that result is.
		int res = super.writeEnd(p);
		if (res != 0)
		{
			return res;
		}
		res = route.writeEnd(p);
		if (res != 0)
		{
			return res;
		}
		if (sediment != null)
		{
			res = sediment.writeEnd(p);
		}
		p.println("End:");

		return res;
	}

	@Override
	public int readRecords(List cards)
	{
		// A Route or Sediment card must name the method currently set, compared
		// case-insensitively, or the method returns -1 at once. err is overwritten by each parse,
		// so the value returned is that of the last Route or Sediment card parsed. Sediment must
		// be set when a Sediment card appears.
		int err = 0;

		PropertyEntry param;

		int nCards = cards.size();
		for (int i = 0; i < nCards; i++)
		{
			param = (PropertyEntry) cards.get(i);
			
			// skip already processed records
			if (param.processed == true)
			{
				continue;
			}
				
			if (param.key.compareToIgnoreCase("Route") == 0)
			{
				if (param.value.compareToIgnoreCase(observedFlowGage().toString()) != 0)
					return -1;
				param.processed = true;
				err = route.parseRecords(param.value, cards);
			}
			else if (param.key.compareToIgnoreCase("Sediment") == 0)
			{
				if (param.value.compareToIgnoreCase(sediment.getMethod().toString()) !=0)
					return -1;
				param.processed = true;
				err = sediment.parseRecords(cards);
			}
			else if (param.key.compareToIgnoreCase("End") == 0)
			{
				param.processed = true;
				return err;
			}
			else
				continue;	//skip to the next record 
		}

		return err;
	}

	@Override
	public void setParameter(NumericMethodParameter p, boolean param)
	{
		// Passed to the route; the element itself keeps no parameter.
		route.setParameter(p, param);
		return;
	}
	
	protected void notifyRouteSet()
	{
		// beginNotify runs first, then the listener list is copied under its monitor, so listeners
		// may be added or removed during the callbacks. Entries that are not ReservoirListener are
		// skipped through the caught ClassCastException; the notify methods below follow the same
		// pattern.
		beginNotify();

		List lst;
		synchronized (listeners)
		{
			lst = new ArrayList(listeners);
		}
		Iterator iter = lst.iterator();
		while (iter.hasNext())
		{
			try
			{
				((ReservoirListener) iter.next()).routeSet(route);
			}
			catch (ClassCastException e)
			{
			}
		}
	}

	public void notifyRouteUpdated()
	{
		// Does nothing, not even beginNotify, when there is no route.
		if (route == null)
		{
			return;
		}

		beginNotify();

		List lst;
		synchronized (listeners)
		{
			lst = new ArrayList(listeners);
		}
		Iterator iter = lst.iterator();
		while (iter.hasNext())
		{
			try
			{
				((ReservoirListener) iter.next()).routeUpdated(route);
			}
			catch (ClassCastException e)
			{
			}
		}
	}

	public void notifyEvent(ReservoirEvent ev)
	{
		// notifyRouteUpdated supplies the beginNotify call when a route is set; listeners then get
		// routeUpdated before reservoirEvent.
		notifyRouteUpdated();

		// copy list so list doesn't change during loop
		List lst;
		synchronized (listeners)
		{
			lst = new ArrayList(listeners);
		}
		Iterator iter = lst.iterator();
		while (iter.hasNext())
		{
			try
			{
				((ReservoirListener) iter.next()).reservoirEvent(ev);
			}
			catch (ClassCastException e)
			{
			}
		}
	}

	protected void notifySedimentSet()
	{
		beginNotify();

		List lst;
		synchronized (listeners)
		{
			lst = new ArrayList(listeners);
		}
		Iterator iter = lst.iterator();
		while (iter.hasNext())
		{
			try
			{
				((ReservoirListener) iter.next()).sedimentSet(sediment);
			}
			catch (ClassCastException e)
			{
			}
		}
	}

	public void notifySedimentUpdated()
	{
		// Listeners receive the current sediment object, which is null when sediment is off.
		beginNotify();

		List lst;
		synchronized (listeners)
		{
			lst = new ArrayList(listeners);
		}
		Iterator iter = lst.iterator();
		while (iter.hasNext())
		{
			try
			{
				((ReservoirListener) iter.next()).sedimentUpdated(sediment);
			}
			catch (ClassCastException e)
			{
			}
		}
	}

	public void notifyHydraulics(HydraulicModel h)
	{
		beginNotify();

		List lst;
		synchronized (listeners)
		{
			lst = new ArrayList(listeners);
		}
		Iterator iter = lst.iterator();
		while (iter.hasNext())
		{
			try
			{
				((ReservoirListener) iter.next()).hydraulicsChanged(h);
			}
			catch (ClassCastException e)
			{
			}
		}
	}

	public void notifyRemoved()
	{
		beginNotify();

		List lst;
		synchronized (listeners)
		{
			lst = new ArrayList(listeners);
		}
		Iterator iter = lst.iterator();
		while (iter.hasNext())
		{
			try
			{
				((ReservoirListener) iter.next()).removed();
			}
			catch (ClassCastException e)
			{
			}
		}
	}

	public int addAuxiliaryFlow(BasinElement elem, boolean checkConnectivity)
	{
		// With checkConnectivity, elem must differ from this and isUpstreamOf(this) must be true,
		// or error 41501 returns -1; without it any element is accepted. A second auxiliary
		// connection is refused with 41502, and 0 means the connection was created.
		if (checkConnectivity)
		{
			if (elem == this || !elem.isUpstreamOf(this))
			{
				ErrorProcessor.notifyError(41501,
						new Object[] { getName(), elem.getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return -1;
			}
		}
		if (auxiliaryFlow == null)
		{
			new BasinConnection(this,
					elem);
			notifyLinkChanged(auxiliaryFlow);
			return 0;
		}
		else
		{
			ErrorProcessor.notifyError(41502,
					new Object[] { getName(), elem.getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
	}

	public BasinConnection getAuxiliary()
	{
		return auxiliaryFlow;
	}

	public BasinElement getAuxiliaryTargetElement()
	{
		if (auxiliaryFlow != null)
		{
			return auxiliaryFlow.getTarget();
		}
		return null;
	}

	public BasinElement2 getAuxiliaryTarget()
	{
		// Returns the target's cell cast to BasinElement2. countBlendEntries and getValue compare
		// against this, while getFlowTo uses getAuxiliaryTargetElement.
		if (auxiliaryFlow != null)
		{
			return (BasinElement2) auxiliaryFlow.getTarget().getCell();
		}
		return null;
	}

	@Override
	public int validateStep(ConnectionLink link)
	{
		// Removing the auxiliary link needs only a disconnect and clearing the field; any other
		// link goes to the superclass.
		if (link.equals(auxiliaryFlow))
		{
			auxiliaryFlow.disconnect();
			auxiliaryFlow = null;
			return 0;
		}
		return super.validateStep(link);
	}

	public int reattachAuxiliary()
	{
		// Disconnects and clears the auxiliary connection, then sets the former target's cell
		// downstream link from the target's own downstream link. Returns -1 when there is none;
		// setRouteMethod calls this whenever the method changes.
		if (auxiliaryFlow != null)
		{
			BasinElement target = auxiliaryFlow.getTarget();
			auxiliaryFlow.disconnect();
			auxiliaryFlow = null;
			target.getCell().setDownstreamLink(target
					.getDownstreamLink());
			notifyLinkChanged(auxiliaryFlow);
		}
		else
		{
			return -1;
		}
		return 0;
	}

	public int setAuxiliaryFlow(
			BasinConnection currConnection)
	{
		// Takes an existing connection as is, without the connectivity check or link notification
		// that addAuxiliaryFlow performs. Error 41502 names the connection's source and target.
		if (auxiliaryFlow != null)
		{
			ErrorProcessor.notifyError(41502, new Object[] {
					currConnection.getSource().getName(),
					currConnection.getTarget().getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		else
		{
			auxiliaryFlow = currConnection;
			return 0;
		}
	}
	
	public boolean isRouteValid()
	{
		// The route must be set.
		return route.isValid();
	}


	public ReservoirRoute replaceRoute(ReservoirRoute oldRoute)
	{
		// Unlike setRouteMethod, this always builds a new route, keeps any auxiliary connection
		// and does not notify listeners. The new route is a copy of oldRoute bound to this
		// element's series, and oldRoute must not be null.
		routeLock.lock();
		try
		{
			if (this.route != null)
			{
				route.dispose();
				this.route = null;
			}

			TimeSeriesRecord inflowSeries = getRouteInflowSeries();
			TimeSeriesRecord outflowSeries = getOutflowRecord();
			switch (oldRoute.getMethod())
			{
			case MODIFIED_PULS:
				route = new ModifiedPulsRoute((ModifiedPulsRoute) oldRoute, this, inflowSeries, outflowSeries);
				break;
			case CONTROLLED_OUTFLOW:
				route = new ControlledOutflowRoute((ControlledOutflowRoute) oldRoute, this, inflowSeries, outflowSeries);
				break;
			case RULE_BASED:
				route = new RuleBasedRoute((RuleBasedRoute) oldRoute, this, inflowSeries, outflowSeries);
				break;
			case SPECIFIED_OUTFLOW:
				route = new SpecifiedOutflowRoute((SpecifiedOutflowRoute) oldRoute, this, inflowSeries, outflowSeries);
				break;
			case NONE:
				route = new NoneRoute((NoneRoute) oldRoute, this, inflowSeries, outflowSeries);
				break;
			default:
				throw new IllegalArgumentException(
						"Unknown route method in copyRouteElement: "
								+ oldRoute.getMethod());
			}
			routeElement = route;
			return route;
		}
		finally
		{
			routeLock.unlock();
		}
	}

	private ReservoirSediment createSediment(
			SedimentMethodType type)
	{
		// Keeps the sediment when it already uses type. Otherwise it builds the new method, copies
		// settings from the old one with copyFrom and disposes the old one. PASS_THROUGH and any
		// value not listed, UNSPECIFIED among them, fall to the default and build
		// PassThroughSediment. Example: ZERO to CHEN_VARIABLE_TRAP builds a
		// ChenVariableTrapSediment, applies copyFrom(the ZeroSediment), then disposes the
		// ZeroSediment.
		boolean fire = false;
		sedimentLock.lock();
		try
		{
			if (this.sediment != null)
			{
				if (this.sediment.getMethod().equals(type))
				{
					return this.sediment;
				}
			}
			ReservoirSediment old = this.sediment;
			switch (type)
			{
			case SPECIFIED_RELEASE:
				this.sediment = new SpecifiedReleaseSediment(this);
				break;
			case STEADY_STATE_VARIABLE_TRAP:
				this.sediment = new SteadyStateVariableTrapSediment(this);
				break;
			case BRUNE_VARIABLE_TRAP:
				this.sediment = new BruneVariableTrapSediment(this);
				break;
			case CHEN_VARIABLE_TRAP:
				this.sediment = new ChenVariableTrapSediment(this);
				break;
			case EFFICIENCY_TRAP:
				this.sediment = new SedimentTrap(this);
				break;
			case ZERO:
				this.sediment = new ZeroSediment(this);
				break;
			default:
				this.sediment = new PassThroughSediment(this);
			}

			if (old != null)
			{
				this.sediment.copyFrom(old);
				old.dispose();
				old = null;
			}
			fire = true;
			return this.sediment;
		}
		finally
		{
			sedimentLock.unlock();
			if (fire)
			{
				notifySedimentSet();
			}
		}
	}

	private ReservoirSediment replaceSediment(
			ReservoirSediment oldSediment)
	{
		// Disposes any current sediment, then copies oldSediment through the copy constructor of
		// its type; a null oldSediment leaves sediment null. No listener is notified.
		sedimentLock.lock();
		try
		{
			if (sediment != null)
			{
				sediment.dispose();
				sediment = null;
			}
			if (oldSediment != null)
			{
				SedimentMethodType type = oldSediment.getMethod();
				if (type.equals(SedimentMethodType.PASS_THROUGH))
				{
					sediment = new PassThroughSediment((PassThroughSediment) oldSediment,
						this);
				}
				else if (type.equals(SedimentMethodType.SPECIFIED_RELEASE))
				{
					sediment = new SpecifiedReleaseSediment(
						(SpecifiedReleaseSediment) oldSediment, this);
				}
				else if (type.equals(SedimentMethodType.ZERO))
				{
					sediment = new ZeroSediment((ZeroSediment) oldSediment,
							this);
				}
				else if (type.equals(SedimentMethodType.STEADY_STATE_VARIABLE_TRAP))
				{
					sediment = new SteadyStateVariableTrapSediment((SteadyStateVariableTrapSediment) oldSediment,
						this);
				}
				else if (type.equals(SedimentMethodType.BRUNE_VARIABLE_TRAP))
				{
					sediment = new BruneVariableTrapSediment((BruneVariableTrapSediment) oldSediment, this);
				}
				else if (type.equals(SedimentMethodType.CHEN_VARIABLE_TRAP))
				{
					sediment = new ChenVariableTrapSediment((ChenVariableTrapSediment) oldSediment, this);
				}
				else if (type.equals(SedimentMethodType.EFFICIENCY_TRAP))
				{
					sediment = new SedimentTrap((SedimentTrap) oldSediment, this);
				}
				else
				{ // CAUTION: ADDITIONAL SEDIMENT TYPES MUST BE ADDED TO THIS
					// LIST, OR ELSE OLD SEDIMENT DATA WILL BE LOST
					sediment = null;
				}
			}
			return sediment;
		}
		finally
		{
			sedimentLock.unlock();
		}
	}

	public ReservoirSediment getSediment()
	{
		sedimentLock.lock();
		try
		{
			return sediment;
		}
		finally
		{
			sedimentLock.unlock();
		}
	}

	/** The sediment method a run computes, as the reservoir sediment editors edit it. */
	@Override
	public ReservoirSediment getSedimentElement()
	{
		return getSediment();
	}

	@Override
	public ReservoirSediment setSedimentMethod(
			SedimentMethodType key)
	{
		// sedimentLock stays held across createSediment, so listeners it notifies run while this
		// outer hold remains. The returned object is the one current when the call ends.
		sedimentLock.lock();
		try
		{
			createSediment(key);
			return sediment;
		}
		finally
		{
			sedimentLock.unlock();
		}
	}

	@Override
	public int setFlowGageValues(String admin, String model, GageType invert)
	{
		// Returns the superclass count plus what countValues on the route, the sediment and the
		// quality returns for the same arguments, skipping parts that are not set. Example:
		// superclass 1, route 2, no sediment and quality 0 give 3. The three methods below follow
		// the same pattern with their own route, sediment and quality calls.
		int count = super.setFlowGageValues(admin, model, invert);
		routeLock.lock();
		try
		{
			if (route != null)
			{
				count += route.countValues(admin, model, invert);
			}
		}
		finally
		{
			routeLock.unlock();
		}
		sedimentLock.lock();
		try
		{
			if (sediment != null)
			{
				count += sediment.countValues(admin, model, invert);
			}
		}
		finally
		{
			sedimentLock.unlock();
		}
		qualityLock.lock();
		try
		{
			if (quality != null)
			{
				count += quality.countValues(admin, model, invert);
			}
		}
		finally
		{
			qualityLock.unlock();
		}
		return count;
	}

	@Override
	public int clearGageValues(String admin, GageType widget)
	{
		int count = super.clearGageValues(admin, widget);
		routeLock.lock();
		try
		{
			if (route != null)
			{
				count += route.countValuesByName(admin, widget);
			}
		}
		finally
		{
			routeLock.unlock();
		}
		sedimentLock.lock();
		try
		{
			if (sediment != null)
			{
				count += sediment.countValuesByName(admin, widget);
			}
		}
		finally
		{
			sedimentLock.unlock();
		}
		qualityLock.lock();
		try
		{
			if (quality != null)
			{
				count += quality.countValuesByName(admin, widget);
			}
		}
		finally
		{
			qualityLock.unlock();
		}
		return count;
	}

	@Override
	public int setTableValues(String admin, String model,
			PairedDataType invert)
	{
		int count = super.setTableValues(admin, model, invert);
		routeLock.lock();
		try
		{
			if (route != null)
			{
				count += route.countPairedValues(admin, model, invert);
			}
		}
		finally
		{
			routeLock.unlock();
		}
		sedimentLock.lock();
		try
		{
			if (sediment != null)
			{
				count += sediment.countPairedValues(admin, model, invert);
			}
		}
		finally
		{
			sedimentLock.unlock();
		}
		qualityLock.lock();
		try
		{
			if (quality != null)
			{
				count += quality.countPairedValues(admin, model, invert);
			}
		}
		finally
		{
			qualityLock.unlock();
		}

		return count;
	}

	@Override
	public int clearTableValues(String admin, PairedDataType widget)
	{
		int count = super.clearTableValues(admin, widget);
		routeLock.lock();
		try
		{
			if (route != null)
			{
				count += route.countPairedValuesByName(admin, widget);
			}
		}
		finally
		{
			routeLock.unlock();
		}
		sedimentLock.lock();
		try
		{
			if (sediment != null)
			{
				count += sediment.countPairedValuesByName(admin, widget);
			}
		}
		finally
		{
			sedimentLock.unlock();
		}
		qualityLock.lock();
		try
		{
			if (quality != null)
			{
				count += quality.countPairedValuesByName(admin, widget);
			}
		}
		finally
		{
			qualityLock.unlock();
		}

		return count;
	}
	
	@Override
	public List emptyList()
	{
		// The superclass list, plus the route's entries when a route is set.
		List l = super.emptyList();
		ReservoirRoute r = this.findComputationAncestor();
		if (r != null)
		{
			l.addAll(r.getEntries());
		}
		
		return l;
	}
	
	@Override
	public int fillParameter(NumericMethodParameter p, HecDouble dbl)
	{
		// The count is the route's alone, so the route must be set.
		int size=0;
		size+= findComputationAncestor().fillParameter(p,dbl);
		return size;
	}
	
	
	@Override
	public ParamRange getParameterInfo(NumericMethodParameter npm)
	{
		// The fresh ParamRange is replaced by the route's answer.
		ParamRange mce= new ParamRange();
		mce = findComputationAncestor().getParameterInfo(npm);
		return mce;
	}
	
	@Override
	public ModelResult getParameterBounds(NumericMethodParameter npm)
	{
		// Taken from the route, which must be set.
		ModelResult mr=null;
		mr = findComputationAncestor().getParameterBounds(npm);
		return mr;
	}

	/** The reservoir the 002 editor's listeners listen to: this one. */
	@Override
	public Reservoir getReservoir()
	{
		return this;
	}


	/** The auxiliary flow 003's editor sets is the basin's connection (addAuxiliaryFlow). */
	@Override
	public int setAuxiliaryTarget(Location location, boolean isEnforced)
	{
		return addAuxiliaryFlow(location.getElement(), isEnforced);
	}

	/** Clears the basin's auxiliary connection (reattachAuxiliary). */
	@Override
	public int clearAuxiliaryFlow()
	{
		return reattachAuxiliary();
	}
}
