/*
 * Renames an optimization entry and then writes a value onto it. The caller sets the new name and
 * the value before execute, and both default to the empty string. execute looks the entry up by
 * its old name and asks the manager to rename it. It then finds the entry again by the new name
 * rather than relying on a return value from renameEntry.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.optimization.OptimizationEntry;
import hms.model.optimization.OptimizationManager;

import java.util.concurrent.Callable;

public class OptimizationRenameTask implements Callable
{
    public OptimizationRenameTask(String sourceName)
    {
        this.sourceName = sourceName;
        newName = "";
        value = "";
    }

    public void setNewName(String newName)
    {
        this.newName = newName;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

   /**
    * Renames an optimization entry and sets the value of the renamed entry.
    * 
    * @return    success (0) or failure (-1)
    * @throws Exception 
    */
    public Integer execute() throws Exception
    {
        try
        {
            OptimizationManager optManager = ModelRegistry.getInstance().getOptimizationManager();
            OptimizationEntry entry = optManager.getEntry(sourceName);
            optManager.renameEntry(entry, newName);
            // The second lookup checks that the rename took effect. If no entry answers to
            // newName, the result is -1 and no value is set. Example: when renaming "base" to
            // "alt" does not happen and no entry "alt" exists, getEntry("alt") is null and the
            // task returns -1.
            entry = optManager.getEntry(newName);
            if (entry != null)
            {
                entry.setValue(value);
                return 0;
            }
            else
                return -1;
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

    private String sourceName;      // existing optimization name
    private String newName;         // new optimization name
    private String value;           // optimization value
}   // end of OptimizationRenameTask class
