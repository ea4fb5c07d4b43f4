/*
 * Enumerates the parameters of the SCS storm precipitation method. Each constant carries an
 * internal name, a message key for its label and a sort index. All of them report
 * PrecipMethod.SCS_STORM as their category, so they are grouped under that method. Label text is
 * looked up through Messages each time getDisplayName is called, not stored.
 */
package hms.model.met.frequency;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.util.DataTimeUtil;

/**
 * An internally detectable value for the parameters associated with 
 * the NRCS (aka SCS) Storm hyetograph model.
 * @see PrecipMethod#SCS_STORM
 */
public enum ScsStormParameter implements NamedElement {
	/**
	 * Sort index 0 puts the depth first; it is the only real parameter of this method.
	 */
	STORM_DEPTH("Storm Depth","SCS_Depth_L",0),
	/**
	 * Index -1 sorts this placeholder ahead of every real parameter.
	 */
	UNDEFINED("Undefined", "UndefinedParameterKey",-1);
	
	private String _internalName;
	private String _noBlanksName;
	/**
	 * Message key that getDisplayName resolves; it is never shown to the user directly.
	 */
	private String _displayStringKey;
	private int _orderIndex;
	
	private ScsStormParameter(String internalName,String displayStringKey,int orderIndex)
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
			prefix =  Messages.getString("SCS_Name") + " - ";
		// With showCategory true the result is the method label, then " - ", then this parameter's
		// label; otherwise it is the parameter label alone.
		return prefix.concat(Messages.getString(_displayStringKey));
	}
	/**
	 * Returns the category for the SCS Storm parameters
	 * @return {@link PrecipMethod#SCS_STORM}
	 */
	@Override
	public MethodCategory getCategory()
	{
		return PrecipMethod.SCS_STORM.getCategory();
	}
}
