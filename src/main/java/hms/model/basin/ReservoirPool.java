package hms.model.basin;

import hms.model.basin.sediment.StorageTableKind;
import hms.model.basin.sediment2.SedimentAmount;
import hms.model.data.TimeSeriesRecord;

/**
 * The pool of a reservoir as 001's reservoir sediment methods (sediment.AbstractSediment and its
 * kin) see it through their {@link SimulationContext}: its storage table and storage-elevation
 * curve, its storage and width over the run, and its bed, which takes the deposits when the
 * reservoir's capacity follows them.
 */
public interface ReservoirPool
{
	/** The kind of the pool's storage table. */
	StorageTableKind getTableType();

	/** Storage in the pool, per time index (1000 m3 or acre-feet). */
	TimeSeriesRecord getStorageSeries();

	/** The share of the stored sediment that can still move, per time index. */
	TimeSeriesRecord getMobileFractionSeries();

	/** The pool's width at its water surface, per time index (1000 m or 1000 ft). */
	TimeSeriesRecord getWidthRecord();

	/** The weight of each time step in the bed's deposition. */
	TimeSeriesRecord getWeighting();

	/** Storage at the elevation, from the pool's elevation-storage curve. */
	double storageAt( double elevation );

	/** The elevations of the pool's elevation-storage curve, lowest first. */
	double[] getElevations();

	/** True when the pool's capacity follows the sediment deposited in it. */
	boolean hasStorageRelease();

	/**
	 * Offers the sediment of a step (request, per grade) to the bed over the duration (minutes);
	 * released takes what the bed stores of it.
	 */
	void releaseStorage( SedimentAmount request, double mobileFraction, int duration, SedimentAmount released );

	/** The deposits of a step (per grade), weighted, over the interval (minutes), less the erosion. */
	void updateDeposition( SedimentAmount deposited, double weight, int interval, SedimentAmount erosion );
}
