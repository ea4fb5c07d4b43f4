package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

/**
 * A task to import the contents of a HEC1 file.
 *
 */

public class HecImportTask
    implements Callable
{
    /** the path name of the file to import */
    private String sourcePath;

    /** the name of the basin element to process */
    private String basinName;

    /** desired run start time */
    private String startTime;

    /** desired run end time */
    private String endTime;

    /** desired output units identifier */
    private String units;

    /**
	 * Creates a new <CODE>HecImportTask</CODE>.
	 * @param sourcePath the path name of the file to import
	 * @param basinName the name of the source basin element
	 * @param startTime the desired run start time
	 * @param endTime the desired run end time
	 * @param units the desired output units identifier
	 */
    public HecImportTask(String sourcePath, String basinName,
        String startTime, String endTime, String units)
    {
        this.sourcePath = sourcePath;
        this.basinName = basinName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.units = units;
    }


    public Integer importHec()
        throws Exception
    {
        try {
            // The arguments are not checked here. The project's import result is returned as is,
            // and any throw gives -1.
            return ModelRegistry.getProject().importHEC1(sourcePath, basinName,
                startTime, endTime, units);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }

        return -1;
    }

	@Override
	public Object call() throws Exception
	{
		return importHec();
	}
}

// end of file
