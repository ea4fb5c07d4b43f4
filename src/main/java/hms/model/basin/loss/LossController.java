package hms.model.basin.loss;

import hms.ParamRange;

/**
 * Told of the changes an editor makes to a subbasin's Green and Ampt loss parameters
 * (LossParameters), each callback with the new value. Constructing one registers it with the
 * parameters; release takes it off. Every callback does nothing here; a subclass overrides the
 * ones it needs.
 */
public abstract class LossController
{
	private LossParameters parameters;

	protected LossController( LossParameters parameters )
	{
		this.parameters = parameters;
		if ( parameters != null )
			parameters.addController( this );
	}

	/** Stops listening; repeated calls do nothing. */
	public void release()
	{
		LossParameters p = parameters;
		if ( p == null )
			return;
		p.removeController( this );
		parameters = null;
	}

	public void initialStateChanged( CanopyInitialState state ) {}

	public void capillaryModeChanged( CapillaryMode mode ) {}

	/** A parameter given by its name in LossParameters (INITIAL_CONTENT ...) changed. */
	public void parameterChanged( String name, ParamRange value ) {}
}
