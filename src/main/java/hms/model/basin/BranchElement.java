package hms.model.basin;

/**
 * An element whose flow branches off to a second element besides its downstream one (a
 * diversion and the element it diverts to): the connection is made with connect and dropped with
 * clearConnection.
 */
public interface BranchElement
{
	/** Connects the branch to the element (checked against loops when reciprocal); 0 on success. */
	int connect( BasinElement element, boolean reciprocal );

	/** Drops the branch's connection. */
	void clearConnection();
}
