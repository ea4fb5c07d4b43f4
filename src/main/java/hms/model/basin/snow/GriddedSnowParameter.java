package hms.model.basin.snow;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.util.DataTimeUtil;

/**
 * Names the parameters of the gridded temperature-index snow method: for each of the five
 * initial conditions (snow water equivalent, cold content, liquid water, cold content ATI and
 * melt rate ATI) how it is set and the constant value it takes, plus an UNDEFINED fallback. fromName
 * maps stored property names back to constants.
 */
public enum GriddedSnowParameter implements NamedElement
{
	SWE_INITIAL_TYPE("Initial Snow Water Equivalent Type", "GriddedSnowSweInitialTypeKey", 0),
	CC_INITIAL_TYPE("Initial Cold Content Type", "GriddedSnowCcInitialTypeKey", 1),
	LIQUID_INITIAL_TYPE("Initial Liquid Water Type", "GriddedSnowLiquidInitialTypeKey", 2),
	CC_ATI_INITIAL_TYPE("Initial Cold Content ATI Type", "GriddedSnowCcAtiInitialTypeKey", 3),
	MELT_ATI_INITIAL_TYPE("Initial Melt Rate ATI Type", "GriddedSnowMeltAtiInitialTypeKey", 4),
	CONSTANT_SWE_VALUE("Constant Snow Water Equivalent", "GriddedSnowConstantSweKey", 5),
	CONSTANT_CC_VALUE("Constant Cold Content", "GriddedSnowConstantCcKey", 6),
	CONSTANT_LIQUID_VALUE("Constant Liquid Water", "GriddedSnowConstantLiquidKey", 7),
	CONSTANT_CCATI_VALUE("Constant Cold Content ATI", "GriddedSnowConstantCcAtiKey", 8),
	CONSTANT_MELTATI_VALUE("Constant Melt Rate ATI", "GriddedSnowConstantMeltAtiKey", 9),

	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private final String internalName;
	private final String noBlanksName;
	private final String displayStringKey;
	private final int orderIndex;

	GriddedSnowParameter( String internalName, String displayStringKey, int orderIndex )
	{
		this.internalName = internalName;
		this.displayStringKey = displayStringKey;
		this.orderIndex = orderIndex;
		this.noBlanksName = DataTimeUtil.removeBlanks( internalName );
	}

	@Override
	public String getInternalName()
	{
		return internalName;
	}

	public String getNoBlanksName()
	{
		return noBlanksName;
	}

	@Override
	public int getIndex()
	{
		return orderIndex;
	}

	@Override
	public String getDisplayName( boolean prefixWithTypeName )
	{
		String prefix = prefixWithTypeName ? getCategory().getDisplayName() + " - " : "";
		return prefix + Messages.getString( displayStringKey );
	}

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.SNOW;
	}

	/** The parameter whose blank-free name matches, ignoring case; UNDEFINED when none does. */
	public static GriddedSnowParameter fromName( String name )
	{
		for ( GriddedSnowParameter p : values() )
		{
			if ( p.noBlanksName.equalsIgnoreCase( name ) )
			{
				return p;
			}
		}
		return UNDEFINED;
	}
}
