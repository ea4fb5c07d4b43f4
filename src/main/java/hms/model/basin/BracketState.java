package hms.model.basin;

/**
 * How RootFinder's last search ended: no sign change was found, the root was found, the search
 * stopped at the lower or upper bound, or the iterations ran out before it converged.
 */
public enum BracketState
{
	NOT_BRACKETED,
	CONVERGED,
	AT_LOWER_LIMIT,
	AT_UPPER_LIMIT,
	NOT_CONVERGED
}
