/*
 * Defines the two lag methods, each with a fixed name for exact lookup and a message key resolved
 * to localized text on demand. forName matches the name through a map built once at class load,
 * while fromDisplayName and fromLabel scan the constants case-insensitively and fall back to
 * SPECIFIED.
 */
package hms.model.basin.clark;

import hms.Messages;
import hms.model.basin.mesh.TransformMethod;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * An enumeration for the lag methods.
 * 
**/
public enum LagMethod
{
	SPECIFIED("Specified", "TSG_LagMethod_Standard"),
	MARICOPA("Maricopa", "TSG_LagMethod_Regression");
	
	private final String name;
	/**
	 * Holds a message key rather than text, so callers get localized text through getDisplayName.
	 */
	private final String displayName;
	private static final Map<String, LagMethod> _nameMap;
	
	static
	{
		_nameMap = new HashMap<String, LagMethod>();
		for (LagMethod lm : LagMethod.values())
		{
			// Keys come from toString, so forName expects "Specified" or "Maricopa" rather than
			// the constant names, and returns null for anything else.
			_nameMap.put(lm.toString(), lm);
		}
	}
	
	private LagMethod(String name, String displayName)
	{
		this.name = name;
		this.displayName = displayName;
	}
	
	/**
	 * Method for getting LagMethod enumeration based on name.
	**/
	public static LagMethod forName(String name)
	{
		return _nameMap.get(name);
	}
	
	/**
	 * Method for getting the display name of the lag method, looked up from
	 * its message key.
	**/
	public String getDisplayName()
	{
		return Messages.get(displayName);
	}
	
	/**
	 * Simple getter for the lag method label, which includes the model's name.
	**/
	public String getLabel()
	{
		// fromLabel must receive this exact composite, compared ignoring case.
		return TransformMethod.S_GRAPH_TRANSFORM.getDisplayName() + " : " + Messages.get(displayName);
	}
	
	/**
	 * Method for getting LagMethod enumeration based on display name.
	**/
	public static LagMethod fromDisplayName(String name)
	{
		for (LagMethod lm : LagMethod.values())
		{
			if (lm.getDisplayName().equalsIgnoreCase(name))
			{
				return lm;
			}
		}
		// Unmatched or null input yields SPECIFIED, never null.
		return SPECIFIED;
	}
	
	/**
	 * Method for getting LagMethod enumeration based on display label
	**/
	public static LagMethod fromLabel(String name)
	{
		for (LagMethod lm : LagMethod.values())
		{
			if (lm.getLabel().equalsIgnoreCase(name))
			{
				return lm;
			}
		}
		return SPECIFIED;
	}
	
	/**
	 * Returns the standard name for this lag method.
	**/
	@Override
	public String toString()
	{
		return name;
	}
}
