/*
 * Enumerates interception parameters, each with an internal name, a message key for display, an
 * order index and a blank-stripped name. fromName matches that name ignoring case and returns
 * UNDEFINED when nothing matches.
 */
package hms.model.basin.interception;

import hms.Messages;
import hms.model.basin.canopy.InterceptionCapacityType;
import hms.util.DataTimeUtil;
import hms.model.ModelCategory;
import hms.model.ParameterType;

public enum InterceptionParameter implements ParameterType {
	STORAGE_CAPACITY("Interception Capacity","FixedInterceptionCapacityKey",0),
	UNDEFINED("Undefined","",-1);
	
	private String _internalName, _noBlanksName;
	private String _displayStringKey;
	private int _orderIndex;
	
	InterceptionParameter(String name, String InternationalizationKey, int index){
		_internalName = name;
		_displayStringKey = InternationalizationKey;
		_orderIndex = index;
		// Computed once here so that each fromName lookup compares against a stored string.
		_noBlanksName = DataTimeUtil.removeBlanks(name);
	}
	@Override
	public String getName() {
		return _internalName;
	}
	public String getNoBlanksName() {
		return _noBlanksName;
	}
	@Override
	public int getOrderIndex() {
		return _orderIndex;
	}
	@Override
	public String getDisplayName(boolean includeCategory) {
		String s = "";
		// With the category included, the text is the localized category name, then " - ", then
		// the localized parameter name.
		if (includeCategory)
			s = Messages.getString(getType().getDisplayName()) + " - ";
		return s + Messages.getString(_displayStringKey);
	}
	@Override
	public ModelCategory getType() {
		// Both constants report the fixed capacity category.
		return InterceptionCapacityType.FIXED;
	}
	public static InterceptionParameter fromName(String name) {
		InterceptionParameter[] values = InterceptionParameter.values();
        for (InterceptionParameter discretizationType : values) {
            if ( discretizationType.getNoBlanksName().equalsIgnoreCase(name) ) {
                return discretizationType;
            }
        }
        return UNDEFINED;
	}
}
