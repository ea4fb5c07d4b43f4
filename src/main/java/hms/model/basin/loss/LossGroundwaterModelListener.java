package hms.model.basin.loss;

import hms.ParamRange;
import hms.model.basin.ValueSource;

/**
 * Told of the changes to a gridded soil moisture accounting loss (LossGroundwaterModel): for each
 * of its gridded parameters the value source and the grid name, and its initial storages.
 * Constructing one registers it with the loss; unregister takes it off. Every callback does
 * nothing here; a subclass overrides the ones it needs.
 */
public abstract class LossGroundwaterModelListener
{
	private LossGroundwaterModel model;

	protected LossGroundwaterModelListener( LossGroundwaterModel model )
	{
		this.model = model;
		if ( model != null )
			model.addListener( this );
	}

	/** Stops listening; repeated calls do nothing. */
	public void unregister()
	{
		LossGroundwaterModel m = model;
		if ( m == null )
			return;
		m.removeListener( this );
		model = null;
	}

	public void onMaxInfilTypeChanged( ValueSource source ) {}

	public void onMaxInfilGridChanged( String grid ) {}

	public void onMaxSoilTypeChanged( ValueSource source ) {}

	public void onMaxSoilGridChanged( String grid ) {}

	public void onTensionTypeChanged( ValueSource source ) {}

	public void onTensionGridChanged( String grid ) {}

	public void onSoilPercTypeChanged( ValueSource source ) {}

	public void onSoilPercGridChanged( String grid ) {}

	public void onMaxGw1TypeChanged( ValueSource source ) {}

	public void onMaxGw1GridChanged( String grid ) {}

	public void onPercGw1TypeChanged( ValueSource source ) {}

	public void onPercGw1GridChanged( String grid ) {}

	public void onResGw1TypeChanged( ValueSource source ) {}

	public void onResGw1GridChanged( String grid ) {}

	public void onMaxGw2TypeChanged( ValueSource source ) {}

	public void onMaxGw2GridChanged( String grid ) {}

	public void onPercGw2TypeChanged( ValueSource source ) {}

	public void onPercGw2GridChanged( String grid ) {}

	public void onResGw2TypeChanged( ValueSource source ) {}

	public void onResGw2GridChanged( String grid ) {}

	public void onSoilChanged( ParamRange value ) {}

	public void onGw1Changed( ParamRange value ) {}

	public void onGw2Changed( ParamRange value ) {}
}
