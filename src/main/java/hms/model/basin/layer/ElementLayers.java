package hms.model.basin.layer;

import hms.core.BasinFiles;
import hms.model.basin.Basin;
import hms.model.element.ElementType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;

/**
 * The element layers of a basin, read from its vector database when made: a layer per element
 * type ("subbasin2d", "reach2d", "reservoir2d", ...) holding the named features with a geometry,
 * and the layer of all of them. A basin without a database has empty layers.
 */
public class ElementLayers
{
	private final Map<String, ElementLayer> layers = new LinkedHashMap<>();
	private final ElementLayer allLayer = new ElementLayer( "all" );

	public ElementLayers( Basin basin )
	{
		DataSource source = basin.getFileManager().openVectorSource( false );
		if ( source == null )
		{
			return;
		}
		try
		{
			WKBReader reader = new WKBReader();
			for ( int i = 0;  i < source.GetLayerCount();  i++ )
			{
				Layer layer = source.GetLayer( i );
				ElementLayer elementLayer = new ElementLayer( layer.GetName() );
				ElementType type = typeOf( layer.GetName() );
				for ( Feature feature = layer.GetNextFeature();  feature != null;  feature = layer.GetNextFeature() )
				{
					if ( feature.GetGeometryRef() == null )
					{
						continue;
					}
					try
					{
						LayerElement element = new LayerElement( feature.GetFieldAsString( "name" ), type,
								reader.read( feature.GetGeometryRef().ExportToWkb() ) );
						elementLayer.getElements().add( element );
						allLayer.getElements().add( element );
					}
					catch ( ParseException e )
					{
						// a feature whose geometry cannot be read is left out
					}
				}
				layers.put( elementLayer.getName(), elementLayer );
			}
		}
		finally
		{
			source.delete();
		}
	}

	/** The element type whose layer has that name; null for other layers. */
	private static ElementType typeOf( String layerName )
	{
		for ( ElementType type : ElementType.values() )
		{
			if ( BasinFiles.layerName( type ).equals( layerName ) )
			{
				return type;
			}
		}
		return null;
	}

	/** The layer of the element type; null when the database has none. */
	public ElementLayer getLayer( ElementType type )
	{
		return layers.get( BasinFiles.layerName( type ) );
	}

	/** The features of every layer. */
	public ElementLayer getAllLayer()
	{
		return allLayer;
	}

	public ElementLayer getSubbasinLayer()
	{
		return getLayer( ElementType.SUBBASIN );
	}

	public ElementLayer getReachLayer()
	{
		return getLayer( ElementType.REACH );
	}

	public ElementLayer getReservoirLayer()
	{
		return getLayer( ElementType.RESERVOIR );
	}
}
