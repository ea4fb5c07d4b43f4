/*
 * Represents a located point in a basin that names the subbasin it lies in and keeps a list of
 * gage records, each a gage name and type. Access to that list and to a cache mapping records to
 * gages found in ModelRegistry goes through one ReentrantLock. Changes to the subbasin name or the
 * gage list are announced to the LandSurfacePointListener instances among the element's change
 * listeners. Properties are read from and written to a text block closed by an End Land-Surface
 * Point line, and validate reports missing coordinates, subbasin or gages through the owner basin.
 */
package hms.model.basin;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.BasinChangeListener;
import hms.model.ModelElement;
import hms.model.data.ModelRegistry;
import hms.model.data.GageContainer;
import hms.model.data.DataGage;
import hms.model.data.GageManager;
import hms.model.data.GageRecord;
import hms.model.data.GageType;
import hms.model.data.DataComparators;
import hms.model.element.ElementType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class LandSurfacePoint extends ModelElement {

    /**
     * Basin used for error reporting and subbasin lookup; null after clearOwner.
     */
    private Basin owner;
    /**
     * Starts as an empty string; compared through DataComparators.nameComparator when changed or
     * renamed.
     */
    private String subbasinName;
    /**
     * Raw list of GageRecord, guarded by lock; addGage refuses a record equal to one already
     * present.
     */
    private List gageRecords;
    /**
     * Maps GageRecord to its resolved DataGage; only successful lookups are stored, and it starts
     * empty in both constructors.
     */
    private Map gageCache;
    /**
     * Guards gageRecords and gageCache; reentrant, so a locked method may call another that locks.
     */
    private ReentrantLock lock;

    public LandSurfacePoint(String newName, Basin newOwner, double x, double y, double pinx, double piny) {
        super(newName, newOwner.getProject(), x, y, pinx, piny);
        owner = newOwner;
        subbasinName = "";
        gageRecords = new ArrayList();
        gageCache = new HashMap();
        lock = new ReentrantLock();
    }

    /**
     * Copy constructor
     * @param original    - The original landSurfacePoint to be copied
     * @param newOwner    - The Basin that will own the new landSurfacePoint
     */
    public LandSurfacePoint(LandSurfacePoint original, Basin newOwner) {
        super(original);
        owner = newOwner;
        subbasinName = original.getSubbasinName();
        // The lock must exist before copyGageRecords runs, since that method locks it.
        lock = new ReentrantLock();
        // Each record is rebuilt with the GageRecord copy constructor, and the cache starts empty,
        // so the copy looks its gages up again.
        gageRecords = copyGageRecords(original.getGageRecords());
        gageCache = new HashMap();
    }

    /** Clears the owner of this land surface point*/
    @Override
    public void clearOwner() {
        // After this, methods that reach the owner, such as reportError, getSubbasin and validate,
        // need an owner again before use.
        owner = null;
        super.clearOwner();
    }

    public void setSubbasinName(String newSubbasinName) {
        // Names equal under the name comparator count as unchanged, so no listener is told.
        if (DataComparators.nameComparator().equals(subbasinName, newSubbasinName)) {
            return;
        }

        subbasinName = newSubbasinName;

        // Listeners receive the new subbasin name.
        notifyNameChanged(subbasinName);
    }

    /**
     * Change the name of the subbasin this land surface point is contained in
     * @param oldName   - The old name
     * @param newName   - The new name
     */
    void renameSubbasin(String oldName, String newName) {
        // Renames only when this point currently refers to oldName.
        if (DataComparators.nameComparator().equals(getSubbasinName(), oldName)) {
            setSubbasinName(newName);
        }
    }

    @Override
    public ElementType getElementType() {
        return ElementType.LAND_SURFACE_POINT;
    }

    public int validate() {
        // Each missing coordinate adds one error.
        int errors = 0;

        if(!getXCoordinate().isDefined()){
            errors++;
            reportError(46452, new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        if(!getYCoordinate().isDefined()){
            errors++;
            reportError(46453, new Object[]{getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        // A missing subbasin name is only a warning and does not add to the error count.
        String subName = getSubbasinName();
        if (subName == null || subName.isEmpty()) {
            reportError(46454, new Object[]{getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        // params is shared by both gage messages: slots 0 and 1 are refilled per record, while
        // slot 2 always holds this point's name.
        Object[] params = new Object[3];
        params[2] = getName();
        List records;
        lock.lock();
        try {
            // Works on a copy taken under the lock, so the loop does not hold the lock across
            // every gage validation.
            records = new ArrayList(getGageRecords());
        } finally {
            lock.unlock();
        }
        for (GageRecord gageRecord : (List<GageRecord>) records) {
            DataGage gage = lookupGage(gageRecord);
            if (gage == null) {
                params[0] = gageRecord.getType().getDisplayName();
                params[1] = gageRecord.getName();
                reportError(46450, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            } else {
                // A found gage adds its own issue count; e.g. one unresolved record, one gage with
                // 3 issues and an undefined X coordinate give 1 + 3 + 1 = 5.
                int gageIssues = gage.validate();
                if (gageIssues > 0) {
                    params[0] = gageRecord.getType().getDisplayName();
                    params[1] = gageRecord.getName();
                    reportError(46451, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errors += gageIssues;
                }
            }
        }

        return errors;
    }

    /**
     * Get the gage for the specified gage record, caching it once found
     * @param gageRecord    - The GageRecord to fetch the gage for
     * @return              - The located GageData, or null if not found
     */
    DataGage lookupGage(GageRecord gageRecord) {
        DataGage gage = null;
        try {
            lock.lock();
            // A cache hit avoids a registry search.
            if (gageCache.containsKey(gageRecord)) {
                gage = (DataGage) gageCache.get(gageRecord);
            } else {
                gage = ModelRegistry.findGage(gageRecord.getName(), gageRecord.getType());
                // A null result is not cached, so a gage registered later is found on a following
                // call.
                if (gage != null) {
                    gageCache.put(gageRecord, gage);
                }
            }

        } finally {
            lock.unlock();
        }
        return gage;
    }

    /**
     * Get the subbasin name
     * @return  - The name of the subbasin
     */
    String getSubbasinName() {return subbasinName;}

    /**
     * Get a reference to the subbasin object
     * @return      - A SubbasinElement reference
     */
    SubbasinElement getSubbasin() {
        // Looks up the element by the stored name in the owner basin and casts it to
        // SubbasinElement.
        return (SubbasinElement) getOwnerBasin().getElement(getSubbasinName());
    }

    /**
     * Get the Basin that owns this object
     * @return  - A Basin reference to the model containing this element
     */
    private Basin getOwnerBasin() {
        return owner;
    }

    private void reportError(int tkey, Object[] params, ErrorLevel level, ErrorDestination destination) {
        // All messages go through the owning basin, so an owner must be set.
        getOwnerBasin().reportError(tkey, params, level, destination);
    }

    private List getGageRecords() {return gageRecords;}

    private Map getGageCache() {return gageCache;}


    /**
     * Deep copy of a list of GageRecords
     * @param oldGageRecords   - The GageRecords to be cloned
     * @return                 - An independent List of newly generated GageRecord
     */
    private List copyGageRecords(List oldGageRecords) {
        // Holds this object's lock; in the copy constructor that is the new point's lock, not the
        // original's.
        lock.lock();
        try {
            List newGageRecords = new ArrayList();
            for (Iterator iter = oldGageRecords.iterator(); iter.hasNext(); ) {
                GageRecord gageRecord = (GageRecord) iter.next();
                GageRecord newRecord = new GageRecord(gageRecord);
                newGageRecords.add(newRecord);
            }

            return newGageRecords;
        } finally {
            lock.unlock();
        }
    }

    public boolean addGage(String aGageName, GageType agageType) {
        lock.lock();
        boolean added = false;
        try {
            // Duplicates are found with GageRecord.equals; a match returns false without notifying
            // anyone.
            GageRecord g = new GageRecord(aGageName, agageType);
            for (Iterator iterator = getGageRecords().iterator(); iterator.hasNext(); ) {
                GageRecord r = (GageRecord) iterator.next();
                if (r.equals(g)) return false;
            }

            added = getGageRecords().add(g);

            if (added) {
                // Listeners are notified while the lock is still held.
                notifyGageAdded(g);
            }
        } finally {
            lock.unlock();
        }

        return added;
    }
    public void readProperties(List p)
    {
        readCommonProperties(p);

        // Name and type are gathered across entries, and a gage is added once both are known, in
        // either order; e.g. GageType then GageName adds the gage when GageName is read, after
        // which both reset for the next pair.
        GageType gType = GageType.UNKNOWN;
        String gageName = "";

        Iterator i = p.iterator();
        while( i.hasNext() )
        {
            PropertyEntry r = (PropertyEntry) i.next();
            // Entries already marked handled, such as those taken by readCommonProperties, are
            // skipped.
            if ( r.handled ) continue;
            if ( r.name.equalsIgnoreCase("SubbasinName")){
                setSubbasinName(r.value);
                r.handled = true;
            }else if ( r.name.equalsIgnoreCase("GageType") ){
                gType = GageType.fromString( r.value);
                r.handled = true;
            }else if ( r.name.equalsIgnoreCase("GageName") ){
                gageName = r.value;
                r.handled = true;
            }else if ( r.name.equalsIgnoreCase("EndLand-SurfacePoint") ){
                r.handled = true;
                break;
            }

            // An empty name or an UNKNOWN type keeps the pending half waiting for its partner.
            if ( gageName.isEmpty() || gType.equals(GageType.UNKNOWN) ) continue;

            addGage(gageName, gType);

            gageName = "";
            gType = GageType.UNKNOWN;

        }
    }

    @Override
    public void writeProperties(PrintWriter out)
    {
        // The block opens with a blank line, then the parent's common properties.
        out.println();
        super.writeProperties(out);

        String subName = getSubbasinName();

        // The name is written whenever it is set.
        if ( subName != null && !subName.isEmpty())
            out.println("     Subbasin Name: " + subName);

        // Each record is written as a Gage Type line followed by a Gage Name line, under the lock.
        lock.lock();
        try {
            Iterator iterator = getGageRecords().iterator();
            while( iterator.hasNext() )
            {
                GageRecord gr = (GageRecord) iterator.next();
                out.println("     Gage Type: " + gr.getType());
                out.println("     Gage Name: " + gr.getName());
            }
        } finally {
            lock.unlock();
        }
        // Closing marker for the block.
        out.println("End Land-Surface Point:");
    }

    /**
     * Add the gages associated with this landSurfacePoint to a gageManager
     * @param gageManager   - The gageManager to add the gages of this LandSurfacePoint to
     */
    public void addGagesTo(GageManager gageManager){
        // Records with a null or empty name are skipped.
        lock.lock();
        GageContainer container;
        try {

            Iterator iterator = getGageRecords().iterator();
            while(iterator.hasNext()) {
                GageRecord gr = (GageRecord) iterator.next();
                if (gr.getName() != null && !gr.getName().isEmpty() ) {
                    try {
                        DataGage gage = null;
                        // Only the cache is consulted, never the registry, so a record never
                        // resolved by lookupGage yields a container without a gage.
                        if (gageCache.containsKey(gr)) {
                            gage = (DataGage) gageCache.get(gr);
                        }

                        
                        if (gage != null) {
                        	container = new GageContainer(gageManager, gr.getName(), gr.getType(), gage);
                        } else { 
                        	container = new GageContainer(gageManager, gr.getName(), gr.getType());
                        }
                    } catch (NullPointerException ne) {
                    	container = new GageContainer(gageManager, gr.getName(), gr.getType());
                    }
                	gageManager.addGage(container);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public int renameGage(String oldName, String newName, GageType gageType) {
        int count = 0;
        lock.lock();
        try {
            Iterator iterator = getGageRecords().iterator();
            while( iterator.hasNext() )
            {
                GageRecord gr = (GageRecord) iterator.next();
                // Matches on both type and name; every matching record is renamed in place and
                // counted, with no listener notification and no change to the cache.
                if( gr.getType().equals(gageType) &&
                        DataComparators.nameComparator().equals(oldName, gr.getName() ) ) {
                    gr.setName(newName);
                    count ++;
                }
            }
        }finally {
            lock.unlock();
        }

        return count;
    }

    public int removeGage(String gageName, GageType gageType) {
        int count = 0;
        lock.lock();
        try {
            Iterator iterator = getGageRecords().iterator();
            while( iterator.hasNext() )
            {
                GageRecord gr = (GageRecord) iterator.next();
                if  (   gr.getType().equals(gageType) &&
                        DataComparators.nameComparator().equals(gageName, gr.getName() ) )
                {
                    // iterator.remove keeps the loop valid while deleting; the record's cache
                    // entry is dropped and listeners are told once per removed record.
                    iterator.remove();
                    getGageCache().remove(gr);
                    notifyGageRemoved(gr);
                    count ++;
                }
            }
        }finally {
            lock.unlock();
        }

        return count;
    }

    /**
     * Copies the matching listeners while holding the changeListeners monitor, so callbacks later
     * run on this snapshot without that monitor.
     */
    private List getListeners()
    {
        List listeners = new ArrayList();
        synchronized(changeListeners)
        {
            BasinChangeListener listener;
            for(Iterator iter = changeListeners.iterator(); iter.hasNext();)
            {
                listener = (BasinChangeListener)iter.next();
                if (listener instanceof LandSurfacePointListener)
                    listeners.add((LandSurfacePointListener) listener);
            }

        }
        return listeners;
    }

    private void notifyGageAdded(GageRecord gr) {
        Iterator i = getListeners().iterator();
        while(i.hasNext()) {
            LandSurfacePointListener listener = (LandSurfacePointListener)i.next();
            listener.onGageAdded(gr);
        }
    }

    private void notifyGageRemoved(GageRecord gr) {
        Iterator i = getListeners().iterator();
        while(i.hasNext()) {
            LandSurfacePointListener listener = (LandSurfacePointListener)i.next();
            listener.onGageRemoved(gr);
        }
    }

    /**
     * Sends the new subbasin name to each listener.
     */
    private void notifyNameChanged(String newName) {
        Iterator i = getListeners().iterator();
        while(i.hasNext()) {
            LandSurfacePointListener listener = (LandSurfacePointListener)i.next();
            listener.onNameChanged(newName);
        }
    }
}
