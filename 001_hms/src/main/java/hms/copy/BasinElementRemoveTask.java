/*
 * Collects basin element names from single names, collections or arrays, then removes them all
 * from the current basin model in one execute call. Names are kept in the order added, and
 * duplicates are not removed.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.core.BasinFiles;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Convenience class for removal of basin elements. Accumulates a list of names for objects to be deleted and performs the removal when executed.
 */
public class BasinElementRemoveTask implements Callable {


    private BasinModel basinManager;
    private List<String> names;
    private boolean keepFeatures;


    public BasinElementRemoveTask() {
        super();
        // This sets only the initial capacity; the list grows as names are added.
        names = new ArrayList<String>(10);
        basinManager = null;
    }

    /**
     * 
     * @param names A list of one or more names that should be deleted.
     */
    public void addNames(Collection<String> names) {
        this.names.addAll(names);
    }

    /**
     * 
     * @param name A basin element name to add to the list that should be deleted.
     */
    public void addName(String name) {
        names.add(name);
    }

    /**
     * 
     * @param names An array of one or more element names that should be deleted.
     */
    public void addNames(String names[]) {
        // Each array entry goes through addName, so an array and a collection give the same list.
        for (int i = 0; i < names.length; i++) {
            addName(names[i]);
        }
    }

    /** A cut keeps the elements' features in the basin's database, for its paste under the same names to take again. */
    public void setKeepFeatures(boolean keepFeatures) {
        this.keepFeatures = keepFeatures;
    }

    /**
     * 
     * @return Zero on success, -1 if no basin model is available or an error occurs.
     * @exception Exception
     */
    public Integer execute() throws Exception {
        try {
            if (basinManager == null) {
                basinManager = ModelRegistry.getBasin();
            }
            if (basinManager == null) {
                return -1;
            }

            Basin basin = basinManager.getBasin();
            // The basin's notifier is suspended while the whole list is removed. resume and
            // release sit in finally, so they happen even when removeElements throws; the
            // Throwable then reaches the outer catch and -1 is returned.
            basin.getNotifier().suspend();
            try {
                // each element's features in the basin's database go with it (none while the elements are locked, nor
                // on a cut), so an element made later under its name has none
                for (String name : names) {
                    if (basin.getElement(name) != null && !basin.getLockSettings().isElementsLocked() && !keepFeatures) {
                        BasinFiles.deleteElementFeatures(basin, basin.getElement(name).getElementType(), name);
                    }
                }
                basin.removeElements(names);
            } finally {
                basin.getNotifier().resume();
                // release the basin model before returning
                basinManager.release();
            }

            // 0 means removeElements returned without throwing; an empty name list also reaches
            // here.
            return new Integer(0);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }
        return new Integer(-1);
    }

    /**
     * For java.util.concurrent.Callable interface
     * 
     * @return The result of {@link #execute()}.
     * @exception Exception
     */
    @Override
    public Object call() throws Exception {
        return execute();
    }


}
