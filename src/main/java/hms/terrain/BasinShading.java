package hms.terrain;

import hms.core.spatial.CoordinateTransformer;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.grid.io.DssGridBase;
import hms.model.basin.Basin;
import hms.model.basin.GridCell;
import hms.model.basin.identifiers.Identifier;
import hms.model.data.ModelRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;

/**
 * The shading of a basin's cells by day and by hour, as the gridded snow methods read it. The
 * basin's terrain keeps, for each day its solar shading was computed for, a file (TerrainData's
 * shading path) with one band per whole hour of solar time from sunrise to sunset, each grid
 * cell's shading coefficient (1 open, 0 shaded) scaled by 10000. A cell registered with the
 * basin's terrain catalog takes the value where its centroid falls; a cell with no place, outside
 * the grid, or a day or hour the terrain has no shading for has no value (NaN), which the snow
 * methods take as open. A day's value is the mean of its hours with the sun up.
 */
public class BasinShading
{
	private static final Logger LOGGER = Logger.getLogger( BasinShading.class.getName() );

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
		{
			Map<Identifier, double[]> sums = new HashMap<>();
			List<Map<Identifier, Double>> hours = read( d );
			// the first and last bands fall at or beyond sunrise and sunset, where every cell is dark
			for ( Map<Identifier, Double> hour : hours.size() > 2 ? hours.subList( 1, hours.size() - 1 ) : hours )
				hour.forEach( ( id, value ) -> {
					double[] sum = sums.computeIfAbsent( id, key -> new double[2] );
					sum[0] += value;
					sum[1]++;
				} );
			Map<Identifier, Double> means = new HashMap<>();
			sums.forEach( ( id, sum ) -> means.put( id, sum[0] / sum[1] ) );
			days.add( means );
		}
		return new ShadingTable( days );
	}

	/** One map of the cells' values for each hour of the shading day's span. */
	public ShadingResult computeShading( ShadingDay day )
	{
		List<Map<Identifier, Double>> bands = read( day.getDay() );
		// the file's bands run from its sunrise hour to its sunset hour, both as far from solar noon
		int first = 12 - ( bands.size() - 1 ) / 2;
		List<Map<Identifier, Double>> hours = new ArrayList<>();
		for ( int h = day.getStartHour(); h <= day.getEndHour(); h++ )
			hours.add( h - first >= 0 && h - first < bands.size() ? bands.get( h - first ) : Map.of() );
		return new ShadingResult( hours );
	}

	/** The registered cells' values in each band of the day's shading file; none without one. */
	private List<Map<Identifier, Double>> read( int day )
	{
		List<Map<Identifier, Double>> hours = new ArrayList<>();
		TerrainData terrain = ModelRegistry.findDataSourceByName( basin.getSettings().getTerrainName() );
		if ( terrain == null || !Files.isRegularFile( Path.of( terrain.getShadingFilePath( day ) ) ) )
			return hours;
		try ( DssGridBase file = DssGridBase.open( terrain.getShadingFilePath( day ) ) )
		{
			FloatRaster raster = file.getRaster();
			GridDefinition grid = raster.getGrid();
			Map<Identifier, Integer> indexes = new HashMap<>();
			try ( CoordinateTransformer toGrid = CoordinateTransformer.builder().fromWgs84().to( grid.getCrs() ).build() )
			{
				for ( Identifier id : basin.getTerrainCatalog().getIdentifiers() )
				{
					GridCell cell = basin.getTerrainCatalog().getGrid( id );
					if ( cell == null || cell.getPlace() == null )
						continue;
					Coordinate at = toGrid.transform( cell.getPlace() );
					int index = grid.cellIndex( at.x, at.y );
					if ( index >= 0 && index < grid.getNx() * grid.getNy() )
						indexes.put( id, index );
				}
			}
			for ( int band = 1; band <= raster.getBands(); band++ )
			{
				float[] values = raster.getBand( band );
				Map<Identifier, Double> hour = new HashMap<>();
				indexes.forEach( ( id, index ) -> {
					if ( values[index] >= 0f )
						hour.put( id, values[index] / 10000.0 );
				} );
				hours.add( hour );
			}
		}
		catch ( IOException | RuntimeException e )
		{
			LOGGER.log( Level.WARNING, e, e::getMessage );
			hours.clear();
		}
		return hours;
	}
}
