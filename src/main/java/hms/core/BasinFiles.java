package hms.core;

import hms.model.basin.Basin;
import hms.model.data.DataComparators;
import hms.util.DataTimeUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;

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
	public static Path getSubbasinFile( hms.model.basin.BasinModel proxy )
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
	public static Path getBasinFile( hms.model.basin.BasinModel proxy )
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
	public static java.util.Map<String, Geometry> loadGeometries( Basin basin, String field, java.util.List names,
			hms.model.element.ElementType type )
	{
		java.util.Map<String, Geometry> geometries = new java.util.HashMap<>();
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
	public static String layerName( hms.model.element.ElementType type )
	{
		return type.name().toLowerCase() + "2d";
	}

	/** Deletes the features named so from the type's layer; nothing without a database or layer. */
	public static void deleteFeature( Basin basin, hms.model.element.ElementType type, String name )
	{
		DataSource source = basin.getFileManager().openVectorSource( true );
		if ( source == null )
		{
			return;
		}
		try
		{
			Layer layer = source.GetLayerByName( layerName( type ) );
			if ( layer == null )
			{
				return;
			}
			java.util.List<Long> fids = new java.util.ArrayList<>();
			for ( Feature feature = layer.GetNextFeature();  feature != null;  feature = layer.GetNextFeature() )
			{
				if ( name.equals( feature.GetFieldAsString( "name" ) ) )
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
	public static void addFeature( Basin basin, hms.model.element.ElementType type, Feature feature )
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
	public static void renameFeature( Basin basin, hms.model.element.ElementType type, String oldName, String newName )
	{
		DataSource source = basin.getFileManager().openVectorSource( true );
		if ( source == null )
		{
			return;
		}
		try
		{
			Layer layer = source.GetLayerByName( layerName( type ) );
			if ( layer == null )
			{
				return;
			}
			java.util.List<Feature> renamed = new java.util.ArrayList<>();
			for ( Feature feature = layer.GetNextFeature();  feature != null;  feature = layer.GetNextFeature() )
			{
				if ( oldName.equals( feature.GetFieldAsString( "name" ) ) )
				{
					renamed.add( feature );
				}
			}
			// The layer takes no rewrite of a feature, so each is deleted and added again.
			for ( Feature feature : renamed )
			{
				layer.DeleteFeature( feature.GetFID() );
				feature.SetField( "name", newName );
				feature.SetFID( -1 );
				layer.CreateFeature( feature );
			}
		}
		finally
		{
			source.delete();
		}
	}

	/** The element's feature from its type's layer; null when there is none. */
	public static Feature getFeature( Basin basin, hms.model.basin.BasinElement4 element )
	{
		return getFeature( basin, element.getElementType(), element.getName() );
	}

	/** The feature of that name from the type's layer; null when there is none. */
	public static Feature getFeature( Basin basin, hms.model.element.ElementType type, String name )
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
