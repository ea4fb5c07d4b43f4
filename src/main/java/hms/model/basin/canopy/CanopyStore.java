package hms.model.basin.canopy;

/**
 * A canopy's crop coefficient grid as its observers (CanopyStoreObserver) follow it: each new
 * grid name is told to them. A subbasin's canopy component is one (CanopyParameters).
 */
public interface CanopyStore
{
	void addObserver( CanopyStoreObserver observer );
}
