package hms.model.basin;

import java.util.List;

/**
 * The network rules of BasinElement4 (isUpstreamOf, isOutputEnabled, isRouted) for elements that
 * are not BasinElement4, such as the 2D connections of a mesh: they answer from the element's
 * inputs in the same way.
 */
public final class ConnectionValidator
{
	private ConnectionValidator()
	{
	}

	/**
	 * The element is upstream of the other if other is not one of its direct inputs and is not
	 * reached from it, so that a link from element to other closes no loop.
	 */
	public static boolean isUpstreamOf( BasinElement element, BasinElement other )
	{
		for ( ConnectionLink link : (List< ConnectionLink >)element.getInputs() )
		{
			if ( other.equals( link.getFrom() ) )
			{
				return false;
			}
		}
		return !other.isOutputEnabled( element.getName() );
	}

	/**
	 * True when name is the element or any element reached through its inputs, reverse links
	 * included. A null name gives false.
	 */
	public static boolean isOutputEnabled( BasinElement element, String name )
	{
		if ( name == null )
		{
			return false;
		}
		if ( name.equals( element.getName() ) )
		{
			return true;
		}
		List inputs = element.getInputs();
		if ( inputs != null )
		{
			for ( ConnectionLink input : (List< ConnectionLink >)inputs )
			{
				if ( input.getFrom().getCell().isOutputEnabled( name ) )
				{
					return true;
				}
			}
		}
		return false;
	}

	/** True when a non-reverse input comes from a routed element. */
	public static boolean isRouted( BasinElement element )
	{
		for ( ConnectionLink link : (List< ConnectionLink >)element.getInputs() )
		{
			if ( !link.isReverse()  &&  link.getFrom().isRouted() )
			{
				return true;
			}
		}
		return false;
	}
}
