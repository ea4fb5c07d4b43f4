package hms.model.basin.loss;

import hms.model.basin.greenampt.LossCalculation;
import hms.model.basin.greenampt.LossMethodType;

import java.time.LocalDateTime;

/**
 * The loss state a subbasin's loss handler hands to its stepper: the loss model its loss-rate
 * method computes with; with none (no loss method) all the water is passed on.
 */
public class LossState implements LossCalculation
{
	private final LossCalculation model;
	private double outflow;

	public LossState( LossCalculation model )
	{
		this.model = model;
	}

	@Override
	public int computeLoss( LocalDateTime time, double precipitation, double storage )
	{
		if ( model == null )
		{
			outflow = precipitation;
			return 0;
		}
		return model.computeLoss( time, precipitation, storage );
	}

	@Override
	public double getAlpha()
	{
		return model == null ? 1.0 : model.getAlpha();
	}

	@Override
	public double getCapacity()
	{
		return model == null ? 0.0 : model.getCapacity();
	}

	@Override
	public double getOutflow()
	{
		return model == null ? outflow : model.getOutflow();
	}

	/** The loss of one elevation band of a subbasin: its own loss model of the subbasin's loss method. */
	public static class Band extends LossState implements LossComponent
	{
		private final LossMethodType method;

		public Band( LossCalculation model, LossMethodType method )
		{
			super( model );
			this.method = method;
		}

		@Override
		public LossMethodType getLossType()
		{
			return method;
		}
	}
}
