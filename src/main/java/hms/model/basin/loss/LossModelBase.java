package hms.model.basin.loss;

import hms.ParamRange;
import hms.model.basin.ValueSource;

/**
 * Told of the changes to a deficit and constant loss (LossModelData): for each of its four
 * parameters (initial deficit, maximum deficit, constant rate, impervious area) the value source,
 * the grid name and the ratio. Constructing one registers it with the loss, release takes it off.
 * Every callback does nothing here; a subclass overrides the ones it needs.
 */
public abstract class LossModelBase
{
	private LossModelData model;

	protected LossModelBase( LossModelData model )
	{
		this.model = model;
		if ( model != null )
			model.addListener( this );
	}

	/** Stops listening; repeated calls do nothing. */
	public void release()
	{
		LossModelData m = model;
		if ( m == null )
			return;
		m.removeListener( this );
		model = null;
	}

	public void initialDeficitSourceChanged( ValueSource source ) {}

	public void initialDeficitGridChanged( String name ) {}

	public void initialDeficitRatioChanged( ParamRange qty ) {}

	public void maximumDeficitSourceChanged( ValueSource source ) {}

	public void maximumDeficitGridChanged( String name ) {}

	public void maximumDeficitRatioChanged( ParamRange qty ) {}

	public void constantRateSourceChanged( ValueSource source ) {}

	public void constantRateGridChanged( String name ) {}

	public void constantRateRatioChanged( ParamRange qty ) {}

	public void imperviousSourceChanged( ValueSource source ) {}

	public void imperviousGridChanged( String name ) {}

	public void imperviousRatioChanged( ParamRange qty ) {}
}
