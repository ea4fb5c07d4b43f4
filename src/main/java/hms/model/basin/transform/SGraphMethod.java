package hms.model.basin.transform;

/** How an S-graph transform gets its lag: given directly, or by the Maricopa County method. */
public enum SGraphMethod
{
	SPECIFIED,
	MARICOPA
}
