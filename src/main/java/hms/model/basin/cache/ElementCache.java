package hms.model.basin.cache;

/**
 * The compute cache an element is attached to (BasinElement4.setElementCache). It carries the
 * diversion cache that the elements under it share.
 */
public class ElementCache
{
	private final DiversionCache diversionCache;

	public ElementCache( DiversionCache diversionCache )
	{
		this.diversionCache = diversionCache;
	}

	public DiversionCache getDiversionCache()
	{
		return diversionCache;
	}
}
