package hms.tasks;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;

import java.util.concurrent.Callable;

/**
 * A task that performs cleanup on the specified basin proxy.
 *
 */

public class BasinCleanupTask implements Callable
{
    /** output basin needing cleanup */
    private BasinModel basin;

    /**
     * Creates a new <CODE>BasinCleanupTask</CODE>.
     * @param basin the basin proxy to cleanup
     */
    public BasinCleanupTask(BasinModel basin)
    {
        this.basin = basin;
    }

    public Integer cleanupBasin()
        throws Exception
    {
        try {
            Basin hb = basin.acquire();
            // The finally block releases the basin even when cleanup throws, and that error then
            // yields -1.
            try {
                hb.getNetwork().cleanup();
            } finally {
                basin.release();
            }

            return 0;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }

        return -1;
    }

	@Override
	public Object call() throws Exception
	{
		return cleanupBasin();
	}
}

// end of file
