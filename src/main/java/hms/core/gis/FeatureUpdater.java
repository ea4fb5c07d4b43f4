package hms.core.gis;

import hms.Dimension2;
import hms.model.basin.BasinElement4;
import hms.model.element.ElementType;

import org.gdal.ogr.Feature;

/**
 * Carries what an element's feature in the basin's database says over to the element itself.
 */
public final class FeatureUpdater
{
	private FeatureUpdater()
	{
	}

	/**
	 * Gives a subbasin the area of its feature (field "area", KM2), in MI2 in a U.S. customary
	 * basin. With overwrite false an area the subbasin already has is kept. Nothing without a feature.
	 */
	public static void updateAttributes( BasinElement4 element, Feature feature, boolean overwrite )
	{
		if ( element == null || feature == null )
			return;
		if ( ElementType.SUBBASIN.equals( element.getElementType() ) )
		{
			double area = feature.GetFieldAsDouble( "area" );
			if ( overwrite || !element.getArea().hasValue() )
				element.setArea( Double.toString( element.getUnitSystem() == 1 ? Dimension2.AREA_LARGE.toEnglish( area ) : area ) );
		}
	}

	/**
	 * Ties the element to its feature on the map: an element whose feature has a geometry is
	 * placed on the map, and what hangs on its position is told that it moved.
	 */
	public static void updateReferences( BasinElement4 element, Feature feature )
	{
		if ( element == null || feature == null || feature.GetGeometryRef() == null )
			return;
		element.setPlaced( true );
		element.updatePosition();
	}
}
