package hms.model.basin.kwave;

/**
 * What a channel is made for: the route that owns it (KinematicWaveRoute), which gives the unit
 * system the channel's parameters start in (1 English, 2 SI).
 */
public interface SortElementsListener
{
	int getUnitSystem();
}
