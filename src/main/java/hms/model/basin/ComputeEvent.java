package hms.model.basin;

/**
 * A computed result of one element, filed with the computation point it routes to (see
 * BasinManager) and passed to BasinObserver's compute callbacks.
 */
public class ComputeEvent
{
	private final String elementName;

	public ComputeEvent( String elementName )
	{
		this.elementName = elementName;
	}

	/** The element that computed the result. */
	public String getElementName()
	{
		return elementName;
	}
}
