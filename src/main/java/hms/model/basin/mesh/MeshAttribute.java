package hms.model.basin.mesh;

import hms.Messages;

/** The parameters of a Maricopa County S-graph transform, as the basin tables label them. */
public enum MeshAttribute
{
	STREAM_LENGTH,
	CENTROID_LENGTH,
	STREAM_SLOPE,
	ROUGHNESS,
	M_EXPONENT,
	P_EXPONENT;

	public String getLabel( boolean isPadded )
	{
		return Messages.getString( "MeshAttribute_" + name() );
	}
}
