package hms.model.basin.snow;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.util.DataTimeUtil;

/**
 * Names the ten parameters of a temperature-index snow method: the temperature that separates
 * rain from snow (PX temperature), the base temperature of melt, the melt rate ATI decay factor,
 * the wet and dry melt rates, the precipitation limit of dry melt, the snow limit and decay factor
 * of the cold content ATI, the liquid water capacity of the pack and the ground melt rate, plus an
 * UNDEFINED fallback. fromName maps stored property names back to constants.
 */
public enum TemperatureIndexParameter implements NamedElement
{
	PX_TEMPERATURE("PX Temperature", "TemperatureIndexPxTemperatureKey", 0),
	BASE_TEMPERATURE("Base Temperature", "TemperatureIndexBaseTemperatureKey", 1),
	MR_ATI_DECAY_FACTOR("ATI Meltrate Coefficient", "TemperatureIndexMeltRateAtiDecayKey", 2),
	WET_MELT_RATE("Wet Melt Rate", "TemperatureIndexWetMeltRateKey", 3),
	DRY_MELT_RATE("Dry Melt Rate", "TemperatureIndexDryMeltRateKey", 4),
	DRY_MELT_PRECIP_LIMIT("Rain Rate Limit", "TemperatureIndexDryMeltPrecipLimitKey", 5),
	CC_ATI_SNOW_LIMIT("Cold Limit", "TemperatureIndexCcAtiSnowLimitKey", 6),
	CC_ATI_DECAY_FACTOR("ATI Coldrate Coefficient", "TemperatureIndexCcAtiDecayKey", 7),
	LIQUID_WATER_CAPACITY("Water Capacity", "TemperatureIndexLiquidWaterCapacityKey", 8),
	GROUND_MELT_RATE("Ground Melt", "TemperatureIndexGroundMeltRateKey", 9),

	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private final String internalName;
	private final String noBlanksName;
	private final String displayStringKey;
	private final int orderIndex;

	TemperatureIndexParameter( String internalName, String displayStringKey, int orderIndex )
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
	public static TemperatureIndexParameter fromName( String name )
	{
		for ( TemperatureIndexParameter p : values() )
		{
			if ( p.noBlanksName.equalsIgnoreCase( name ) )
			{
				return p;
			}
		}
		return UNDEFINED;
	}
}
