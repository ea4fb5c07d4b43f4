package hms.model.basin.layer;

import hms.model.element.ElementType;

import org.locationtech.jts.geom.Geometry;

/** A feature of a basin's element layer: the element's name, its type and its geometry. */
public class LayerElement
{
	private final String name;
	private final ElementType elementType;
	private final Geometry geometry;

	public LayerElement( String name, ElementType elementType, Geometry geometry )
	{
		this.name = name;
		this.elementType = elementType;
		this.geometry = geometry;
	}

	public String getName()
	{
		return name;
	}

	/** The type of the element; null when the layer names no element type. */
	public ElementType getElementType()
	{
		return elementType;
	}

	public Geometry getGeometry()
	{
		return geometry;
	}
}
