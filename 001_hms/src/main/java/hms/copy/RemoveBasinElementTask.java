/*
 * Removes one element, found by name, from a BasinElementStore by passing it with true to
 * removeElement. It returns 0 when done and -1 after reporting a Throwable to ErrorProcessor.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.core.BasinFiles;
import hms.model.basin.BasinElement;
import hms.model.basin.Basin;

import java.util.concurrent.Callable;

public class RemoveBasinElementTask
implements Callable
{
    private Basin basin;
    private String name;
    
    public RemoveBasinElementTask(final Basin basin, final String name) {
        this.basin = basin;
        this.name = name;
    }
    
    public Integer execute() throws Exception {
        try {
            final BasinElement be = this.basin.findElement(this.name);
            // A name that matches no element is not treated as an error: nothing is removed and
            // the result is still 0.
            if (be != null) {
                // its features in the basin's database go with it (none while the elements are locked), as Edit > Delete's
                if (!this.basin.getLockSettings().isElementsLocked()) {
                    BasinFiles.deleteElementFeatures(this.basin, be.getElementType(), this.name);
                }
                this.basin.removeElement(be, true);
            }
            return new Integer(0);
        }
        catch (Throwable th) {
            ErrorProcessor.notifyError(th);
            return new Integer(-1);
        }
    }
    
    @Override
    public Object call() throws Exception {
        return this.execute();
    }
}
