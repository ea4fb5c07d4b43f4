package hms.model.basin;

/**
 * A second outflow connection: a diversion's divert link or a reservoir's auxiliary outflow. It
 * is one of the target element's inputs, like a plain link, while the source keeps its main
 * downstream link; the source holds the connection as its divert or auxiliary link.
 */
public class BasinConnection extends ConnectionLink
{
	public BasinConnection( Diversion source, BasinElement target )
	{
		super( source, target, false );
		source.setLink( this );
	}

	public BasinConnection( Reservoir source, BasinElement target )
	{
		super( source, target, false );
		source.setAuxiliaryFlow( this );
	}

	/** Takes the connection out of the target element's inputs. */
	public void disconnect()
	{
		dispose();
	}

	@Override
	public boolean isAuxiliary()
	{
		return true;
	}
}
