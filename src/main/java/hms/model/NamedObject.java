package hms.model;

/** A thing of the model known by its name (a basin element). */
public interface NamedObject
{
	String getName();
}
