package hms.model.basin.hydraulics;

import hms.model.data.DataGage;

/**
 * The tie of a percent gate control to the percent gage it reads its openings from; the control
 * disposes it when its gage name changes or it is released.
 */
public class PercentSeriesLink
{
	private PercentGateControl control;
	private DataGage gage;

	public PercentSeriesLink(PercentGateControl control, DataGage gage)
	{
		this.control = control;
		this.gage = gage;
	}

	/** The gage linked; null after dispose. */
	public DataGage getGage()
	{
		return gage;
	}

	public void dispose()
	{
		control = null;
		gage = null;
	}
}
