/*
 * Models one channel reach of a basin: it owns one flow-routing object, one channel loss/gain
 * object and, when sediment routing is on, a sediment model and its sediment properties. Setters
 * swap these parts by kind and tell observers; index, period, rename, listener and count calls are
 * passed on to whichever parts exist. A run goes prepareInputs, then linkInputs, then compute or
 * computeStep per step, then finishComputing; sediment is only prepared and computed when
 * isSedimentCapable holds. Property records are read by keyword into the parts, and summaries and
 * records are written back from them.
 */
package hms.model.basin;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.Value;
import hms.util.PropertyEntry;
import hms.model.Attribute2;
import hms.model.MethodCategory;
import hms.model.Model;
import hms.model.ModelCategory;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.loss.ConstantLoss;
import hms.model.basin.loss.LossMethodType;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.loss.NoLoss;
import hms.model.basin.loss.PercolationLoss;
import hms.model.basin.kwave.BasinChannel;
import hms.model.basin.kwave.KinematicWaveRoute;
import hms.model.basin.kwave.LagAndKRoute;
import hms.model.basin.kwave.LagRoute;
import hms.model.basin.kwave.ModifiedPulsRoute;
import hms.model.basin.kwave.MuskingumCungeRoute;
import hms.model.basin.kwave.MuskingumRoute;
import hms.model.basin.kwave.NoRoute;
import hms.model.basin.kwave.NormalDepthRoute;
import hms.model.basin.kwave.RouteMethod;
import hms.model.basin.kwave.RouteSedimentAdapter;
import hms.model.basin.kwave.SectionedContinuityRoute;
import hms.model.basin.kwave.SedimentRouteInput;
import hms.model.basin.kwave.RoutingType;
import hms.model.basin.kwave.StraddleStaggerRoute;
import hms.model.basin.sediment.BasinModel;
import hms.model.basin.sediment.ComputeBuffer;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.SedimentFactor;
import hms.model.basin.sediment.SedimentInflow;
import hms.model.basin.sediment.SedimentKind;
import hms.model.basin.sediment.SedimentParams;
import hms.model.basin.sediment.SedimentProperties;
import hms.model.basin.sediment.SedimentRoute;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.data.DataListener;
import hms.model.data.PairedDataType;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.GageType;
import hms.model.data.simulation.SimulationSeries;
import hms.model.element.ElementType;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Two types share the simple name RouteMethod here: the field type is the routing object from the
 * kwave package, while hms.model.basin.RouteMethod, always written in full, is the kind of routing
 * used to pick which object to build.
 */
public class Reach extends ReachElement
{
	private static final Logger logger = Logger.getLogger(Reach.class.getName());

	/**
	 * Routing object built by setRouteMethod or replaceRoute; null only after dispose or after
	 * copyFrom from a reach with no route.
	 */
	private RouteMethod			route		= null;

	/**
	 * Jackson writes the loss object's properties at the reach's own level instead of nested under
	 * a loss key.
	 */
	@JsonUnwrapped
	private LossMethodType			loss;

	/**
	 * Sediment routing switch; setRouteSediment keeps the sediment model in step with it.
	 */
	private boolean				routeSediment;
	/**
	 * Non-null once sediment routing is turned on or a sediment route method is set; disposed and
	 * cleared when routing is turned off.
	 */
	private BasinModel			sedimentModel;
	/**
	 * Made lazily by getSedimentProperties, so most readers should use that getter rather than
	 * this field.
	 */
	private SedimentProperties	sedimentProperties;
	
	public Reach(ReachInput2 ri2)
	{
		super(ri2);

		// The route kind starts as the basin's default, and the loss starts as no loss.
		setRouteMethod(ri2.basin.getDefaultRouteMethod());
		setLossType(ChannelLossGainComponent.NONE);
		// The flag already starts false, so this call returns at once and no sediment model is
		// made.
		setRouteSediment(false);

		sedimentModel = null;
		sedimentProperties = null;
	}

	/**
	 * Copy constructor: the route and loss are rebuilt from the source's objects of the same kind,
	 * and the sediment parts are deep-copied with this reach as their owner.
	 */
	public Reach(Basin _basin, Reach reach)
	{
		super(_basin, reach);

		replaceRoute(reach.route);
		replaceLoss(reach.loss);
		setRouteSediment(reach.routeSediment);

		if (reach.sedimentProperties != null)
		{
			sedimentProperties = new SedimentProperties(reach.sedimentProperties, this);
		}

		// If setRouteSediment(true) above built a fresh sediment model, it is disposed here so the
		// copy of the source's model can take its place.
		if (sedimentModel != null)
		{
			sedimentModel.dispose();
		}

		if (reach.sedimentModel == null)
		{
			sedimentModel = null;
		}
		else
		{
			sedimentModel = new BasinModel(reach.sedimentModel, this);
		}
	}
	
	/**
	 * Releases each part before the base class, and nulls each field so a second dispose does
	 * nothing.
	 */
	@Override
	public void dispose()
	{
		if (route != null)
		{
			route.dispose();
			route = null;
		}

		if (loss != null)
		{
			loss.dispose();
			loss = null;
		}

		if (sedimentProperties != null)
		{
			sedimentProperties.disposeListeners();
			sedimentProperties = null;
		}

		if (sedimentModel != null)
		{
			sedimentModel.dispose();
			sedimentModel = null;
		}

		super.dispose();
	}
	
	@Override
	public boolean isUsable()
	{
		return super.isUsable();
	}

	/**
	 * Asking for the kind already in use returns the existing object, keeping its parameters and
	 * sending no notice. Any other kind disposes the old object and builds a new one with default
	 * values, bound to the current inflow and outflow series.
	 */
	public synchronized RouteMethod setRouteMethod(hms.model.basin.RouteMethod method)
	{
		if (route != null)
		{
			if (route.getMethod().equals(method))
			{
				return route;
			}
			
			route.dispose();
			route = null;
		}

		final TimeSeriesRecord inflow = getInflowSeries();
		final TimeSeriesRecord outflow = getOutflowSeries();

		switch (method)
		{
		case KINEMATIC_WAVE_ROUTE:
			route = new KinematicWaveRoute(this, inflow, outflow);
			break;

		case MUSKINGUM:
			route = new MuskingumRoute(this, inflow, outflow);
			break;

		case LAG:
			route = new LagRoute(this, inflow, outflow);
			break;

		case LAG_AND_K:
			route = new LagAndKRoute(this, inflow, outflow);
			break;

		case MODIFIED_PULS:
			route = new ModifiedPulsRoute(this, inflow, outflow);
			break;
			
		case MUSKINGUM_CUNGE:
		// Both plain Muskingum-Cunge kinds pass the kind to the constructor; the eight-point kind
		// uses the other constructor and then sets its routing type.
		case MUSK_CUNGE_STD:
			route = new MuskingumCungeRoute(this, inflow, outflow, method);
			break;

		case MUSK_CUNGE_8PT:
			route = new MuskingumCungeRoute(this, inflow, outflow);
			route.setMethod(RoutingType.EIGHT_POINT);
			break;

		case NORMAL_DEPTH:
			route = new NormalDepthRoute(this, inflow, outflow);
			break;

		case SECTIONED_CONTINUITY:
			route = new SectionedContinuityRoute(this, inflow, outflow);
			break;

		case STRADDLE_STAGGER:
			route = new StraddleStaggerRoute(this, inflow, outflow);
			break;

		case UNSPECIFIED_ROUTE:
		case ROUTE_NONE:
			route = new NoRoute(this, inflow, outflow);
			break;
			
		// Every kind left out above throws, so a new enum value needs a case here and in
		// replaceRoute.
		default:

			throw new IllegalArgumentException("Route Method: " + method);
		}

		notifyRouteMethod();
		return route;
	}

	/**
	 * Works like setRouteMethod: the same type returns the current object, otherwise the old one
	 * is disposed. Types other than the four handled below leave loss null.
	 */
	public synchronized LossMethodType setLossType(ChannelLossGainComponent type)
	{
		if (loss != null)
		{
			if (loss.getType().equals(type))
			{
				return loss;
			}

			loss.dispose();
			loss = null;
		}

		if (type.equals(ChannelLossGainComponent.CONSTANT))
		{
			loss = new ConstantLoss(this);
		}
		else if (type.equals(ChannelLossGainComponent.PERCOLATION))
		{
			loss = new PercolationLoss(this);
		}
		else if (type.equals(ChannelLossGainComponent.UNSPECIFIED) ||
				 type.equals(ChannelLossGainComponent.NONE))
		{
			loss = new NoLoss(this);
		}

		notifyLossType();
		return loss;
	}

	/**
	 * Any change of method builds a whole new sediment model, so settings of the old model are not
	 * carried over; the same method returns the current route untouched.
	 */
	public synchronized SedimentRoute setSedimentRouteMethod(SedimentRouteMethod method)
	{
		if (sedimentModel != null)
		{
			SedimentRouteMethod current = sedimentModel.getRoute().getRouteMethod();

			if (current.equals(method))
			{
				return sedimentModel.getRoute();
			}

			sedimentModel.dispose();
			sedimentModel = null;
		}

		sedimentModel = new BasinModel(this);

		sedimentModel.setSedimentRouteMethod(method);
		notifySedimentRoute();

		return sedimentModel.getRoute();
	}
	
	/**
	 * Turning on makes a sediment model set to no sediment routing, if none exists; turning off
	 * disposes it, drops the sediment properties and announces the unspecified sediment route. A
	 * call with the current value does nothing, not even fireChanged.
	 */
	@Override
	public void setRouteSediment(boolean set)
	{
		if (routeSediment == set)
		{
			return;
		}
		
		routeSediment = set;
		
		if (routeSediment)
		{
			createSediment();
		}
		else
		{
			disposeSediment();
			sedimentProperties = null;
			notifySedimentRoute();
		}
		
		fireChanged();
	}
	
	@Override
	public boolean isRouteSediment() { return routeSediment; }  
	
	private void createSediment()
	{
		if (sedimentModel == null)
		{
			sedimentModel = new BasinModel(this);
			sedimentModel.setSedimentRouteMethod(SedimentRouteMethod.NO_SEDIMENT);
			notifySedimentModel();
		}
	}

	private void disposeSediment()
	{
		if (sedimentModel != null)
		{
			// Observers hear of the removal before dispose, while getSedimentModel still returns
			// the model.
			notifySedimentRemoved();
			sedimentModel.dispose();
			sedimentModel = null;
		}
	}

	public SedimentProperties getSedimentProperties()
	{
		if (sedimentProperties == null)
		{
			sedimentProperties = new SedimentProperties(this);
		}

		return sedimentProperties;
	}

	@Override
	public SedimentParams getSedimentTransport() { return getSedimentProperties().getSedimentTransport(); }
	
	@Override
	public SedimentParams getTransport() { return getSedimentProperties().getTransport(); }
	@Override
	public boolean isSedimentActive()
	{
		// Each getTransport call goes through getSedimentProperties, so this check can create the
		// properties object.
		return getTransport().getKind() != SedimentKind.NONE &&
			getTransport().getKind() != SedimentKind.UNSPECIFIED;
	}

	@Override
	public FallVelocityMethod getFallVelocity() { return getSedimentProperties().getRecord(); }

	/**
	 * Same field as getSedimentModelSync, but read without taking the reach's monitor.
	 */
	public BasinModel getSedimentModel() { return sedimentModel; }

	/**
	 * Requires both sediment being enabled and this reach's own routing flag; supportsSediment
	 * only says the element type can carry sediment.
	 */
	@Override
	public boolean isSedimentCapable() { return isSedimentEnabled() && isRouteSediment(); }
	
	@Override
	public void setRouteName(String name)
	{
		if (route != null)
		{
			route.setName(name);
		}
	}

	/**
	 * Route, loss and sediment model each take the new index and send their own change notice; the
	 * sediment properties take it without a notice.
	 */
	@Override
	public synchronized void setIndex(int index)
	{
		super.setIndex(index);

		if (route != null)
		{
			route.setIndex(index);
			notifyRouteChanged();
		}

		if (loss != null)
		{
			loss.setIndex(index);
			notifyLossChanged();
		}

		if (sedimentProperties != null)
		{
			sedimentProperties.propagateIndex(index);
		}

		if (sedimentModel != null)
		{
			sedimentModel.setIndex(index);
			notifySedimentListeners();
		}
	}

	@Override
	public void renameElement(String oldElementName, String newElementName)
	{
		super.renameElement(oldElementName, newElementName);

		if (route != null)
		{
			// Each part gets this reach's own name as well as the old and new names of the renamed
			// element.
			route.renameElement(oldElementName, getName(), newElementName);
		}

		if (loss != null)
		{
			loss.renameElement(oldElementName, getName(), newElementName);
		}

		if (sedimentModel != null)
		{
			sedimentModel.renameElement(oldElementName, getName(), newElementName);
		}
	}

	@Override
	public void setPeriod(LocalDateTime start, LocalDateTime end, int numberOfSubbasins)
	{
		super.setPeriod(start, end, numberOfSubbasins);

		if (route != null)
		{
			route.setPeriod(start, end, numberOfSubbasins);
		}

		if (loss != null)
		{
			loss.setPeriod(start, end, numberOfSubbasins);
		}

		if (sedimentModel != null)
		{
			sedimentModel.setPeriod(start, end, numberOfSubbasins);
		}
	}

	@JsonGetter("route")
	public synchronized RouteMethod getRoute() { return route; }
	
	/**
	 * Without a route object this reports the unspecified kind rather than null.
	 */
	public synchronized hms.model.basin.RouteMethod getRouteMethod()
	{
		return (route != null) ? route.getMethod() : hms.model.basin.RouteMethod.UNSPECIFIED_ROUTE;
	}
	
	public synchronized LossMethodType getLoss() { return loss; }
	
	public synchronized ChannelLossGainComponent getLossType()
	{
		return (loss != null) ? loss.getType() : ChannelLossGainComponent.UNSPECIFIED;
	}
	
	public synchronized BasinModel getSedimentModelSync() { return sedimentModel; }
	
	public synchronized SedimentRouteMethod getSedimentRouteMethod()
	{
		return (sedimentModel != null) ? sedimentModel.getRoute().getRouteMethod() : SedimentRouteMethod.UNSPECIFIED;
	}
	
	/**
	 * Combined inflow, and the unregulated one when present, are added only when the reach has
	 * inputs; each is tagged with its series kind before it joins the list.
	 */
	@Override
	public List<HmsTimeSeries> getTimeSeriesList()
	{
		List<HmsTimeSeries> list = super.getTimeSeriesList();

		if (!getInputs().isEmpty())
		{
			HmsTimeSeries rts = getCombinedInflow();
			if (rts != null)
			{
				rts.setDescriptor(SeriesTag.of(SeriesKind.COMBINED_INFLOW));
				list.add(rts);
			}

			if (hasUnregulatedInflow())
			{
				rts = getUnregulatedInflow().getSeries();
				if (rts != null)
				{
					rts.setDescriptor(SeriesTag.of(SeriesKind.COMBINED_UNREGULATED_INFLOW));
					list.add(rts);
				}
			}
		}

		if (route != null)
		{
			list.addAll(route.getTimeSeries());
		}

		if (loss != null)
		{
			list.addAll(loss.getTimeSeries());
		}

		return list;
	}

	@Override
	public List<SeriesTag> getSeriesDescriptors()
	{
		// The combined inflow tag is listed even when the reach has no inputs, unlike in
		// getTimeSeriesList.
		List<SeriesTag> result = super.getSeriesDescriptors();
		result.add(SeriesTag.of(SeriesKind.COMBINED_INFLOW));

		if (hasUnregulatedInflow())
		{
			result.add(SeriesTag.of(SeriesKind.COMBINED_UNREGULATED_INFLOW));
		}

		if (route != null)
		{
			result.addAll(route.getSeriesDescriptors());
		}

		if (loss != null)
		{
			result.addAll(loss.getDescriptors());
		}

		return result;
	}

	/**
	 * Sediment series are gathered only while a sediment model exists; each inflow, outflow and
	 * deposit source that is null is skipped.
	 */
	@Override
	public List<HmsTimeSeries> getSedimentTimeSeries()
	{
		List<HmsTimeSeries> list = super.getSedimentTimeSeries();

		if (sedimentModel != null)
		{
			if (getSedimentInflow() != null)
			{
				list.addAll(getSedimentInflow().getSeriesList());
			}

			if (getSedimentOutflow() != null)
			{
				list.addAll(getSedimentOutflow().getSeriesList());
			}

			if (getSedimentDeposit() != null)
			{
				list.addAll(getSedimentDeposit().getSeriesList());
			}

			list.addAll(sedimentModel.getTimeSeries());
		}

		return list;
	}
	
	@Override
	public void setDataListener(DataListener listener)
	{
		// The base lock is held while the listener goes to every part, so no part is left with an
		// older listener.
		lock.lock();

		try
		{
			super.setDataListener(listener);

			if (route != null)
			{
				route.setDataListener(listener);
			}

			if (loss != null)
			{
				loss.setDataListener(listener);
			}

			if (sedimentModel != null)
			{
				sedimentModel.setDataListener(listener);
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public ElementType getType() { return ElementType.REACH; }

	/**
	 * Adds one for each missing route or loss and for each check that fails, plus the counts the
	 * parts return. For example, with no route but a loss of any type, the route check adds 1 and,
	 * since there is no route to test support against, the loss's own count is added. When the
	 * route does not support the loss type, only the 1 for that mismatch is added and the loss's
	 * own errors are not counted.
	 */
	@Override
	public int countErrors()
	{
		int errors = super.countErrors();

		if (getRoute() != null)
		{
			errors += getRoute().countErrors();
		}
		else
		{
			reportError(41420, new Object[]{getId()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		if (getLoss() != null)
		{
			if (getRoute() != null && !getRoute().supports(getLossType()))
			{
				reportError(41422, new Object[] {getLossType().getName(), getRouteMethod().getName(), getId()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
			else
			{
				errors += getLoss().countErrors();
			}
		}
		else
		{
			reportError(41421, new Object[]{getId()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		// The sediment checks below run only for a sediment-capable reach, which also guarantees
		// the sediment model is there.
		if (!isSedimentCapable())
		{
			return errors;
		}

		SedimentRouteMethod sedRoute = getSedimentModel().getRoute().getRouteMethod();
		if (sedRoute == SedimentRouteMethod.NO_SEDIMENT ||
				sedRoute == SedimentRouteMethod.UNSPECIFIED)
		{
			// Error 43810 goes straight to ErrorProcessor instead of through reportError.
			ErrorProcessor.notifyError(43810, new Object[] {getId()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		// Every route kind except none needs a channel, since sediment computation reads the
		// channel through the route.
		if (!getRoute().getMethod().equals(hms.model.basin.RouteMethod.ROUTE_NONE) && getRoute().getBasinChannel() == null)
		{
			reportError(41423, new Object[] {getId()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		errors += getSedimentProperties().validate(this);

		assert (getSedimentModel() != null);
		errors += getSedimentModel().validate(this);

		return errors;
	}

	@Override
	public void prepareInputs()
	{
		final Project2 pd = getProjectDetails();

		// The simulation series is built for the project's full start-to-end period before the
		// base class prepares its inputs.
		simulationSeries = new SimulationSeries(this, pd.getStartTime(), pd.getEndTime());

		super.prepareInputs();

		// One SedimentRouteInput object is shared by the route and the sediment model; a reach
		// that is not sediment-capable gives the route null.
		SedimentRouteInput routeSedInput = null;
		if (isSedimentCapable())
		{
			routeSedInput = new SedimentRouteInput();
		}
		getRoute().setSedimentInput(routeSedInput);

		// Route and loss are prepared before the sediment model, so the adapter below wraps the
		// channel the route holds after its own prepare.
		getRoute().prepare();
		getLoss().prepare();

		if (isSedimentCapable())
		{
			final BasinModel model = getSedimentModel();

			model.setSedimentInput(routeSedInput);
			BasinChannel channel = route.getBasinChannel();
			model.setRouteInput(new RouteSedimentAdapter(channel));
			model.prepare();
		}
	}

	/**
	 * Rebinds the route to the reach's current inflow and outflow series, then initializes it;
	 * must run after the base class links its series.
	 */
	@Override
	void linkInputs()
	{
		super.linkInputs();
		final RouteMethod route = this.getRoute();

		route.setInflow(getInflowSeries());
		route.setOutflow(getOutflowSeries());
		route.initialize();
	}

	@Override public void setTimeStep(TimeStep timeStep)
	{
		getRoute().setTimeStep(timeStep);
		getLoss().setTimeStep(timeStep);
	}

	/**
	 * The compute lock is released in finally only when it was acquired, so an interrupt while
	 * waiting returns -1 without a release. A disabled reach returns 0 and computes nothing.
	 */
	@Override
	public int compute(TimeStep timeStep, boolean useWarmstart)
	{
		int status = 0;
		boolean locked = false;

		try
		{
			computeLock.acquire();
			locked = true;

			if (isDisabled())
			{
				return status;
			}

			// With more than one iteration the tracker is enabled and the time window set again; a
			// single pass turns the tracker off.
			if (getProjectDetails().getIterationCount() > 1)
			{
				getIterationTracker().setEnabled(true);
				setTimeWindow(getTimeWindow());
			}
			else
			{
				getIterationTracker().setEnabled(false);
			}

			status = super.compute(timeStep, useWarmstart);
			if (status < 0)
			{
				return status;
			}

			prepare(timeStep);
			super.startCompute();

			if (route != null)
			{
				// A warm start that was asked for but is not available falls back to a cold start
				// with warning 41424.
				if (useWarmstart && !hasWarmStart())
				{
					reportError(41424, new Object[]{getId()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					useWarmstart = false;
				}

				// The two-argument call runs the route; the result of the one-argument call
				// becomes the reach's status.
				route.compute(timeStep, useWarmstart);
				setStatus(route.compute(timeStep));
			}

			setReady(true);

			// A NullPointerException while reading the flow is logged and leaves the outflow
			// unset, and recording still runs.
			try
			{
				setOutflow(getFlow(timeStep, useWarmstart));
			}
			catch (NullPointerException e)
			{
				logger.log(Level.WARNING, e, e::getMessage);
			}

			if (recorder != null)
			{
				recorder.record(timeStep);
			}
		}
		catch (InterruptedException e)
		{
			logger.log(Level.WARNING, e, e::getMessage);
			status = -1;
		}
		finally
		{
			if (locked) computeLock.release();
		}

		return status;
	}

	/**
	 * Guarded by the state lock. A cached status of computed with no change or period computed
	 * returns without work; otherwise the period is computed and, unless it failed, sediment
	 * follows.
	 */
	@Override
	public ComputeState computeStep(TimeStep timeStep)
	{
		boolean locked = false;

		try
		{
			stateLock.acquire();
			locked = true;

			ComputeState status = getCachedStatus();
			if (ComputeState.COMPUTED_NO_CHANGE == status ||
					ComputeState.PERIOD_COMPUTED == status)
			{
				return status;
			}

			super.preparePeriod(timeStep);
			status = computePeriod(timeStep);

			if (isSedimentCapable() && ComputeState.FAILED != status)
			{
				status = computeWithSediment(timeStep);
			}

			return status;
		}
		catch (InterruptedException e)
		{
			logger.log(Level.WARNING, e, e::getMessage);
			return ComputeState.FAILED;
		}
		finally
		{
			if (locked) stateLock.release();
		}
	}

	/**
	 * Routes one period, sets the outflow from the outflow buffer at this step, records it and
	 * marks the period computed; a missing buffer value is logged, not thrown.
	 */
	@Override
	ComputeState computePeriod(TimeStep timeStep)
	{
		route.computePeriod(timeStep);

		try
		{
			setOutflow(getOutflowBuffer().getValue(timeStep));
		}
		catch (NullPointerException e)
		{
			logger.log(Level.WARNING, e, e::getMessage);
		}

		if (recorder != null) recorder.recordPeriod(timeStep);

		ComputeState status = ComputeState.PERIOD_COMPUTED;
		setStatus(status);
		return status;
	}

	/**
	 * Repeats the already-computed check against the computed state before the base class prepares
	 * sediment for this step.
	 */
	public ComputeState computeWithSediment(TimeStep timeStep)
	{
		ComputeState status = getComputedState();
		if (ComputeState.COMPUTED_NO_CHANGE == status ||
			ComputeState.PERIOD_COMPUTED == status)
		{
			return status;
		}

		super.prepareSediment(timeStep);

		return computeSedimentRoute(timeStep);
	}

	/**
	 * With no sediment route inflow there is nothing to route, yet the step is still marked period
	 * computed.
	 */
	private ComputeState computeSedimentRoute(TimeStep timeStep)
	{
		SedimentInflow inflow = getSedimentInflow();
		SedimentInflow deposit = getSedimentRouteInflow();
		SedimentFactor factor = getSedimentFactor();

		if (deposit != null)
		{
			if (route.getMethod().equals(hms.model.basin.RouteMethod.ROUTE_NONE))
			{
				// Without routing the sediment inflow passes straight through
				ComputeBuffer cb = inflow.getLoad(timeStep);
				deposit.setLoad(timeStep, cb);
				if (factor != null)
				{
					factor.setLoad(timeStep, cb);
				}
			}
			else
			{
				// Every route kind except none uses the sediment model, which reads the channel
				// through the adapter given in prepareInputs.
				getSedimentModel().computeSediment(timeStep);
			}

			updateSediment(timeStep);
			updateQuality(timeStep);
		}

		ComputeState status = ComputeState.PERIOD_COMPUTED;
		setStatus(status);
		return status;
	}

	/**
	 * The route always finishes; the sediment model finishes only when the reach is
	 * sediment-capable. The reach is then marked computed with basin-computed status.
	 */
	@Override
	protected void finishComputing()
	{
		super.finishComputing();

		route.finish();

		if (isSedimentCapable())
		{
			getSedimentModel().finish();
		}

		setComputed(true);
		setComputeStatus(ComputeState.BASIN_COMPUTED);
	}
	
	/**
	 * Each inflow link's inlet and the downstream link's outlet are added as inflow locations.
	 */
	public void updateConnections()
	{
		final List<Location> inflows = new ArrayList<Location>();

		final ArrayList<ReachLink> reachLinks = new ArrayList<ReachLink>(getInflows());
		if (reachLinks != null && reachLinks.size() > 0)
		{
			for (final ReachLink rl : reachLinks)
			{
				inflows.add(rl.getInletLocation());
				addInflow(rl.getInletLocation());
			}
		}

		Location outflow = null;
		final ReachLink link = getDownstreamLink();
		if (link != null)
		{
			outflow = link.getOutletLocation();
			addInflow(outflow);
		}

		double minX = getExtent().getMinX();
		double minY = getExtent().getMinY();
		double maxX = getExtent().getMaxX();
		double maxY = getExtent().getMaxY();

		getExtent().setBounds(maxX, maxY, minX, minY);

		// Ends are connected only for zero or one inflow link; with two or more inflow links, or
		// with no links at all, nothing is connected.
		if (outflow != null && inflows.size() == 0)
		{
			// Only a downstream link: connect the outlet
			connectOutlet(outflow, false);
		}
		else if (outflow == null && inflows.size() == 1)
		{
			// Single inflow and no downstream link: connect the inlet
			connectInlet(inflows.get(0), false);
		}
		else if (outflow != null && inflows.size() == 1)
		{
			connectOutlet(outflow, false);
			connectInlet(inflows.get(0), false);
		}
	}

	/**
	 * The reach's action (BasinActionTask): its ends are put back on the elements its links join.
	 */
	public void performAction()
	{
		updateConnections();
	}

	/**
	 * Resetting turns sediment routing off, which disposes the sediment model and drops the
	 * sediment properties.
	 */
	@Override
	protected void resetState()
	{
		setRouteSediment(false);
	}

	/**
	 * Only another reach is copied; any other element type is ignored, and the result is always 0.
	 * Route and loss copy the source's kind and then its values; sediment settings are not copied.
	 */
	@Override
	public synchronized int copyFrom(BasinElement2 src)
	{
		if (src.getType().equals(ElementType.REACH))
		{
			Reach from = (Reach) src;

			super.copyFrom(src);

			if (from.route != null)
			{
				// If the kind matches, setRouteMethod keeps the current object and setFrom
				// overwrites its values.
				setRouteMethod(from.getRouteMethod());
				if (route != null) route.setFrom(from.route);
			}
			else if (route != null)
			{
				route.dispose();
				route = null;
			}

			if (from.loss != null)
			{
				setLossType(from.getLossType());
				if (loss != null) loss.setFrom(from.loss);
			}
			else if (loss != null)
			{
				loss.dispose();
				loss = null;
			}
		}

		return 0;
	}

	/**
	 * Entries already marked handled are skipped. A route or loss entry whose name is not known is
	 * left unhandled. Each component's readProperties gets the whole list and can mark later
	 * entries handled, which this loop then skips.
	 */
	public void setProperties(List<PropertyEntry> records)
	{
		for (PropertyEntry pr : records)
		{
			if (pr.handled) { continue; }

			if (pr.name.compareToIgnoreCase("Route") == 0 && hms.model.basin.RouteMethod.fromName(pr.value) != null)
			{
				pr.handled = true;
				RouteMethod rm = setRouteMethod(hms.model.basin.RouteMethod.fromName(pr.value));
				if (rm != null)
				{
					rm.readProperties(records);
				}
			}
			else if (pr.name.equalsIgnoreCase("ChannelLoss") && !ChannelLossGainComponent.fromName(pr.value).equals(ChannelLossGainComponent.UNSPECIFIED))
			{
				pr.handled = true;
				LossMethodType lm = setLossType(ChannelLossGainComponent.fromName(pr.value));
				if (lm != null)
				{
					lm.readProperties(records);
				}
			}
			else if (pr.name.equalsIgnoreCase("RouteSediment"))
			{
				pr.handled = true;
				// Only the value Yes, in any case, turns sediment routing on; any other value
				// turns it off.
				setRouteSediment(pr.value.equalsIgnoreCase("Yes"));
			}
			else if (pr.name.equalsIgnoreCase("RouteQuality"))
			{
				// Route and water quality keywords are consumed here with no effect.
				pr.handled = true;
			}
			else if (pr.name.equalsIgnoreCase("WaterQuality"))
			{
				pr.handled = true;
			}
		}

		// Sediment property records are read only when routing is on; the sediment model reads its
		// records whenever it exists.
		if (isRouteSediment())
		{
			SedimentProperties sp = getSedimentProperties();
			sp.loadRecords(records);
		}

		if (getSedimentModel() != null)
		{
			BasinModel sm = getSedimentModel();
			sm.readProperties(records);

		}
	}

	/**
	 * The route summary is always written; the sediment section only for a sediment-capable reach.
	 * The include-sediment setting is then cleared.
	 */
	@Override
	public synchronized void writeSummary(PrintWriter pw)
	{
		super.writeSummary(pw);
		route.writeSummary(pw);

		if (loss != null)
		{
			loss.writeSummary(pw);
		}

		if (isSedimentCapable())
		{
			pw.println();
			pw.println("     Route Sediment: Yes");
			
			if (sedimentProperties != null)
			{
				sedimentProperties.writeTo(pw);
			}

			if (sedimentModel != null)
			{
				sedimentModel.writeSummary(pw);
			}
		}
		
		setIncludeSediment(false);
	}

	/**
	 * Reads entries up to the End keyword into the current route and loss, then hands the same
	 * list to setProperties, which scans the whole list again for entries still unhandled,
	 * including any past End.
	 */
	@Override
	public int readRecords(List records)
	{
		int status = 0;

		for (int i = 0; i < records.size(); i++)
		{
			PropertyEntry pr = (PropertyEntry) records.get(i);

			if (pr.handled) { continue; }

			if (pr.name.compareToIgnoreCase("Route") == 0)
			{
				// A known route name that differs from the current kind returns -1, since the
				// route object cannot read another kind's records. For example, a current route of
				// lag and an entry of Muskingum gives -1.
				if (pr.value.compareToIgnoreCase(getRouteMethod().toString()) != 0)
				{
					// an unknown name is left a keyword not read, the route as with none
					if (hms.model.basin.RouteMethod.fromName(pr.value) == null) continue;
					return -1;
				}

				pr.handled = true;
				status = route.readRecords(pr.value, records);
			}
			else if (pr.name.equalsIgnoreCase("ChannelLoss") && !ChannelLossGainComponent.fromName(pr.value).equals(ChannelLossGainComponent.UNSPECIFIED))
			{
				pr.handled = true;
				LossMethodType lm = setLossType(ChannelLossGainComponent.fromName(pr.value));
				if (lm != null)
				{
					lm.readProperties(records);
				}
			}
			else if (pr.name.compareToIgnoreCase("End") == 0)
			{
				pr.handled = true;
				break;
			}
		}

		// the sediment records the block holds (Route Sediment and what follows it)
		setProperties(records);
		return status;
	}

	/**
	 * Writes base records, then the route's, then End; a nonzero status stops early and no End
	 * line is written. The loss is not written here.
	 */
	@Override
	public int writeTo(PrintWriter pw)
	{
		int status = super.writeTo(pw);
		if (status != 0) { return status; }

		status = route.writeTo(pw);
		if (status != 0) { return status; }

		pw.println("End:");
		return status;
	}

	@Override public void setAttribute(Attribute2 attribute, boolean value)
	{
		route.setAttribute(attribute, value);
	}

	/**
	 * Observers are copied under the list's lock and told afterwards, so the lock is not held
	 * while they run and changes to the list during dispatch do not disturb the loop.
	 */
	public void notifyRouteChanged()
	{
		clearCache();

		List<Object> observers;
		synchronized (this.observers)
		{
			observers = new ArrayList<Object>(this.observers);
		}

		observers.stream()
			.filter(BasinAdapter.class::isInstance)
			.map(BasinAdapter.class::cast)
			.forEach(o -> o.onRouteChanged(route));
	}

	public void notifyLossChanged()
	{
		clearCache();

		List<Object> observers;
		synchronized (this.observers)
		{
			observers = new ArrayList<Object>(this.observers);
		}

		observers.stream()
			.filter(BasinAdapter.class::isInstance)
			.map(BasinAdapter.class::cast)
			.forEach(o -> o.onLossChanged(loss));
	}

	@Override
	public void notifySedimentChanged()
	{
		notifySedimentListeners();
	}

	public void notifySedimentListeners()
	{
		clearCache();

		List<Object> observers;
		synchronized (this.observers)
		{
			observers = new ArrayList<Object>(this.observers);
		}

		observers.stream()
			.filter(BasinAdapter.class::isInstance)
			.map(BasinAdapter.class::cast)
			.forEach(o -> o.onSedimentChanged(sedimentModel));
	}

	/**
	 * With no sediment model the listeners are told the route is unspecified.
	 */
	public void notifySedimentRoute()
	{
		clearCache();

		List<Object> observers;
		synchronized (this.observers)
		{
			observers = new ArrayList<Object>(this.observers);
		}

		final SedimentRouteMethod srm;
		
		BasinModel model = getSedimentModel();
		if(model != null)
		{
			srm = model.getRoute().getRouteMethod();
		}
		else
		{
			srm = SedimentRouteMethod.UNSPECIFIED;
		}
		
		observers.stream()
			.filter(BasinElementListener.class::isInstance)
			.map(BasinElementListener.class::cast)
			.forEach(o -> o.onSedimentRouteChanged(srm));
	}

	private void notifyLossType()
	{
		clearCache();

		List<Object> observers;
		synchronized (this.observers)
		{
			observers = new ArrayList<Object>(this.observers);
		}

		observers.stream()
			.filter(BasinElementListener.class::isInstance)
			.map(BasinElementListener.class::cast)
			.forEach(o -> o.onLossTypeChanged(loss.getType()));
	}

	private void notifyRouteMethod()
	{
		clearCache();

		List<Object> observers;
		synchronized (this.observers)
		{
			observers = new ArrayList<Object>(this.observers);
		}

		observers.stream()
			.filter(BasinElementListener.class::isInstance)
			.map(BasinElementListener.class::cast)
			.forEach(o -> o.onRouteMethodChanged(route.getMethod()));
	}

	private void notifySedimentModel()
	{
		clearCache();

		List<Object> observers;
		synchronized (this.observers)
		{
			observers = new ArrayList<Object>(this.observers);
		}

		observers.stream()
			.filter(BasinAdapter.class::isInstance)
			.map(BasinAdapter.class::cast)
			.forEach(o -> o.onSedimentAdded(getSedimentModel()));
	}

	private void notifySedimentRemoved()
	{
		clearCache();

		List<Object> observers;
		synchronized (this.observers)
		{
			observers = new ArrayList<Object>(this.observers);
		}

		observers.stream()
			.filter(BasinAdapter.class::isInstance)
			.map(BasinAdapter.class::cast)
			.forEach(o -> o.onSedimentRemoved(getSedimentModel()));
	}

	/**
	 * Makes a copy of the given route object, cast to its own class by its kind, bound to this
	 * reach's inflow and outflow buffers. Unlike setRouteMethod it sends no notice, and the
	 * unspecified kind throws. All three Muskingum-Cunge kinds share one copy constructor.
	 */
	public synchronized RouteMethod replaceRoute(RouteMethod method)
	{
		if (route != null)
		{
			route.dispose();
			route = null;
		}

		final TimeSeriesRecord inflow = getInflowBuffer();
		final TimeSeriesRecord outflow = getOutflowBuffer();

		switch (method.getMethod())
		{
		case KINEMATIC_WAVE_ROUTE:
			route = new KinematicWaveRoute((KinematicWaveRoute) method, this, inflow, outflow);
			break;

		case MUSKINGUM:
			route = new MuskingumRoute((MuskingumRoute) method, this, inflow, outflow);
			break;

		case LAG:
			route = new LagRoute((LagRoute) method, this, inflow, outflow);
			break;

		case LAG_AND_K:
			route = new LagAndKRoute((LagAndKRoute) method, this, inflow, outflow);
			break;

		case MODIFIED_PULS:
			route = new ModifiedPulsRoute((ModifiedPulsRoute) method, this, inflow, outflow);
			break;

		case MUSKINGUM_CUNGE:
		case MUSK_CUNGE_STD:
		case MUSK_CUNGE_8PT:
			route = new MuskingumCungeRoute((MuskingumCungeRoute) method, this, inflow, outflow);
			break;

		case NORMAL_DEPTH:
			route = new NormalDepthRoute((NormalDepthRoute) method, this, inflow, outflow);
			break;

		case SECTIONED_CONTINUITY:
			route = new SectionedContinuityRoute((SectionedContinuityRoute) method, this, inflow, outflow);
			break;

		case STRADDLE_STAGGER:
			route = new StraddleStaggerRoute((StraddleStaggerRoute) method, this, inflow, outflow);
			break;

		case ROUTE_NONE:
			route = new NoRoute((NoRoute) method, this, inflow, outflow);
			break;
		
		default:

			throw new IllegalArgumentException("Route Method: " + method.getMethod());
		}
		
		return route;
	}
	
	/**
	 * Copies the given loss by its type and sends no notice; a type other than constant, none or
	 * percolation leaves loss null.
	 */
	public synchronized LossMethodType replaceLoss(LossMethodType method)
	{
		if (loss != null)
		{
			loss.dispose();
			loss = null;
		}

		ChannelLossGainComponent lt = method.getType();

		if (lt.equals(ChannelLossGainComponent.CONSTANT))
		{
			loss = new ConstantLoss((ConstantLoss) method, this);
		}
		else if (lt.equals(ChannelLossGainComponent.NONE))
		{
			loss = new NoLoss((NoLoss) method, this);
		}
		else if (lt.equals(ChannelLossGainComponent.PERCOLATION))
		{
			loss = new PercolationLoss((PercolationLoss) method, this);
		}
		else
		{
			loss = null;
		}

		return loss;
	}
	
	/**
	 * Gage counts add only the sediment model's use to the base count.
	 */
	@Override
	public int count(String prevDataSourceName, String dataSourceName, GageType item)
	{
		int n = super.count(prevDataSourceName, dataSourceName, item);

		if (sedimentModel != null)
		{
			n += sedimentModel.count(prevDataSourceName, dataSourceName, item);
		}

		return n;
	}

	@Override
	public int count(String dataSourceName, GageType item)
	{
		int n = super.count(dataSourceName, item);

		if (sedimentModel != null)
		{
			n += sedimentModel.count(dataSourceName, item);
		}

		return n;
	}

	/**
	 * Paired-data counts add the route's and the sediment model's use; the loss is never counted.
	 */
	@Override
	public int count(String prevDataSourceName, String dataSourceName, PairedDataType record)
	{
		int n = super.count(prevDataSourceName, dataSourceName, record);

		if (route != null)
		{
			n += route.count(prevDataSourceName, dataSourceName, record);
		}

		if (sedimentModel != null)
		{
			n += sedimentModel.count(prevDataSourceName, dataSourceName, record);
		}

		return n;
	}

	@Override
	public int count(String dataSourceName, PairedDataType record)
	{
		int n = super.count(dataSourceName, record);

		if (route != null)
		{
			n += route.count(dataSourceName, record);
		}

		if (sedimentModel != null)
		{
			n += sedimentModel.count(dataSourceName, record);
		}

		return n;
	}

	/**
	 * Routes the value to the route or the loss by the parameter's component category; any other
	 * category changes nothing and returns 0.
	 */
	@Override
	public int setValue(Parameter2<?> parameter, HecDouble value)
	{
		int status = 0;

		MethodCategory type = parameter.getComponent().getType();

		switch (type) {
		case CHANNEL_ROUTE:
			status += this.getRoute().setValue(parameter, value);
			break;

		case CHANNEL_LOSS_GAIN:
			status += this.getLoss().loadValue(parameter, value);
			break;

		default:
			break;
		}

		return status;
	}

	@Override
	public ParamRange getQuantity(Parameter2<?> parameter)
	{
		final MethodCategory type = parameter.getComponent().getType();

		final ParamRange q;

		switch (type)
		{

		case CHANNEL_ROUTE:
			q = getRoute().getQuantity(parameter);
			break;

		case CHANNEL_LOSS_GAIN:
			q = getLoss().getQuantity(parameter);
			break;

		// Other categories get a new empty range.
		default:
			q = new ParamRange();
			break;
		}

		return q;
	}

	@Override public Model getModel(Attribute2 attribute)
	{
		return getRoute().getModel(attribute);
	}

	@Override public boolean supportsSediment()
	{
		return true;
	}

	@Override public List<Attribute2> getAttributes()
	{
		List<Attribute2> attributes = super.getAttributes();

		RouteMethod rm = getRoute();
		if (rm != null) attributes.addAll(rm.getInputAttributes());

		LossMethodType lm = getLoss();
		if (lm != null) attributes.addAll(lm.getAttributes());

		return attributes;
	}

	@Override public List<Parameter2<?>> getParameters()
	{
		List<Parameter2<?>> parameters = super.getParameters();

		RouteMethod rm = getRoute();
		if (rm != null) parameters.addAll(rm.getInputParameters());

		LossMethodType lm = getLoss();
		if (lm != null) parameters.addAll(lm.getParameters());

		return parameters;
	}

	/**
	 * Route and loss output attributes are added to the list the base getAttributes returns.
	 */
	@Override public List<Attribute2> getOutputAttributes()
	{
		List<Attribute2> attributes = super.getAttributes();

		RouteMethod rm = getRoute();
		if (rm != null) attributes.addAll(rm.getOutputAttributes());

		LossMethodType lm = getLoss();
		if (lm != null) attributes.addAll(lm.getOutputAttributes());

		return attributes;
	}

	@Override public Value getValue(Attribute2 attribute)
	{
		Value value;

		MethodCategory type = attribute.getComponent().getType();

		switch (type)
		{
		case CHANNEL_ROUTE:
			value = getRoute().getValue(attribute);
			break;

		case CHANNEL_LOSS_GAIN:
			value = getLoss().getValue(attribute);
			break;

		// Other categories get an empty value with the attribute's precision.
		default:
			value = new Value(attribute.getPrecision());
			break;
		}

		return value;
	}

	/**
	 * Adds the attributes of the part the category belongs to; other categories add nothing.
	 */
	@Override public List<Attribute2> getAttributes(ModelCategory category)
	{
		List<Attribute2> list = super.getAttributes(category);

		switch (category.getType())
		{
		case CHANNEL_ROUTE:

			list.addAll(getRoute().getAttributes(category));
			break;

		case CHANNEL_LOSS_GAIN:

			list.addAll(getLoss().getAttributes(category));
			break;

		default:

			break;
		}

		return list;
	}
}
