package hms.model.basin.erosion;

import hms.model.basin.SubbasinElement;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.List;

/**
 * The gridded RHEM erosion method of a subbasin: the method has no parameters of its own (its
 * loads are computed outside, as sediment load grids); the compute's RhemComputer hands it the
 * load its cells were given in each step it read a grid, and the subbasin's sediment load is those
 * loads (tonnes), each in its step and split over the grades by the gradation curve.
 */
public class GriddedRhemErosion extends NoErosion
{
	/** The loads of the steps of the compute, one period each. */
	private final List<ErosionRecord> loads = new ArrayList<>();

	public GriddedRhemErosion( SubbasinElement sub )
	{
		super( sub, ErosionMethod.GRIDDED_RHEM );
	}

	/** A new compute starts: no loads yet. */
	void clearLoads()
	{
		loads.clear();
	}

	/**
	 * The load of the subbasin's cells in the step the run is computing. The grids of the last
	 * step are read after the subbasin computed it (and, with sediment on, its erosion), so with
	 * sediment on the loads are stored again with that one.
	 */
	void addLoad( double tonnes )
	{
		Project2 run = getCurrentRun();
		if ( run == null )
			return;
		int period = run.getStartDate().computeNumberIntervals( run.getTime(), run.getTimeStep() ) + 1;
		ErosionRecord record = new ErosionRecord( period, period );
		record.totalSedMass = tonnes;
		loads.add( record );
		if ( period >= run.getPeriodCount() && getSubbasin().getBasin() != null && getSubbasin().getBasin().hasSediment() )
			computeErosion();
	}

	@Override
	public int computeErosion()
	{
		storeResults( loads );
		return 0;
	}
}
