/*
 * Lists the lateral weir's three editable attributes plus UNDEFINED, each with an internal name, a
 * message key for display and an order index. fromName maps text keys to constants by the
 * blank-free internal name, and toMetric and toEnglish convert only the weir coefficient between
 * unit systems.
 */
package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;

import hms.Messages;
import hms.ParamRange;
import hms.UnitConvertible;
import hms.model.MethodCategory;
import hms.util.DataTimeUtil;
import hms.model.ComponentType;
import hms.model.NamedElement;

/**
 * Enumeration specifying the available attributes of a lateral weir
 * diversion. 
 */
public enum WeirParameter implements NamedElement, UnitConvertible
{
	/**
	 * The coefficient of discharge for the weir.
	 */
	WEIR_COEFFICIENT("Weir Coefficient", "LWDWeirCoefficient", 0),
	
	/**
	 * The elevation of the crest of the weir.
	 */	
	WEIR_ELEVATION("Weir Elevation", "LWDWeirElevation", 1),
	
	/**
	 * The length of the crest of the weir.
	 */	
	WEIR_LENGTH("Weir Length", "LWDWeirLength", 2),
	
	/**
	 * An undefined attribute.
	 */
	UNDEFINED("Undefined", "Undefined", -1);
	
	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;
	private int _orderIndex;
	
	/**
	 * Constructs a parameter type.
	 * 
	 * @param internalName the internal name of the parameter.
	 * @param displayStringKey the key of the display string.
	 * @param orderIndex the order index of the parameter.
	 */
	private WeirParameter(String internalName, String displayStringKey, 
		int orderIndex)
	{
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		// Computed once per constant and used by fromName to match property keys.
		_noBlanksName = DataTimeUtil.removeBlanks(internalName);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getInternalName()
	{
		return _internalName;
	}
	
	/**
	 * Get a no-blanks version of the parameter name.
	 * 
	 * @return A no-blanks version of the parameter name.
	 */
	public String getNoBlanksName()
	{
		return _noBlanksName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getIndex()
	{
		// -1 for UNDEFINED and 0 to 2 for the real attributes, in declaration order.
		return _orderIndex;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayName(boolean withPrefix)
	{
		// The prefix is a localized name string followed by " - ", and the rest is the localized
		// text for this constant's key.
		String prefix = withPrefix ? Messages.getString("BRE_Name") + " - " : "";

		return prefix.concat(Messages.getString(_displayStringKey));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public MethodCategory getCategory()
	{
		return DiversionType.DIVERSION;
	}
	
	/**
	 * Obtain the diversion parameter for a string.
	 * 
	 * @param name the name associated with a parameter.
	 * @return The diversion parameter associated with the specified value,
	 * if one exists. If not one exists, {@link WeirParameter#UNDEFINED} is
	 * returned.
	 */
	public static WeirParameter fromName(String name)
	{	for (WeirParameter param : WeirParameter.values())
		{	if (param.getNoBlanksName().equalsIgnoreCase(name))
			{	return param;
			}
		}
		// The match is case-insensitive and ignores no other characters. A null or unknown name
		// falls through to UNDEFINED, and the text "Undefined" also maps to it.
		return UNDEFINED;
	}
	
	/**
	 * Obtain the value of the parameter range as a metric value. Only the 
	 * weir coefficient is converted.
	 * 
	 * @param value the current value, which is assumed to be matching
	 * the type of this parameter.
	 * @return A new value in metric units.
	 */
	@Override
	public HecDouble toMetric(ParamRange value)
	{	HecDouble newValue = new HecDouble(value.getValue());
		// Only a coefficient whose unit system is not 2 is converted. Other parameters, and
		// coefficients already in system 2, return a copy unchanged. Example from system 1: 3.0 ×
		// sqrt(0.3048) = 3.0 × 0.5521 ≈ 1.656, at the same precision.
		if (    value.getUnitSystem() != 2 
			 && value.getParameter().equals(WEIR_COEFFICIENT))
		{	double dblValue = value.getValue().value();
			int precision = value.getValue().precision();
			switch(value.getUnitSystem())
			{	case 1:
					//	US to metric units, dimension is M^0.5/S
					dblValue = dblValue * Math.sqrt(0.3048);
					newValue.set(dblValue, precision);
				// Unit systems other than 1 leave the copied value as it was.
				default:
			}	//lint !e616
		}
		return newValue;
	}

	/**
	 * Obtain the value of the parameter range as an English value. Only the 
	 * weir coefficient is converted.
	 * 
	 * @param value the current value, which is assumed to be matching
	 * the type of this parameter.
	 * @return A new value in English units.
	 */
	@Override
	public HecDouble toEnglish(ParamRange value)
	{	HecDouble newValue = new HecDouble(value.getValue());
		// The inverse of toMetric, applied only to a coefficient not already in unit system 1.
		// Example from system 2: 1.656 / sqrt(0.3048) ≈ 3.0, keeping the value's precision.
		if (    value.getUnitSystem() != 1 
			 && value.getParameter().equals(WEIR_COEFFICIENT))
		{	double dblValue = value.getValue().value();
			int precision = value.getValue().precision();
			switch(value.getUnitSystem())
			{	case 2:
					//	Metric to US units, dimension is FT^0.5/S
					dblValue = dblValue / Math.sqrt(0.3048);
					newValue.set(dblValue, precision);
				default:
			}	//lint !e616
		}
		return newValue;
	}
}
