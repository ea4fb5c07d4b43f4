package hms.model.basin.kwave;

/**
 * What a kinematic-wave reach's index parameter gives: a celerity or a flow. toString gives the
 * name written in the basin file.
 */
public enum IndexMethod
{
	INDEX_CELERITY("Celerity"),
	INDEX_FLOW("Flow");

	private final String internalName;

	IndexMethod( String internalName )
	{
		this.internalName = internalName;
	}

	@Override
	public String toString()
	{
		return internalName;
	}
}
