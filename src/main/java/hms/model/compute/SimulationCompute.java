package hms.model.compute;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinComputer;
import hms.model.basin.BasinElement4;
import hms.model.basin.Diversion;
import hms.model.basin.ElementComputeListener;
import hms.model.basin.Reach;
import hms.model.basin.ReachElement;
import hms.model.basin.Reservoir;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin2;
import hms.model.basin.SubbasinElement;
import hms.model.basin.TopologicalComparator;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.frequency.BasePrecipMethod;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

/**
 * The compute of a simulation run: the basin network with the met model over the run's window
 * (Project2: start, end and interval), the results written to the run's store. The basin takes
 * the run, each element is reset for it and named in the store with the run's A and F parts, and
 * BasinComputer computes the steps: the subbasins first, then the other elements, upstream ones
 * before those they flow into (TopologicalComparator). The basin is told of each step
 * (ElementComputeListener), and the outflow of every element is written to the store as the last
 * step ends.
 */
public class SimulationCompute
{
	private final Basin basin;
	private final MetModel met;
	private final Project2 run;
	private final RunOutputStore store;

	public SimulationCompute( Basin basin, MetModel met, Project2 run, RunOutputStore store )
	{
		this.basin = basin;
		this.met = met;
		this.run = run;
		this.store = store;
	}

	/** The network elements (all but the subbasins) in compute order: upstream ones first. */
	public static List<BasinElement4> networkOrder( Basin basin )
	{
		List<BasinElement4> network = new ArrayList<>();
		for ( BasinElement4 element : basin.getElements() )
		{
			if ( !( element instanceof Subbasin2 ) )
			{
				network.add( element );
			}
		}
		Collections.sort( network, new TopologicalComparator() );
		return network;
	}

	/**
	 * Computes the run; returns the status of the last step (0), or -1 when a step failed or the
	 * compute was stopped.
	 */
	public int compute()
	{
		run.clearStopRequest();
		run.setOutputStore( store );
		basin.setSimulationRun( run );
		// the run's results are in the basin's units (a diversion's diverted flow takes them)
		run.getSettings().setUnitSystem( basin.getUnitSystem() );

		List<BasinElement4> elements = basin.getElements();
		// each diversion first checks its diverter's data (tables, a pump's pump), each reservoir
		// its route's and each subbasin its gridded loss's grids, reporting what they lack in the message log; the run
		// does not start with any missing
		int errors = 0;
		// with sediment on, the basin's sediment properties (the specific gravity and unit weights)
		if ( basin.hasSediment() )
			errors += basin.getSedimentSettings().getSedimentProperties().validate( basin::reportError, basin.name() );
		for ( BasinElement4 element : elements )
		{
			if ( element instanceof Diversion || element instanceof SubbasinElement
				|| element instanceof Reservoir )
				errors += element.countBlendEntries();
			// each reach its route's data (a Modified Puls table, an eight-point cross section, the
			// route's required parameters)
			if ( element instanceof ReachElement reach && reach.getRoute() != null )
				errors += reach.getRoute().validate();
			// a reach that routes sediment needs its route's channel (a kinematic wave form)
			if ( element instanceof Reach reach && reach.isSedimentCapable() && reach.getRoute() != null
				&& reach.getRoute().getBasinChannel() == null && reach.getRoute().getMethod() != RouteMethod.ROUTE_NONE )
			{
				ErrorProcessor.notifyError( 41423, new Object[] { reach.getId() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
				errors++;
			}
			// and its sediment model's water temperature (a gage named, or an average given)
			if ( element instanceof Reach reach && reach.isSedimentCapable() )
				errors += reach.getSedimentModel().validate( reach, met.isMissingDataAllowed() );
		}
		if ( errors > 0 )
		{
			return -1;
		}
		for ( BasinElement4 element : elements )
		{
			element.markNotComputed();
			element.resetForSimulation();
			element.setPathnameParts( run.getPathPrefix(), run.getPathSuffix() );
			// the outflow an element with a rating table reads back for its stage (readOutflow)
			store.attach( element.getOutflow() );
		}
		List<BasinElement4> network = networkOrder( basin );
		// the window's first time: each network element takes its flow there (computeAt), upstream
		// ones first, so the elements that route or divert start from it
		HecTime start = new HecTime( run.getStartDate() );
		for ( BasinElement4 element : network )
		{
			if ( element.computeAt( start, false ) < 0 )
			{
				store.flush();
				return -1;
			}
		}

		BasinComputer computer = new BasinComputer( basin );
		computer.setMeteorology( met );
		computer.setOutputWriter( store );
		// the gridded states (snow, soil deficit, sediment load grids) are read every step, from the
		// run's store under the run's A and F parts
		// they lie on the met model's grid: that of its precipitation method's grid
		if ( ModelRegistry.getSettings().isGridded()
				&& met.getPrecipitation() instanceof BasePrecipMethod precip )
		{
			GridInfo info = precip.getGridInfo();
			if ( info != null )
				met.setGridInfo( info );
		}
		computer.setComputeInterval( run.getTimeStep() );
		computer.setModelNames( run.getPathPrefix(), store.getFileName(), run.getPathSuffix() );
		ElementComputeListener listener = new ElementComputeListener( computer, basin );
		int status;
		try
		{
			status = computer.compute( elements, network, basin.getName() );
		}
		finally
		{
			listener.detach();
			computer.clearOutputWriter();
		}
		store.write( elements );
		store.flush();
		return status;
	}
}
