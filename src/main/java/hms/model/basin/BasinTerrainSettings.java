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

	/**
	 * Removes the grids of the basin's last delineation from its folder (BasinProcessor.LINK_GRID and
	 * CATCHMENT_GRID), so a delineation that fails leaves none behind to be taken for its own.
	 */
	public void clear() throws java.io.IOException
	{
		java.nio.file.Path directory = java.nio.file.Path.of( basin.getFileManager().getDirectory() );
		java.nio.file.Files.deleteIfExists( directory.resolve( hms.core.gis.BasinProcessor.LINK_GRID ) );
		java.nio.file.Files.deleteIfExists( directory.resolve( hms.core.gis.BasinProcessor.CATCHMENT_GRID ) );
	}
}
