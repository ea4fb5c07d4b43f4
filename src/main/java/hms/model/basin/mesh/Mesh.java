package hms.model.basin.mesh;

import hms.ParamRange;
import hms.model.ModelElement;
import hms.model.basin.ParameterBlock;
import hms.model.basin.clark.LagMethod;
import hms.model.basin.transform.SGraphUnitHydrograph;
import hms.model.basin.transform.SGraphMethod;
import hms.model.basin.transform.SGraphTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The S-graph transform of a subbasin as its tables edit it: the S-graph it uses (a paired-data
 * name), how its lag is found (given, or by the Maricopa County method from the stream length,
 * centroid length, stream slope, roughness and the two exponents), read from and set in the
 * transform's parameters ({@link SGraphUnitHydrograph}). Each setter takes the value as text and
 * returns the parse status (0 when taken); a taken value is told to the listeners.
 */
public class Mesh implements SGraphTransform
{
	private final ModelElement element;
	private final List<MeshListener> listeners = new ArrayList<>();
	/** The S-graph transform's parameters (by the names of its basin-file lines): what the mesh reads and sets. */
	private final ParameterBlock block;

	public Mesh( ModelElement element, ParameterBlock block )
	{
		this.element = element;
		this.block = block;
	}

	/** The subbasin the transform belongs to. */
	public ModelElement getElement()
	{
		return element;
	}

	@Override
	public SGraphMethod getMethod()
	{
		return LagMethod.forName( String.valueOf( block.getText( SGraphUnitHydrograph.LAG_METHOD ) ) ) == LagMethod.MARICOPA
			? SGraphMethod.MARICOPA : SGraphMethod.SPECIFIED;
	}

	public void setMethod( SGraphMethod method )
	{
		block.setText( SGraphUnitHydrograph.LAG_METHOD,
			( method == SGraphMethod.MARICOPA ? LagMethod.MARICOPA : LagMethod.SPECIFIED ).toString() );
	}

	public String getGraphName()
	{
		String name = block.getText( SGraphUnitHydrograph.CURVE );
		return name == null ? "" : name;
	}

	public void setGraphName( String name )
	{
		block.setText( SGraphUnitHydrograph.CURVE, name );
	}

	public ParamRange getStreamLength()
	{
		return range( "Length" );
	}

	public int setStreamLength( String text )
	{
		return assign( "Length", text, MeshListener::onStreamLengthChanged );
	}

	public ParamRange getCentroidLength()
	{
		return range( "Centroid Length" );
	}

	public int setCentroidLength( String text )
	{
		return assign( "Centroid Length", text, MeshListener::onCentroidLengthChanged );
	}

	public ParamRange getStreamSlope()
	{
		return range( "Slope" );
	}

	public int setStreamSlope( String text )
	{
		return assign( "Slope", text, MeshListener::onStreamSlopeChanged );
	}

	public ParamRange getRoughnessCoefficient()
	{
		return range( "Kn" );
	}

	public int setRoughnessCoefficient( String text )
	{
		return assign( "Kn", text, MeshListener::onRoughnessCoefficientChanged );
	}

	public ParamRange getMExponent()
	{
		return range( SGraphUnitHydrograph.M_EXPONENT );
	}

	public int setMExponent( String text )
	{
		return assign( SGraphUnitHydrograph.M_EXPONENT, text, MeshListener::onMExponentChanged );
	}

	public ParamRange getPExponent()
	{
		return range( SGraphUnitHydrograph.P_EXPONENT );
	}

	public int setPExponent( String text )
	{
		return assign( SGraphUnitHydrograph.P_EXPONENT, text, MeshListener::onPExponentChanged );
	}

	/** The parameter's value as the transform holds it (no value when it has none). */
	private ParamRange range( String name )
	{
		ParamRange value = new ParamRange();
		String text = block.getText( name );
		if ( text != null && !text.isEmpty() )
			value.setValue( text );
		return value;
	}

	void addListener( MeshListener listener )
	{
		synchronized ( listeners )
		{
			listeners.add( listener );
		}
	}

	void removeListener( MeshListener listener )
	{
		synchronized ( listeners )
		{
			listeners.remove( listener );
		}
	}

	/** Parses the text into the parameter; when taken, sets it and tells the listeners (outside the lock). */
	private int assign( String name, String text, BiConsumer<MeshListener, ParamRange> change )
	{
		ParamRange value = new ParamRange();
		int status = text == null || text.isBlank() ? 0 : value.setValue( text );
		if ( status != 0 )
		{
			return status;
		}
		block.setText( name, text );
		List<MeshListener> copy;
		synchronized ( listeners )
		{
			copy = new ArrayList<>( listeners );
		}
		for ( MeshListener listener : copy )
		{
			change.accept( listener, value );
		}
		return 0;
	}
}
