package hms.core.gis;

import hms.ParamRange;
import hms.a.e.raster.RasterSource;
import hms.a.e.raster.TiffWriter;
import hms.core.BasinFiles;
import hms.core.GeometryConverter;
import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.breakpoint.BreakPoint;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.terrain.TerrainData;
import hms.util.DataTimeUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import tech.units.indriya.unit.Units;
import systems.uom.common.USCustomary;
import si.uom.SI;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import app.reach.ReachAnalysis;

/**
 * Runs the terrain steps of a basin (sink fill, stream identification) on the terrain data its
 * record names, in the basin's coordinate system. The int results are 0 on success.
 */
public class BasinProcessor
{
	private Basin basin;

	public void setBasinModel( Basin basin )
	{
		this.basin = basin;
	}

	/** The terrain data the basin's record names; null when the project has none of that name. */
	private TerrainData getTerrain()
	{
		return basin == null ? null : basin.getTerrainData().getTerrain();
	}

	/**
	 * The step run on the project's basin whose folder is basinDirectory, for callers that name
	 * the basin by its folder only; none when no basin has that folder.
	 */
	private <T> T inBasinOf( String basinDirectory, T none, Supplier<T> step )
	{
		for ( BasinModel proxy : ModelRegistry.getBasinProxyList() )
		{
			if ( !DataTimeUtil.combine( DataComparators.basinsDirectory(),
				DataTimeUtil.toFileName( proxy.getName(), "" ) ).equals( basinDirectory ) )
				continue;
			basin = proxy.acquire();
			try
			{
				return step.get();
			}
			finally
			{
				basin = null;
				proxy.release();
			}
		}
		return none;
	}

	private String getProjection()
	{
		return basin.getSpatialProperties().getWkt();
	}

	/**
	 * The GIS characteristics of the basin's subbasins and reaches: its features database, and the
	 * elevations, D8 directions and stream cells of its terrain in its coordinate system; null
	 * when the basin has no terrain.
	 */
	public ReachAnalysis analysis()
	{
		TerrainData terrain = getTerrain();
		if ( terrain == null )
			return null;
		String projection = getProjection();
		return ReachAnalysis.builder()
			.setFeaturesPath( BasinFiles.databasePath( basin ).toString() )
			.setSubbasinLayerId( BasinFiles.layerName( ElementType.SUBBASIN ) )
			.setSubbasinFieldId( "name" )
			.setElevationRasterPath( terrain.getTerrainFileFor( projection ) )
			.setElevationUnits( SpatialReferenceUtils.getLinearUnit( projection ) )
			.setFlowDirectionRasterPath( terrain.getFlowDirectionPath( projection ) )
			.setStreamBinRasterPath( terrain.getAuxiliaryPath( projection ) )
			.setTargetUnits( basin.getUnits() == 1 ? USCustomary.getInstance() : SI.getInstance() )
			.build();
	}

	/** Computes the depressionless and sink locations grids; 1 when the basin has no terrain. */
	public int fillSinks()
	{
		TerrainData terrain = getTerrain();
		if ( terrain == null )
			return 1;
		terrain.computeDepressionless( getProjection() );
		return 0;
	}

	/**
	 * The stream threshold stored with the basin's terrain, in KM2; -Float.MAX_VALUE when the
	 * terrain has none.
	 */
	public double getDefaultStreamThreshold( String basinDirectory )
	{
		if ( basin == null )
			return inBasinOf( basinDirectory, (double) -Float.MAX_VALUE, () -> getDefaultStreamThreshold( basinDirectory ) );
		TerrainData terrain = getTerrain();
		if ( terrain == null || !terrain.hasStreamThreshold() )
			return -Float.MAX_VALUE;
		return terrain.getStreamThreshold().to( Units.SQUARE_METRE ).getValue().doubleValue() / 1.0e6;
	}

	/**
	 * Identifies the streams of the basin's terrain with the threshold (KM2), computing the flow
	 * grids first when they are missing; 1 when the basin has no terrain.
	 */
	public int identifyStreams( double threshold, String basinDirectory )
	{
		if ( basin == null )
			return inBasinOf( basinDirectory, 1, () -> identifyStreams( threshold, basinDirectory ) );
		TerrainData terrain = getTerrain();
		if ( terrain == null )
			return 1;
		String projection = getProjection();
		terrain.setStreamThresholdValue( threshold * 1.0e6, Units.SQUARE_METRE );
		if ( !terrain.hasFlowFiles( projection ) )
			terrain.computeFlowRouting( projection );
		terrain.computeStreams( projection );
		try
		{
			// The basin's own classes (BasinFileManager) read these grids from its folder.
			Path directory = Path.of( basin.getFileManager().getDirectory() );
			Files.createDirectories( directory );
			copy( terrain.getTerrainFileFor( projection ), directory, DataComparators.demFileName() );
			copy( terrain.getFlowDirectionPath( projection ), directory, DataComparators.flowDirectionFileName() );
			copy( terrain.getFlowDirectionPath( projection ), directory, DataComparators.flowDirectionUnitFileName() );
			copy( terrain.getAuxiliaryPath( projection ), directory, DataComparators.auxiliaryFileName() );
			copy( terrain.getAuxiliaryPath( projection ), directory, DataComparators.streamFileName() );
		}
		catch ( IOException e )
		{
			return 1;
		}
		return 0;
	}

	private static void copy( String grid, Path directory, String name ) throws IOException
	{
		Files.copy( Path.of( grid ), directory.resolve( name ), StandardCopyOption.REPLACE_EXISTING );
	}

	/**
	 * Computes the flow direction and flow accumulation grids of the basin's terrain and copies
	 * the accumulation grid to the output path; 1 when the basin has no terrain.
	 */
	public int processDrainage( String outputPath ) throws IOException
	{
		TerrainData terrain = getTerrain();
		if ( terrain == null )
			return 1;
		String projection = getProjection();
		terrain.computeFlowRouting( projection );
		Path output = Path.of( outputPath );
		if ( output.getParent() != null )
			Files.createDirectories( output.getParent() );
		Files.copy( Path.of( terrain.getFlowAccumulationPath( projection ) ), output,
			StandardCopyOption.REPLACE_EXISTING );
		return 0;
	}

	/**
	 * The feature of two elements of one type merged into one, made with the fields of the type's
	 * layer in the basin's database: its name is a new one of the type, unique in the basin (the
	 * element that is kept takes it, the other goes); "area" and "length" are the sums of the
	 * two features'. Subbasin polygons are joined into one and "centroid_x"/"centroid_y" give the
	 * joined polygon's centroid; reach lines are joined end to end, the upstream line first. Null
	 * when the pair is not two elements of one type or either has no feature.
	 */
	public Feature mergeFeatures( BasinElement4[] elements )
	{
		if ( basin == null || elements == null || elements.length != 2
			|| !elements[0].getElementType().equals( elements[1].getElementType() ) )
			return null;
		ElementType type = elements[0].getElementType();
		DataSource source = basin.getFileManager().openVectorSource( false );
		if ( source == null )
			return null;
		try
		{
			Layer layer = source.GetLayerByName( BasinFiles.layerName( type ) );
			if ( layer == null )
				return null;
			Feature first = null;
			Feature second = null;
			for ( Feature f = layer.GetNextFeature(); f != null; f = layer.GetNextFeature() )
			{
				String name = f.GetFieldAsString( "name" );
				if ( first == null && name.equals( elements[0].getName() ) )
					first = f;
				else if ( second == null && name.equals( elements[1].getName() ) )
					second = f;
			}
			if ( first == null || second == null || first.GetGeometryRef() == null || second.GetGeometryRef() == null )
				return null;
			Geometry a = GeometryConverter.fromGdal( first.GetGeometryRef() );
			Geometry b = GeometryConverter.fromGdal( second.GetGeometryRef() );

			Feature merged = new Feature( layer.GetLayerDefn() );
			merged.SetField( "name", basin.createUniqueName( type, null ) );
			if ( type.equals( ElementType.REACH ) )
			{
				merged.SetGeometry( GeometryConverter.toGdal( joinLines( a, b ) ) );
				merged.SetField( "length", first.GetFieldAsDouble( "length" ) + second.GetFieldAsDouble( "length" ) );
			}
			else
			{
				Geometry union = a.union( b );
				Point centroid = union.getCentroid();
				merged.SetGeometry( GeometryConverter.toGdal( union ) );
				merged.SetField( "area", first.GetFieldAsDouble( "area" ) + second.GetFieldAsDouble( "area" ) );
				merged.SetField( "centroid_x", centroid.getX() );
				merged.SetField( "centroid_y", centroid.getY() );
			}
			return merged;
		}
		finally
		{
			source.delete();
		}
	}

	/**
	 * The two lines as one, the line whose end lies nearer the other's start taken first (lines
	 * run downstream, so that is the upstream one).
	 */
	private static Geometry joinLines( Geometry a,
		Geometry b )
	{
		Coordinate[] ca = a.getCoordinates();
		Coordinate[] cb = b.getCoordinates();
		if ( ca[ca.length - 1].distance( cb[0] ) > cb[cb.length - 1].distance( ca[0] ) )
		{
			Coordinate[] t = ca;
			ca = cb;
			cb = t;
		}
		List<Coordinate> points = new ArrayList<>( Arrays.asList( ca ) );
		int start = ca[ca.length - 1].equals2D( cb[0] ) ? 1 : 0;
		points.addAll( Arrays.asList( cb ).subList( start, cb.length ) );
		return a.getFactory().createLineString( points.toArray( new Coordinate[0] ) );
	}

	/** The grid delineate writes in the basin's folder: each cell the stream link it drains to first. */
	public static final String CATCHMENT_GRID = "catchments.tif";

	/** The grid delineate writes in the basin's folder: the link number of each stream cell. */
	public static final String LINK_GRID = "links.tif";

	/**
	 * Splits the identified streams of the basin's terrain into links, each running from a stream
	 * head or a confluence down to the next confluence or an outlet, and labels every cell with the
	 * link its flow (D8 directions) reaches first. Streams draining less than the basin's subbasin
	 * threshold (KM2, when set) are left to the link they join. Writes LINK_GRID and CATCHMENT_GRID
	 * (links numbered from 1) in the basin's folder; 1 when the basin has no terrain or streams.
	 */
	public int delineate() throws IOException
	{
		TerrainData terrain = getTerrain();
		if ( terrain == null )
			return 1;
		String projection = getProjection();
		if ( !terrain.hasStreamsFor( projection ) )
			return 1;
		GridDefinition grid;
		float[] direction;
		float[] streams;
		float[] accumulation;
		float streamNoData;
		try ( RasterSource source = RasterSource.open( terrain.getFlowDirectionPath( projection ) ) )
		{
			grid = source.getInfo();
			direction = source.toFloatGrid().getBand( 1 );
		}
		try ( RasterSource source = RasterSource.open( terrain.getStreamsPath( projection ) ) )
		{
			streams = source.toFloatGrid().getBand( 1 );
			streamNoData = (float) source.noDataValue();
		}
		try ( RasterSource source = RasterSource.open( terrain.getFlowAccumulationPath( projection ) ) )
		{
			accumulation = source.toFloatGrid().getBand( 1 );
		}
		int n = direction.length;
		int nx = grid.getNx();
		double minimumCells = 0;
		ParamRange threshold = basin.getSubbasinThreshold();
		if ( threshold != null && threshold.hasValue() )
			minimumCells = threshold.value() * 1.0e6 / cellArea( grid );
		int[] down = new int[n];
		boolean[] stream = new boolean[n];
		for ( int i = 0; i < n; i++ )
		{
			down[i] = downstreamCell( i, (int) direction[i], nx, n );
			stream[i] = streams[i] != streamNoData && !Float.isNaN( streams[i] ) && accumulation[i] >= minimumCells;
		}
		int[] inflows = new int[n];
		for ( int i = 0; i < n; i++ )
		{
			if ( stream[i] && down[i] >= 0 && stream[down[i]] )
				inflows[down[i]]++;
		}
		// A break point of the basin (on a stream cell, or the stream cell of most accumulation
		// next to it) ends a link there: the stream cell below it starts a new one.
		boolean[] cut = new boolean[n];
		for ( BreakPoint point : basin.getBreakPoints().getElements() )
		{
			int column = (int) Math.floor( ( point.getX() - grid.getOriginX() ) / grid.getDx() );
			int row = (int) Math.floor( ( point.getY() - grid.getOriginY() ) / grid.getDy() );
			int at = -1;
			for ( int r = row - 1; r <= row + 1; r++ )
			{
				for ( int c = column - 1; c <= column + 1; c++ )
				{
					int cell = r * nx + c;
					boolean exact = r == row && c == column;
					if ( c >= 0 && c < nx && r >= 0 && cell < n && stream[cell] && ( at < 0 || exact
						|| accumulation[cell] > accumulation[at] && at != row * nx + column ) )
						at = cell;
				}
			}
			if ( at >= 0 && down[at] >= 0 && stream[down[at]] )
				cut[down[at]] = true;
		}
		// A link starts at each stream cell that does not continue exactly one upstream stream cell.
		int[] label = new int[n];
		int links = 0;
		for ( int i = 0; i < n; i++ )
		{
			if ( !stream[i] || inflows[i] == 1 && !cut[i] )
				continue;
			links++;
			int cell = i;
			do
			{
				label[cell] = links;
				cell = down[cell];
			}
			while ( cell >= 0 && stream[cell] && inflows[cell] == 1 && !cut[cell] && label[cell] == 0 );
		}
		float[] linkGrid = new float[n];
		for ( int i = 0; i < n; i++ )
			linkGrid[i] = label[i] > 0 ? label[i] : NO_DATA;
		// Every other cell takes the label where its flow path first meets a link; -1 for none.
		for ( int i = 0; i < n; i++ )
		{
			if ( label[i] == 0 && !( direction[i] >= 1 && direction[i] <= 8 ) )
				label[i] = -1;
		}
		int[] path = new int[n];
		float[] catchments = new float[n];
		for ( int i = 0; i < n; i++ )
		{
			int length = 0;
			int cell = i;
			while ( cell >= 0 && label[cell] == 0 )
			{
				label[cell] = -2;
				path[length++] = cell;
				cell = down[cell];
			}
			int reached = cell < 0 || label[cell] == -2 ? -1 : label[cell];
			for ( int k = 0; k < length; k++ )
				label[path[k]] = reached;
			catchments[i] = label[i] > 0 ? label[i] : NO_DATA;
		}
		Path directory = Path.of( basin.getFileManager().getDirectory() );
		Files.createDirectories( directory );
		writeGrid( directory.resolve( LINK_GRID ), grid, linkGrid );
		writeGrid( directory.resolve( CATCHMENT_GRID ), grid, catchments );
		return 0;
	}

	private static final float NO_DATA = -9999f;

	private static void writeGrid( Path path, GridDefinition grid, float[] values )
	{
		try ( TiffWriter writer = TiffWriter.create( path.toString() ) )
		{
			writer.write( FloatRaster.builder().setGrid( grid ).setBands( 1 ).setData( values ).setNoData( NO_DATA ).build() );
		}
	}

	/** The area of one cell of the grid in square metres. */
	public static double cellArea( GridDefinition grid )
	{
		double metres = SpatialReferenceUtils.getLinearUnits( grid.getCrs() );
		return Math.abs( grid.getDx() * grid.getDy() ) * metres * metres;
	}

	/**
	 * The cell a D8 direction code (1 to 8 counterclockwise from east, rows running south) leads
	 * to from cell i of a grid nx cells wide and n cells in all; -1 off the grid or for no code.
	 */
	public static int downstreamCell( int i, int code, int nx, int n )
	{
		if ( code < 1 || code > 8 )
			return -1;
		int[] rows = { 0, -1, -1, -1, 0, 1, 1, 1 };
		int[] columns = { 1, 1, 0, -1, -1, -1, 0, 1 };
		int row = i / nx + rows[code - 1];
		int column = i % nx + columns[code - 1];
		if ( row < 0 || column < 0 || column >= nx || row * nx + column >= n )
			return -1;
		return row * nx + column;
	}
}
