package hms.model.basin.transform;

import hms.ParamRange;
import hms.model.basin.clark.ClarkListener;
import hms.model.basin.clark.ClarkMethodType;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.mesh.DiscretizationType;

/**
 * A listener of one Clark transform that registers itself on it when made. Subclasses override
 * the changes they care for; the time of concentration and the storage coefficient arrive as
 * onConcentrationChanged and onStorageChanged.
 */
public abstract class TransformListener implements ClarkListener
{
	protected final ClarkTransform transform;

	protected TransformListener( ClarkTransform transform )
	{
		this.transform = transform;
		transform.addObserver( this );
	}

	/** Stops listening to the transform. */
	public void dispose()
	{
		transform.removeObserver( this );
	}

	public void onConcentrationChanged( ParamRange value )
	{
	}

	public void onStorageChanged( ParamRange value )
	{
	}

	@Override
	public void onTcChanged( ParamRange value )
	{
		onConcentrationChanged( value );
	}

	@Override
	public void onRChanged( ParamRange value )
	{
		onStorageChanged( value );
	}

	@Override
	public void onIndexExcessChanged( ParamRange value )
	{
	}

	@Override
	public void onFlowPathLengthChanged( ParamRange value )
	{
	}

	@Override
	public void onFlowPathSlopeChanged( ParamRange value )
	{
	}

	@Override
	public void onResistanceChanged( ParamRange value )
	{
	}

	@Override
	public void onTimeAreaMethodChanged( DiscretizationType method )
	{
	}

	@Override
	public void onTimeAreaCurveChanged( String name )
	{
	}

	@Override
	public void onExcessTcCurveChanged( String name )
	{
	}

	@Override
	public void onExcessRCurveChanged( String name )
	{
	}

	@Override
	public void onClarkMethodChanged( ClarkMethodType method )
	{
	}
}
