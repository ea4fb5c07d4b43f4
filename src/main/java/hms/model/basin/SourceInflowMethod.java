package hms.model.basin;

/**
 * How a source element gives its flow: none, the flow of a discharge gage, or a constant flow.
 * toString gives the name written in the basin file.
 */
public enum SourceInflowMethod
{
	ZERO_FLOW( "Zero Flow" ),
	GAGE_FLOW( "Gage Flow" ),
	CONSTANT_FLOW( "Constant Flow" );

	private final String internalName;

	SourceInflowMethod( String internalName )
	{
		this.internalName = internalName;
	}

	/** The method with that basin-file name or constant name, ignoring case; ZERO_FLOW for none. */
	public static SourceInflowMethod fromName( String name )
	{
		for ( SourceInflowMethod method : values() )
		{
			if ( method.internalName.equalsIgnoreCase( name.trim() ) || method.name().equalsIgnoreCase( name.trim() ) )
				return method;
		}
		return ZERO_FLOW;
	}

	@Override
	public String toString()
	{
		return internalName;
	}
}
