/*
 * Lists the parameters of the gridded simple canopy method, each holding an internal name, a
 * message key used to look up its display text, and an order index. Every constant reports
 * GRIDDED_SIMPLE as its category, so display names with the category added always start with that
 * method's name.
 */
package hms.model.basin.canopy;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.basin.interception.GriddingMode;
import hms.util.DataTimeUtil;
import hms.model.ComponentType;
import hms.model.NamedElement;

/**
 * The canopy parameters.
 */
public enum CanopyParameter implements NamedElement
{
    /** The Initial storage parameter. */
    // @formatter:off
	INITIAL_STORAGE("Initial Canopy Storage Percent", "GridCanInitialCanopyStorageKey", 0),
	
	/**
	 * Marks an unknown parameter with order index -1; it is still reported under GRIDDED_SIMPLE.
	 */
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);
    // @formatter:on

    private String _internalName;

    private String _displayStringKey;

    private int _orderIndex;

    private String _noBlanksName;

    private CanopyParameter(String internalName, String displayStringKey, int orderIndex)
    {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        _noBlanksName = DataTimeUtil.removeBlanks(internalName);
        
    }

    /**
     * 
     * @return my internal name
     */
    @Override
    public String getInternalName()
    {
        return _internalName;
    }

    /**
     * 
     * @return my order index
     */
    @Override
    public int getIndex()
    {
        return _orderIndex;
    }

    /**
     * @return my display name
     * @param appendCategoryOfType whether to concatenate type name
     */
    @Override
    public String getDisplayName(boolean appendCategoryOfType)
    {
        String categoryHeader = "";

        if (appendCategoryOfType)
        {
            // With the flag set the result is the category's display name, then " - ", then the
            // localized parameter name.
            categoryHeader = this.getCategory().getDisplayName() + " - ";
        }

        return categoryHeader.concat(Messages.getString(_displayStringKey));
    }

    /**
     * Get my parent category (my method type).
     * @return the method this parameter is part of
     */
    @Override
    public MethodCategory getCategory()
    {
        // Fixed for every constant, UNDEFINED included.
        return GriddingMode.GRIDDED_SIMPLE.getCategory();
    }
}
