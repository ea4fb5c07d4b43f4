package hms.model.basin.loss;

import hms.ParamRange;
import hms.model.basin.SubbasinBase;
import hms.model.basin.greenampt.BasinElement;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.greenampt.LossModel;
import hms.model.basin.greenampt.LossRateMethod;
import hms.model.data.GridType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * The handler of a subbasin's loss method: the loss-rate method of the method (ScsLossMethod,
 * GreenAmptLossMethod ...) computing on the subbasin as one cell, with the loss model made from
 * the loss component's parameters. Without a method (no loss) its state passes all the water on.
 */
public class LossHandler extends LossRateMethod
{
	protected final SubbasinBase owner;
	private final LossRateMethod method;
	private LossComponent component;
	private BasinElement model;

	public LossHandler( SubbasinBase owner, LossRateMethod method )
	{
		super( owner.getAreaCell() );
		this.owner = owner;
		this.method = method;
	}

	@Override
	public LossMethodType getLossType()
	{
		if ( component != null )
			return component.getLossType();
		return method == null ? LossMethodType.LOSS_RATE_NONE : method.getLossType();
	}

	/** Finishes the method's run and lets it go. */
	public void dispose()
	{
		if ( method != null )
		{
			method.finish();
			method.release();
		}
		release();
	}

	/**
	 * Takes the component and makes the loss model of its parameters, which the method then
	 * computes with: 0, or negative when it could not.
	 */
	public int initialize( LossComponent component )
	{
		this.component = component;
		model = null;
		if ( method == null || !( component instanceof LossParameters parameters ) )
			return 0;
		if ( owner.newLossModel( component.getLossType(), parameters ) instanceof BasinElement element )
			model = element;
		return model == null ? -1 : method.computeLossRate( model );
	}

	/** A step begins: the method computes at the step's length (made from the model when it has no state yet). */
	public void initializeState()
	{
		if ( method == null || model == null )
			return;
		if ( method.getState() == null )
			method.computeLossRate( model );
		if ( method.getState() instanceof LossModel lossModel && owner.getStepMinutes() > 0 )
			lossModel.setIntervalMinutes( owner.getStepMinutes() );
	}

	@Override
	public LossState getState()
	{
		return new LossState( method == null ? null : method.getState() );
	}

	@Override
	public void finish()
	{
		if ( method != null )
			method.finish();
	}

	@Override
	public void setActive( boolean active )
	{
		if ( method != null )
			method.setActive( active );
	}

	@Override
	public int writeReport( PrintWriter out )
	{
		return method == null ? 0 : method.writeReport( out );
	}

	@Override
	public int applyLossRecords( List<PropertyEntry> list )
	{
		return method == null ? 0 : method.applyLossRecords( list );
	}

	@Override
	public int computeLossRate( BasinElement element )
	{
		return method == null ? 0 : method.computeLossRate( element );
	}

	@Override
	public void prepare( GridType g, ParamRange r )
	{
		if ( method != null )
			method.prepare( g, r );
	}

	@Override
	public double getOutflow()
	{
		return getState().getOutflow();
	}

	@Override
	public double getPercolation()
	{
		return method == null ? 0.0 : method.getPercolation();
	}

	@Override
	public double getImpervious()
	{
		return method == null ? 0.0 : method.getImpervious();
	}

	@Override
	public double getMaximumDeficit()
	{
		return method == null ? 0.0 : method.getMaximumDeficit();
	}

	@Override
	public double getLoss()
	{
		return method == null ? 0.0 : method.getLoss();
	}

	@Override
	public double getRateValue()
	{
		return method == null ? 0.0 : method.getRateValue();
	}
}
