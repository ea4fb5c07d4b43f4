package hms.model.basin;

import hms.ParamRange;
import hms.ParameterKind;
import hms.model.data.ModelRegistry;
import hms.terrain.TerrainData;
import hms.terrain.TerrainStore;

/**
 * A basin's settings for processing its terrain: the stream threshold (an area, SI units KM2),
 * changed between beginUpdate and endUpdate so the basin's listeners hear once.
 */
public class BasinTerrainSettings
{
	private final Basin basin;
	private ParamRange streamThreshold = new ParamRange( ParameterKind.STREAM_THRESHOLD, 2 );

	public BasinTerrainSettings( Basin basin )
	{
		this.basin = basin;
	}

	public void beginUpdate()
	{
		basin.beginUpdate();
	}

	public void endUpdate()
	{
		basin.endUpdate();
	}

	public ParamRange getStreamThreshold()
	{
		return streamThreshold;
	}

	public void setStreamThreshold( ParamRange threshold )
	{
		streamThreshold = threshold;
		basin.fireBasinChanged();
	}

	/** The project's terrain data that the basin's record names; null when there is none. */
	public TerrainData getTerrain()
	{
		TerrainStore store = ModelRegistry.getDataAccess();
		if ( store == null )
			return null;
		return store.getTerrain( basin.getTerrainReference().getName() );
	}
}
