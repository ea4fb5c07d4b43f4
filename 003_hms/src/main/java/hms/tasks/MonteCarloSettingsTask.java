/*
 * Applies two string settings and a timeout to a named Monte Carlo entry. The caller builds the
 * task, optionally sets settings A and B, and then runs execute directly or through call; a
 * setting that is never set is written as an empty string. The setters must be called before
 * execute, because execute reads the fields only once, at the time it runs.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.montecarlo.MonteCarloEntry;

import java.util.concurrent.Callable;

public class MonteCarloSettingsTask implements Callable
{
    public MonteCarloSettingsTask(String itemName)
    {
        this.itemName = itemName;
        settingA = "";
        settingB = "";
        // No setter changes the timeout, so every execution writes 60.
        timeout = 60;
    }

    public void setSettingA(String settingA)
    {
        this.settingA = settingA;
    }

    public void setSettingB(String settingB)
    {
        this.settingB = settingB;
    }

   /**
    * Task change Monte Carlo settings
    * 
    * @return    success (0) or failure (-1)
    * @throws Exception 
    */
    public Integer execute() throws Exception
    {
        try
        {
            MonteCarloEntry entry = ModelRegistry.getInstance().getMonteCarloManager().findEntry(itemName);
            // findEntry returning null for an unknown name gives -1 before any setter runs, so the
            // entry is left untouched.
            if (entry == null)
                return -1;
            entry.setSettingA(settingA);
            entry.setSettingB(settingB);
            entry.setTimeout(timeout);
            return 0;
        }
        catch (Throwable ex)
        {
            ErrorProcessor.notifyError(ex);
            return -1;
        }
    }

    @Override
    public Object call() throws Exception
    {
        return execute();
    }

    private String itemName;            // Monte Carlo name
    private String settingA;            // Monte Carlo setting A
    private String settingB;            // Monte Carlo setting B
    private int timeout;                // Monte Carlo timeout
}   // end of MonteCarloSettingsTask class
