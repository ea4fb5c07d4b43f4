/*
 * Applies two string settings and a timeout to a named optimization entry through the registry's
 * optimization manager. The caller builds the task, optionally sets settings A and B, and then
 * runs execute directly or through call; unset settings are written as empty strings. The setters
 * must be called before execute, because it reads the fields when it runs.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.optimization.OptimizationEntry;
import hms.model.optimization.OptimizationManager;

import java.util.concurrent.Callable;

public class OptimizationSettingsTask implements Callable
{
    public OptimizationSettingsTask(String itemName)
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
    * Task change optimization settings
    * 
    * @return    success (0) or failure (-1)
    * @throws Exception 
    */
    public Integer execute() throws Exception
    {
        try
        {
            OptimizationManager optManager = ModelRegistry.getInstance().getOptimizationManager();
            OptimizationEntry entry = optManager.findEntry(itemName);
            // An unknown name makes findEntry return null. The task then returns -1 before any
            // setter runs, so nothing on the entry changes.
            if (entry == null)
                return -1;
            // The three values are written one after another. If one of these calls throws, the
            // settings already written stay, and the catch returns -1.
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

    private String itemName;            // optimization name
    private String settingA;            // optimization setting A
    private String settingB;            // optimization setting B
    private int timeout;                // optimization timeout
}   // end of OptimizationSettingsTask class
