/*
 * Enum of element kinds that implements NamedElement, with UNDEFINED as its only constant. Each
 * constant keeps an internal name, a message key for its display text and a copy of the name
 * without blanks. The index and category are fixed at undefined values.
 */
package hms.model;

import hms.Messages;
import hms.util.DataTimeUtil;

/**
    The kind of an element of the model. Only the undefined kind is declared here.
 */
public enum ElementKind implements NamedElement
{
    UNDEFINED("Undefined", "UndefinedKey");
    
    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    
	/**
	 * Constructs this object with internal name and a key to lookup the display string.
	 *
	 * @param name the internal name.
	 * @param key the key to the display string.
	 */
	ElementKind(String name, String key)
	{
		_internalName = name;
		_displayStringKey = key;
        _noBlanksName = DataTimeUtil.removeBlanks(name);
	}
	
	/**
	 * Returns the internal name for this kind of element.
	 *
	 * @return the internal name.
	 */
	@Override
	public String getInternalName()
	{
		return _internalName;
	}

	@Override
	public int getIndex()
	{
		return -1; // Undefined.
	}

	@Override
	public MethodCategory getCategory()
	{
		return ComponentType.UNDEFINED;
	}

	/**
	 * Looks up the localized display string.
	 *
	 * @return the localized string.
	 */
	@Override
	public String getDisplayName(boolean isPadded)
	{
		// The isPadded flag is not used; the text always comes from Messages for the stored key.
		return Messages.get(_displayStringKey);
	}
}
