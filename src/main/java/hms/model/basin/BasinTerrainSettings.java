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

	/** The unit system of the basin's characteristics; SI when none were computed. */
	public javax.measure.spi.SystemOfUnits getUnits()
	{
		app.reach.ReachAnalysis analysis = basin.getAnalysis();
		return analysis == null ? si.uom.SI.getInstance() : analysis.getUnits();
	}

	/** The characteristics of the basin's subbasins computed from the terrain, by element. */
	public java.util.Map< hms.model.basin.identifiers.Identifier, hms.terrain.data.SubbasinData > getSubbasins()
	{
		java.util.Map< hms.model.basin.identifiers.Identifier, hms.terrain.data.SubbasinData > subbasins = new java.util.HashMap<>();
		app.reach.ReachAnalysis analysis = basin.getAnalysis();
		if ( analysis == null )
			return subbasins;
		for ( BasinElement4 element : basin.getElements( hms.model.element.ElementType.SUBBASIN ) )
		{
			app.reach.SubbasinRecord record = analysis.getCache().getReach( element.getName() );
			if ( record != null )
				subbasins.put( element.getId(), new hms.terrain.data.SubbasinData( record ) );
		}
		return subbasins;
	}

	/** The characteristics of the basin's reaches computed from the terrain, by element. */
	public java.util.Map< hms.model.basin.identifiers.Identifier, hms.terrain.data.ReachData > getReaches()
	{
		java.util.Map< hms.model.basin.identifiers.Identifier, hms.terrain.data.ReachData > reaches = new java.util.HashMap<>();
		app.reach.ReachAnalysis analysis = basin.getAnalysis();
		if ( analysis == null )
			return reaches;
		java.util.List< app.reach.Environment > computed = analysis.getSummary() == null ? null : analysis.getSummary().getReaches();
		for ( app.reach.Environment reach : computed == null ? java.util.List.< app.reach.Environment >of() : computed )
			reaches.put( hms.model.basin.identifiers.NameIdentifier.of( reach.getName() ), new hms.terrain.data.ReachData( reach ) );
		return reaches;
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
