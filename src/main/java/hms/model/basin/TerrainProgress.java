package hms.model.basin;

import hms.core.TerrainStep;

import java.util.EnumSet;
import java.util.Set;

/**
 * Which steps of building a basin's terrain grids (terrain, sinks, flow direction ...) are done
 * (BasinFileManager marks the terrain step when it has copied or reprojected the DEM).
 */
public class TerrainProgress
{
	private final Set< TerrainStep > completed = EnumSet.noneOf( TerrainStep.class );

	public synchronized void markComplete( TerrainStep step )
	{
		completed.add( step );
	}

	public synchronized boolean isComplete( TerrainStep step )
	{
		return completed.contains( step );
	}
}
