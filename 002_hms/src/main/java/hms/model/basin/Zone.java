/*
 * Holds a named, described set of basin element names that belongs to a ZoneConfiguration. It
 * keeps the set free of duplicates under the shared collator when elements are added one by one.
 * The element list is guarded by a ReentrantLock, the name and description by the object's
 * monitor, and add/remove of listeners by the listener list's monitor. Every change first marks
 * the owner's model as modified, then notifies a copy of the listener list. Zones order by owner
 * first, then by collated name. parseRecords reads records up to the zone's end marker, and
 * writeZone prints the zone.
 */
package hms.model.basin;

import hms.util.PropertyEntry;
import hms.model.data.DataComparators;

import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Zone implements Comparable
{
    /**
     * Read and written only through the synchronized getName and setName.
     */
    private String name;

    private String description;

    /**
     * Element names, changed under lock by the element methods. The copy constructor copies names
     * without the duplicate check.
     */
    private List elements;

    /**
     * Supplies the ordering used in compareZone and the model that is marked modified and asked
     * whether an element exists.
     */
    private ZoneConfiguration owner;

    /**
     * Guards the element list in the contains, add, remove, clear and rename methods; it is
     * separate from the object monitor.
     */
    private ReentrantLock lock;

    /**
     * addListener and removeListener synchronize on this list. The fire methods notify a copy, so
     * a listener may change the list while being notified.
     */
    private List listeners;

    public Zone(String zoneName, ZoneConfiguration owner)
    {
        // A zone created this way starts with an empty description.
        this(zoneName, "", owner);
    }

    public Zone(String zoneName, String description, ZoneConfiguration owner)
    {
        this.name = zoneName;
        this.description = description;
        this.owner = owner;
        elements = new ArrayList();
        lock = new ReentrantLock();
        listeners = new ArrayList();
    }

    /**
     * Copies the name, description and element names into a new list under the new owner.
     * Listeners are not carried over.
     */
    public Zone(Zone zone, ZoneConfiguration owner)
    {
        this.name = zone.getName();
        this.description = zone.getDescription();
        this.owner = owner;
        this.elements = new ArrayList();
        for (String e : (List<String>) zone.getElements())
        {
            this.elements.add(e);
        }
        this.lock = new ReentrantLock();
        this.listeners = new ArrayList();
    }

    /**
     * Orders by owner first and, for equal owners, by collator order of the names.
     */
    public int compareZone(Zone that)
    {
        if (this.owner.compareOwner(that.getOwner()) != 0)
            return this.owner.compareOwner(that.getOwner());
        String thisName = this.getName();
        String thatName = that.getName();
        return DataComparators.getCollator().compare(thisName, thatName);
    }

    public void disposeListeners()
    {
        // Iterates over a copy so that a listener's dispose can change the list without disturbing
        // the loop.
        List copy = new ArrayList(listeners);
        ZoneListener listener;
        for (Iterator it = copy.iterator(); it.hasNext(); )
        {
            listener = (ZoneListener) it.next();
            listener.dispose();
        }
        listeners.clear();
    }

    public void addListener(ZoneListener zl)
    {
        synchronized (listeners)
        {
            listeners.add(zl);
        }
    }

    public void removeListener(ZoneListener zl)
    {
        synchronized (listeners)
        {
            listeners.remove(zl);
        }
    }

    /**
     * Returns the live list, not a copy. Changes made through it skip the lock, the duplicate
     * check and the events.
     */
    public List getElements()
    {
        return elements;
    }


    /**
     * A linear scan using collator equality, so a match follows the collator's rules rather than
     * String.equals.
     */
    public boolean containsElement(String elementID)
    {
        boolean found = false;
        lock.lock();
        try
        {
            List elementList = getElements();
            Collator collator = DataComparators.getCollator();
            for (Iterator it = elementList.iterator(); it.hasNext(); )
            {
                String element = (String) it.next();
                if (collator.equals(element, elementID))
                {
                    found = true;
                    break;
                }
            }
            return found;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * A name equal under the collator to one already present is ignored, with no event. New names
     * go at the end, and the event fires while the lock is held.
     */
    public void addElement(String elementID)
    {
        lock.lock();
        try
        {
            List elementList = getElements();
            Collator collator = DataComparators.getCollator();
            for (Iterator it = elementList.iterator(); it.hasNext(); )
            {
                String element = (String) it.next();
                if (collator.equals(element, elementID))
                {
                    return;
                }
            }
            elementList.add(elementID);
            fireElementAdded(elementID);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Removes the first collator-equal entry. The event carries the stored spelling, not the
     * argument, and an absent name fires nothing.
     */
    public void removeElement(String elementID)
    {
        lock.lock();
        try
        {
            List elementList = getElements();
            Collator collator = DataComparators.getCollator();
            for (Iterator it = elementList.iterator(); it.hasNext(); )
            {
                String element = (String) it.next();
                if (collator.equals(element, elementID))
                {
                    elementList.remove(element);
                    fireElementRemoved(element);
                    return;
                }
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public void clearElements()
    {
        lock.lock();
        try
        {
            List elementList = getElements();
            // Listeners receive the live list before it is cleared, so once this returns the list
            // they were given is empty.
            fireParsed(elementList);
            elementList.clear();
        }
        finally
        {
            lock.unlock();
        }
    }

    public ZoneConfiguration getOwner()
    {
        return owner;
    }

    /**
     * Uses exact equals, not the collator. The renamed entry moves to the end: ["A","B"] renamed A
     * to C gives ["B","C"]. The event fires only after the lock is released, and only if a removal
     * happened.
     */
    public void renameElement(String oldName, String newName)
    {
        lock.lock();
        boolean removed = false;
        try
        {
            List elementList = getElements();
            if (elementList.contains(oldName))
            {
                removed = elementList.remove(oldName);
                if (removed) elementList.add(newName);
            }
        }
        finally
        {
            lock.unlock();
        }
        if (removed)
        {
            fireElementRenamed(oldName, newName);
        }
    }

    /**
     * Writes a header with the name and description, one line per element name, and an end line.
     */
    void writeZone(PrintWriter writer)
    {
        writer.println();
        writer.println("     Zone: " + getName());
        writer.println("     Zone Description: " + getDescription());
        for (Iterator it = getElements().iterator(); it.hasNext(); )
            writer.println("     Element Name: " + (String) it.next());
        writer.println("     End Zone: ");
    }

    /**
     * Skips records already marked done and marks each handled one done. It stops at EndZone,
     * leaving later records for the next zone. Element names are kept only if the owner's model
     * has that element; records with other tags are left unmarked.
     */
    void parseRecords(List records)
    {
        PropertyEntry record;
        for (Iterator it = records.iterator(); it.hasNext(); )
        {
            record = (PropertyEntry) it.next();
            if (record.done) continue;
            if (record.tag.equalsIgnoreCase("Zone"))
            {
                // Goes through setName, so parsing also marks the model modified and notifies
                // listeners when the name differs.
                setName(record.value);
                record.done = true;
            }
            else if (record.tag.equalsIgnoreCase("ZoneDescription"))
            {
                setDescription(record.value);
                record.done = true;
            }
            else if (record.tag.equalsIgnoreCase("ElementName"))
            {
                if (owner.getModel().hasElement(record.value))
                {
                    addElement(record.value);
                }
                record.done = true;
                continue;
            }
            else if (record.tag.equalsIgnoreCase("EndZone"))
            {
                record.done = true;
                break;
            }
        }
    }


    public synchronized String getName()
    {
        return name;
    }

    public synchronized void setName(String name)
    {
        // A name equal under the collator causes no change and no event.
        if (DataComparators.getCollator().equals(this.name, name)) return;
        String p = this.name;
        this.name = name;
        fireNameChanged(p, this.name);
    }


    public synchronized String getDescription()
    {
        return description;
    }


    public synchronized void setDescription(String description)
    {
        // As with the name, a collator-equal description is a no-op.
        if (DataComparators.getCollator().equals(this.description, description)) return;
        this.description = description;
        fireDescriptionChanged(this.description);
    }


    private List getListeners()
    {
        return listeners;
    }

    /** A change of the zone is a change of its configuration's basin, to be saved. */
    private void markModified()
    {
        getOwner().getModel().setModified(true);
    }

    private void fireNameChanged(String oldName, String newName)
    {
        markModified();
        // Listener calls run while the object monitor taken by setName is still held.
        List listenerSnapshot = new ArrayList(getListeners());
        for (Iterator iter = listenerSnapshot.iterator(); iter.hasNext(); )
        {
            ((ZoneListener) iter.next()).nameChanged(oldName, newName);
        }
    }

    private void fireDescriptionChanged(String newDescription)
    {
        markModified();
        List listenerSnapshot = new ArrayList(getListeners());
        for (Iterator iter = listenerSnapshot.iterator(); iter.hasNext(); )
        {
            ((ZoneListener) iter.next()).descriptionChanged(newDescription);
        }
    }

    private void fireElementAdded(String elementName)
    {
        markModified();
        List listenerSnapshot = new ArrayList(getListeners());
        for (Iterator iter = listenerSnapshot.iterator(); iter.hasNext(); )
        {
            ((ZoneListener) iter.next()).elementAdded(elementName);
        }
    }

    private void fireElementRenamed(String oldName, String newName)
    {
        markModified();
        List listenerSnapshot = new ArrayList(getListeners());
        for (Iterator iter = listenerSnapshot.iterator(); iter.hasNext(); )
        {
            ((ZoneListener) iter.next()).elementRenamed(oldName, newName);
        }
    }


    private void fireElementRemoved(String elementName)
    {
        markModified();
        List listenerSnapshot = new ArrayList(getListeners());
        for (Iterator iter = listenerSnapshot.iterator(); iter.hasNext(); )
        {
            ((ZoneListener) iter.next()).elementRemoved(elementName);
        }
    }


    private void fireParsed(List oldList)
    {
        markModified();
        List listenerSnapshot = new ArrayList(getListeners());
        for (Iterator iter = listenerSnapshot.iterator(); iter.hasNext(); )
        {
            ((ZoneListener) iter.next()).parsed(oldList);
        }
    }

    @Override
    public int compareTo(Object otherObject)
    {
        // An argument that is not a Zone throws ClassCastException.
        Zone otherZone = (Zone) otherObject;
        return compareZone(otherZone);
    }
}
