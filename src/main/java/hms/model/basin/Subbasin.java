package hms.model.basin;

import hms.model.basin.erosion.ComputeSettings;
import hms.model.basin.sediment2.SedimentProperties;

/**
 * A subbasin element whose sediment is computed by the 2-D solver: besides what every subbasin
 * keeps (Subbasin2), it has the non-cohesive sediment classes and the sediment properties the
 * solver is set up with (Native2DSolverWrapper.setSedimentProperties2).
 */
public abstract class Subbasin extends Subbasin2
{
	public Subbasin( String name, int index, int type, Basin network, double x, double y, double width,
		double height )
	{
		super( name, index, type, network, x, y, width, height );
	}

	/** A copy of the source subbasin placed in the target network. */
	public Subbasin( Basin target, Subbasin source )
	{
		super( target, source );
	}

	/** The non-cohesive sediment classes, finest first. */
	public abstract ComputeSettings getNonCohesiveSettings();

	public abstract SedimentProperties getSedimentProperties();

	/** The slope of the subbasin's bed (ft/ft, m/m) the erosion methods compute with. */
	public abstract double getBedSlope();

	/** The routing of the subbasin's excess: its transform's component (see MeshRouting). */
	public hms.model.basin.mesh.BasinComponent getRouting()
	{
		return getTransformComponent();
	}
}
