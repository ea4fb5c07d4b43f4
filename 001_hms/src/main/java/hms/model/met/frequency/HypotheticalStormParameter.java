/*
 * Enumerates the hypothetical storm parameters, each with an internal name, a label message key
 * and a sort index, all under PrecipMethod.HYPOTHETICAL_STORM. Each value also keeps its internal
 * name with blanks removed. fromNoBlanksName uses that form to map stored text back to a constant.
 */
package hms.model.met.frequency;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.util.DataTimeUtil;

/**
 * An internally detectable value for the parameters associated with 
 * the Hypothetical Storm model.
 * @see PrecipMethod#HYPOTHETICAL_STORM
 */
public enum HypotheticalStormParameter implements NamedElement {
	/**
	 * Declaration order differs from sort order. By index the parameters run depth 0, area 1,
	 * pattern 2 and area reduction curve 3.
	 */
	STORM_AREA("Storm Area","Hypothetical_Area_L",1),
	STORM_AREA_REDUCTION_CURVE("Area Reduction Curve","Hypothetical_ARUser_L",3),
	STORM_DEPTH("Storm Depth","Hypothetical_Depth_L",0),
	STORM_PATTERN("Storm Pattern","Hypothetical_Pattern_L",2),
	/**
	 * Index -1 sorts this placeholder before the real parameters. It is also what fromNoBlanksName
	 * returns when nothing matches.
	 */
	UNDEFINED("Undefined", "UndefinedParameterKey",-1);
	
	private String _internalName;
	private String _noBlanksName;
	private String _displayStringKey;
	private int _orderIndex;
	private HypotheticalStormParameter(String internalName,String displayStringKey,int orderIndex)
	{
	    _internalName=internalName;
	    _displayStringKey = displayStringKey;
	    _orderIndex = orderIndex;
	    _noBlanksName = DataTimeUtil.removeBlanks(internalName);
	}
	/**
	 * Returns the internal name of the element.
	 * @return the internal name of the element.
	 * @see #getDisplayName(boolean)
	 */
	@Override
	public String getInternalName()
	{
	    return _internalName;
	}
	/**
	 * The element's internal name with all blanks removed.
	 * @return the element's internal name with all blanks removed.
	 */
	public String getNoBlanksName()
	{
		return _noBlanksName;
	}
	/**
	 * The index of the element, used to sort the elements.
	 * @return the index of the element, used to sort the elements.
	 */
	@Override
	public int getIndex()
	{
		return _orderIndex;
	}
	/**
	 * The display name of the element to present to the user.
	 * This is displayed in tables, trees, lists and the like.
	 * @param showCategory flag indicating whether to include the 
	 * category name as a prefix. The category will be prepended if
	 * the parameter is true.
	 * @return the display name of the element to present to the user
	 * @see #getInternalName()
	 */
	@Override
	public String getDisplayName(boolean showCategory)
	{
		String prefix = "";
		if (showCategory)
			prefix =  Messages.getString("Hypothetical_Name") + " - ";
		// When requested, the prefix is the method label followed by " - ".
		return prefix.concat(Messages.getString(_displayStringKey));
	}
	/**
	 * Returns the category for the Hypothetical Storm parameters
	 * @return {@link PrecipMethod#HYPOTHETICAL_STORM}
	 */
	@Override
	public MethodCategory getCategory()
	{
		return PrecipMethod.HYPOTHETICAL_STORM.getCategory();
	}
	/**
	 * Scans every constant and compares, ignoring case, with its blank-stripped internal name, so
	 * "stormarea" and "STORMAREA" both give STORM_AREA. Unmatched or null input gives UNDEFINED
	 * rather than null.
	 */
	public static HypotheticalStormParameter fromNoBlanksName(String noBlank)
	{
		for (HypotheticalStormParameter hs : values())
		{
			if (hs.getNoBlanksName().equalsIgnoreCase(noBlank))
				return hs;
		}
		return UNDEFINED;
	}
}
