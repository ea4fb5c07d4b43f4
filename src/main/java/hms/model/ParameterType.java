package hms.model;

/**
 * The key of a parameter of a 002 method (interception capacity, erosion): its internal name, its
 * position among the method's parameters, the name shown to the user and the method it belongs
 * to. The implementors answer for the name as getName or getInternalName and for the method as
 * getType or getModelType; each pair gives the same answer.
 */
public interface ParameterType
{
	/** The internal name, as written in the project files. */
	default String getName()
	{
		return getInternalName();
	}

	default String getInternalName()
	{
		return getName();
	}

	int getOrderIndex();

	String getDisplayName( boolean includeCategory );

	/** The method the parameter belongs to. */
	default ModelCategory getType()
	{
		return getModelType();
	}

	default ModelCategory getModelType()
	{
		return getType();
	}
}
