package hms.model.basin;

/**
 * The base of the source element: a network element with no inputs that puts a flow (observed,
 * or from a paired-data function) into the network at its place. The basin file reader hands it
 * its block of records through readRecords; the flow methods belong to the concrete source.
 */
public abstract class SourceElement extends BasinElement2
{
	public SourceElement( String name, int index, int type, Basin network, double x, double y, double width,
		double height )
	{
		super( name, index, type, network, x, y, width, height );
	}

	/** A copy of the source element placed in the target network. */
	public SourceElement( Basin target, SourceElement source )
	{
		super( target, source );
	}
}
