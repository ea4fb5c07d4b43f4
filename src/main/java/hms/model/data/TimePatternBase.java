package hms.model.data;

/**
 * A time pattern read step by step through a compute: the pattern and the index of the current
 * time step, which advance moves on by one.
 */
public class TimePatternBase {
	protected final TimePattern pattern;
	protected int index;

	public TimePatternBase(TimePattern pattern) {
		this.pattern = pattern;
	}

	/** Moves to the next time step. */
	public void advance() {
		index++;
	}
}
