package hms.model.basin.elements;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.basin.CrossSectionShape;
import hms.model.basin.ParameterBlock;

/**
 * A collector channel of a subbasin's kinematic wave transform (the subcollector or the
 * collector), as its tab edits it: its length, slope, Manning's n, number of routing reaches,
 * the area it drains, its cross-section shape and the shape's width (bottom width or diameter)
 * and side slope. The values are kept in the transform's parameters under the collector's name
 * ("Collector Length" ...), so they are saved with the subbasin's block of the basin file and the
 * transform routes through the collectors they give. Lengths and widths are in M (FT), the area
 * in KM2 (MI2).
 */
public class BasinElement
{
	private final ParameterBlock block;
	private final String prefix;
	private final int unitSystem;

	public BasinElement( ParameterBlock block, String prefix, int unitSystem )
	{
		this.block = block;
		this.prefix = prefix;
		this.unitSystem = unitSystem;
	}

	private String name( String parameter )
	{
		return prefix + " " + parameter;
	}

	private ParamRange range( String parameter, double maximum, Dimension2 dimension )
	{
		ParamRange range = new ParamRange( 0.0, maximum, 4, dimension, siUnits( dimension ), enUnits( dimension ) );
		range.setUnitSystem( unitSystem );
		String text = block.getText( name( parameter ) );
		if ( text != null )
			range.parse( text );
		return range;
	}

	private static String siUnits( Dimension2 dimension )
	{
		return dimension == Dimension2.LENGTH_MEDIUM ? "M" : dimension == Dimension2.AREA_LARGE ? "KM2" : "";
	}

	private static String enUnits( Dimension2 dimension )
	{
		return dimension == Dimension2.LENGTH_MEDIUM ? "FT" : dimension == Dimension2.AREA_LARGE ? "MI2" : "";
	}

	public ParamRange length()
	{
		return range( "Length", Double.MAX_VALUE, Dimension2.LENGTH_MEDIUM );
	}

	public ParamRange slope()
	{
		return range( "Slope", 1.0, Dimension2.NON_DIMENSIONAL );
	}

	public ParamRange manning()
	{
		return range( "Manning's n", 1.0, Dimension2.NON_DIMENSIONAL );
	}

	public ParamRange reaches()
	{
		return range( "Reaches", 99.0, Dimension2.NON_DIMENSIONAL );
	}

	public ParamRange area()
	{
		return range( "Area", Double.MAX_VALUE, Dimension2.AREA_LARGE );
	}

	public ParamRange width()
	{
		return range( "Width", Double.MAX_VALUE, Dimension2.LENGTH_MEDIUM );
	}

	public ParamRange side()
	{
		return range( "Side Slope", Double.MAX_VALUE, Dimension2.NON_DIMENSIONAL );
	}

	/** The cross-section shape; UNSPECIFIED_SHAPE when none was given. */
	public CrossSectionShape shape()
	{
		String text = block.getText( name( "Shape" ) );
		for ( CrossSectionShape shape : CrossSectionShape.values() )
		{
			if ( shape.toString().equalsIgnoreCase( text ) || shape.name().equalsIgnoreCase( text ) )
				return shape;
		}
		return CrossSectionShape.UNSPECIFIED_SHAPE;
	}

	public CrossSectionShape getShape()
	{
		return shape();
	}

	public void setShape( CrossSectionShape shape )
	{
		block.setText( name( "Shape" ), shape.toString() );
	}

	public int setLength( String text )
	{
		return set( length(), "Length", text );
	}

	public int setSlope( String text )
	{
		return set( slope(), "Slope", text );
	}

	public int setManning( String text )
	{
		return set( manning(), "Manning's n", text );
	}

	public int setReaches( String text )
	{
		return set( reaches(), "Reaches", text );
	}

	public int setArea( String text )
	{
		return set( area(), "Area", text );
	}

	public int setWidth( String text )
	{
		return set( width(), "Width", text );
	}

	public int setSide( String text )
	{
		return set( side(), "Side Slope", text );
	}

	/**
	 * Takes the text when it is blank (no value) or a number in range: 0; the range check's status
	 * (the value is not kept) or -1 when it is no number.
	 */
	private int set( ParamRange range, String parameter, String text )
	{
		int status = range.parse( text );
		if ( status == 0 )
			block.setText( name( parameter ), text );
		return status;
	}
}
