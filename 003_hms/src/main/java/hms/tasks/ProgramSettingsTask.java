package hms.tasks;

import hms.ErrorProcessor;
import hms.Hms;
import hms.model.ProgramSettings;

import java.util.concurrent.Callable;

/**
 * Applies program settings sent from the GUI to the engine.
 */
public class ProgramSettingsTask implements Callable
{
    /**
     * Constructor
     * 
     * @param settings    updated program setting data
     */
    public ProgramSettingsTask(ProgramSettings settings)
    {
        this.settings = settings;
    }

   /**
    * Task for program setting change queried from GUI
    *
    * @return  success (0) or failure (-1)
    * @throws Exception 
    */
    public Integer execute() throws Exception
    {
        try
        {
            Hms.hmsEngine().setProgramSettings(settings);
            return 0;
        }
        catch (Throwable ex)
        {
            // Any Throwable, Errors included, is reported here and turned into -1, so callers get
            // a result code instead of an exception.
            ErrorProcessor.notifyError(ex);
            return -1;
        }
    }

    /**
     * Method inherited from Callable interface
     * 
     * @return success (0) or failure (-1)
     * @throws Exception 
     */
    @Override
    public Object call() throws Exception
    {
        return execute();
    }

    private ProgramSettings settings;   // program setting data
}   // end of ProgramSettingsTask class
