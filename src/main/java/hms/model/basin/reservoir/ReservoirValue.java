package hms.model.basin.reservoir;

/**
 * A value of a reservoir that its editor shows in a field of its own, told to the editor's
 * listeners when it changes (ReservoirElementAdapter.onValueChanged): the fixed stage of the main
 * and of the auxiliary tailwater.
 */
public enum ReservoirValue {
	TAILWATER_FIXED_STAGE,
	AUX_TAILWATER_FIXED_STAGE
}
