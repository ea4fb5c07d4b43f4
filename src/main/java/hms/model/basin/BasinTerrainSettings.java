package hms.model.basin;

import hms.ParamRange;
import hms.ParameterKind;
import hms.core.gis.BasinProcessor;
import hms.model.basin.identifiers.Identifier;
import hms.model.basin.identifiers.NameIdentifier;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.terrain.TerrainData;
import hms.terrain.TerrainStore;
import hms.terrain.data.ReachData;
import hms.terrain.data.SubbasinData;
import si.uom.SI;
import javax.measure.spi.SystemOfUnits;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.reach.Environment;
import app.reach.ReachAnalysis;
import app.reach.SubbasinRecord;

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
	public SystemOfUnits getUnits()
	{
		ReachAnalysis analysis = basin.getAnalysis();
		return analysis == null ? SI.getInstance() : analysis.getUnits();
	}

	/** The characteristics of the basin's subbasins computed from the terrain, by element. */
	public Map< Identifier, SubbasinData > getSubbasins()
	{
		Map< Identifier, SubbasinData > subbasins = new HashMap<>();
		ReachAnalysis analysis = basin.getAnalysis();
		if ( analysis == null )
			return subbasins;
		for ( BasinElement4 element : basin.getElements( ElementType.SUBBASIN ) )
		{
			SubbasinRecord record = analysis.getCache().getReach( element.getName() );
			if ( record != null )
				subbasins.put( element.getId(), new SubbasinData( record ) );
		}
		return subbasins;
	}

	/** The characteristics of the basin's reaches computed from the terrain, by element. */
	public Map< Identifier, ReachData > getReaches()
	{
		Map< Identifier, ReachData > reaches = new HashMap<>();
		ReachAnalysis analysis = basin.getAnalysis();
		if ( analysis == null )
			return reaches;
		List< Environment > computed = analysis.getSummary() == null ? null : analysis.getSummary().getReaches();
		for ( Environment reach : computed == null ? List.< Environment >of() : computed )
			reaches.put( NameIdentifier.of( reach.getName() ), new ReachData( reach ) );
		return reaches;
	}

	/**
	 * Removes the grids of the basin's last delineation from its folder (BasinProcessor.LINK_GRID and
	 * CATCHMENT_GRID), so a delineation that fails leaves none behind to be taken for its own.
	 */
	public void clear() throws IOException
	{
		Path directory = Path.of( basin.getFileManager().getDirectory() );
		Files.deleteIfExists( directory.resolve( BasinProcessor.LINK_GRID ) );
		Files.deleteIfExists( directory.resolve( BasinProcessor.CATCHMENT_GRID ) );
	}
}
