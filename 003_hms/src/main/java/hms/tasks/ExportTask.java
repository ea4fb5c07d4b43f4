package hms.tasks;

import hms.ErrorProcessor;
import hms.model.ModelObject;
import hms.model.basin.Basin;
import hms.model.data.DataListener;
import hms.model.met.MetElement;
import hms.util.DataTimeUtil;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * A utility task wrapper to simplify export actions.
 *
 */

public class ExportTask implements Callable
{
    /** the source element */
    private ModelObject target;

    /** the target file */
    private File file;

    /** the reference data set */
    private DataListener dataSet;

    /** true to overwrite files without user confirmation */
    private boolean overwrite;


    /**
	 * Creates a new <CODE>ExportTask</CODE>.
	 * @param target the source element
	 * @param file the target file
	 * @param dataSet the reference time series record list
	 */
    public ExportTask(ModelObject target, File file, DataListener dataSet)
    {
        this.target = target;
        this.file = file;
        this.dataSet = dataSet;
        // Files are not overwritten without confirmation unless setOverwrite(true) is called.
        overwrite = false;
    }

    /**
	 * Specifies whether to overwrite files without user confirmation.
	 * @param overwrite <CODE>true</CODE> to overwrite without confirmation,
	 * otherwise <CODE>false</CODE> (default)
	 */
    public void setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
    }

    /**
	 * Starts this export task.
	 * @return true on success, false if the target type is not supported,
	 * or null on error.
	 * @exception Exception anything can go wrong
	 */
    public Boolean exportTarget()
        throws Exception
    {
        try {
            // Basin is checked before MetElement. Any other ModelObject gives FALSE and nothing is
            // exported.
            if (target instanceof Basin) {
                DataTimeUtil.export(
                    (Basin )target, file, dataSet, overwrite);
                return Boolean.TRUE;
            } else if (target instanceof MetElement) {
                DataTimeUtil.export(
                    (MetElement )target, file, dataSet, overwrite);
                return Boolean.TRUE;
            }

            return Boolean.FALSE;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }

        // null separates a failed export from an unsupported target type, which gives FALSE.
        return null;
    }

	@Override
	public Object call() throws Exception
	{
		return exportTarget();
	}

} // class ExportTask

// end of file
