package hms.model.data;

/**
 * Pattern driven only by advance. Interval and offset settings are ignored.
 */
public class TimePatternSeries extends TimePatternBase
{
	/**
	 * Create a time series control wrapping the base time pattern.
	 * @param pattern The base time pattern.
	 */
	public TimePatternSeries(TimePattern pattern)
	{
		super(pattern);
	}

	/**
	 * Advance the current time index.
	 */
	@Override
	public void advance()
	{
		super.advance();
	}
	
	/**
	 * Has no effect for this pattern.
	 * @param interval The time step in minutes
	 */
	public void setInterval(int interval)
	{
	}
	
	/**
	 * Has no effect for this pattern.
	 * @param offset The offset time in minutes
	 */
	public void setOffset(int offset)
	{
	}
	
	
}
