package hms.model.basin.loss;

import hms.model.basin.BandedComponent;
import hms.model.basin.ElementBand;
import hms.model.basin.greenampt.LossMethodType;

/** The loss component a subbasin's loss handler is made for: its loss method's parameters (LossParameters). */
public interface LossComponent extends BandedComponent
{
	LossMethodType getLossType();

	/** A band's figure for the loss: the water its loss took over the step. */
	@Override
	default double bandValue( ElementBand band )
	{
		return band.getLoss();
	}
}
