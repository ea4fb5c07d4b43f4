package hms.model.basin.link;

import hms.model.basin.Basin;

/**
 * Gives a basin's element linkage: a basin with a coordinate system links its elements to 2-D
 * flow areas (TwoDLinkage); one without has no links.
 */
public class LinkManager
{
    private final Basin basin;

    public LinkManager( Basin basin )
    {
	this.basin = basin;
    }

    public ElementLinkage getLinkage()
    {
	if ( basin.getProjection().isDefined() )
	    return new TwoDLinkage( basin.getElements() );
	return new ElementLinkage();
    }
}
