package hms.model.data;

/**
 * A kind of data value (a grid type, a paired data type) that knows the rank of its values: the
 * number of dimensions a value of that kind has. A kind states its rank either as getRank or as
 * getDefaultRank; each of the two answers what the other one states, so an implementor overrides
 * one of them.
 */
public interface ValueTyped {
	/** The rank of values of this kind. */
	default int getRank() {
		return getDefaultRank();
	}

	/** The rank a value of this kind has unless it says otherwise. */
	default int getDefaultRank() {
		return getRank();
	}
}
