package hms.io;

import hms.model.data.ModelRegistry;

/**
 * The StopWatch is a small timer utility meant to be used 
 * to gather performance information.  Create an instance
 * and then call start() and stop() around the the code
 * segment being evaluated.  To print the current time,
 * call printIfEnabled.
 */
public class StopWatch 
{
	private final String label;
	/**
	 * Set by start(). If stop() is called without a start() after reset, the whole current epoch
	 * time in milliseconds is added.
	 */
	private long startTime;
	/**
	 * Accumulates over every start/stop pair until reset(), so several timed segments sum into one
	 * total.
	 */
	private long elapsedTime;

	/**
	 * Create the StopWatch with the desired label.  The label
	 * is required.  Both start() and stop() must be called.
	 * 
	 * @param label User appropriate descriptive label.
	 */
	public StopWatch(String label)
	{
		this.label = label;
		reset();
	}

	/**
	 * Clear the elapsed time.
	 */
	public void reset()
	{
		startTime = 0;
		elapsedTime = 0;
	}

	/**
	 * Start the stopwatch.
	 */
	public void start()
	{
		startTime = System.currentTimeMillis();
	}

	/**
	 * Stop the stopwatch and add the increment to the
	 * elapsed time.
	 */
	public void stop()
	{
		long end = System.currentTimeMillis();
		// Wall-clock milliseconds, so a system clock change between start and stop can make the
		// increment negative.
		elapsedTime += end-startTime;
	}

	/**
	 * Build a string of the time for debugging, etc.
	 * @return String describing StopWatch.
	 */
	@Override
	public String toString()
	{  
		StringBuilder str = new StringBuilder("Timer");
		str.append("(");
		str.append(label);
		str.append(")");
		str.append(" ");
		str.append(Long.toString(elapsedTime));
		str.append(" ms");
		return str.toString();
	}

	/**
	 * Print the string to the terminal if timer printing is enabled
	 */
	public void printIfEnabled(){
		if (ModelRegistry.isTimerPrintEnabled())
		{
			System.out.println(toString());
		}
	}
}
