package hms.model.basin.lossrate;

import hms.ParamRange;
import hms.model.basin.greenampt.LossParameterListener;

/**
 * Told when a parameter of a deficit and constant loss changes; registered on the loss when made,
 * until unregister. The handlers do nothing: a subclass overrides those it needs.
 */
public class DeficitConstantObserver extends LossParameterListener
{
	public DeficitConstantObserver( DeficitConstantLoss loss )
	{
		super( loss );
	}

	public void initialDeficitChanged( ParamRange value )
	{
	}

	public void maximumDeficitChanged( ParamRange value )
	{
	}

	public void percolationRateChanged( ParamRange value )
	{
	}

	public void percentImperviousChanged( ParamRange value )
	{
	}
}
