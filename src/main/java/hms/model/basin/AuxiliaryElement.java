package hms.model.basin;

/**
 * The auxiliary connection of a reservoir as its editor sees it: the flow to a second element,
 * known by the name of that element (AuxiliaryFlow).
 */
public interface AuxiliaryElement
{
	String getName();
}
