package hms.model.basin.kwave;

import hms.Messages;
import hms.util.DataTimeUtil;
import hms.model.ModelCategory;
import hms.model.ParameterKey;
import hms.model.basin.RouteMethod;

/**
 * Enum class that contains all of the Kinematic Wave Route parameters. Each item
 * consists of three parts:
 * 
 * 1. String. Internal name of the parameter. 2. Display string key. The key used
 * to look up the displayed name. 3. Order index.
 */
public enum KWaveRouteParameter implements ParameterKey
{
	/**
	 * All real parameters share order index 0, so the index cannot order them among themselves.
	 * UNDEFINED alone uses -1.
	 */
	INDEX_CELERITY("Index Celerity", "KWRouteIndexCelerityKey", 0), 
	INDEX_FLOW("Index Flow", "KWRouteIndexFlowKey", 0), 
	INITIAL_OUTFLOW("Initial Outflow", "KWRouteInitialOutflowKey", 0), 
	INVERT_ELEV("Invert Elevation", "KWRouteInvertElevationKey", 0), 
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);
	
	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;
	private int _orderIndex;

	KWaveRouteParameter(String internalName, String displayStringKey, int orderIndex)
	{
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		_noBlanksName = DataTimeUtil.removeBlanks(internalName);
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
	public String getDisplayName(boolean includeModelTypePrefix)
	{
		String prefix = "";
		if (includeModelTypePrefix)
		{
			// With the prefix, the name reads as the model name, a dash, then the parameter's
			// display string, both looked up in Messages.
			prefix = Messages.getString("HKW_Name") + " - ";
		}
		return prefix.concat(Messages.getString(_displayStringKey));
	}

	@Override
	public ModelCategory getCategory()
	{
		// Every constant, UNDEFINED included, reports the kinematic wave route category.
		return RouteMethod.KINEMATIC_WAVE_ROUTE;
	}


}
