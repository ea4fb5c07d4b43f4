package hms.core;

import hms.a.e.raster.RasterSource;
import hms.core.gis.BasinProcessor;
import hms.core.gis.FeatureUpdater;
import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.GridDefinition;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinTerrainSettings;
import hms.model.data.DataComparators;
import hms.model.element.ElementType;
import hms.util.DataTimeUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.operation.union.UnaryUnionOp;

/**
 * The spatial files of a basin model: the vector database in the basin's folder (see
 * BasinFileManager.getDirectory), whose layers hold one feature per element, named in its "name"
 * field, with the element's drawn geometry.
 */
public final class BasinFiles
{
	private BasinFiles()
	{
	}

	/** The basin's vector database: DataComparators.vectorFileName() in the basin's folder. */
	public static Path databasePath( Basin basin )
	{
		return Paths.get( DataTimeUtil.combine( basin.getFileManager().getDirectory(), DataComparators.vectorFileName() ) );
	}

	/**
	 * The file holding the basin's subbasin polygons (layer "subbasin2D"): its vector database. The
	 * basin is acquired for the lookup and released again.
	 */
	public static Path getSubbasinFile( BasinModel proxy )
	{
		try
		{
			return databasePath( proxy.acquire() );
		}
		finally
		{
			proxy.release();
		}
	}

	/**
	 * The basin's spatial file (its vector database), for a discretization of the basin. The basin
	 * is acquired for the lookup; the caller releases the proxy.
	 */
	public static Path getBasinFile( BasinModel proxy )
	{
		return databasePath( proxy.acquire() );
	}

	/** The basin's spatial file, which the grid-cell discretization reads: the vector database. */
	public static Path getPath( Basin basin )
	{
		return databasePath( basin );
	}

	/** The basin's spatial file as a File (its vector database); null without a basin. */
	public static File getSpatialFile( Basin basin )
	{
		return basin == null ? null : databasePath( basin ).toFile();
	}

	/** True when a layer of the basin's database holds a feature of that element name. */
	public static boolean hasGeometry( Basin basin, String elementName )
	{
		return geometryOf( basin, elementName ) != null;
	}

	/**
	 * The geometry of the element's feature, from the first layer of the basin's database that has
	 * a feature of that name; null when there is no database or no such feature.
	 */
	public static Geometry geometryOf( Basin basin, String elementName )
	{
		if ( basin == null  ||  elementName == null )
		{
			return null;
		}
		File file = databasePath( basin ).toFile();
		if ( !file.exists() )
		{
			return null;
		}
		DataSource source = ogr.Open( file.getPath(), false );
		if ( source == null )
		{
			return null;
		}
		try
		{
			for ( int i = 0;  i < source.GetLayerCount();  i++ )
			{
				Layer layer = source.GetLayer( i );
				for ( Feature feature = layer.GetNextFeature();  feature != null;  feature = layer.GetNextFeature() )
				{
					if ( elementName.equals( feature.GetFieldAsString( "name" ) )  &&  feature.GetGeometryRef() != null )
					{
						return new WKBReader().read( feature.GetGeometryRef().ExportToWkb() );
					}
				}
			}
			return null;
		}
		catch ( ParseException e )
		{
			return null;
		}
		finally
		{
			source.delete();
		}
	}
	/**
	 * The geometries of the named elements, by name, from the element type's layer of the basin's
	 * database (e.g. "subbasin2d"), its features named in the given field; elements with no feature
	 * are left out, and with no database the map is empty.
	 */
	public static Map<String, Geometry> loadGeometries( Basin basin, String field, List names,
			ElementType type )
	{
		Map<String, Geometry> geometries = new HashMap<>();
		File file = databasePath( basin ).toFile();
		DataSource source = file.exists() ? ogr.Open( file.getPath(), false ) : null;
		if ( source == null )
		{
			return geometries;
		}
		try
		{
			Layer layer = source.GetLayerByName( type.name().toLowerCase() + "2d" );
			if ( layer == null )
			{
				return geometries;
			}
			for ( Feature feature = layer.GetNextFeature();  feature != null;  feature = layer.GetNextFeature() )
			{
				String name = feature.GetFieldAsString( field );
				if ( names.contains( name )  &&  feature.GetGeometryRef() != null )
				{
					geometries.put( name, new WKBReader().read( feature.GetGeometryRef().ExportToWkb() ) );
				}
			}
			return geometries;
		}
		catch ( ParseException e )
		{
			return geometries;
		}
		finally
		{
			source.delete();
		}
	}

	/** The layer of the basin's database that holds the features of an element type, e.g. "subbasin2d". */
	public static String layerName( ElementType type )
	{
		return type.name().toLowerCase() + "2d";
	}

	/**
	 * Deletes the element's features: those of its type's layer and, of a subbasin, its flow paths,
	 * centroid and Structured cells, which name it in their "subbasin" field, and its row of
	 * characteristics, which names it in "subbasin_name" (of a reach in "reach_name"), as
	 * Basin.renameElement renames them; the basin's characteristics are then read again from them.
	 */
	public static void deleteElementFeatures( Basin basin, ElementType type, String name )
	{
		deleteFeature( basin, type, name );
		if ( type == ElementType.SUBBASIN )
		{
			for ( String layer : List.of( "longest_flowpath", "teneightyfive_flowpath", "centroidal_flowpath", "centroid", "discretization" ) )
				deleteFeature( basin, layer, "subbasin", name );
			deleteFeature( basin, "subbasin_statistics", "subbasin_name", name );
		}
		if ( type == ElementType.REACH )
			deleteFeature( basin, "reach_statistics", "reach_name", name );
		basin.setAnalysis( null );
	}

	/** Deletes the features named so from the type's layer; nothing without a database or layer. */
	public static void deleteFeature( Basin basin, ElementType type, String name )
	{
		deleteFeature( basin, layerName( type ), "name", name );
	}

	/** Deletes the features of the layer whose field holds the name; nothing without a database or layer. */
	public static void deleteFeature( Basin basin, String layerName, String field, String name )
	{
		DataSource source = basin.getFileManager().openVectorSource( true );
		if ( source == null )
		{
			return;
		}
		try
		{
			Layer layer = source.GetLayerByName( layerName );
			if ( layer == null )
			{
				return;
			}
			List<Long> fids = new ArrayList<>();
			for ( Feature feature = layer.GetNextFeature();  feature != null;  feature = layer.GetNextFeature() )
			{
				if ( name.equals( feature.GetFieldAsString( field ) ) )
				{
					fids.add( feature.GetFID() );
				}
			}
			for ( long fid : fids )
			{
				layer.DeleteFeature( fid );
			}
		}
		finally
		{
			source.delete();
		}
	}

	/**
	 * Adds the feature (made with the fields of the type's layer) to that layer as a new feature;
	 * nothing without a database or layer.
	 */
	public static void addFeature( Basin basin, ElementType type, Feature feature )
	{
		DataSource source = basin.getFileManager().openVectorSource( true );
		if ( source == null )
		{
			return;
		}
		try
		{
			Layer layer = source.GetLayerByName( layerName( type ) );
			if ( layer != null )
			{
				feature.SetFID( -1 );
				layer.CreateFeature( feature );
			}
		}
		finally
		{
			source.delete();
		}
	}

	/** Gives the features of the type's layer named oldName the name newName. */
	public static void renameFeature( Basin basin, ElementType type, String oldName, String newName )
	{
		renameFeature( basin, layerName( type ), "name", oldName, newName );
	}

	/** Gives the features of the layer whose field holds oldName newName there. */
	public static void renameFeature( Basin basin, String layerName, String field, String oldName, String newName )
	{
		DataSource source = basin.getFileManager().openVectorSource( true );
		if ( source == null )
		{
			return;
		}
		try
		{
			Layer layer = source.GetLayerByName( layerName );
			if ( layer == null )
			{
				return;
			}
			List<Feature> renamed = new ArrayList<>();
			for ( Feature feature = layer.GetNextFeature();  feature != null;  feature = layer.GetNextFeature() )
			{
				if ( oldName.equals( feature.GetFieldAsString( field ) ) )
				{
					renamed.add( feature );
				}
			}
			// The layer takes no rewrite of a feature, so each is deleted and added again under its
			// FID, which the characteristics rows keep for it.
			for ( Feature feature : renamed )
			{
				layer.DeleteFeature( feature.GetFID() );
				feature.SetField( field, newName );
				layer.CreateFeature( feature );
			}
		}
		finally
		{
			source.delete();
		}
	}

	/**
	 * Makes the basin's elements from the grids of its delineation (BasinProcessor.delineate): a
	 * subbasin per stream link's catchment, a junction at each confluence and outlet, and a reach
	 * along each link that has links upstream, running from the junction at its head to the next
	 * one. Subbasins and reaches drain to the junction at the lower end of their link. The
	 * catchment polygons (fields name, area in KM2, centroid_x, centroid_y) go to the source's
	 * "subbasin2d" layer and the reach lines (name, length in metres) to "reach2d", each made
	 * when missing; each link is added to the basin's delineation, named after its subbasin, with
	 * the junction and reach on it. Returns the number of subbasins made, 0 when the basin has
	 * no delineation grids. No caller gives parameters yet.
	 */
	public static int delineateSubbasins( BasinModel proxy, DataSource source, Map parameters )
			throws IOException
	{
		Basin basin = proxy.acquire();
		try
		{
			Path directory = Paths.get( basin.getFileManager().getDirectory() );
			Path linkPath = directory.resolve( BasinProcessor.LINK_GRID );
			Path catchmentPath = directory.resolve( BasinProcessor.CATCHMENT_GRID );
			BasinTerrainSettings settings = basin.getTerrainData();
			if ( source == null || !Files.exists( linkPath ) || !Files.exists( catchmentPath )
				|| settings.getTerrain() == null )
			{
				return 0;
			}
			GridDefinition grid;
			float[] links;
			float[] catchments;
			float[] direction;
			try ( RasterSource raster = RasterSource.open( linkPath.toString() ) )
			{
				grid = raster.getInfo();
				links = raster.toFloatGrid().getBand( 1 );
			}
			try ( RasterSource raster = RasterSource.open( catchmentPath.toString() ) )
			{
				catchments = raster.toFloatGrid().getBand( 1 );
			}
			String wkt = basin.getSpatialProperties().getWkt();
			try ( RasterSource raster = RasterSource.open(
				settings.getTerrain().getFlowDirectionPath( wkt ) ) )
			{
				direction = raster.toFloatGrid().getBand( 1 );
			}
			int n = links.length;
			int nx = grid.getNx();
			int count = 0;
			for ( float value : links )
			{
				count = Math.max( count, (int) value );
			}
			if ( count == 0 )
			{
				return 0;
			}
			// Each link's cells in downstream order, and the link below it (0 at an outlet).
			int[] head = new int[count + 1];
			int[] below = new int[count + 1];
			boolean[] fed = new boolean[count + 1];
			Arrays.fill( head, -1 );
			boolean[] reached = new boolean[n];
			for ( int i = 0; i < n; i++ )
			{
				int next = BasinProcessor.downstreamCell( i, (int) direction[i], nx, n );
				if ( links[i] > 0 && next >= 0 && links[next] == links[i] )
				{
					reached[next] = true;
				}
			}
			for ( int i = 0; i < n; i++ )
			{
				if ( links[i] > 0 && !reached[i] )
				{
					head[(int) links[i]] = i;
				}
			}
			List<List<Integer>> cells = new ArrayList<>();
			cells.add( null );
			for ( int link = 1; link <= count; link++ )
			{
				List<Integer> path = new ArrayList<>();
				int cell = head[link];
				while ( cell >= 0 && links[cell] == link )
				{
					path.add( cell );
					cell = BasinProcessor.downstreamCell( cell, (int) direction[cell], nx, n );
				}
				cells.add( path );
				below[link] = cell >= 0 && links[cell] > 0 ? (int) links[cell] : 0;
				fed[below[link]] = true;
			}

			SpatialReference srs = wkt == null || wkt.isEmpty() ? null : new SpatialReference( wkt );
			Layer subbasinLayer = source.GetLayerByName( layerName( ElementType.SUBBASIN ) );
			if ( subbasinLayer == null )
			{
				subbasinLayer = source.CreateLayer( layerName( ElementType.SUBBASIN ), srs, ogr.wkbUnknown );
			}
			if ( subbasinLayer.GetLayerDefn().GetFieldCount() == 0 )
			{
				for ( String field : new String[] { "name", "area", "centroid_x", "centroid_y" } )
				{
					subbasinLayer.CreateField( new FieldDefn( field, field.equals( "name" ) ? ogr.OFTString : ogr.OFTReal ) );
				}
			}
			Layer reachLayer = source.GetLayerByName( layerName( ElementType.REACH ) );
			if ( reachLayer == null )
			{
				reachLayer = source.CreateLayer( layerName( ElementType.REACH ), srs, ogr.wkbUnknown );
			}
			if ( reachLayer.GetLayerDefn().GetFieldCount() == 0 )
			{
				reachLayer.CreateField( new FieldDefn( "name", ogr.OFTString ) );
				reachLayer.CreateField( new FieldDefn( "length", ogr.OFTReal ) );
			}

			// A new delineation replaces the elements of the basin and the features of an earlier one.
			List<String> earlier = new ArrayList<>();
			basin.getElements().forEach( e -> earlier.add( e.getName() ) );
			basin.removeElements( earlier );
			for ( Layer layer : new Layer[] { subbasinLayer, reachLayer } )
			{
				List<Long> fids = new ArrayList<>();
				for ( Feature f = layer.GetNextFeature(); f != null; f = layer.GetNextFeature() )
				{
					fids.add( f.GetFID() );
				}
				fids.forEach( layer::DeleteFeature );
			}

			// Catchment polygons: the union of each row's runs of cells of the link.
			GeometryFactory factory = new GeometryFactory();
			List<List<Geometry>> runs = new ArrayList<>();
			for ( int link = 0; link <= count; link++ )
			{
				runs.add( new ArrayList<>() );
			}
			double dx = grid.getDx();
			double dy = grid.getDy();
			for ( int start = 0; start < n; )
			{
				int link = (int) catchments[start];
				int end = start + 1;
				while ( end < n && end % nx != 0 && (int) catchments[end] == link )
				{
					end++;
				}
				if ( link > 0 )
				{
					double x0 = grid.getOriginX() + ( start % nx ) * dx;
					double x1 = grid.getOriginX() + ( ( end - 1 ) % nx + 1 ) * dx;
					double y0 = grid.getOriginY() + ( start / nx ) * dy;
					runs.get( link ).add( factory.toGeometry( new Envelope( x0, x1, y0, y0 + dy ) ) );
				}
				start = end;
			}
			double metres = SpatialReferenceUtils.getLinearUnits( grid.getCrs() );

			BasinElement4[] subbasins = new BasinElement4[count + 1];
			BasinElement4[] junctions = new BasinElement4[count + 1];
			BasinElement4[] outlets = new BasinElement4[count + 1];
			BasinElement4[] reaches = new BasinElement4[count + 1];
			for ( int link = 1; link <= count; link++ )
			{
				ElementType type = ElementType.SUBBASIN;
				subbasins[link] = basin.createElement( basin.createUniqueName( type, null ), type );
				Geometry polygon = UnaryUnionOp.union( runs.get( link ) );
				Point centroid = polygon.getCentroid();
				Feature feature = new Feature( subbasinLayer.GetLayerDefn() );
				feature.SetField( "name", subbasins[link].getName() );
				feature.SetField( "area", polygon.getArea() * metres * metres / 1.0e6 );
				feature.SetField( "centroid_x", centroid.getX() );
				feature.SetField( "centroid_y", centroid.getY() );
				feature.SetGeometry( GeometryConverter.toGdal( polygon ) );
				subbasinLayer.CreateFeature( feature );
				FeatureUpdater.updateAttributes( subbasins[link], feature, true );
				subbasins[link].getModel().setLocation( centroid.getX(), centroid.getY() );
				FeatureUpdater.updateReferences( subbasins[link], feature );
			}
			for ( int link = 1; link <= count; link++ )
			{
				if ( fed[link] )
				{
					junctions[link] = junction( basin, grid, head[link] );
				}
				if ( below[link] == 0 )
				{
					List<Integer> path = cells.get( link );
					outlets[link] = junction( basin, grid, path.get( path.size() - 1 ) );
				}
			}
			for ( int link = 1; link <= count; link++ )
			{
				BasinElement4 outlet = below[link] > 0 ? junctions[below[link]] : outlets[link];
				subbasins[link].linkTo( outlet, false );
				List<String> placed = new ArrayList<>();
				if ( fed[link] )
				{
					ElementType type = ElementType.REACH;
					reaches[link] = basin.createElement( basin.createUniqueName( type, null ), type );
					List<Coordinate> points = new ArrayList<>();
					for ( int cell : cells.get( link ) )
					{
						points.add( centre( grid, cell ) );
					}
					if ( below[link] > 0 )
					{
						points.add( centre( grid, head[below[link]] ) );
					}
					else
					{
						// an outlet reach ends half a D8 step past its last cell centre, on the edge the
						// flow leaves through, as LongestFlowpathExtractor ends a flow line
						int code = (int) direction[cells.get( link ).get( cells.get( link ).size() - 1 )];
						Coordinate last = points.get( points.size() - 1 );
						points.add( new Coordinate( last.x + new int[] { 1, 1, 0, -1, -1, -1, 0, 1 }[code - 1] * dx / 2,
							last.y + new int[] { 0, -1, -1, -1, 0, 1, 1, 1 }[code - 1] * dy / 2 ) );
						// and the outlet junction sits at that end, not on the junction at the reach's head
						outlet.getModel().setLocation( points.get( points.size() - 1 ).x, points.get( points.size() - 1 ).y );
					}
					LineString line = factory.createLineString(
						points.toArray( new Coordinate[0] ) );
					Feature feature = new Feature( reachLayer.GetLayerDefn() );
					feature.SetField( "name", reaches[link].getName() );
					feature.SetField( "length", line.getLength() * metres );
					feature.SetGeometry( GeometryConverter.toGdal( line ) );
					reachLayer.CreateFeature( feature );
					reaches[link].getModel().setLocation( points.get( 0 ).x, points.get( 0 ).y );
					reaches[link].getModel().setEndLocation( points.get( points.size() - 1 ).x, points.get( points.size() - 1 ).y );
					FeatureUpdater.updateReferences( reaches[link], feature );
					junctions[link].linkTo( reaches[link], false );
					reaches[link].linkTo( outlet, false );
					placed.add( junctions[link].getName() );
					placed.add( reaches[link].getName() );
				}
				basin.getDelineation().addReach( subbasins[link].getName(), placed );
			}
			return count;
		}
		finally
		{
			proxy.release();
		}
	}

	/** A new junction of the basin at the centre of the grid's cell. */
	private static BasinElement4 junction( Basin basin, GridDefinition grid, int cell )
	{
		ElementType type = ElementType.JUNCTION;
		BasinElement4 junction = basin.createElement( basin.createUniqueName( type, null ), type );
		Coordinate centre = centre( grid, cell );
		junction.getModel().setLocation( centre.x, centre.y );
		junction.setPlaced( true );
		return junction;
	}

	/** The centre of the grid's cell. */
	private static Coordinate centre( GridDefinition grid, int cell )
	{
		int nx = grid.getNx();
		return new Coordinate( grid.getOriginX() + ( cell % nx + 0.5 ) * grid.getDx(),
			grid.getOriginY() + ( cell / nx + 0.5 ) * grid.getDy() );
	}

	/** The element's feature from its type's layer; null when there is none. */
	public static Feature getFeature( Basin basin, BasinElement4 element )
	{
		return getFeature( basin, element.getElementType(), element.getName() );
	}

	/** The feature of that name from the type's layer; null when there is none. */
	public static Feature getFeature( Basin basin, ElementType type, String name )
	{
		DataSource source = basin.getFileManager().openVectorSource( false );
		if ( source == null )
		{
			return null;
		}
		try
		{
			Layer layer = source.GetLayerByName( layerName( type ) );
			if ( layer == null )
			{
				return null;
			}
			for ( Feature feature = layer.GetNextFeature();  feature != null;  feature = layer.GetNextFeature() )
			{
				if ( name.equals( feature.GetFieldAsString( "name" ) ) )
				{
					return feature;
				}
			}
			return null;
		}
		finally
		{
			source.delete();
		}
	}
}
