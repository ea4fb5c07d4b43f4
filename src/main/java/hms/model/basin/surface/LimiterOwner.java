package hms.model.basin.surface;

import hms.model.basin.BasinLink;

/** What holds an infiltration limit: the surface method of a subbasin, which gives the subbasin. */
public interface LimiterOwner
{
	BasinLink getElement();
}
