package hms.model.basin;

/**
 * Compute state of an element.
 **/
public enum ComputeState
{
	/**
	 * The computation failed
	 **/
	FAILED,

	/**
	 * Not computed yet
	 **/
	NOT_COMPUTED,

	/**
	 * Declaration order fixes the ordinals, so inserting a constant shifts later ones.
	 */
	PRECIP_COMPUTED,

	BASIN_COMPUTED,

	COMPUTED_NO_CHANGE,

	PERIOD_COMPUTED,

	SEDIMENT_COMPUTED,

	UNKNOWN

}
