package hms.model.basin.canopy;

import hms.model.basin.general.WetDryMode;

/**
 * A canopy's simultaneous-evapotranspiration flag as the canopy editor shows it: the flag set
 * reads WET_AND_DRY, the flag clear WET_ONLY. The display names are those of the matching
 * WetDryMode, so the editor's WetDryCombo finds the item.
 */
public enum WetDryState
{
	WET_ONLY,
	WET_AND_DRY;

	public static WetDryState of( boolean simultaneous )
	{
		return simultaneous ? WET_AND_DRY : WET_ONLY;
	}

	public String getDisplayName()
	{
		return WetDryMode.valueOf( name() ).getLabel();
	}
}
