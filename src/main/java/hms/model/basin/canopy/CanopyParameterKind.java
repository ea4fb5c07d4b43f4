package hms.model.basin.canopy;

/**
 * The keywords of a canopy method's parameters in the basin file, each standing for its
 * CanopyParameter: fromString matches a keyword, the parameter's internal name without blanks,
 * ignoring case.
 */
public enum CanopyParameterKind
{
	INITIAL_STORAGE_PERCENT(CanopyParameter.INITIAL_STORAGE),
	UNDEFINED(CanopyParameter.UNDEFINED);

	private final CanopyParameter parameter;

	CanopyParameterKind( CanopyParameter parameter )
	{
		this.parameter = parameter;
	}

	public CanopyParameter getParameter()
	{
		return parameter;
	}

	/** The kind whose keyword matches, ignoring case; UNDEFINED when none does (a null key too). */
	public static CanopyParameterKind fromString( String key )
	{
		for ( CanopyParameterKind kind : values() )
		{
			if ( kind != UNDEFINED && kind.parameter.getInternalName().replace( " ", "" ).equalsIgnoreCase( key ) )
			{
				return kind;
			}
		}
		return UNDEFINED;
	}
}
