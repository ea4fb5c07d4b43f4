package hms.model.basin.loss;

import hms.model.Attribute2;
import hms.model.basin.ReachElement;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.routing.MethodParameters;

/**
 * Constant channel loss: a fixed flow rate is lost from the routed flow, then a fraction of what
 * remains; the reach never loses more than the flow it carries.
 */
public class ConstantLoss extends LossMethodType
{
	private final Attribute2 rate;
	private final Attribute2 fraction;

	public ConstantLoss( ReachElement reach )
	{
		super( reach );
		rate = addParameter( "Rate", 0.0, 1.0E6, 3, "M3/S" );
		fraction = addParameter( "Fraction", 0.0, 1.0, 3, "" );
	}

	public ConstantLoss( ConstantLoss source, ReachElement reach )
	{
		this( reach );
		setFrom( source );
	}

	@Override
	public ChannelLossGainComponent getType()
	{
		return ChannelLossGainComponent.CONSTANT;
	}

	public Attribute2 getRate()
	{
		return rate;
	}

	public Attribute2 getFraction()
	{
		return fraction;
	}

	@Override
	public double applyLoss( double flow, int minutes )
	{
		double lost = valueOf( rate );
		double part = valueOf( fraction );
		double remaining = flow - ( lost == MethodParameters.MISSING ? 0.0 : lost );
		if ( remaining <= 0.0 )
		{
			return 0.0;
		}
		return part == MethodParameters.MISSING ? remaining : remaining * ( 1.0 - part );
	}
}
