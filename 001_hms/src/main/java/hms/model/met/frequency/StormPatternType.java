package hms.model.met.frequency;

public enum StormPatternType
{
	AREA_DEPENDENT_PATTERN("Area-Dependent Pattern"),
    SCS_TYPE_I("SCS Type I"),
    SCS_TYPE_IA("SCS Type Ia"),
    SCS_TYPE_II("SCS Type II"),
    SCS_TYPE_III("SCS Type III"),
    SPECIFIED_PATTERN("Specified Pattern"),
    UNKNOWN("Unknown");
    
	private String _internalName;
	private StormPatternType(String internalName)
	{ _internalName=internalName; }
	@Override
	public String toString()
	{ return _internalName; }
	public static StormPatternType fromString(String name)
	{
		StormPatternType[] patterns = values();
		for(int i = 0; i < patterns.length; i++)
		{
			if(patterns[i].toString().equalsIgnoreCase(name))
				return patterns[i];
		}
		if("Type I".equals(name))
		{
			return SCS_TYPE_I;
		}
		else if("Type Ia".equals(name))
		{
			return SCS_TYPE_IA;
		}
		else if("Type II".equals(name))
		{
			return SCS_TYPE_II;
		}
		else if("Type III".equals(name))
		{
			return SCS_TYPE_III;
		}

		return UNKNOWN;
	}
}
