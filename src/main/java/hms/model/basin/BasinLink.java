package hms.model.basin;

import hec.heclib.util.HecTime;

import hms.geo.Coordinate;
import hms.model.TimeStep;
import hms.model.basin.canopy.MethodParameters;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.greenampt.LossRateMethod;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.basin.type.Discretization;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import java.util.List;

/**
 * A subbasin element as 001's methods see it (loss rate, transform, snow, canopy and gridded
 * precipitation methods): a network element with a name used for its zonal features, the loss
 * method and transform it uses, the meteorologic model it computes with, how many time windows
 * its time-varying parameters hold, and one compute step. The concrete subbasin supplies these;
 * this base answers for what follows from them.
 */
public abstract class BasinLink extends BasinElement2
{
	public BasinLink( String name, int index, int type, Basin network, double x, double y, double width,
		double height )
	{
		super( name, index, type, network, x, y, width, height );
	}

	/** A copy of the source subbasin placed in the target network. */
	public BasinLink( Basin target, BasinLink source )
	{
		super( target, source );
	}

	/**
	 * The specification of the subbasin's cells: its discretization (type SpecificationType, the
	 * discretization types); a lumped subbasin's is of type NONE.
	 */
	public Discretization getSpecification()
	{
		return null;
	}

	/** The meteorologic model the subbasin computes with. */
	public abstract MetModel getMetModel();

	/** The grid cells the gridded met methods give values to; a lumped element has none. */
	public List<GridCell> getGridCells()
	{
		return List.of();
	}

	public boolean hasGridCells()
	{
		return !getGridCells().isEmpty();
	}

	/** The grid cells, as the MetSim temperature method names them. */
	public List<GridCell> getElements()
	{
		return getGridCells();
	}

	public boolean hasElements()
	{
		return hasGridCells();
	}

	/** The simple canopy of the first plane as the canopy editor edits it; null without one. */
	public MethodParameters getFirstCanopy()
	{
		return null;
	}

	/** The simple canopy of the second plane as the canopy editor edits it; null without one. */
	public MethodParameters getSecondCanopy()
	{
		return null;
	}

	/** The loss-rate method of the subbasin (its parameters and state). */
	public abstract LossRateMethod getLossMethod();

	/** The loss method chosen for the subbasin: here the type of its loss-rate method; none without one. */
	public LossMethodType getLossMethodType()
	{
		LossRateMethod method = getLossMethod();
		return method == null ? LossMethodType.LOSS_RATE_NONE : method.getLossType();
	}

	/** The loss-rate method of the second plane; null for a subbasin with one plane. */
	public LossRateMethod getSecondLossMethod()
	{
		return null;
	}

	/** The parameters of the surface method; null without one. */
	public SurfaceParameters getSurfaceParameters()
	{
		return null;
	}

	/** The parameters of the second plane's surface method; null without one. */
	public SurfaceParameters getSecondSurfaceParameters()
	{
		return null;
	}

	/** The transform the subbasin uses. */
	public abstract TransformMethod getTransform();

	/** The number of time windows the subbasin's time-varying parameters are given for. */
	public abstract int getTimeWindowCount();

	/** True when the basin computes the subbasin's precipitation, not the met model. */
	public abstract boolean isComputedByBasin();

	/** Computes the subbasin for one time step; a negative result is a failure. */
	public abstract int compute( TimeStep step );

	/** The transform of the subbasin, under the name the basin editor uses. */
	public TransformMethod getModelType()
	{
		return getTransform();
	}

	/** The name the subbasin's features carry (its element name). */
	public String getBasinName()
	{
		return getName();
	}

	/** The run the subbasin is computed in: its basin's simulation run; null outside a run. */
	public Project2 getSimulation()
	{
		Basin basin = getBasin();
		return basin == null ? null : basin.getSimulationRun();
	}

	/** The run the subbasin is computed in (getSimulation), as the surface methods name it. */
	public Project2 getProject()
	{
		return getSimulation();
	}

	private final Coordinate latitude = new Coordinate( () -> {} );
	private final Coordinate longitude = new Coordinate( () -> {} );

	/** The latitude of the subbasin (degrees); undefined until set. */
	public Coordinate getLatitude()
	{
		return latitude;
	}

	/** The longitude of the subbasin (degrees); undefined until set. */
	public Coordinate getLongitude()
	{
		return longitude;
	}

	/** The subbasin as its drainage area (getArea). */
	public BasinLink getDrainageArea()
	{
		return this;
	}

	/** The grid the subbasin's cells lie on: valid when the subbasin has grid cells. */
	public GridDefinition getGridDefinition()
	{
		return new GridDefinition( hasGridCells() );
	}

	/** Whether a subbasin's cells make up a grid the gridded methods can compute on. */
	public record GridDefinition( boolean isValid )
	{
	}

	/**
	 * The gridded loss of a gridded loss method (its grids and initial storages, as the gridded
	 * loss editors show them); null for another method or none.
	 */
	public hms.model.basin.greenampt.BasinElement getGriddedLoss()
	{
		return null;
	}
}
