package hms.model.basin.snow;

import hms.ParamRange;

/**
 * A child of a gridded temperature-index snow method that takes the method's initial-condition
 * settings when they change: for each of snow water equivalent, cold content, liquid water, cold
 * content ATI and melt rate ATI how it is set, the grid it is read from and the constant value,
 * and the elevation and interception grids.
 */
public interface GriddedSnowChild extends ModelChild
{
	void setSweState( InitialConditionMethod state );

	void setCcState( InitialConditionMethod state );

	void setLiquidState( InitialConditionMethod state );

	void setCcAtiState( InitialConditionMethod state );

	void setMeltAtiState( InitialConditionMethod state );

	void setSweGrid( String name );

	void setCcGrid( String name );

	void setLiquidGrid( String name );

	void setCcAtiGrid( String name );

	void setMeltAtiGrid( String name );

	void setElevationGrid( String name );

	void setInterceptionGrid( String name );

	void setSweRange( ParamRange value );

	void setCcRange( ParamRange value );

	void setLiquidRange( ParamRange value );

	void setCcAtiRange( ParamRange value );

	void setMeltAtiRange( ParamRange value );
}
