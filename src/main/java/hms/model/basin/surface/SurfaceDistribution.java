package hms.model.basin.surface;

import hms.model.TimeStep;
import hms.model.basin.CellElement;
import hms.model.basin.CellGrid;
import hms.model.basin.SubbasinBase;
import hms.model.basin.greenampt.LossCalculation;

import java.util.ArrayList;
import java.util.List;

/**
 * A gridded surface of a subbasin in a SubbasinModel's run: each cell of the subbasin's cell grid
 * holds its water in its own storage, of the capacity the parameters' capacity grid gives at the
 * cell (made at the first step); the figures are the cells' weighted by their areas.
 */
public class SurfaceDistribution implements SurfaceComponent
{
	private final SubbasinBase owner;
	private final SurfaceParameters parameters;
	private List<SurfaceStorageRouting> cells;
	private double[] shares;
	private double inflowRate;
	private boolean active = true;

	public SurfaceDistribution( SubbasinBase owner, SurfaceParameters parameters )
	{
		this.owner = owner;
		this.parameters = parameters;
	}

	@Override
	public void read( List records )
	{
		parameters.read( records );
	}

	@Override
	public SurfaceMethod getSurfaceType()
	{
		return parameters.getSurfaceType();
	}

	/** A step begins: no inflow yet; the cells' storages are made at the run's first step. */
	@Override
	public void initializeState()
	{
		inflowRate = 0.0;
		if ( cells != null || owner.getStepMinutes() <= 0 )
			return;
		cells = new ArrayList<>();
		CellGrid grid = owner.getCellGrid();
		List<CellElement> gridCells = grid == null ? List.of() : grid.getCells();
		double total = 0.0;
		for ( CellElement cell : gridCells )
			total += cell.getArea();
		if ( gridCells.isEmpty() || !( total > 0.0 ) )
		{
			cells.add( new SurfaceStorageRouting( owner, parameters, owner.getStepMinutes() ) );
			shares = new double[] { 1.0 };
			return;
		}
		shares = new double[gridCells.size()];
		for ( int i = 0; i < gridCells.size(); i++ )
		{
			CellElement cell = gridCells.get( i );
			double capacity = parameters.getCapacityAt( cell.getLocation() );
			cells.add( new SurfaceStorageRouting( owner, parameters, owner.getStepMinutes(),
				Double.isNaN( capacity ) ? 0.0 : capacity ) );
			shares[i] = cell.getArea() / total;
		}
	}

	@Override
	public void setActive( boolean state )
	{
		active = state;
	}

	/** The water on each cell at the step's start. */
	@Override
	public void setAvailableDepth( double depth )
	{
		if ( cells != null )
			for ( SurfaceStorageRouting cell : cells )
				cell.setStorage( depth );
	}

	/** The water coming onto the surface over the step, as a depth per second. */
	public void setInflowRate( double rate )
	{
		inflowRate = rate;
	}

	/** The step on each cell, the loss taking in what the cell offers; 0, or the loss's negative status. */
	public int route( TimeStep tw, double depth, LossCalculation loss )
	{
		if ( !active || cells == null )
			return 0;
		for ( SurfaceStorageRouting cell : cells )
		{
			cell.setLoss( loss );
			int status = cell.routeStorage( tw.getEnd(), depth, inflowRate * tw.getIntervalMinutes() * 60.0, 0.0 );
			if ( status < 0 )
				return status;
		}
		return 0;
	}

	@Override
	public double getTotalDepth()
	{
		double depth = 0.0;
		if ( cells != null )
			for ( int i = 0; i < cells.size(); i++ )
				depth += shares[i] * cells.get( i ).getStorage();
		return depth;
	}

	@Override
	public double getPercolationDepth()
	{
		double depth = 0.0;
		if ( cells != null )
			for ( int i = 0; i < cells.size(); i++ )
				depth += shares[i] * cells.get( i ).getInfiltration();
		return depth;
	}
}
