/*
 * Lists the interception capacity method types, each with an internal name used for matching and
 * writing plus a message key for display text. fromName maps saved text back to a constant, and
 * every type reports the CANOPY category.
 */
package hms.model.basin.canopy;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;

/**
 * Enumeration of the types of interception capacity methods.
 */
public enum InterceptionCapacityType implements ComponentType
{
	//@formatter:off
	FIXED("Fixed", "InterceptCapFixed"),
	FIXED_GRID("Fixed Grid", "InterceptCapFixedGrid"),
	NONE("None", "InterceptCapNone"),
	// Unspecified and Invalid
	UNSPECIFIED("Unspecified", "");
	//@formatter:on

	//! Internal name of this interception capacity type
	private String _internalName;

	//! Key of the display name for this interception capacity type
	private String _displayStringKey;

	/**
	 * Constructor
	 */
	private InterceptionCapacityType(String internalName, String displayStringKey)
	{
		_internalName = internalName;
		_displayStringKey = displayStringKey;
	}

	/**
	 * toString
	 *
	 * @return the internal name of this interception capacity type
	 */
	@Override
	public String toString()
	{
		// The internal name is what writeDetails prints and what fromName matches.
		return _internalName;
	}

	/**
     * 
     * @param name the internal name
     * @return the canopy capacity type
     */
	public static InterceptionCapacityType fromName(String name)
	{
	    InterceptionCapacityType[] types = InterceptionCapacityType.values();
	    
	    for (int i = 0; i < types.length; i++)
	    {
	        // Matching ignores case: "fixed grid" gives FIXED_GRID, while "Fixed-Grid" or null
	        // matches nothing.
	        if (types[i].toString().equalsIgnoreCase(name))
	        {
	            return types[i];
	        }
	    }
	    
	    // Any unknown name, null included, yields UNSPECIFIED rather than an exception.
	    return InterceptionCapacityType.UNSPECIFIED;
	}
	
	/**
	 * Get the display name for this interception capacity type
	 *
	 * @return the display name for this interception capacity type
	 */
	@Override
	public String getDisplayName()
	{
		return Messages.getString(_displayStringKey);
	}

	/**
     * Get the category for this interception capacity type
     * Implementation of the <code>ComponentType</code> interface.
     * @return the category for this interception capacity type
     */
	@Override
	public MethodCategory getCategory()
	{
		// All types, UNSPECIFIED too, belong to the canopy category.
		return MethodCategory.CANOPY;
	}
	
	
}
