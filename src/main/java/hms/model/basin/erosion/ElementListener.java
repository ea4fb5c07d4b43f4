package hms.model.basin.erosion;

/**
 * Listener on the elements of an erosion selection (ElementSelectionContext): registered when
 * made, told the name of an element whose erosion settings changed (elementChanged). The callback
 * does nothing here; dispose takes the listener off.
 */
public class ElementListener
{
	private ElementSelectionContext context;

	public ElementListener( ElementSelectionContext context )
	{
		this.context = context;
		if ( context != null )
			context.addElementListener( this );
	}

	/** Stops the notifications; later calls do nothing. */
	public void dispose()
	{
		ElementSelectionContext c = context;
		context = null;
		if ( c != null )
			c.removeElementListener( this );
	}

	/** The erosion settings of the element of the name changed. */
	public void elementChanged( String elementName )
	{
	}
}
