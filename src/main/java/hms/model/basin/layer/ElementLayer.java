package hms.model.basin.layer;

import java.util.ArrayList;
import java.util.List;

/** One layer of a basin's vector database (e.g. "reach2d"): the element features it holds. */
public class ElementLayer
{
	private final String name;
	private final List<LayerElement> elements = new ArrayList<>();

	public ElementLayer( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** The features of the layer, in the order of the database (a live list). */
	public List<LayerElement> getElements()
	{
		return elements;
	}
}
