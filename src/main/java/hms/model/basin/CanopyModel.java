package hms.model.basin;

/**
 * A canopy editor's listener on the basin its subbasin belongs to: registered when made, it hears
 * the basin's changes until unregistered (see BasinListener).
 */
public abstract class CanopyModel extends BasinListener
{
	protected CanopyModel( Basin basin )
	{
		super( basin );
	}
}
