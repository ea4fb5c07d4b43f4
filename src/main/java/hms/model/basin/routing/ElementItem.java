package hms.model.basin.routing;

import hms.model.basin.ElementBand;

/** An elevation band of a subbasin's banded snow, as a BandContainer builds an ElementBand on it (SnowMethod.ElementItem). */
public interface ElementItem
{
	/** The snow component the band computes with: this item alone. */
	RoutingComponent routingFor( ElementBand band );

	/** The band's elevation. */
	double getElevation();
}
