/*
 * Forwards each Green and Ampt loss callback from the adapter to a hook under another name, so a
 * subclass overrides only the hooks it follows; every hook does nothing by default.
 */
package hms.model.basin.lossrates;

import hms.ParamRange;
import hms.model.basin.greenampt.InitialVariable;
import hms.model.basin.greenampt.LossParameterAdapter;

/**
 * Hears the Green and Ampt value changes of one subbasin's loss (see {@link Values}); a subclass
 * overrides the changes it follows.
 */
public abstract class Listener extends LossParameterAdapter
{
	protected Listener( Values values )
	{
		// Listens on the loss that the values view wraps, not on the values object itself.
		super( values.loss );
	}

	/**
	 * The hooks are empty, so a subclass that ignores a change needs no override for it.
	 */
	public void onVariableChange( InitialVariable variable ) {}

	public void onHydraulicConductivityChange( ParamRange range ) {}

	public void onMoistureDeficitChange( ParamRange range ) {}

	public void onWettingFrontSuctionChange( ParamRange range ) {}

	public void onInitialContentChange( ParamRange range ) {}

	public void onSaturatedContentChange( ParamRange range ) {}

	/**
	 * The overrides below only pass the argument on; they add no filtering or state.
	 */
	@Override
	public void onInitialVariableChanged( InitialVariable variable )
	{
		onVariableChange( variable );
	}

	@Override
	public void onConductivityChanged( ParamRange range )
	{
		onHydraulicConductivityChange( range );
	}

	@Override
	public void onInitialDeficitChanged( ParamRange range )
	{
		onMoistureDeficitChange( range );
	}

	@Override
	public void onWettingFrontSuctionChanged( ParamRange range )
	{
		onWettingFrontSuctionChange( range );
	}

	@Override
	public void onParameterChanged( ParamRange range )
	{
		onInitialContentChange( range );
	}

	@Override
	public void onSaturatedContentChanged( ParamRange range )
	{
		onSaturatedContentChange( range );
	}
}
