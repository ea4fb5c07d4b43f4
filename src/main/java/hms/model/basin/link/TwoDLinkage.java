package hms.model.basin.link;

import java.util.List;

import hms.model.basin.BasinElement4;

/**
 * The links of a georeferenced basin's elements to 2-D flow areas: every element of the basin, by
 * its position, can take a 2-D area (a subbasin as its 2-D transform).
 */
public class TwoDLinkage extends ElementLinkage
{
    public TwoDLinkage( List<BasinElement4> elements )
    {
	for ( int i = 0; i < elements.size(); i++ )
	    links.add( new ElementLink( i, elements.get( i ).getElementType() ) );
    }
}
