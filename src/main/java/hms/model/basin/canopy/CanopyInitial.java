package hms.model.basin.canopy;

/**
 * A canopy's crop coefficient gage as its observers (CanopyInitialObserver) follow it: each new
 * gage name is told to them. A subbasin's canopy component is one (CanopyParameters).
 */
public interface CanopyInitial
{
	void addObserver( CanopyInitialObserver observer );
}
