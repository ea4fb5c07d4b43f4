package hms.model.basin;

import hms.model.element.ElementType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Questions about how the elements of a basin's network are linked.
 */
public final class BasinLinks
{
	private BasinLinks()
	{
	}

	/**
	 * The elements of the list (other than the element itself) whose flow passes through the
	 * element: walking downstream from one of them meets the element, or meets the element's outlet
	 * (its downstream element) by way of a reach, the stream that runs through the element when it is a
	 * subbasin.
	 */
	public static List<BasinElement4> getDependents( List<BasinElement4> elements, BasinElement4 element )
	{
		List<BasinElement4> dependents = new ArrayList<>();
		for ( BasinElement4 candidate : elements )
		{
			if ( candidate != element && drainsThrough( candidate, element ) )
				dependents.add( candidate );
		}
		return dependents;
	}

	private static boolean drainsThrough( BasinElement4 from, BasinElement4 element )
	{
		BasinElement4 outlet = element.getDownstreamBasinElement();
		Set<BasinElement4> seen = new HashSet<>();
		BasinElement4 previous = from;
		for ( BasinElement4 e = from.getDownstreamBasinElement(); e != null && seen.add( e ); e = e.getDownstreamBasinElement() )
		{
			if ( e == element )
				return true;
			if ( e == outlet && ElementType.SUBBASIN.equals( element.getElementType() )
				&& ElementType.REACH.equals( previous.getElementType() ) )
				return true;
			previous = e;
		}
		return false;
	}
}
