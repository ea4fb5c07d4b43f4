package hms.core.gis;

import hms.model.basin.Basin;
import hms.terrain.TerrainData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import tech.units.indriya.unit.Units;

/**
 * Runs the terrain steps of a basin (sink fill, stream identification) on the terrain data its
 * record names, in the basin's coordinate system. The int results are 0 on success.
 */
public class BasinProcessor
{
	private Basin basin;

	public void setBasinModel( Basin basin )
	{
		this.basin = basin;
	}

	/** The terrain data the basin's record names; null when the project has none of that name. */
	private TerrainData getTerrain()
	{
		return basin == null ? null : basin.getTerrainData().getTerrain();
	}

	private String getProjection()
	{
		return basin.getSpatialProperties().getWkt();
	}

	/** Computes the depressionless and sink locations grids; 1 when the basin has no terrain. */
	public int fillSinks()
	{
		TerrainData terrain = getTerrain();
		if ( terrain == null )
			return 1;
		terrain.computeDepressionless( getProjection() );
		return 0;
	}

	/**
	 * The stream threshold stored with the basin's terrain, in KM2; -Float.MAX_VALUE when the
	 * terrain has none.
	 */
	public double getDefaultStreamThreshold( String basinDirectory )
	{
		TerrainData terrain = getTerrain();
		if ( terrain == null || !terrain.hasStreamThreshold() )
			return -Float.MAX_VALUE;
		return terrain.getStreamThreshold().to( Units.SQUARE_METRE ).getValue().doubleValue() / 1.0e6;
	}

	/**
	 * Identifies the streams of the basin's terrain with the threshold (KM2), computing the flow
	 * grids first when they are missing; 1 when the basin has no terrain.
	 */
	public int identifyStreams( double threshold, String basinDirectory )
	{
		TerrainData terrain = getTerrain();
		if ( terrain == null )
			return 1;
		String projection = getProjection();
		terrain.setStreamThresholdValue( threshold * 1.0e6, Units.SQUARE_METRE );
		if ( !terrain.hasFlowFiles( projection ) )
			terrain.computeFlowRouting( projection );
		terrain.computeStreams( projection );
		return 0;
	}

	/**
	 * Computes the flow direction and flow accumulation grids of the basin's terrain and copies
	 * the accumulation grid to the output path; 1 when the basin has no terrain.
	 */
	public int processDrainage( String outputPath ) throws IOException
	{
		TerrainData terrain = getTerrain();
		if ( terrain == null )
			return 1;
		String projection = getProjection();
		terrain.computeFlowRouting( projection );
		Path output = Path.of( outputPath );
		Files.createDirectories( output.getParent() );
		Files.copy( Path.of( terrain.getFlowAccumulationPath( projection ) ), output,
			StandardCopyOption.REPLACE_EXISTING );
		return 0;
	}
}
