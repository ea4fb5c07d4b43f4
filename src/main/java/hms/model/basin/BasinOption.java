package hms.model.basin;

/**
 * The water-quality method of a subbasin (BasinFileReader reads it from a subbasin's "Water
 * Quality" record; the choosers list every option by its label). The tree implements no
 * water-quality method, so the only option is none.
 */
public enum BasinOption
{
	NONE( "--None--" );

	private final String label;

	BasinOption( String label )
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	public String getDisplayName()
	{
		return label;
	}

	/** The option of that constant name, ignoring case; NONE for any other name. */
	public static BasinOption fromName( String name )
	{
		for ( BasinOption option : values() )
		{
			if ( option.name().equalsIgnoreCase( name ) )
			{
				return option;
			}
		}
		return NONE;
	}

	/** The option shown under that label, ignoring case; NONE for any other label. */
	public static BasinOption fromLabel( String label )
	{
		for ( BasinOption option : values() )
		{
			if ( option.label.equalsIgnoreCase( label ) )
			{
				return option;
			}
		}
		return NONE;
	}
}
