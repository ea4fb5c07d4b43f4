package hms.model.basin.elements;

import hms.model.basin.ParameterBlock;
import hms.model.basin.Subbasin2;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.transform.KinematicWaveTransform;

/**
 * The collector channels of a subbasin's kinematic wave transform, by index: 1 the subcollector,
 * 2 the collector. A collector is used (routed) once its tab gave it a length, Manning's n, area
 * or a dimension of its shape.
 */
public class ElementList
{
	private static final String[] NAMES = { null, "Subcollector", "Collector", "Channel" };

	private final Subbasin2 subbasin;
	private final ParameterBlock block;
	private final int unitSystem;

	private ElementList( Subbasin2 subbasin, ParameterBlock block, int unitSystem )
	{
		this.subbasin = subbasin;
		this.block = block;
		this.unitSystem = unitSystem;
	}

	/** The subbasin whose collectors these are. */
	public Subbasin2 getSubbasin()
	{
		return subbasin;
	}

	/** The collectors of the subbasin's kinematic wave transform (the subbasin is given that transform). */
	public static ElementList of( Subbasin2 subbasin )
	{
		KinematicWaveTransform transform = (KinematicWaveTransform)subbasin.setTransformMethod(
			TransformMethod.KINEMATIC_WAVE );
		return new ElementList( subbasin, transform.getParameters(), subbasin.getUnitSystem() );
	}

	/** The collector of the index (1 subcollector, 2 collector). */
	public BasinElement element( int index )
	{
		return new BasinElement( block, NAMES[index], unitSystem );
	}

	/** Deep channels are not offered for collectors: a deep collector is routed as a rectangle. */
	public boolean isDeepDisabled()
	{
		return true;
	}

	/** The channel of the index as the transform's tabs number them (1 subcollector, 2 collector, 3 main channel). */
	public BasinElement getChannel( int index )
	{
		return element( index );
	}

	/** The distance-elevation table an eight-point channel takes; null when the file gave none. */
	public String getDefaultCrossSection()
	{
		return block.getText( "Cross Section Name" );
	}

	/** Marks whether the collector is routed ("Collector Used"). */
	public void setElementUsed( int index, boolean used )
	{
		block.setText( NAMES[index] + " Used", used ? "Yes" : "No" );
	}
}
