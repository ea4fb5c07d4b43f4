package hms.model.basin.sediment;

import hms.ParamRange;

/**
 * Both callbacks are empty, so a subclass overrides only the changes it needs.
 */
public class ErosionParameterListener extends SedimentListener2
{
	public ErosionParameterListener(ErosionModelBase source)
	{
		super(source);
	}
	
	
	// Stops the notifications (detach).
	public void unregister() {
		detach();
	}

	// Called when the relief parameter of the source model changes.
	public void onReliefChanged(ParamRange reliefParameter) {
    }
	
	// Called when the total burn area parameter of the source model changes.
	public void onTotalBurnAreaChanged(ParamRange totalBurnAreaParameter) {
    }
}
