package hms.model.element;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.model.data.DataComparators;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Keeps the snapshots read from filePath, writes them back, manages their state files in the state
 * directory and notifies listeners of additions, removals and changes.
 */
public class SnapshotManager
{

    /** Vector of the snapshot list */
    protected Vector snapshots = new Vector();
    /** File where the snapshot records are kept */
    protected String filePath;
    /** Dirty flag */
    protected boolean dirty;

    /** The listeners for this snapshot list */
    protected Vector listeners;

    /**
	 * Create a Snapshot List using the given path
	 *
	 * @param path A String containing the path of the 
	 * snapshot file
	 */
    public SnapshotManager(String path)
    {
        filePath = path;
        dirty = false;
        // Must be set before load, which copies the listener list. No listener can be registered
        // yet, so snapshots added during the initial load notify nobody.
        listeners = new Vector();
        load();
        return;
    }

    /**
	 * Disposes this Snapshot list releasing all resources
	 */
    public void dispose()
    {
        // copy the listeners so that you do not get a concurrent modification exception
        Vector listenerCopy = new Vector();
        // Iterate a copy because a listener's dispose may remove itself from the list.
        listenerCopy.addAll(listeners);
        Iterator listenerIter = listenerCopy.iterator();
        while (listenerIter.hasNext())
        {
            SnapshotManagerListener listener = (SnapshotManagerListener) listenerIter.next();
            listener.dispose();
        }
        listeners.clear();

        // dispose of all of the snapshots
        Iterator snapshotIter = snapshots.iterator();
        while (snapshotIter.hasNext())
        {
            Snapshot sn = (Snapshot) snapshotIter.next();
            sn.dispose();
        }
        snapshots.clear();
    }

    /**
	 * Get the snapshot list
	 *
	 * @return A Vector containing Snapshot objects
	 */
    public List getSnapshots()
    {
        // This is the live list: changes made through it bypass the dirty flag and listeners.
        return snapshots;
    }

    /**
	 * Returns <code><b>true</b></code> if the name is available.
	 *
	 * @return boolean Whether name is available.
	 */
    public boolean isNameAvailable(String name)
    {
        for (Iterator i = snapshots.iterator(); i.hasNext();)
        {
            Snapshot snapshot = (Snapshot) i.next();
            // Names compare with the configured comparator. Time plays no part, so a name is taken
            // whatever its time.
            if (DataComparators.getComparator().equals(name, snapshot.getName()))
                return false;
        }
        return true;
    }

    /**
	 * Set the flag indicating changed status
	 *
	 * @param f true if changed, false (default)
	 */
    public void setDirty(boolean f)
    {
        dirty = f;
        return;
    }

    /**
	 * Save the snapshot list if it is dirty or the save is forced
	 *
	 * @return 0 for success -1 failure
	 */
    public int save(boolean force)
    {
        // When clean and not forced, nothing is written and 0 is returned.
        if (!force && !dirty)
        {
            return 0;
        }

        PrintWriter pw = null;

        File snapFile = new File(filePath);

        //create the snapshot file if it doesn't exist
        if (!snapFile.exists())
        {
            try
            {
                snapFile.createNewFile();
            } catch (IOException e)
            {
                Object arg[] =
                        {
                                filePath };
                ErrorProcessor.notifyError(
                        10660, arg, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }

        // Checked after any creation, so a file that was just created but is read-only still fails
        // with -1.
        if (!snapFile.canWrite())
        {
            Object arg[] =
                    {
                            filePath };
            ErrorProcessor.notifyError(12407, arg, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return -1;
        }

        try
        {
            // FileWriter truncates the file, so the whole list is rewritten in list order on every
            // save.
            pw = new PrintWriter(new FileWriter(filePath));

            Snapshot snapshot;
            for (Iterator i = snapshots.iterator(); i.hasNext();)
            {
                snapshot = (Snapshot) i.next();
                if (snapshot.writeTo(pw) != 0)
                {
                    ErrorProcessor.notifyError(12408,
                            null, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    return -1;
                }
            }
        } catch (IOException e)
        {
            System.out.println("File IO Exception: " + filePath);
            System.out.println(e.getMessage());
            e.printStackTrace();
            return -1;
        } finally
        {
            if (pw != null)
                pw.close();
        }

        dirty = false;

        return 0;
    }

    /**
	 * Writes a copy of the state files used for future simulations
	 * 
	 * @param saveName The name to save the state files under or the prefix if more than one file is used
	 * @param saveDirectory The directory where this file will be saved.
	 *
	 * @return the number of files that could not be copied, -1 if the directory could not be created
	 */
    public int copyStateFiles(String saveName, String saveDirectory)
    {
        // list of state file paths
        List pathList;
        // directory to save the snapshot files into
        String saveBasinState = null;

        // An empty list returns 0 without creating the directory or copying the snapshot file.
        if (snapshots.size() == 0)
            return 0;

        // get all of the state file paths to be saved.
        pathList = getManagedFilePaths();

        // create the directory for the snapshot files
        int failedCopyCount = 0;
        // Copies go into a basinStates folder under saveDirectory.
        saveBasinState = DataTimeUtil.joinPath(saveDirectory, "basinStates");
        try
        {
            String stateDirectoryName = saveBasinState;
            File stateDirectory = new File(stateDirectoryName);
            // The result of mkdirs is ignored. Only a SecurityException aborts with -1; a
            // directory that still does not exist shows up as failed copies.
            stateDirectory.mkdirs();
        } catch (SecurityException e)
        {
            Object[] arguments =
                    {
                            saveBasinState };
            ErrorProcessor.notifyError(
                    12409, arguments, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return -1;
        }
        // save all of the state files to the new state directory.
        // all entries in this list are fully qualified names.
        Iterator pathIter = pathList.iterator();
        while (pathIter.hasNext() == true)
        {
            // get the file name, only save the state file if it exists
            String statePath = (String) pathIter.next();
            File stateFile = new File(statePath);
            // Missing files are skipped and not counted as failures.
            if (stateFile.exists() == false)
                continue;

            // only one snapshot state file
            String stateFileName = DataTimeUtil.getFileName(statePath);
            // Any file whose name contains ".stateindex", in any case, is saved as saveName with
            // the .stateIndex extension. Every other file, the snapshot list file included, keeps
            // its name.
            if (stateFileName.toLowerCase().indexOf(".stateindex") > -1)
            {
                stateFileName = DataTimeUtil.withExtension(saveName, ".stateIndex");
            }

            // join with the saveStateDirectory for the snapshot files
            String copyFilePath = DataTimeUtil.joinPath(saveBasinState, stateFileName);

            // copy the file
            try
            {
                DataTimeUtil.copyFile(statePath, copyFilePath);
            } catch (FileNotFoundException e)
            {
                failedCopyCount++;
                Object[] arguments =
                        {
                                statePath, copyFilePath };
                ErrorProcessor.notifyError(
                        12406, arguments, ErrorLevel.NOTE,
                        ErrorDestination.DISPLAYLIST);
            } catch (IOException e)
            {
                failedCopyCount++;
                Object[] arguments =
                        {
                                statePath, copyFilePath };
                ErrorProcessor.notifyError(
                        12406, arguments, ErrorLevel.NOTE,
                        ErrorDestination.DISPLAYLIST);
            }
            // Copying stops on the eleventh failure, so the returned count is then 11.
            if (failedCopyCount > 10)
            {
                Object[] arguments =
                        {
                                saveBasinState };
                ErrorProcessor.notifyError(
                        12410, arguments,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                break;
            }
        }

        pathList.clear();

        return failedCopyCount;
    }

    /**
	 * Delete the state files associated with this snapshot
	 *
	 * @return the number of files that could not be deleted
	 */
    public int deleteStateFiles()
    {
        int failedDeleteCount = 0;

        // list of state file paths
        List pathList;

        // The paths include the snapshot list file itself, so it is deleted too. The in-memory
        // list is left as it is.
        pathList = getManagedFilePaths();

        // delete all of the state files.
        // all entries in this list are fully qualified names.
        int i = 0;
        for (Iterator iter = pathList.iterator(); iter.hasNext();)
        {
            // get the file name, only delete the state file if it exists
            String statePath = (String) iter.next();
            File stateFile = new File(statePath);
            if (stateFile.exists() == true)
            {
                // delete the snapshot state file
                if (!stateFile.delete())
                {
                    failedDeleteCount++;
                    Object[] arguments =
                            {
                                    statePath };
                    ErrorProcessor.notifyError(
                            12400, arguments,
                            ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
        }

        pathList.clear();
        // Cleared even when some deletes failed.
        dirty = false;
        
        String stateDirectoryName =
                  DataComparators.getStateDirectory();
        File stateDirectory = new File(stateDirectoryName);
        // File.delete removes a directory only when it is empty, so remaining files keep it.
        stateDirectory.delete(); //only delete if empty

        return failedDeleteCount;
    }

    /**
	 * Add a listener to the list
	 * 
	 * @param listener the listener for the snapshot list
	 */
    public void addListener(SnapshotManagerListener listener)
    {
        // Duplicates are not checked: a listener added twice is notified twice, and removeListener
        // drops one registration.
        listeners.add(listener);
        return;
    }

    /**
	 * Remove a listener from this object
	 * 
	 * @param listener the listener for the snapshot list
	 */
    public void removeListener(SnapshotManagerListener listener)
    {
        listeners.removeElement(listener);
        return;
    }

    /**
	 * Load the saved snapshot list 
	 *
	 * Called internally from the constructor for this object
	 * if an error is caught it is put on the error stack
	 *
	 * @return 0 for success -1 failure
	 */
    protected int load()
    {
        // Loading replaces the list rather than appending to it.
        if (snapshots.size() != 0)
            snapshots.clear();

        File snapshotFile = new File(filePath);
        // A missing file means an empty list and counts as success.
        if (!snapshotFile.exists())
            return 0;
        if (!snapshotFile.canRead())
        {
            Object[] arguments =
                    {
                            filePath };
            ErrorProcessor.notifyError(
                    12411, arguments, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return -1;
        }
        FileReader reader = null;
        try
        {
            reader = new FileReader(filePath);
        } catch (FileNotFoundException e)
        {
            //if there is not file then there is nothing to do
            return 0;
        }

        List records = new ArrayList(20);
        PropertyEntry pr;

        BufferedReader bufReader = new BufferedReader(reader);
        while (DataTimeUtil.readRecord(bufReader, records, false, false) != 0)
        {
            pr = (PropertyEntry) records.get(0);
            // Each record group must begin with a Snapshot key. Otherwise loading stops with -1,
            // and the snapshots already read stay in the list.
            if (!pr.key.equalsIgnoreCase("snapshot"))
            {
                Object[] arguments =
                        {
                                filePath };
                ErrorProcessor.notifyError(12412,
                        arguments, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                try
                {
                    reader.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                return -1;
            }

            //create the snapshot
            Snapshot snapshot = new Snapshot(pr.value);
            pr.processed = true;
            //set the attribute of the snapshot
            for (Iterator i = records.iterator(); i.hasNext();)
            {
                pr = (PropertyEntry) i.next();
                if (pr.key.equalsIgnoreCase("Description"))
                {
                    snapshot.setDescription(pr.value);
                    pr.processed = true;
                }
                else if (pr.key.equalsIgnoreCase("RunID"))
                {
                    snapshot.setRunId(pr.value);
                    pr.processed = true;
                }
                else if (pr.key.equalsIgnoreCase("StateName"))
                {
                    //file names are assumed snapshot.state and cannot be set differently.
                    pr.processed = true;
                }
                else if (pr.key.equalsIgnoreCase("SnapshotDate"))
                {
                    snapshot.setSnapshotDate(pr.value);
                    pr.processed = true;
                }
                else if (pr.key.equalsIgnoreCase("SnapshotTime"))
                {
                    snapshot.setSnapshotTime(pr.value);
                    pr.processed = true;
                }
                else if (pr.key.equalsIgnoreCase("BasinName"))
                {
                    snapshot.setBasinName(pr.value);
                    pr.processed = true;
                }
                else if (pr.key.equalsIgnoreCase("Version"))
                {
                    snapshot.setVersion(pr.value);
                    pr.processed = true;
                }
                else if (pr.key.equalsIgnoreCase("End"))
                {
                    pr.processed = true;
                }
            }

            // The setters above marked the snapshot modified. A freshly loaded snapshot is reset
            // to unmodified.
            snapshot.setModified(false);
            // now that the parameters are read in, let the snapshot
            //delete the state file if it is duplicated.
            snapshot.enableStateDeletion();

            // log any errors and add the snapshot to the album
            for (Iterator i = records.iterator(); i.hasNext();)
            {
                pr = (PropertyEntry) i.next();
                if (pr.processed)
                    continue;
                Object arguments[] =
                        {
                                ((PropertyEntry) records.get(0)).value,
                                pr.key + ":" + pr.value };
                ErrorProcessor.notifyError(
                        12413, arguments, ErrorLevel.NOTE,
                        ErrorDestination.DISPLAYLIST);
            }
            snapshots.add(snapshot);

            Vector listenerCopy = new Vector();
            listenerCopy.addAll(listeners);
            Iterator listenerIter = listenerCopy.iterator();
            while (listenerIter.hasNext())
            {
                SnapshotManagerListener listener = (SnapshotManagerListener) listenerIter.next();
                listener.snapshotAdded(snapshot);
            }
        }

        try
        {
            reader.close();
        } catch (IOException e)
        {
            System.out.println("File IO Exception: " + filePath);
            System.out.println(e.getMessage());
            e.printStackTrace();
            return -1;
        }

        //the file has been loaded, check the snapshot to make sure
        // valid state files exist, if not, delete it
        if (snapshots.size() > 0)
        {
            Snapshot snapshot;
            File stateFile;
            Iterator i = snapshots.iterator();
            String stateDir = DataComparators.getStateDirectory();
            ArrayList omittedSnapshots = new ArrayList();
            while (i.hasNext())
            {
                snapshot = (Snapshot) i.next();
                stateFile = new File(DataTimeUtil.joinPath(stateDir,
                        snapshot.getStateFileName()));
                if (!stateFile.exists())
                {
                    Object arg[] =
                            {
                                    snapshot.getName() };
                    ErrorProcessor.notifyError(
                            12416, arg, ErrorLevel.WARNING,
                            ErrorDestination.DISPLAYLIST);
                    omittedSnapshots.add(snapshot.getName());
                }
            }
            // remove after iterating so the snapshot list is not modified during iteration
            for (Iterator j = omittedSnapshots.iterator(); j.hasNext();)
            {
                removeSnapshot((String) j.next());
            }
        }

        return 0;
    }

    /**
	 * Get all of the file paths associated with this SnapshotList
	 *
	 * @return List containing all of the associated file paths
	 */
    public List getManagedFilePaths()
    {
        // State file paths come in snapshot order, and the snapshot list file comes last.
        List pathList = new ArrayList(10);
        String saveStateDirectory = DataComparators.getStateDirectory();

        // add all of the snapshot state file paths
        List snapshotList = getSnapshots();
        Iterator iter = snapshotList.iterator();
        while (iter.hasNext() == true)
        {
            Snapshot snapshot = (Snapshot) iter.next();
            String stateFilePath = DataTimeUtil.joinPath(saveStateDirectory,
                    snapshot.getStateFileName());
            pathList.add(stateFilePath);
        }
        // add the snapshot file path
        pathList.add(filePath);

        return pathList;
    }

    public Snapshot getOrCreateSnapshot(String name, HecTime time,
            boolean createIfNew)
    {
        // find an existing snapshot with this name and time
        Snapshot newSnapshot = null;
        // A match needs both the same name and an equal time.
        for (Iterator i = snapshots.iterator(); i.hasNext();)
        {
            Snapshot snapshot = (Snapshot) i.next();
            if (DataComparators.getComparator().equals(name,
                    snapshot.getName())
                    && time.equalTo(snapshot.getTime()))
            {
                newSnapshot = snapshot;
                break;
            }
        }

        // If the name exists with a different time, nothing is created and null is returned, even
        // with createIfNew set.
        if (newSnapshot == null && createIfNew && isNameAvailable(name))
        {
            //create the new snapshot
            newSnapshot = new Snapshot(name, time);
            snapshots.add(newSnapshot);
            notifySnapshotAdded(newSnapshot);
        }

        return newSnapshot;
    }

    /**
	 * Remove the snapshot from the list if it can be found
	 *
	 * @param name Name of the snapshot to remove
	 *
	 * @return 0 if removed, -1 if not found
	 */
    public int removeSnapshot(String name)
    {
        Snapshot sn;

        int size = snapshots.size();
        // The size can be cached because the method returns right after the single removal.
        for (int i = 0; i < size; i++)
        {
            sn = (Snapshot) snapshots.get(i);
            if (DataComparators.getComparator().equals(name, sn.getName()))
            {
                // Removal comes before the file deletion and notification, so listeners see the
                // snapshot already gone and its file deleted. Only the first name match is
                // removed.
                snapshots.removeElement(sn);
                // delete the state file backup
                sn.deleteStateFile();
                notifySnapshotRemoved(sn);
                return 0;
            }
        }

        return -1;
    }

    /**
	 * Get the Snapshot if one exists with the given name
	 *
	 * @param name of the snapshot to locate
	 *
	 * @return null if no snapshot otherwise snapshot 
	 */
    public Snapshot getSnapshot(String name)
    {
        for (Iterator iter = snapshots.iterator(); iter.hasNext();)
        {
            Snapshot snapshot = (Snapshot) iter.next();
            if (DataComparators.getComparator().equals(name,
                    snapshot.getName()))
                return snapshot;
        }

        return null;
    }

    private void notifySnapshotRemoved(Snapshot sn)
    {
        // Every add, remove or change notification marks the manager dirty before listeners run.
        setDirty(true);

        Vector listenerCopy = new Vector();
        listenerCopy.addAll(listeners);
        Iterator listenerIter = listenerCopy.iterator();
        while (listenerIter.hasNext())
        {
            SnapshotManagerListener listener = (SnapshotManagerListener) listenerIter.next();
            listener.snapshotRemoved(sn);
        }
    }

    private void notifySnapshotAdded(Snapshot sn)
    {
        setDirty(true);

        Vector listenerCopy = new Vector();
        listenerCopy.addAll(listeners);
        Iterator listenerIter = listenerCopy.iterator();
        while (listenerIter.hasNext())
        {
            SnapshotManagerListener listener = (SnapshotManagerListener) listenerIter.next();
            listener.snapshotAdded(sn);
        }
    }

    /**
	 * Notify all of the snapshot listeners of a change
	 * in the snapshot
	 *
	 * @param sn Snapshot that was changed
	 */
    protected void notifySnapshotChanged(Snapshot sn)
    {
        setDirty(true);

        Vector listenerCopy = new Vector();
        listenerCopy.addAll(listeners);
        Iterator listenerIter = listenerCopy.iterator();
        while (listenerIter.hasNext())
        {
            SnapshotManagerListener listener = (SnapshotManagerListener) listenerIter.next();
            listener.snapshotChanged(sn);
        }
    }
}
