package hms.model.basin.link;

import java.util.ArrayList;
import java.util.List;

import hms.model.element.ElementType;

/** The links of a basin's elements; a basin without a coordinate system has none. */
public class ElementLinkage
{
    protected final List<ElementLink> links = new ArrayList<>();

    /** The links to elements of that type, in basin order. */
    public List<ElementLink> getLinks( ElementType type )
    {
	List<ElementLink> list = new ArrayList<>();
	for ( ElementLink link : links )
	{
	    if ( link.getType() == type )
		list.add( link );
	}
	return list;
    }
}
