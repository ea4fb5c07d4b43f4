package hms.tasks;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.Reach;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

/**
 * A task to invoke a basin element action.
 *
 */

public class BasinActionTask	implements Callable
{
    /** project containing basin */
    private Project project;

    /** basin containing element to update */
    private BasinModel basin;

    /** name of element to update */
    private String basinName;

    /** Creates a new <CODE>BasinActionTask</CODE> with the specified
     * basin element name.
	 * @param basinName the name of the element to invoke action.
	 */
    public BasinActionTask(String basinName)
    {
        this.basinName = basinName;
        basin = null;
        project = null;
    }

    /**
     * Sets the basin proxy explicitly. If not set, the proxy will be obtained
     * from the datastore.
     * @param newBasin the already loaded and open basin.
     */
    public void setBasin(BasinModel newBasin)
    {
        basin = newBasin;
    }

    public Integer invokeBasinAction()
        throws Exception
    {
        try {
            if (project == null) {
                project = ModelRegistry.getProject();
            }

            // The basin is taken from the datastore on the first call and then reused.
            if (basin == null) {
                basin = ModelRegistry.getActiveBasin();
                if (basin == null) {
                    return -1;
                }
            }

            // The element is cast to Reach. A missing name or an element of another type throws,
            // which is reported and gives -1.
            try {
                Reach re = (Reach )basin.acquire().getElement(basinName);
                re.performAction();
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
		return invokeBasinAction();
	}
}

// end of file
