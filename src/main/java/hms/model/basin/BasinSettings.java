package hms.model.basin;

import hms.model.basin.erosion.ComputeSettings;
import hms.model.basin.erosion.SedimentBase;
import hms.model.basin.sediment.ErosionParams;

/**
 * The model settings of one basin network, as its elements read them (BasinElement4
 * .getBasinSettings): whether regulation is computed (the basin's unregulated-output option), the
 * sediment settings, with whether sediment, and with it erosion, is computed, and the sediment
 * classes and erosion parameters the computations use.
 */
public class BasinSettings
{
	private final Basin basin;
	private SedimentSettings sedimentSettings;
	private boolean sedimentEnabled;
	private ErosionParams erosionParams;

	public BasinSettings( Basin basin )
	{
		this.basin = basin;
	}

	public boolean isRegulationEnabled()
	{
		return basin.isRegulationEnabled();
	}

	private boolean qualityEnabled;

	/** Whether the basin routes water quality, so that its elements carry a quality component. */
	public boolean isQualityEnabled()
	{
		return qualityEnabled;
	}

	public void setQualityEnabled( boolean enabled )
	{
		qualityEnabled = enabled;
	}

	/**
	 * The basin's sediment settings, made on first use. The settings tell their listeners when
	 * sediment is switched on or off; these settings follow that.
	 */
	public synchronized SedimentSettings getSedimentSettings()
	{
		if ( sedimentSettings == null )
		{
			sedimentSettings = new SedimentSettings( basin );
			new SedimentListener( sedimentSettings )
			{
				@Override
				public void onSedimentEnabled( boolean enabled )
				{
					sedimentEnabled = enabled;
					// the elements make or drop their sediment methods to match
					basin.getElements().forEach( BasinElement4::refreshParameters );
				}
			};
		}
		return sedimentSettings;
	}

	public boolean isSedimentEnabled()
	{
		getSedimentSettings();
		return sedimentEnabled;
	}

	/** Erosion is computed as part of the sediment computation. */
	public boolean isErosionEnabled()
	{
		return isSedimentEnabled();
	}

	/** The sediment classes the basin's sediment computation works with, from its grade scale. */
	public ComputeSettings getComputeSettings()
	{
		return new ComputeSettings( getSedimentSettings() );
	}

	public synchronized ErosionParams getErosionParams()
	{
		if ( erosionParams == null )
		{
			erosionParams = new ErosionParams();
		}
		return erosionParams;
	}

	/**
	 * The basin-wide sediment transport method: none; each subbasin's erosion method has its own
	 * (WilcockErosion ...), so the basin has neither a chosen nor a default one.
	 */
	public SedimentBase getSedimentBase()
	{
		return null;
	}

	public SedimentBase getDefaultSedimentBase()
	{
		return null;
	}

	/** The name of the basin's terrain. */
	public String getTerrainName()
	{
		return basin.getTerrainReference().getName();
	}
}
