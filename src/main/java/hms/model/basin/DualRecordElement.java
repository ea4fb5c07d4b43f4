package hms.model.basin;

/**
 * A gridded snow element that keeps a second snow record beside its own (getSnowState): initial
 * conditions given to the element are given to both records.
 */
public interface DualRecordElement
{
	/** The second snow record of the element. */
	Object getSecondarySnowState();
}
