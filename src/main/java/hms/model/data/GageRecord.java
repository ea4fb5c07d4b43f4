package hms.model.data;

/**
 * A gage a land surface point refers to: the gage's name and type. Two records are equal when
 * they are of the same type and their names are equal by the name comparator.
 */
public class GageRecord
{
	private String name;
	private final GageType type;

	public GageRecord( String name, GageType type )
	{
		this.name = name;
		this.type = type;
	}

	/** A copy of the other record. */
	public GageRecord( GageRecord other )
	{
		this( other.name, other.type );
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public GageType getType()
	{
		return type;
	}

	public boolean equals( GageRecord other )
	{
		return other != null && type == other.type
			&& DataComparators.nameComparator().equals( name, other.name );
	}

	@Override
	public boolean equals( Object other )
	{
		return other instanceof GageRecord && equals( (GageRecord)other );
	}

	@Override
	public int hashCode()
	{
		return type == null ? 0 : type.hashCode();
	}
}
