package hms.model.basin.loss;

import hms.ParamRange;
import hms.model.basin.ValueSource;

/**
 * Told of the changes to a curve-number loss (CurveNumberModel): constructing one registers it
 * with the model, detach takes it off. Every callback does nothing here; a subclass overrides the
 * ones it needs.
 */
public abstract class CurveNumberModelListener
{
	private CurveNumberModel model;

	protected CurveNumberModelListener( CurveNumberModel model )
	{
		this.model = model;
		if ( model != null )
			model.addListener( this );
	}

	/** Stops listening; repeated calls do nothing. */
	public void detach()
	{
		CurveNumberModel m = model;
		if ( m == null )
			return;
		m.removeListener( this );
		model = null;
	}

	public void curveNumberSourceChanged( ValueSource source )
	{
	}

	public void gridChanged( String gridName )
	{
	}

	public void ratioChanged( ParamRange value )
	{
	}

	public void factorChanged( ParamRange value )
	{
	}
}
