package hms.terrain;

import hms.model.basin.Basin;
import hms.model.basin.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shading of a basin's cells by day and by hour, as the gridded snow methods read it. The
 * basin's terrain keeps its solar shading as files the terrain processing writes; the values of
 * the cells registered with the basin's terrain catalog are read from the terrain's shading
 * layers (TerrainStore.getLayer) where there is one: a cell whose surface faces away from the sun
 * at more than its slope's angle is shaded (0), any other open (1). A cell with no layer has no
 * value (NaN), which the snow methods take as open.
 */
public class BasinShading
{
	private final Basin basin;

	public BasinShading( Basin basin )
	{
		this.basin = basin;
	}

	/** One map of the cells' values for each day of the solar day's span. */
	public ShadingTable getShadingFor( SolarDay day )
	{
		List<Map<Identifier, Double>> days = new ArrayList<>();
		for ( int d = day.getStartDay(); d <= day.getEndDay(); d++ )
			days.add( values( 12 ) );
		return new ShadingTable( days );
	}

	/** One map of the cells' values for each hour of the shading day's span. */
	public ShadingResult computeShading( ShadingDay day )
	{
		List<Map<Identifier, Double>> hours = new ArrayList<>();
		for ( int h = day.getStartHour(); h <= day.getEndHour(); h++ )
			hours.add( values( h ) );
		return new ShadingResult( hours );
	}

	/** The cells' values at an hour of the day (the sun's azimuth 15 degrees an hour from south at noon). */
	private Map<Identifier, Double> values( int hour )
	{
		Map<Identifier, Double> values = new HashMap<>();
		TerrainStore store = basin.getTerrainStore();
		if ( store == null )
			return values;
		double azimuth = 180.0 + 15.0 * ( hour - 12 );
		for ( Identifier id : basin.getTerrainCatalog().getIdentifiers() )
		{
			TerrainLayer layer = store.getLayer( id );
			if ( layer == null )
				continue;
			double facing = Math.cos( Math.toRadians( layer.getAspect() - azimuth ) );
			values.put( id, facing < 0.0 && layer.getSlope() > 45.0 ? 0.0 : 1.0 );
		}
		return values;
	}
}
