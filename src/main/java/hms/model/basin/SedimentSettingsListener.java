package hms.model.basin;

/**
 * A listener on a basin's sediment settings, registered on construction and removed by detach;
 * the handlers of SedimentListener do nothing until a subclass overrides them.
 */
public class SedimentSettingsListener extends SedimentListener
{
	public SedimentSettingsListener( SedimentSettings settings )
	{
		super( settings );
	}
}
