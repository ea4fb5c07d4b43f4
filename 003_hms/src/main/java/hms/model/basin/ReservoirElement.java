/*
 * A reservoir node of a basin network that routes its inflow through a replaceable route method
 * and, when sediment is enabled, runs a replaceable sediment method after the route.
 * setRouteMethod builds the route object new and setRouteElement copies one; many overrides
 * forward the same call (window, sequence, records, listeners) to the route first and the sediment
 * method second, each under its own lock. Simulation runs under runSemaphore: base step, route
 * step, sediment step, then status and result series. compute runs under computeSemaphore through
 * computeRoute and, with sediment, computeWithSediment. An optional auxiliary flow sends a second
 * outflow to another location, whose reach is also cleared and propagated downstream.
 */
package hms.model.basin;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.VersionInfo;
import hms.model.basin.reservoir.ReservoirRoute;
import hms.model.basin.sediment.ElementDefinition;
import hms.util.PropertyEntry;
import hms.model.Attribute2;
import hms.model.Model;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.hydraulics.HydraulicModel;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.basin.reservoir.NoneRoute;
import hms.model.basin.reservoir.RouteChange;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.RuleBasedRoute;
import hms.model.basin.reservoir.SedimentMethod;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.basin.sediment.AuxiliaryElement;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.data.DataListener;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesDescriptor;
import hms.model.data.DataItem;
import hms.model.data.groups.SeriesGroup;
import hms.model.element.ElementType;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Construction with a reach input installs a Modified Puls route at once; the copy constructor
 * instead copies the source's route when the source has one.
 */
public class ReservoirElement extends RoutingElement {
	private static final Logger logger = Logger.getLogger(ReservoirElement.class.getName());

	/**
	 * Guards routeElement; it is reentrant, so updateFrom can call setRouteMethod while already
	 * holding it.
	 */
	private final ReentrantLock routeLock = new ReentrantLock();
	/**
	 * Several methods, such as computeRoute, writeDetails and getTimeSeriesList, use this without
	 * a null check, so they require a route to be installed.
	 */
	protected RouteChange routeElement = null;
	/**
	 * Changed only through setSedimentEnabled, which rebuilds the sediment method on each change
	 * of value.
	 */
	private boolean sedimentEnabled;
	/**
	 * Route series saved by prepareRoute before the route is swapped to a NoneRoute; null until
	 * the first such save.
	 */
	private List<HmsTimeSeries> routedSeries;
	/**
	 * Guards sedimentElement and the lazy creation of auxiliaryElement in getAuxiliaryElement.
	 */
	private final ReentrantLock sedimentLock;
	/**
	 * Current sediment method or null; ensurePassThrough, createSedimentMethod and
	 * loadSedimentMethod install it.
	 */
	private SedimentMethod sedimentElement;
	/**
	 * Created lazily by getAuxiliaryElement; setSedimentEnabled sets it to null on every change of
	 * the flag.
	 */
	private AuxiliaryElement auxiliaryElement;
	/**
	 * Set at the end of finishCompute and cleared by resetFlags.
	 */
	private boolean computedFlag;
	/**
	 * The single outgoing auxiliary link or null; setAuxiliaryTarget and setAuxiliaryFlow refuse a
	 * second one.
	 */
	private AuxiliaryFlow auxiliaryFlow;


    public ReservoirElement(ReachInput2 inLink) {
        super(inLink);
		// The new route is built from the current getInflow() and getOutflow() records.
		setRouteMethod(BasinOutflowType.MODIFIED_PULS);
	    auxiliaryFlow = null;
		sedimentLock = new ReentrantLock();
		sedimentElement = null;
	    // sedimentEnabled already defaults to false, so this call returns at once: no pass-through
	    // method is created and sedimentElement stays null.
	    setSedimentEnabled(false);
    }

    public ReservoirElement(Basin basin, ReservoirElement element) {
        super(basin, element);
        if (element.routeElement != null) {
            // setRouteElement builds a new object of the source's method type, bound to this
            // element's own inflow and outflow records.
            setRouteElement(element.routeElement);
        }

	    sedimentLock = new ReentrantLock();
	    sedimentElement = null;
	    // When the source has sediment enabled, this installs a pass-through method and sets
	    // auxiliaryElement to null, so the auxiliary copy below has to come after this line or it
	    // would be discarded.
	    setSedimentEnabled(element.isSedimentEnabled());
	    if (element.auxiliaryElement != null){
            auxiliaryElement = new AuxiliaryElement(element.auxiliaryElement, this);
        }
        if (hasSediment()){
            // The pass-through method installed above is disposed and replaced by a copy of the
            // source's sediment method.
            loadSedimentMethod(element.sedimentElement);
        }
    }

    @Override
    public void dispose() {
        // Route, sediment method and auxiliary element are each disposed and nulled before the
        // base class disposes the rest.
        if (routeElement != null) {
            routeElement.dispose();
            routeElement = null;
        }

        if (sedimentElement != null) {
            sedimentElement.dispose();
            sedimentElement = null;
        }

        if (auxiliaryElement != null) {
            auxiliaryElement.dispose();
            auxiliaryElement = null;
        }

	    super.dispose();
    }

    @Override
    public void disableSediment() {
		// Going through setSedimentEnabled means a disable that changes the flag still leaves a
		// fresh pass-through method installed.
		setSedimentEnabled( false);
    }

    /**
     * Installs a pass-through method and informs sediment listeners only when no method exists;
     * setSedimentEnabled calls it right after clearSedimentElement, so after any change of the
     * flag, on or off, a pass-through method is present.
     */
    private void ensurePassThrough(){
        sedimentLock.lock();
        try {
            if (sedimentElement == null) {
				setSedimentMethod(SedimentMethodType.PASS_THROUGH);
				notifySedimentListeners();
            }
        } finally {
            sedimentLock.unlock();
        }
    }

	/**
	 * Disposes the current method if any and always leaves the field null, under the sediment
	 * lock.
	 */
	private void clearSedimentElement() {
		sedimentLock.lock();
		try {
			if (sedimentElement != null){
				sedimentElement.dispose();
			}
			sedimentElement = null;
		} finally {
			sedimentLock.unlock();
		}
	}

	public void setRouteFlag(boolean value) {
		getRouteElement().setFlag(value);
	}

	@JsonIgnore
	@Override
	public boolean isActive() {
		return super.isActive();
	}

	/**
	 * When the installed route already has the requested type it is returned untouched and no
	 * listener is told. Otherwise any auxiliary flow is cleared, the old route disposed, and a new
	 * one built on the current inflow and outflow. Example: with a Modified Puls route, a request
	 * for CONTROLLED_OUTFLOW clears the auxiliary flow, disposes the Puls route, installs a
	 * ControlledOutflowRoute and notifies listeners; a second identical request returns that same
	 * object without notification.
	 */
	public RouteChange setRouteMethod(BasinOutflowType routeMethod) {
		boolean isChanged = false;
		routeLock.lock();
		try {
			if (routeElement != null && routeElement.getMethodType().equals(routeMethod)) {
				return routeElement;
			}

			if (routeElement != null) {
				if (getAuxiliaryFlow() != null) {
					clearAuxiliaryFlow();
				}
				routeElement.dispose();
				routeElement = null;
			}

			TimeSeriesRecord inflow = getInflow();
			TimeSeriesRecord outflow = getOutflow();
			switch (routeMethod) {
				case MODIFIED_PULS:
					routeElement = new ModifiedPulsRoute(this, inflow, outflow);
					break;
				case CONTROLLED_OUTFLOW:
					routeElement = new ControlledOutflowRoute(this, inflow, outflow);
					break;
				case RULE_BASED:
					routeElement = new RuleBasedRoute(this, inflow, outflow);
					break;
				case SPECIFIED_OUTFLOW:
					routeElement = new SpecifiedOutflowRoute(this, inflow, outflow);
					break;
				case NONE:
					routeElement = new NoneRoute(this, inflow, outflow);
					break;
				default:
					// An unmatched type throws before isChanged is set, so no listener is
					// notified, and routeElement stays null because the old route was already
					// disposed.
					throw new IllegalArgumentException("Unknown route method in createRouteElement: " + routeMethod);
			}
			isChanged = true;
			return routeElement;
		} finally {
			routeLock.unlock();
			// Listeners run after this method's unlock, so callbacks do not hold routeLock unless
			// the caller holds it, as updateFrom does.
			if (isChanged){
				notifyRouteListeners();
			}
		}
	}

	@Override
    public synchronized void setSequence(int value) {
	    super.setSequence(value);
	    routeLock.lock();
	    try {
		    if (routeElement != null) {
			    routeElement.setSequence(value);
		    }
	    } finally {
		    routeLock.unlock();
	    }

	    sedimentLock.lock();
	    try{
	    	if (sedimentElement != null){
	    		sedimentElement.setSequence(value);
		    }
	    } finally {
		    sedimentLock.unlock();
	    }
    }

	@Override
    public void setProperty(String key, String value) {
		// After the base class stores the property, the same key and value are written through the
		// route and, with sediment on, through the sediment method, both with the element's
		// current units.
		super.setProperty(key, value);
		String units = getUnits();

		routeLock.lock();
		try {
			if (routeElement != null) {
				routeElement.writeDss(key, units, value);
			}
		} finally {
			routeLock.unlock();
		}

		sedimentLock.lock();
		try {
			if (hasSediment() && sedimentElement != null) {
				sedimentElement.writeDss(key, units, value);
			}
		} finally {
			sedimentLock.unlock();
		}
	}

    @Override
    public void setWindow(LocalDateTime startTime, LocalDateTime endTime, int duration) {
	    // The window reaches the base class first, then the route, then the sediment method only
	    // when sediment is on and a method exists.
	    super.setWindow(startTime, endTime, duration);
	    routeLock.lock();
	    try {
		    if (routeElement != null) {
			    routeElement.setWindow(startTime, endTime, duration);
		    }
	    } finally {
		    routeLock.unlock();
	    }

	    sedimentLock.lock();
	    try{
	    	if (hasSediment() && sedimentElement != null){
	    		sedimentElement.setWindow(startTime, endTime, duration);
		    }
	    } finally {
		    sedimentLock.unlock();
	    }
    }

    /**
     * Reads the route under routeLock; the result can be null when no route is installed.
     */
    public RouteChange getRouteElement() {
		routeLock.lock();
		try {
			return routeElement;
		} finally {
			routeLock.unlock();
		}
	}

	@JsonGetter("method")
	public BasinOutflowType getRouteMethod() {
    	routeLock.lock();
    	try{
		    if (routeElement != null)
			    return routeElement.getMethodType();
		    else
			    return BasinOutflowType.UNSPECIFIED;
	    } finally {
		    routeLock.unlock();
	    }
    }

    public double getOutflowValue() {
		// Peak outflow as reported by the route; a route must be installed.
		return getRouteElement().getPeakOutflow();
	}

	@JsonIgnore
	public boolean hasRouteElement(){
    	// Reports whether the installed route has auxiliary flow; getOutflowAt uses this to choose
    	// between a value and the sentinel.
    	return getRouteElement().hasAuxiliary();
    }

	@Override
	public TimeSeriesRecord getSeries(SeriesDescriptor descriptor) {
		// The base class answers first; only when it returns null is the descriptor looked up in
		// the route.
		TimeSeriesRecord series = super.getSeries(descriptor);
		if (series != null){
			return series;
		} else {
			routeLock.lock();

			try {
				if (routeElement != null) {
					series = routeElement.getSeries(descriptor);
				}
			} finally {
				routeLock.unlock();
			}
		}
		return series;
	}

	@Override
	@JsonIgnore
    public List<HmsTimeSeries> getTimeSeriesList() {
    	// Order of the list: base series, combined inflow and combined unregulated inflow (only
    	// with upstream links and only when each series exists, with its category overwritten),
    	// the route's series, then the saved pre-swap route series for full-range runs.
    	List<HmsTimeSeries> result = super.getTimeSeriesList();

		if (!getUpstreamLinks().isEmpty()) {
			HmsTimeSeries combinedInflow = getCombinedInflow();
			if (combinedInflow != null){
				combinedInflow.setCategory(SeriesDescriptor.of(SeriesKind.COMBINED_INFLOW));
				result.add(combinedInflow);
			}
			if (hasUnregulatedInflow()){
				HmsTimeSeries unregulatedInflow = getUnregulatedInflowSeries().getTimeSeries();
				if (unregulatedInflow != null) {
					unregulatedInflow.setCategory(SeriesDescriptor.of(SeriesKind.COMBINED_UNREGULATED_INFLOW));
					result.add(unregulatedInflow);
				}
			}
		}

		routeLock.lock();
		try {
			result.addAll(routeElement.getSeriesList());

			// Series saved by prepareRoute before the route was swapped to NoneRoute are returned
			// again here, but only for a full-range run.
			if (isFullRange()) {
				List<HmsTimeSeries> series = getPendingSeries();
				if (series != null) {
					result.addAll(series);
				}
			}
		} finally {
			routeLock.unlock();
		}
		return result;
	}

	@JsonIgnore
	@Override
    public List<SeriesDescriptor> getDescriptors(){
		// Unlike getTimeSeriesList, COMBINED_INFLOW is listed here with or without upstream links;
		// the route's descriptors are appended last.
		List<SeriesDescriptor> result = super.getDescriptors();
		result.add(SeriesDescriptor.of(SeriesKind.COMBINED_INFLOW));
		if (hasUnregulatedInflow()) {
			result.add(SeriesDescriptor.of(SeriesKind.COMBINED_UNREGULATED_INFLOW));
		}

		routeLock.lock();
		try {
			result.addAll(routeElement.getDescriptors());
		} finally {
			routeLock.unlock();
		}
		return result;
	}

	@JsonIgnore
    @Override
	public List<HmsTimeSeries> getSedimentTimeSeries() {
		// With sediment on, getSedimentElement must return a method, since its series are appended
		// without a null check.
		List<HmsTimeSeries> result = super.getSedimentTimeSeries();
		if (hasSediment()){
			result.addAll(getSedimentElement().getTimeSeries());
		}
		return result;
	}

    @Override
    public HydraulicType getHydraulicType() {
    	// Example: with no route, getRouteMethod gives UNSPECIFIED, which is not NONE, so the
    	// result is REGULATED; only a NoneRoute falls back to the base class type.
    	if (getRouteMethod().equals(BasinOutflowType.NONE)) {
		    return super.getHydraulicType();
	    } else {
		    return HydraulicType.REGULATED;
	    }
    }

    /**
     * Returns the inflow series held by the route element.
     */
    public TimeSeriesRecord getInflowSeries() {
    	routeLock.lock();
    	try{
    		// simulate flags this series when an auxiliary flow exists, and getInflowValue and
    		// getInflowValueAt read it for the auxiliary source location.
    		return routeElement.getSourceSeries();
	    } finally {
    		routeLock.unlock();
	    }
    }

    @Override
    public void onSeriesChanged(DataListener listener) {
	    // Locks nest in the order dataLock, routeLock, sedimentLock, so base, route and sediment
	    // all register the listener within one dataLock hold.
	    dataLock.lock();
	    try {
            super.onSeriesChanged(listener);
		    routeLock.lock();
		    try {
			    if (routeElement != null) {
				    routeElement.onSeriesChanged(listener);
			    }
		    } finally {
			    routeLock.unlock();
		    }
		    sedimentLock.lock();
		    try{
		    	if (sedimentElement != null){
		    		sedimentElement.onSeriesChanged(listener);
			    }
		    } finally {
			    sedimentLock.unlock();
		    }
	    } finally {
		    dataLock.unlock();
	    }
    }


    @Override
    public ElementType getType() {
    	return ElementType.RESERVOIR;
    }

    public SchematicElement getSchematicElement() {
    	return getSchematic();
    }

	@Override
	public int countErrors() {
        // A missing route counts one error. Otherwise the route's own count is added, plus one
        // more when an auxiliary target exists and a controlled-outflow route has a minimum ratio
        // below 1. Example: base 0, route 2, auxiliary target with ratio 0.5 gives 3. With
        // sediment on, a missing method counts one error, else the method's own count. The total
        // is also stored in errorCount.
        int result = super.countErrors();

        if (getRouteElement() != null) {
            result += getRouteElement().countErrors();
            if (getAuxiliaryTarget() != null){
            	// The cast happens only after the method type has been checked as
            	// CONTROLLED_OUTFLOW, so routeElement is a ControlledOutflowRoute there.
            	if (getRouteElement().getMethodType().equals(BasinOutflowType.CONTROLLED_OUTFLOW) && ((ControlledOutflowRoute) routeElement).getMinimumRatio() < 1) {
		            reportError(41505, new Object[] {getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		            result++;
	            }
            }
        } else {
        	reportError(41500, new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result++;
        }

        if (hasSediment()) {
            if (getSedimentElement() == null) {
	            reportError(41504, new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	            result++;
            } else {
                result += getSedimentElement().countErrors(this);
            }
        }

        errorCount = result;
        return result;
    }

	@Override
    public void initRouteData() {
		// create the result series for this element
		Project2 details = getProjectDetails();
		// The new result group spans the project's first to last time; the local name below
		// shadows the field and refers to the same group.
		series = new SeriesGroup(this, details.getFirstTime(), details.getLastTime());
		SeriesGroup series = this.series;
		series.setPrimary(routeElement.getInflowSeriesSource().getDataSeries());
		if (routeElement.hasAuxiliary()) {
			series.setSecondary(routeElement.getAuxiliaryFlowSeries().getDataSeries());
		}
		// The base class runs after the primary and secondary series are attached and before the
		// route is initialized.
		super.initRouteData();
		getRouteElement().initialize();
		if (hasSediment()){
			// With sediment, storage and outflow series take the element's duration as interval
			// before the sediment method rebuilds its time steps.
			int interval = getDuration();
			getStorageSeries().setInterval(interval);
			getOutflowSeriesSet().setInterval(interval);
			getSedimentElement().updateTimeSteps();
		}
	}

	/**
	 * For a route method other than NONE, the route's series are saved first, because
	 * setRouteMethod disposes the old element when it installs the NoneRoute.
	 */
	@Override
	void prepareRoute() {
		super.prepareRoute();
		// In this branch nothing is saved, so routedSeries keeps whatever an earlier call stored.
		if (getRouteMethod().equals(BasinOutflowType.NONE)){
			// Load the route element with the pending series
			getRouteElement().setInflow(getPendingInflow());
			getRouteElement().setOutflow(getInflowElement());
		} else {
			// Keep the route's series, then replace the route with a NoneRoute
			setPendingSeries(getRouteElement().getSeriesList());
			RouteChange routeChange = setRouteMethod(BasinOutflowType.NONE);
			routeChange.setInflow(getPendingInflow());
			routeChange.setOutflow(getInflowElement());
			// The NoneRoute is given the project run window and initialized straight away.
			setRunWindow(getProjectDetails().getStartTime(), getProjectDetails().getEndTime());
			routeChange.initialize();
		}
	}

	private void setPendingSeries(List<HmsTimeSeries> series){
		// Copied into a new list so it outlives the route that produced it, which setRouteMethod
		// disposes right after.
		routedSeries = new ArrayList<>(series);
	}

	private List<HmsTimeSeries> getPendingSeries(){
		return routedSeries;
	}


	@Override
	public void setTimeStep(TimeStep timeStep){
		// Only the route receives the time step; the base class implementation is not called.
		getRouteElement().setTimeStep(timeStep);
	}

	@Override
	public int simulate(TimeStep timeStep, boolean defer) {
		boolean acquired = false;
		try {
			runSemaphore.acquire();
			// acquired makes finally release only a permit that was taken; an interrupt during
			// acquire leaves it false.
			acquired = true;
			if (isFinished()) {
				return 0;
			}
			if (getProjectDetails().getSequenceCount() > 1) {
				getOutflow().setFlag(true);
				// The source series should only be flagged when there is a corresponding link
				if (getAuxiliaryFlow() != null){
					getInflowSeries().setFlag(true);
				}
				getResultSeries().setFlag(isFullRange());
			} else {
				getOutflow().setFlag(false);
				// The source series should only be flagged when there is a corresponding link
				if (getAuxiliaryFlow() != null){
					getInflowSeries().setFlag(false);
				}
			}

			int response = super.simulate(timeStep, defer);
			if (response < 0) {
				return response;
			}

			// applyTimeStep and endStep run after the base step and before the route step.
			applyTimeStep(timeStep);
			super.endStep();

			if (routeElement == null) {
				ErrorProcessor.notifyError(41500, new Object[] {getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return -1;
			}

			// A deferred step on an invalid element is reported as a warning, then both route and
			// sediment run undeferred.
			if (defer && !isValid()) {
				reportError(41506, new Object[] {getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				defer = false;
			}

			routeElement.simulate(timeStep, defer);

			if (sedimentElement != null) {
				response = sedimentElement.simulate(timeStep, defer);
				if (response != 0) {
					return response;
				}
			}

			// The route's advance result becomes the element status before the result series takes
			// its value from getResultValue.
			setStatus(routeElement.advance(timeStep));
			setDirty(true);
			try{
				getResultSeries().setSeries(getResultValue(timeStep, defer), isFullRange());
			} catch (NullPointerException e) {
				logger.log(Level.WARNING, e, e::getMessage);
			}

			if (observer != null) {
				observer.beforeStep(timeStep);
			}
			return response;
		} catch (InterruptedException e){
			logger.log(Level.WARNING, e,  e::getMessage);
			return -1;
        } finally {
			if (acquired)
				runSemaphore.release();
		}
	}

	@Override
	public double getElementValue(BasinElement2 element, TimeStep timeStep, boolean defer) {
		// Do we need to run the simulation steps for the current time step?
		if (!isFinished()) {
			simulate(timeStep, defer);
		}
		double y = -3.4028234663852886E38;
		if (getSourceLocation().equals(element)){
			y = super.getElementValue(element, timeStep, defer);
		} else if (getAuxiliaryTarget() != null && getAuxiliaryTarget().equals(element)){
			y = routeElement.getOutflowFor(timeStep);
		}
		return y;
	}

	public double getOutflowAt(TimeStep timeStep){
		// Without auxiliary flow on the route the sentinel is returned. Once the step is finished
		// the stored auxiliary flow series is read at the step; before that, the route's current
		// calculated flow is used.
		double value = -3.4028234663852886E38;
		if (hasRouteElement()){
			RouteChange core = getRouteElement();
			if (isFinished()){
				value = core.getAuxiliaryFlowSeries().getValue(timeStep);
			} else {
				value = core.getCalculatedFlow();
			}

		}
		return value;
	}

    public void refreshRoute() {
		update();
    }

	protected void clearComputedFlag() {
		computedFlag = false;
	}

	private void setComputedFlag() {
		computedFlag = true;
	}

	@Override
	protected void resetFlags() {
		// Clears the computed flag in addition to the base class flags, so propagateDownstream
		// also resets it.
		super.resetFlags();
		clearComputedFlag();
	}

	@Override
	public ComputeState compute(TimeStep timeStep) {
		boolean acquired = false;
		try {
			computeSemaphore.acquire();
			acquired = true;
			ComputeState status = getComputeStatus();
			if (status == ComputeState.COMPUTED_NO_CHANGE || status == ComputeState.PERIOD_COMPUTED)
				return status;

			super.beginCompute(timeStep);

			ComputeState result = computeRoute(timeStep);

			if (hasSediment() && ComputeState.FAILED != result) {
				result = computeWithSediment(timeStep);
			}
			return result;
		} catch (InterruptedException e){
			logger.log(Level.WARNING, e,  e::getMessage);

			return ComputeState.FAILED;
        } finally {
			if (acquired)
				computeSemaphore.release();
		}
	}


	@Override
	ComputeState computeRoute(TimeStep timeStep) {
		routeElement.prepare(timeStep);
		try {
			SeriesGroup series = getResultSeries();
			series.setSeries(getOutflow().getValueAt(timeStep), isFullRange());
			series.setPrimary(routeElement.getInflowSeriesSource().getValueAt(timeStep));
			if (routeElement.hasAuxiliary()) {
				series.setSecondary(routeElement.getAuxiliaryFlowSeries().getValueAt(timeStep));
			}
		} catch (NullPointerException e) {
			logger.log(Level.WARNING, e, e::getMessage);
		}

		if (observer != null) {
			observer.afterStep(timeStep);
		}
		ComputeState status = ComputeState.PERIOD_COMPUTED;
		setStatus(status);
		return status;
	}

	public ComputeState computeWithSediment(TimeStep timeStep){
		// Skips the work and returns the route status when it already is COMPUTED_NO_CHANGE or
		// PERIOD_COMPUTED; otherwise the downstream compute runs before sediment.
		ComputeState result = getRouteStatus();
		if (ComputeState.COMPUTED_NO_CHANGE != result && ComputeState.PERIOD_COMPUTED != result) {
			super.computeDownstream(timeStep);
			result = computeSediment(timeStep);
		}
		return result;
	}

	private ComputeState computeSediment(TimeStep timeStep){
		// Needs a sediment method. Deposition comes first, then the pre and post series, each only
		// when present; the final status is PERIOD_COMPUTED.
		sedimentElement.computeDeposition(timeStep);
		if (getPreSeries() != null) {
			computePreSeries(timeStep);
		}
		if (getPostSeries() != null) {
			computePostSeries(timeStep);
		}
		ComputeState result = ComputeState.PERIOD_COMPUTED;
		setFinalStatus(result);
		return result;
	}

	@Override
	public double getInflowValue(Location location, TimeStep timeStep) {
		double value = -3.4028234663852886E38;
		if (location != null) {
			if (location.equals(getInflowLocation())) {
				value = getInflowElement().getValue(timeStep);
			} else if (location.equals(getAuxiliarySource())) {
				value = getInflowSeries().getValue(timeStep);
			}
		}

		return value;
	}

	@Override
	public double getInflowValueAt(Location location, TimeStep timeStep) {
		double inflow = -3.4028234663852886E38;
		if (location != null) {
			if (location.equals(getInflowLocation())){
				inflow = getInflowElement().getValueAt(timeStep);
			} else if (location.equals(getAuxiliarySource())){
				inflow = getInflowSeries().getValueAt(timeStep);
			}
		}
		return inflow;
	}

	@Override
    public boolean adjustSequence(int nextSequence) {
	    if (super.adjustSequence(nextSequence)) {
		    return true;
		}

	    boolean isChanged = routeElement.isChanged();
        if (isChanged) {
            clearState();
            propagateDownstream();
        }

        return isChanged;
    }

	@Override
	public void applyTimeStep(TimeStep timeStep) {
		if (hasSediment()){
			getRouteElement().applyTimeStep(timeStep);
		}
	}


	@Override
	protected void finishCompute() {
		routeElement.finishCompute();
		if (hasSediment()) {
			if (sedimentElement != null){
				sedimentElement.refresh();
			}
		}

		super.finishCompute();
		if (routeElement.getMessage() != null && routeElement.getMessage().length() > 0){
			routeElement.applyLabel();
		}
		setComputed(true);
		setComputedStatus(ComputeState.BASIN_COMPUTED);
		setComputedFlag();
	}

	@Override
	protected void finishUpdate() {
    	// The route's updateStep runs after the base class and only when the route reports it
    	// needs an update.
    	super.finishUpdate();
		if (routeElement.needsUpdate()){
			routeElement.updateStep();
		}
	}

	/** What the dam's structures measure their heads from: the elevation of the pool's bottom. */
	public ElementDefinition getDefinition() {
		// The lambda ignores unitSystem and looks up the route each time it runs, so it follows
		// later route changes; a route that is not a ReservoirRoute gives 0.0.
		return unitSystem -> getRouteElement() instanceof ReservoirRoute route
				? route.getBottomElevation() : 0.0;
	}

	/**
	 * The route's converted value is multiplied by 1000 unless it equals the sentinel, which
	 * passes through unchanged. Example: 2.5 becomes 2500.
	 */
	public double convertOutflow(double outflow) {
        double result = getRouteElement().convertOutflow(outflow);
        if (result != -3.4028234663852886E38) {
	        result *= 1_000d;
        }
        return result;
    }

	@Override
    public synchronized int updateFrom(BasinElement2 basinElement) {
     	if (basinElement.getType().equals(ElementType.RESERVOIR)) {
		    super.updateFrom(basinElement);
            ReservoirElement reservoir = (ReservoirElement) basinElement;

		    routeLock.lock();
		    try {
			    if (reservoir.routeElement != null) {
				    // setRouteMethod relocks the reentrant routeLock and notifies listeners while
				    // this outer hold is still in place.
				    setRouteMethod(reservoir.getRouteMethod());
				    if (routeElement != null) {
					    routeElement.setRouteElement(reservoir.routeElement);
				    }
			    } else {
				    if (routeElement != null) {
				    	routeElement.dispose();
					    routeElement = null;
				    }
			    }
		    } finally {
			    routeLock.unlock();
		    }

		    sedimentLock.lock();
		    try {
			    if (reservoir.sedimentElement != null) {
				    createSedimentMethod(reservoir.getSedimentElement().getMethodType());
				    if (sedimentElement != null){
				    	sedimentElement.loadState(reservoir.getSedimentElement());
				    }
			    } else {
				    if (sedimentElement != null) {
				    	sedimentElement.dispose();
				    	sedimentElement = null;
				    }
			    }
		    } finally {
			    sedimentLock.unlock();
		    }

        }

		return 0;
    }

	public void readParameters(List<PropertyEntry> newRecords) {
    	// Stays UNSPECIFIED unless a Route record is seen; after the loop that case installs
    	// Modified Puls.
    	BasinOutflowType routeMethod = BasinOutflowType.UNSPECIFIED;

		for (PropertyEntry record : newRecords) {
			// Records already consumed are skipped, including those the route and sediment readers
			// mark while parsing this same list.
			if (record.handled) {
				continue;
			}

			if (record.name.equalsIgnoreCase("ObservedPoolElevationGage")) {
				// The gage is set on whichever route is installed when this record is reached.
				getRouteElement().setGage(record.value);
				record.handled = true;

			} else if (record.name.equalsIgnoreCase("Route")) {
				record.handled = true;

				routeMethod = BasinOutflowType.parse(record.value);
				RouteChange routeChange = setRouteMethod(routeMethod);
				if (routeChange != null) {
					// The new route reads the whole list, so its records are marked handled before
					// this loop reaches them.
					routeChange.readParameters(newRecords);
				}
			} else if (record.name.equalsIgnoreCase("EnableSediment")) {
				record.handled = true;
				setSedimentEnabled(record.value.equalsIgnoreCase("Yes"));

			} else if (record.name.equalsIgnoreCase("SedimentMethod")) {
				record.handled = true;
				String version = getNetwork().savedModelVersion();
				// Only a non-blank saved model version older than the one compared against resets
				// the enabled flag from hasSediment().
				if (!version.isBlank() && VersionInfo.compare(version, "4.14.0") < 0){
					setSedimentEnabled(hasSediment());
				}

				SedimentMethodType methodType = SedimentMethodType.parse(record.value);
				// The steady-state variable-trap type, whether parsed as such or left UNSPECIFIED
				// with that label as raw text, is loaded as the Chen variable-trap method.
				if (methodType.equals(SedimentMethodType.STEADY_STATE_VARIABLE_TRAP)) {
					methodType = SedimentMethodType.CHEN_VARIABLE_TRAP;
				} else if (methodType.equals(SedimentMethodType.UNSPECIFIED)) {
					if (record.value.equalsIgnoreCase("Steady-State Variable-Trap")) {
						methodType = SedimentMethodType.CHEN_VARIABLE_TRAP;
					}
				}

				SedimentMethod element = setSedimentElement(methodType);
				if (element != null){
					element.readParameters(newRecords);
				}
				// The auxiliary element, created here if needed, reads its settings from the same
				// list.
				getAuxiliaryElement().readParameters(newRecords);

			} else if (record.name.equalsIgnoreCase("RouteQuality")) {
				// RouteQuality and WaterQuality records are marked handled; their values are not
				// used.
				record.handled = true;

			} else if (record.name.equalsIgnoreCase("WaterQuality")) {
				record.handled = true;

			}
		}

		// Example: a list with no Route record installs Modified Puls, or keeps an existing one
		// without notification, and lets it read the list.
		if (routeMethod.equals(BasinOutflowType.UNSPECIFIED)){
			RouteChange routeChange = setRouteMethod(BasinOutflowType.MODIFIED_PULS);
			if (routeChange == null) {
				return;
			}
			routeChange.readParameters(newRecords);
		}
	}

	@Override
    public synchronized void writeDetails(PrintWriter printWriter) {
    	super.writeDetails(printWriter);
    	routeElement.writeDetails(printWriter);

    	if (isSedimentEnabled()) {
		    printWriter.println();
		    printWriter.println("     Enable Sediment: Yes");
	    }
    	if (isSedimentEnabled() && sedimentElement != null) {
		    sedimentElement.writeDetails(printWriter);
	    }
    }

	public void writeAuxiliaryFlow(PrintWriter file) {
        // The line is written only when an auxiliary flow exists.
        if (auxiliaryFlow != null){
            file.println("     Auxiliary Flow To: " + auxiliaryFlow.getName());
        }
    }

    @Override
    public int writeResults(PrintWriter file) {
        // Stops at the first nonzero result from the base or route summary, in which case End: is
        // not written; otherwise End: follows and the sediment summary result, if any, is
        // returned.
        int result = super.writeResults(file);
        if (result != 0) {
            return result;
        }

        result = routeElement.writeSummary(file);
        if (result != 0) {
            return result;
        }

        if (sedimentElement != null){
            result = sedimentElement.writeSummary(file);
        }

        file.println("End:");

        return  result;
    }

    @Override
    public int readRecords(List recordList) {
        int result = 0;
	    int count = recordList.size();

        for (int x = 0; x < count; x++) {
            PropertyEntry record = (PropertyEntry) recordList.get(x);
            if (record.handled) {
                continue;
            }
            if (record.name.compareToIgnoreCase("Route") == 0) {
                if (record.value.compareToIgnoreCase(getRouteMethod().toString()) != 0) {
                    return -1;
                }

                record.handled = true;
                result = routeElement.readRecord(record.value, recordList);

            } else if (record.name.compareToIgnoreCase("Sediment") == 0) {
                if (record.value.compareToIgnoreCase(sedimentElement.getMethodType().toString()) != 0) {
                    return -1;
                }

                record.handled = true;
                result = sedimentElement.readRecords(recordList);

            } else if (record.name.compareToIgnoreCase("End") == 0) {
                record.handled = true;
                return result;
            }
        }

        return result;
    }

    @Override
    public void setAttribute(Attribute2 attribute, boolean category) {
        // Only the route receives the attribute; the base class is not called.
        routeElement.setAttribute(attribute, category);
    }

    protected void notifyRouteListeners(){
		// Listeners are copied under their monitor so callbacks run without it and changes during
		// callbacks do not disturb iteration; only ElementAdapter listeners receive onRouteChange
		// with the current route. The notifiers below share this pattern.
		refreshListeners();
		List<?> list;
		synchronized (listeners){
			list = new ArrayList<>(listeners);
		}

		list.stream()
				.filter(ElementAdapter.class::isInstance)
				.map(ElementAdapter.class::cast)
				.forEach(a -> a.onRouteChange(routeElement));
	}

	public void notifyRouteChanged() {
    	// Nothing is sent when no route is installed.
    	if (routeElement == null){
    		return;
	    }

		refreshListeners();
		List<?> list;
		synchronized (listeners){
			list = new ArrayList<>(listeners);
		}

		list.stream()
				.filter(ElementAdapter.class::isInstance)
				.map(ElementAdapter.class::cast)
				.forEach(a -> a.onRouteChanged(routeElement));
	}

	public void notifyRouteEvent(ReservoirEvent event){
		// Adapters first get onRouteChanged (only when a route exists), then each adapter gets the
		// event; refreshListeners runs only through that first call.
		notifyRouteChanged();
		List<?> list;
		synchronized (listeners){
			list = new ArrayList<>(listeners);
		}

		list.stream()
				.filter(ElementAdapter.class::isInstance)
				.map(ElementAdapter.class::cast)
				.forEach(a -> a.onRouteEvent(event));
	}

	private 	void notifySedimentListeners() {
		// Sends the current sediment method; ensurePassThrough and createSedimentMethod call this
		// after installing a new one.
		refreshListeners();
		List<?> list;
		synchronized (listeners){
			list = new ArrayList<>(listeners);
		}

		list.stream()
				.filter(ElementAdapter.class::isInstance)
				.map(ElementAdapter.class::cast)
				.forEach(a -> a.onSedimentChanged(sedimentElement));
	}

	@Override
	public void notifyElementsChanged() {
		refreshListeners();
		List<?> list;
		synchronized (listeners){
			list = new ArrayList<>(listeners);
		}

		list.stream()
				.filter(ElementAdapter.class::isInstance)
				.map(ElementAdapter.class::cast)
				.forEach(a -> a.onSedimentElementChanged(sedimentElement));
	}

	/**
	 * Notifies listeners of a hydraulic model
	 *
	 * @param hydraulicModel
	 */
	public void setHydraulicModel(HydraulicModel hydraulicModel){
		// The model is not stored on this element; it is only forwarded to adapters.
		refreshListeners();
		List<?> list;
		synchronized (listeners){
			list = new ArrayList<>(listeners);
		}

		list.stream()
				.filter(ElementAdapter.class::isInstance)
				.map(ElementAdapter.class::cast)
				.forEach(a -> a.onHydraulicModel(hydraulicModel));
	}

	public void notifyRouteReset() {
		refreshListeners();

		List<?> list;
		synchronized (listeners){
			list = new ArrayList<>(listeners);
		}

		list.stream()
				.filter(ElementAdapter.class::isInstance)
				.map(ElementAdapter.class::cast)
				.forEach(ElementAdapter::onRouteReset);
	}

    @Override
    public boolean hasAttribute(String value) {
		boolean isPresent = super.hasAttribute(value);

        if (! isPresent) {
            AuxiliaryFlow flow = getAuxiliaryFlow();
            if (flow != null) {
                Location target = flow.getTarget();
                if (target != null) {
                    isPresent = target.getReach().hasAttribute(value);
                }
            }
        }

        return isPresent;
	}

    /**
     * With isEnforced, an invalid target is refused with an error and -1. When a flow already
     * exists an error is reported and -1 returned; otherwise the result is 0.
     */
    public int setAuxiliaryTarget(Location location, boolean isEnforced) {
        if (isEnforced && !location.isValidTarget(this)) {
	        ErrorProcessor.notifyError(41501, new Object[]{getName(), location.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        if (auxiliaryFlow == null) {
            // The constructed flow is not assigned in this method; the following call passes the
            // field's value as it stands after construction.
            new AuxiliaryFlow(this, location);
            notifyLinkChanged(auxiliaryFlow);
            return 0;
        }

        ErrorProcessor.notifyError(41502, new Object[]{getName(), location.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return -1;
	}

    public AuxiliaryFlow getAuxiliaryFlow() {
        return auxiliaryFlow;
    }

    /**
     * Returns the auxiliary flow's target location, or null without a flow.
     */
    public Location getAuxiliarySource(){
    	if (auxiliaryFlow != null){
    		return auxiliaryFlow.getTarget();
	    }
    	return null;
    }

    /**
     * Returns the reach owning the auxiliary flow's target location, or null without a flow.
     */
    public BasinElement2 getAuxiliaryTarget() {
    	if (auxiliaryFlow != null){
    		return auxiliaryFlow.getTarget().getReach();
	    }
    	return null;
    }

	@Override
	public int removeLink(ReachLink link) {
		if (link.equals(auxiliaryFlow) ) {
			auxiliaryFlow.dispose();
			auxiliaryFlow = null;
			return 0;
		}
		return super.removeLink(link);
	}

    /**
     * Disposes the flow, resets the former target location from its own target value, and notifies
     * with the field already null; returns -1 when there is no flow.
     */
    public int clearAuxiliaryFlow() {
		if (auxiliaryFlow != null ) {
			Location location = auxiliaryFlow.getTarget();

			auxiliaryFlow.dispose();
			auxiliaryFlow = null;
			location.setTarget(location.getTargetValue());

			notifyLinkChanged(auxiliaryFlow);
            return 0;
		}

		return -1;
	}

    /**
     * Accepts a flow only when none is set; the error names the new flow's source and target.
     */
    public int setAuxiliaryFlow(AuxiliaryFlow newFlow) {
        if (auxiliaryFlow != null) {
	        ErrorProcessor.notifyError(41502, new Object[]{newFlow.getSource().getName(), newFlow.getTarget().getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        auxiliaryFlow = newFlow;
        return 0;
    }

	public boolean hasStorageData() {
		// Needs an installed route.
		return routeElement.hasStorageData();
	}

	@Override
	void propagateDownstream() {
		// Besides the normal downstream path, a linked auxiliary target is cleared, its result
		// series flagged for full-range runs, and propagated in turn; this element's own flags are
		// reset first.
		super.propagateDownstream();
		BasinElement2 element = getAuxiliaryTarget();
		if (element != null && element.isLinked()) {
			resetFlags();
			element.clearState();
			element.getResultSeries().setFlag(isFullRange());
			element.propagateDownstream();
		}
	}

	/**
	 * Replaces the route with a copy of the given one, bound to this element's inflow and outflow.
	 * Unlike setRouteMethod, it leaves the auxiliary flow in place, notifies no listener, and
	 * disposes the old route even when the type matches. Each cast relies on getMethodType
	 * agreeing with the object's class.
	 */
	public RouteChange setRouteElement(RouteChange routeElement) {
		routeLock.lock();
		try{
			if (this.routeElement != null) {
				this.routeElement.dispose();
				this.routeElement = null;
			}

			TimeSeriesRecord inflow = getInflow();
			TimeSeriesRecord outflow = getOutflow();
			switch (routeElement.getMethodType()) {
				case MODIFIED_PULS:
					this.routeElement = new ModifiedPulsRoute((ModifiedPulsRoute) routeElement, this, inflow, outflow);
					break;
				case CONTROLLED_OUTFLOW:
					this.routeElement = new ControlledOutflowRoute((ControlledOutflowRoute) routeElement, this, inflow, outflow);
					break;
				case RULE_BASED:
					this.routeElement = new RuleBasedRoute((RuleBasedRoute) routeElement, this, inflow, outflow);
					break;
				case SPECIFIED_OUTFLOW:
					this.routeElement = new SpecifiedOutflowRoute((SpecifiedOutflowRoute) routeElement, this, inflow, outflow);
					break;
				case NONE:
					this.routeElement = new NoneRoute(routeElement, this, inflow, outflow);
					break;
				default:
					throw new IllegalArgumentException("Unknown route method in copyRouteElement: " + routeElement.getMethodType());
			}
			return this.routeElement;
		} finally {
			routeLock.unlock();
		}
	}

	@Override
	public boolean isSedimentEnabled() {
		return sedimentEnabled;
	}

	@Override
	public void setSedimentEnabled(boolean sedimentEnabled) {
		// A repeated value does nothing. A change drops the auxiliary element and the sediment
		// method, installs a pass-through method and informs sediment listeners through
		// ensurePassThrough, then calls notifyChanged. Example: false to true leaves a
		// PASS_THROUGH method and a null auxiliaryElement.
		if (this.sedimentEnabled == sedimentEnabled){
			return;
		}
		this.sedimentEnabled = sedimentEnabled;
		auxiliaryElement = null;
		clearSedimentElement();
		ensurePassThrough();
		notifyChanged();
	}

	private void createSedimentMethod(SedimentMethodType methodType){
		// Does nothing when the type already matches. Otherwise the new method loads the old one's
		// state before the old is disposed.
		boolean isChanged = false;
		sedimentLock.lock();
		try {
			if (sedimentElement != null && sedimentElement.getMethodType().equals(methodType)) {
				return;
			}
			SedimentMethod previous = sedimentElement;
			sedimentElement = SedimentMethod.create(methodType, this);
			if (previous != null) {
				sedimentElement.loadState(previous);
				previous.dispose();
			}
			isChanged = true;
		} finally {
			sedimentLock.unlock();
			// Listeners run after this method's own unlock; when called from setSedimentElement
			// the outer hold on the lock is still in place.
			if (isChanged){
				notifySedimentListeners();
			}
		}
	}

	/**
	 * Replaces the method with a copy of target, or leaves none when target is null; no listener
	 * is notified.
	 */
	private SedimentMethod loadSedimentMethod(SedimentMethod target) {
		sedimentLock.lock();
		try {
			if (sedimentElement != null) {
				sedimentElement.dispose();
				sedimentElement = null;
			}
			if (target != null) {
				target.getMethodType();
				sedimentElement = SedimentMethod.copy(target, this);
			}
			return sedimentElement;
		} finally {
			sedimentLock.unlock();
		}
	}


	public AuxiliaryElement getAuxiliaryElement() {
		sedimentLock.lock();
		try {
			// Created on first use under the sediment lock, so concurrent callers get the same
			// object.
			if (auxiliaryElement == null) {
				auxiliaryElement = new AuxiliaryElement(this);
			}
			return auxiliaryElement;
		} finally {
			sedimentLock.unlock();
		}
	}

	@Override
	public FallVelocityMethod getFallVelocity() {
		// Creates the auxiliary element if needed before reading its fall velocity method.
		return getAuxiliaryElement().getFallVelocity();
	}

	public SedimentMethod getSedimentElement() {
		sedimentLock.lock();
		try {
			return sedimentElement;
		} finally {
			sedimentLock.unlock();
		}
	}

		public SedimentMethod setSedimentElement(SedimentMethodType methodType) {
			sedimentLock.lock();
			try {
				// The returned method is read within the same lock hold as its creation.
				createSedimentMethod(methodType);
				return sedimentElement;
			} finally {
				sedimentLock.unlock();
			}
		}

	/** Replaces the sediment method by one of the type (the reservoir sediment editor's choice). */
	public SedimentMethod setSedimentMethod(SedimentMethodType methodType) {
		return setSedimentElement(methodType);
	}

	@Override
	public int setSeries(String command, String dsspart, DataItem record) {
		// Base, route and sediment readers all see the record; the return is the sum of their
		// results.
		int result = super.setSeries(command, dsspart, record);

		routeLock.lock();
		try {
			if (routeElement != null) {
				result += routeElement.readRecord(command, dsspart, record);
			}
		} finally {
			routeLock.unlock();
		}

		sedimentLock.lock();
		try {
			if (sedimentElement != null) {
				result += sedimentElement.readRecord(command, dsspart, record);
			}
		} finally {
			sedimentLock.unlock();
		}
		return result;
	}

	@Override
	public int readRecord(String command, DataItem dataItem) {
		// Same pattern as setSeries: the result is the sum of base, route and sediment results.
		int result = super.readRecord(command, dataItem);

		routeLock.lock();
		try {
			if (routeElement != null) {
				result += routeElement.readRecord(command, dataItem);
			}
		} finally {
			routeLock.unlock();
		}

		sedimentLock.lock();
		try {
			if (sedimentElement != null) {
				result += sedimentElement.readRecord(command, dataItem);
			}
		} finally {
			sedimentLock.unlock();
		}

		return result;
	}

	@Override
	public int readRecord(String command, String dsspart, PropertyEntry record) {
		int result = super.readRecord(command, dsspart, record);

		routeLock.lock();
		try {
			if (routeElement != null) {
				result += routeElement.readRecord(command, dsspart, record);
			}
		} finally {
			routeLock.unlock();
		}

		sedimentLock.lock();
		try {
			if (sedimentElement != null) {
				result += sedimentElement.readRecord(command, dsspart, record);
			}
		} finally {
			sedimentLock.unlock();
		}

		return result;
	}

	@Override
	public int readRecord(String command, PropertyEntry record) {
		int result = super.readRecord(command, record);

		routeLock.lock();
		try {
			if (routeElement != null) {
				result += routeElement.readRecord(command, record);
			}
		} finally {
			routeLock.unlock();
		}

		sedimentLock.lock();
		try {
			if (sedimentElement != null) {
				result += sedimentElement.readRecord(command, record);
			}
		} finally {
			sedimentLock.unlock();
		}

		return result;
	}

	@JsonIgnore
    @Override
    public List<Parameter2<?>> getModelParameters() {
		// Base parameters followed by the route's, when a route exists.
		List<Parameter2<?>> parameters = super.getModelParameters();

		RouteChange core = getRouteElement();
		if (core != null) {
			List<Parameter2<?>> params = core.getParameters();
			parameters.addAll(params);
		}
        return parameters;
    }

	@Override
	public int setParameter(Parameter2<?> key, HecDouble value) {
		int result = 0;

		// Only the route handles the parameter; the base class is not consulted.
		result += getRouteElement().setParameter(key, value);

		return result;
	}

	@Override
	public ParamRange getParameter(Parameter2<?> key) {
		ParamRange value = new ParamRange();

		// The value comes from the route alone.
		value = getRouteElement().getParameterValue(key);

		return value;
	}

	@Override
	public Model getModelForAttribute(Attribute2 attr) {
		return getRouteElement().getModelFor(attr);
	}

	@Override
	public boolean isReservoir(){
		return true;
	}

	/** Sends the auxiliary flow to the element (at its own point); see setAuxiliaryTarget(Location, boolean). */
	public int setAuxiliaryTarget(BasinElement element, boolean isEnforced) {
		// Builds a location at the element's model X and Y coordinates and applies the same checks
		// as the Location overload.
		return setAuxiliaryTarget(new Location(element, element.getModel().getX(), element.getModel().getY()), isEnforced);
	}
}
