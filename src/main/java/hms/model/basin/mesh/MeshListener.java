package hms.model.basin.mesh;

import hms.ParamRange;

/**
 * A listener of one S-graph transform's parameters that registers itself on it when made.
 * Subclasses override the changes they care for; each arrives with the new value.
 */
public abstract class MeshListener
{
	protected final Mesh mesh;

	protected MeshListener( Mesh mesh )
	{
		this.mesh = mesh;
		mesh.addListener( this );
	}

	/** Stops listening to the transform. */
	public void dispose()
	{
		mesh.removeListener( this );
	}

	public void onStreamLengthChanged( ParamRange value )
	{
	}

	public void onCentroidLengthChanged( ParamRange value )
	{
	}

	public void onStreamSlopeChanged( ParamRange value )
	{
	}

	public void onRoughnessCoefficientChanged( ParamRange value )
	{
	}

	public void onMExponentChanged( ParamRange value )
	{
	}

	public void onPExponentChanged( ParamRange value )
	{
	}
}
