/*
 * Parameter keys for the three ways a controlled-outflow reservoir's starting state can be given,
 * plus an UNDEFINED placeholder. Every key reports the controlled-outflow category and resolves
 * its display text through Messages.
 */
package hms.model.basin.reservoir;

import hms.Messages;
import hms.util.DataTimeUtil;
import hms.model.ModelCategory;
import hms.model.ParameterKey;

public enum InitialCondition implements ParameterKey
{
  /**
   * The order index does not follow declaration order: elevation is 0, storage 1 and outflow 2,
   * and UNDEFINED is -1.
   */
  INITIAL_ELEVATION("Initial Elevation", "RouteInitialReservoirElevation", 0),
  INITIAL_OUTFLOW("Initial Outflow", "RouteInitialReservoirOutflow", 2),
  INITIAL_STORAGE("Initial Storage", "RouteInitialReservoirStorage", 1),
  UNDEFINED("Undefined", "UndefinedParameterKey", -1);
	
	private String _internalName;
	private String _displayStringKey;
  private String _noBlanksName;
  private int _orderIndex;
	
	private InitialCondition(String internalName, String displayStringKey, int orderIndex)
	{
		_internalName = internalName;
		_displayStringKey = displayStringKey;
    _orderIndex = orderIndex;
    _noBlanksName = DataTimeUtil.removeBlanks(_internalName);
	}

	@Override
	public String getInternalName()
	{
		return _internalName;
	}

  @Override
  public int getOrderIndex()
  {
    return _orderIndex;
  }
	
	@Override
	public String getDisplayName(boolean paramPrefix)
	{
		// With the flag set, the result is the localized CO_Name text, then " - ", then the key's
		// localized name; without it, only the localized name.
		String prefix = null;
		if (paramPrefix)
		{
			prefix = Messages.get("CO_Name") + " - ";
		}
		else
		{
			prefix = "";
		}
		return prefix.concat(Messages.get(_displayStringKey));
	}	
  
  @Override
	public ModelCategory getCategory()
	{
		return BasinOutflowType.CONTROLLED_OUTFLOW;
	}
}
