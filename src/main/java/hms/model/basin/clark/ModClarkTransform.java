package hms.model.basin.clark;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.Dimension2;
import hms.ErrorProcessor;
import hms.Messages;
import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.basin.CellElement;
import hms.model.basin.mesh.TransformMethod;

import java.text.MessageFormat;
import java.util.List;

/**
 * The ModClark transform (Kull and Feldman 1998): the Clark time of concentration and storage
 * coefficient (a Clark transform copies them from it) applied to the grid cells of the subbasin's
 * discretization. Each cell's excess reaches the outlet after its travel time, the time of
 * concentration times the cell's travel length over the longest travel length of the subbasin's
 * cells, and the water arriving at the outlet is routed through a linear reservoir of the storage
 * coefficient. A cell with travel time t contributes in the step that ends at or after t, the
 * convention of the Clark time-area histogram.
 */
public class ModClarkTransform extends ClarkTransform
{
	/** The subbasin's cells for the run; empty when its discretization gives none. */
	private List<CellElement> cells = List.of();
	/** Each cell's excess of the step (MM or IN), in the order of the cells; null when uniform. */
	private double[] cellExcess;
	/** Each cell's delay in steps and share of the cells' area; null before the run's first step. */
	private int[] delays;
	private double[] shares;
	/** The flow arriving at the outlet in this and the following steps. */
	private double[] arriving;
	private double outflow;
	/** The storage coefficient of the run, raised to half the step where below it (floorR). */
	private double routedR;

	public ModClarkTransform( BasinLink ownerLink )
	{
		super( ownerLink );
	}

	@Override
	public TransformMethod getMethodType()
	{
		return TransformMethod.MOD_CLARK;
	}

	/** The subbasin's grid cells the next run computes with. */
	public void setCells( List<CellElement> cells )
	{
		this.cells = cells == null ? List.of() : cells;
		delays = null;
	}

	/** The excess of each cell over the step, in the order of the cells; null when every cell gets the subbasin's excess. */
	public void setCellExcess( double[] cellExcess )
	{
		this.cellExcess = cellExcess;
	}

	@Override
	public void reset()
	{
		super.reset();
		delays = null;
		arriving = null;
		outflow = 0.0;
	}

	/**
	 * Translates each cell's excess of the step by the cell's travel time and routes the flow
	 * arriving in the step through the linear reservoir, O = CA I + (1 - CA) O(previous) with
	 * CA = dt / (R + dt / 2), R at least dt / 2. -1, reported, when the subbasin has no grid cells; -1 when the time
	 * of concentration or storage coefficient is not positive.
	 */
	@Override
	public int applyToUnit( TimeStep step )
	{
		if ( cells.isEmpty() )
		{
			ErrorProcessor.notifyError( MessageFormat.format( Messages.getString( "ModClark_NoCells" ), getBasinLink().getName() ), ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST );
			return -1;
		}
		double dtHours = getTimeInterval() / 60.0;
		double tc = getTimeOfConcentration().getHecValue().value();
		double r = getStorageCoefficient().getHecValue().value();
		if ( !( tc > 0.0 ) || !( r > 0.0 ) )
			return -1;
		if ( delays == null )
		{
			double totalArea = 0.0;
			double maxLength = 0.0;
			for ( CellElement cell : cells )
			{
				totalArea += cell.getArea();
				maxLength = Math.max( maxLength, cell.getTravelLength() );
			}
			delays = new int[cells.size()];
			shares = new double[cells.size()];
			int longest = 0;
			for ( int i = 0; i < cells.size(); i++ )
			{
				double travelTime = maxLength > 0.0 ? tc * cells.get( i ).getTravelLength() / maxLength : 0.0;
				delays[i] = Math.max( (int)Math.ceil( travelTime / dtHours - 1e-9 ) - 1, 0 );
				shares[i] = totalArea > 0.0 ? cells.get( i ).getArea() / totalArea : 1.0 / cells.size();
				longest = Math.max( longest, delays[i] );
			}
			arriving = new double[longest + 1];
			routedR = floorR( r, dtHours );
		}
		// 1 MM on KM2 is 1000 M3, 1 IN on MI2 is 2,323,200 FT3, spread over the step; the cells'
		// excess falls on their own area (KM2)
		double area = 0.0;
		for ( CellElement cell : cells )
			area += cell.getArea();
		double unitVolume = getBasinLink().getUnitSystem() == 1 ? Dimension2.AREA_LARGE.toEnglish( area ) * 27878400.0 / 12.0 : area * 1000.0;
		double flowPerDepth = unitVolume / ( dtHours * 3600.0 );
		boolean perCell = cellExcess != null && cellExcess.length == cells.size();
		for ( int i = 0; i < cells.size(); i++ )
			arriving[delays[i]] += ( perCell ? cellExcess[i] : getExcess() ) * shares[i] * flowPerDepth;
		double inflow = arriving[0];
		System.arraycopy( arriving, 1, arriving, 0, arriving.length - 1 );
		arriving[arriving.length - 1] = 0.0;
		double ca = dtHours / ( routedR + 0.5 * dtHours );
		outflow = ca * inflow + ( 1.0 - ca ) * outflow;
		getRecorder().record( step, outflow );
		return 0;
	}
}
