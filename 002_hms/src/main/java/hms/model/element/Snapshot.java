package hms.model.element;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.DataTimeUtil;
import hms.model.data.ModelRegistry;
import hms.model.data.DataComparators;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A named snapshot with a description, run ID, time and basin name. When it owns its state file,
 * changing the run ID, date, time or basin name deletes that file from the state directory first.
 */
public class Snapshot
{
    /** The Snapshot name */
    private String name;
    /** The Snapshot description */
    private String description = "";
    /** The Snapshot run ID */
    private String runId = "";
    /** The Snapshot date */
    private HecTime time;
    /** The basinName containing the snapshot */
    private String basinName = "";
    /** The Snapshot version */
    private String version = "";
    /** Snapshot modified state */
    private boolean modified;
    /** The state save file */
    private String stateFileName = "";
    /** Can the state file be deleted when the snapshot is deleted */
    private boolean stateFileOwned;

    /** The listeners for this snapshot */
    private List listeners;

    /**
	 * Construct a new snapshot without an associated state file
	 *
	 * @param name User supplied name for this snapshot name
	 */
    public Snapshot(String name)
    {
        super();
        // A null name throws NullPointerException here, so every snapshot has a name.
        this.name = new String(name);
        time = new HecTime();
        // New snapshots start modified. Only writeTo or setModified(false) clears the flag.
        modified = true;
        listeners = new Vector();
        // Built from a name alone, as during loading, the snapshot does not own a state file. The
        // setters that apply loaded attributes therefore leave the file alone until
        // enableStateDeletion is called.
        stateFileOwned = false;
    }

    /**
	 * Construct a new snapshot with an associated state file
	 *
	 * @param name User supplied name for this snapshot
	 * @param time The snapshot time
	 */
    public Snapshot(String name, HecTime time)
    {
        super();
        this.name = new String(name);
        this.time = new HecTime(time);
        modified = true;
        listeners = new Vector();
        // When the snapshot is given a name and time, it
        // is managing a backed up state file.
        stateFileOwned = true;
    }

    /**
	 * Disposes this Snapshot
	 */
    public void dispose()
    {
        if (listeners != null && listeners.size() > 0)
        {
            // Iterate a copy because a listener's dispose may call removeListener, which would
            // change the list during iteration.
            Iterator snapshotListenerIter = copyListeners().iterator();
            while (snapshotListenerIter.hasNext() == true)
            {
                ((SnapshotListener) snapshotListenerIter.next()).dispose();
            }
            listeners.clear();
        }
    }

    /**
	 * Compare snapshot list elements for equality.
	 *
	 * @param obj 	Snapshot to compare against.
	 *
	 * @return boolean indicating equivalence.
	 */
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        try
        {
            Snapshot sn = (Snapshot) obj;
            // Equality rests on the name alone, under the configured comparator. Time, run ID and
            // basin are ignored.
            if (!DataComparators.getComparator().equals(this.name, sn.name))
                return false;
        } catch (ClassCastException cce)
        {
            // A non-Snapshot argument falls back to identity comparison.
            return super.equals(obj);
        }
        return true;
    }

    /**
	 * Removes a listener for this object
	 */
    public void removeListener(SnapshotListener listener)
    {
        listeners.remove(listener);
    }

    /**
	 * Called to specify the snapshot can manage the state file if 
	 * the snapshot name or time changes.
	 */
    public void enableStateDeletion()
    {
        stateFileOwned = true;
    }

    /**
	 * Set the description for this Snapshot
	 *
	 * @param desc Strign of the desired description
	 */
    public void setDescription(String desc)
    {
        // A null on either side always counts as a change, so setting null twice notifies twice.
        if ((description == null) || (desc == null) || !DataComparators.getComparator().equals(description, desc))
        {
            description = desc;
            // notify listeners that the description has changed
            notifyDescriptionChanged(description);
        }

        return;
    }

    /**
	 * Set the Snapshot's run ID
	 *
	 * @param id A run ID 
	 */
    public void setRunId(String id)
    {
        // Run IDs compare ignoring case: changing "run1" to "RUN1" neither deletes the state file
        // nor notifies.
        if ((runId == null) || (id == null) || (runId.compareToIgnoreCase(id) != 0))
        {
            // delete the state file when the snapshot is changed
            if (stateFileOwned == true)
                deleteStateFile();
            runId = id;
            // notify listeners that the RunID has changed
            notifyRunIdChanged(runId);
        }

        return;
    }

    /**
	 * Set the Snapshot date
	 *
	 * @param date The date to be set
	 */
    public void setSnapshotDate(String date)
    {
        // Dates compare as the strings HecTime formats, not as instants.
        if (!DataComparators.getComparator().equals(time.date(), date))
        {
            // delete the state file when the snapshot is changed
            if (stateFileOwned == true)
                deleteStateFile();
            time.setDate(date);
            // notify listeners that the time are has changed
            notifyTimeChanged(time);
        }
        return;
    }

    /**
	 * Set the Snapshot time
	 *
	 * @param time Time of the Time to be set
	 */
    public void setSnapshotTime(String time)
    {
        if (!DataComparators.getComparator().equals(this.time.time(), time))
        {
            // delete the state file when the snapshot is changed
            if (stateFileOwned == true)
                deleteStateFile();
            this.time.setTime(time);
            // notify listeners that the time are has changed
            notifyTimeChanged(this.time);
        }
        return;
    }

    /**
	 * Set the Snapshot DateTime
	 *
	 * @param newTime HecTime of the time to be set
	 */
    public void setSnapshotDateTime(HecTime newTime)
    {
        // Any change to the combined date and time deletes an owned state file before the new
        // value is stored.
        if (!time.equalTo(newTime))
        {
            // delete the state file when the snapshot is changed
            if (stateFileOwned == true)
                deleteStateFile();
            time.set(newTime);

            // notify listeners that the DateTime has changed
            notifyTimeChanged(time);
        }
        return;
    }

    /**
	 * Set the name of the basin containing the snapshot for this Snapshot
	 *
	 * @param name The name of the basin containing the snapshot
	 */
    public void setBasinName(String name)
    {
        // A change of basin also reaches the album through notifyBasinNameChanged.
        if ((basinName == null) || !DataComparators.getComparator().equals(basinName, name))
        {
            // delete the state file when the snapshot is changed
            if (stateFileOwned == true)
                deleteStateFile();
            basinName = name;
            // notify listeners that the associated Basin has changed
            notifyBasinNameChanged(basinName);
        }

        return;
    }

    /** The basin of that name renamed: the snapshot names it anew and keeps its state file. */
    public void renameBasin(String oldName, String newName)
    {
        if (oldName.equals(basinName))
        {
            basinName = newName;
            notifyBasinNameChanged(basinName);
        }
    }

    /**
	 * Set the Snapshot modified state
	 *
	 * @param tf true changed, false not changed
	 */
    public void setModified(boolean tf)
    {
        modified = tf;
        return;
    }

    /**
	 * Get the Snapshot name
	 *
	 * @return name the user supplied name of the Snapshot
	 */
    public String getName()
    {
        return name;
    }

    public String getBasinName()
    {
        return basinName;
    }

    /**
	 * Get the Snapshot state file name
	 *
	 * @return name of the Snapshot save state file
	 */
    public String getStateFileName()
    {
        // Derived once from the name with the .state extension, then cached. Nothing here changes
        // the name afterwards, so the cache stays valid.
        if (stateFileName == null || stateFileName.length() == 0)
            stateFileName = DataTimeUtil.withExtension(getName(), ".state");

        return stateFileName;
    }

    /**
	 * Get the Snapshot time
	 *
	 * @return time the stored snapshot time
	 */
    public HecTime getTime()
    {
        return time;
    }

    /**
	 * Set the file version
	 *
	 * @param vers A String containing the version to store
	 */
    public void setVersion(String vers)
    {
        version = vers;
        return;
    }

    /**
	 * Delete the Snapshot state file
	 *
	 */
    protected void deleteStateFile()
    {
        // The file is looked up in the shared state directory. A missing file is silently skipped,
        // and a failed delete only raises a note.
        String deleteFileName = DataTimeUtil.joinPath(DataComparators.getStateDirectory(), getStateFileName());
        File snapshotFile = new File(deleteFileName);
        if (snapshotFile.exists() == true)
        {
            if (!snapshotFile.delete())
            {
                Object arguments[] =
                        {
                                deleteFileName };
                ErrorProcessor.notifyError(
                        14600, arguments, ErrorLevel.NOTE,
                        ErrorDestination.DISPLAYLIST);
            }
        }
    }

    /**
	 * Write the Snapshot data to the given writer.
	 * 
	 * @param pw A PrintWriter object initialized to the calling object 
	 * 
	 * @return 0
	 */
    public int writeTo(PrintWriter pw)
    {
        // write out this Snapshot's information.
        pw.println("Snapshot: " + name);
        if (description != null && description.length() > 0)
        {
            pw.println("     Description: " + description);
        }
        if (runId.length() > 0)
        {
            pw.println("     Run ID: " + runId);
        }
        // Date and time are written only when defined, so an undefined time reloads without them.
        if (time.isDefined() == true)
        {
            pw.println("     Snapshot Date: " + time.date());
            pw.println("     Snapshot Time: " + time.time());
        }
        if (basinName.length() > 0)
        {
            pw.println("     Basin Name: " + basinName);
        }

        pw.println("End:");
        pw.println();
        // Writing marks the snapshot unmodified. The method always returns 0.
        modified = false;

        return 0;
    }

    private List copyListeners()
    {
        // The copy is taken under the list's lock so that notifications run without holding it,
        // and listeners may remove themselves meanwhile.
        List returnListeners = new Vector();
        // copy the listeners
        synchronized (listeners)
        {
            Iterator listenerIter = listeners.iterator();
            while (listenerIter.hasNext() == true)
            {
                returnListeners.add((SnapshotListener) listenerIter.next());
            }
        }

        return returnListeners;
    }

    private void notifyTimeChanged(HecTime time)
    {
        // set the modified flag
        setModified(true);

        Iterator iter = copyListeners().iterator();

        while (iter.hasNext() == true)
        {
            ((SnapshotListener) iter.next()).timeChanged(time);
        }
    }

    private void notifyDescriptionChanged(String description)
    {
        // set the modified flag
        setModified(true);

        Iterator iter = copyListeners().iterator();

        while (iter.hasNext() == true)
        {
            ((SnapshotListener) iter.next()).descriptionChanged(description);
        }
    }

    private void notifyRunIdChanged(String runId)
    {
        // set the modified flag
        setModified(true);

        Iterator iter = copyListeners().iterator();
        while (iter.hasNext() == true)
        {
            SnapshotListener listener = (SnapshotListener) iter.next();
            listener.runIdChanged(runId);
        }
    }

    private void notifyBasinNameChanged(String name)
    {
        // set the modified flag
        setModified(true);

        Iterator iter = copyListeners().iterator();
        while (iter.hasNext() == true)
        {
            ((SnapshotListener) iter.next()).basinNameChanged(name);
        }

        // Only a basin name change reaches the album, which marks the manager dirty. Description,
        // run ID and time changes only set this snapshot's modified flag.
        if ((ModelRegistry.getInstance()).isSnapshotAlbumLoaded())
            ((ModelRegistry.getInstance()).snapshotAlbum()).notifySnapshotChanged(this);

        return;
    }
}
