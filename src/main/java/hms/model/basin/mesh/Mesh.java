package hms.model.basin.mesh;

import hms.ParamRange;
import hms.model.ModelElement;
import hms.model.basin.transform.SGraphMethod;
import hms.model.basin.transform.SGraphTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The S-graph transform of a subbasin: the S-graph it uses (a paired-data name), how its lag is
 * found (given, or by the Maricopa County method from the stream length, centroid length, stream
 * slope, roughness and the two exponents). Each setter takes the value as text and returns the
 * parse status (0 when taken); a taken value is told to the listeners.
 */
public class Mesh implements SGraphTransform
{
	private final ModelElement element;
	private final List<MeshListener> listeners = new ArrayList<>();
	private SGraphMethod method = SGraphMethod.MARICOPA;
	private String graphName = "";
	private final ParamRange streamLength = new ParamRange();
	private final ParamRange centroidLength = new ParamRange();
	private final ParamRange streamSlope = new ParamRange();
	private final ParamRange roughnessCoefficient = new ParamRange();
	private final ParamRange mExponent = new ParamRange();
	private final ParamRange pExponent = new ParamRange();

	public Mesh( ModelElement element )
	{
		this.element = element;
	}

	/** The subbasin the transform belongs to. */
	public ModelElement getElement()
	{
		return element;
	}

	@Override
	public SGraphMethod getMethod()
	{
		return method;
	}

	public void setMethod( SGraphMethod method )
	{
		this.method = method;
	}

	public String getGraphName()
	{
		return graphName;
	}

	public void setGraphName( String name )
	{
		graphName = name == null ? "" : name;
	}

	public ParamRange getStreamLength()
	{
		return streamLength;
	}

	public int setStreamLength( String text )
	{
		return assign( streamLength, text, MeshListener::onStreamLengthChanged );
	}

	public ParamRange getCentroidLength()
	{
		return centroidLength;
	}

	public int setCentroidLength( String text )
	{
		return assign( centroidLength, text, MeshListener::onCentroidLengthChanged );
	}

	public ParamRange getStreamSlope()
	{
		return streamSlope;
	}

	public int setStreamSlope( String text )
	{
		return assign( streamSlope, text, MeshListener::onStreamSlopeChanged );
	}

	public ParamRange getRoughnessCoefficient()
	{
		return roughnessCoefficient;
	}

	public int setRoughnessCoefficient( String text )
	{
		return assign( roughnessCoefficient, text, MeshListener::onRoughnessCoefficientChanged );
	}

	public ParamRange getMExponent()
	{
		return mExponent;
	}

	public int setMExponent( String text )
	{
		return assign( mExponent, text, MeshListener::onMExponentChanged );
	}

	public ParamRange getPExponent()
	{
		return pExponent;
	}

	public int setPExponent( String text )
	{
		return assign( pExponent, text, MeshListener::onPExponentChanged );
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

	/** Parses the text into the value; when taken, tells the listeners (outside the lock). */
	private int assign( ParamRange value, String text, BiConsumer<MeshListener, ParamRange> change )
	{
		int status = value.setValue( text );
		if ( status != 0 )
		{
			return status;
		}
		List<MeshListener> copy;
		synchronized ( listeners )
		{
			copy = new ArrayList<>( listeners );
		}
		for ( MeshListener listener : copy )
		{
			change.accept( listener, new ParamRange( value ) );
		}
		return 0;
	}
}
