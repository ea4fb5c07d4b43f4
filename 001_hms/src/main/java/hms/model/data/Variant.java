/*
 * Holds one data source variant of a data item: the DSS file path, the DSS pathname, a fallback
 * interval, link settings and a sorted list of time windows. The setters for name, file path and
 * pathname skip unchanged values. Otherwise they stamp last-modified (unless this variant or its
 * owner is updating) and notify listeners, and the default variant also forwards path changes to
 * the owning item. readRecords fills the variant from parsed property entries and writeTo prints
 * it back as an indented text block. Time windows are guarded by a ReentrantLock, and readers get
 * a copy of the list that shares the TimeWindow objects.
 */
package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.grid.GriddedData;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.model.data.ControlEntry;
import hms.model.project.ProjectSettings;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Variant holds the data source information of a data item, including DSS file and pathname. Changes are passed on
 * to the registered listeners and, for the default variant, to the owning DataSourceItem.
 */
public class Variant {

    // owner
    private DataOwner owner;

    // name of the variant
    private String name;

    // path to dss info
    private String dssFileName;
    /**
     * Full path of the DSS file; it is changed through setDssFilePath so listeners hear of it, and
     * writeTo passes it through DataTimeUtil.resolvePath with the base directory.
     */
    private String dssFilePath;
    /**
     * Kept as one mutable object; the B, C and F part setters below change it in place without any
     * change notification.
     */
    private DSSPathname dssPathname;

    // data interval
    private int interval;

    // last modified time
    private HecTime lastModified;

    // indicate if it's default one
    private boolean defaultVariant;

    // whether this variant belongs to project data
    private boolean inProject;

    // time windows
    private List<TimeWindow> timeWindows;

    // used to lock the timeWindows
    private ReentrantLock lock;

    // indicate if it has being modified in memory but not saved
    private boolean modified;

    // indicate if in updating state
    private boolean updating;
    /**
     * Listeners belong to this instance only, and the copy constructor starts with an empty list;
     * listenersLock guards the list, and notifications iterate over a snapshot.
     */
    private List<VariantListener> listeners;
    private ReentrantLock listenersLock;

    /**
     * Link details, printed by writeTo only while the linked flag is set.
     */
    private LinkSettings link;

    /**
     * The updating flag is raised around initialization so nothing here stamps last-modified; the
     * variant starts unmodified and non-default, with a 15-minute fallback interval and
     * lastModified set to the current time.
     */
    Variant(boolean inProject, DataOwner o ) {
        setUpdating(true);
        owner = o;
        this.inProject = inProject;
        defaultVariant = false;
        name = "";
        dssFileName = "";
        dssFilePath = "";
        dssPathname = new DSSPathname();
        interval = 15;
        lastModified = new HecTime(0);
        lastModified.setCurrent();
        link = new LinkSettings(this);
        timeWindows = new ArrayList<TimeWindow>();
        lock = new ReentrantLock();
        listeners = new ArrayList<VariantListener>();
        listenersLock = new ReentrantLock();
        modified = false;
        setUpdating(false);
    }

    /**
     * Copy for a new owner: the pathname is rebuilt from its string, and lastModified and each
     * TimeWindow are copied, so later edits don't reach the source. Listeners are not carried
     * over, while the modified flag is kept from the source.
     */
    Variant(Variant v, DataOwner o) {
        owner = o;
        inProject = v.isInProject();
        defaultVariant = v.isDefaultVariant();
        name = v.getName();
        dssFileName = v.getDssFileName();
        dssFilePath = v.getDssFilePath();
        dssPathname = new DSSPathname(v.getPathnameObject().toString( ));
        interval = v.getInterval();
        lastModified = new HecTime(v.getLastModified());
        link = new LinkSettings(this, v.getLinkSettings());
        
        timeWindows = copyTimeWindows(v.getTimeWindows());

        lock = new ReentrantLock();
        listeners = new ArrayList<VariantListener>();
        listenersLock = new ReentrantLock();
        modified = v.isModified();
    }

    /**
     * Copies each window, not just the list, so the two variants never share TimeWindow objects.
     */
    private static List<TimeWindow> copyTimeWindows(List<TimeWindow> tws) {
        List<TimeWindow> result = new ArrayList<TimeWindow>();
        for (TimeWindow timeWindow : tws) {
            result.add(new TimeWindow(timeWindow));
        }
        return result;
    }

    private DataOwner getOwner() {
        return owner;
    }

    private DataSourceItem getOwnerItem() {
        return getOwner().getDataSourceItem();
    }

    public String getName() {
        return name;
    }

    /**
     * Equality goes through the DataComparators string comparator; only a real change stamps
     * last-modified and notifies listeners, and the owning item is not told of name changes.
     */
    public void setName(String name) {
        if (DataComparators.getStringComparator().equals(this.name, name)) {
            return;
        }
        this.name = name;
        notifyNameChanged(this.name);
    }

   public String getDssFileName() {
        return dssFilePath;
    }

   /**
    * Joins the registered project's name with the .dss extension and places it in the project
    * directory.
    */
   private String defaultDssFile( ) {
       String fname = DataTimeUtil.joinName(ModelRegistry.getProject().name( ), ".dss");
       return DataTimeUtil.joinPath(ModelRegistry.getProject().projectDirectory( ),fname);
   }

   public String getDssFilePath() {
        return dssFilePath;
    }

    /**
     * Exact, case-sensitive comparison, so unlike setDssPathname a change of letter case alone
     * counts as a change and notifies.
     */
    public void setDssFilePath(String dssFilePath) {
        if (this.dssFilePath.equals(dssFilePath)) {
            return;
        }
        this.dssFilePath = dssFilePath;
        notifyDssFilePathChanged(this.dssFilePath);
    }

    /**
     * Turns a DSSFileName record into a full path. With auto DSS file on and a non-default
     * context, the project DSS file is used whatever fileName holds. Otherwise a name found in the
     * context's mapping table gets a .dss extension if missing and goes in the context directory,
     * while an unmapped name is built with the context prefix. Returns true only for a mapped
     * name, and an empty name leaves the path unchanged.
     */
    private boolean resolveDssFile(String fileName, GageLoadContext context) {
        boolean result = false;
       // if the default DSS file should be used for each gage, set the DssFilePath to the
       // project DSS file name
       if (getOwner( ).isAutoDssFile( ) == true && context.isDefault( ) == false) {
           setDssFilePath(defaultDssFile( ));
           return result;
       }
        if (fileName.length() > 0) {
            // look up the file name in the context's mapping table
            String dssFile = context.getFileNames().get(fileName);
            if (dssFile != null) {
                // it's mapped, just verify its extension
                if (dssFile.toLowerCase().indexOf(".dss") < 0) {
                    dssFile = DataTimeUtil.joinName(dssFile, "dss");
                }
                dssFile = DataTimeUtil.joinPath(context.getDirectory(), dssFile);
                result = true;
            } else {
                // not mapped, build the name from the context prefix
                fileName = DataTimeUtil.buildFileName(fileName, context.getPrefix());
                dssFile = DataTimeUtil.joinPath(context.getDirectory(), fileName);
            }
            File file = new File(dssFile);
            // A missing file only raises an error whose number depends on whether the owner is a
            // gage, a grid or another item; processing continues.
            if (!file.exists()) {
                Object[] args = new Object[2];
                DataSourceItem item = getOwnerItem();
                args[0] = item.getName();
                args[1] = dssFile;
                int errnum = 15106;
                if (item instanceof DataGage) {
                    errnum = 15107;
                } else if (item instanceof GridRecord) {
                    errnum = 15108;
                }
                ErrorProcessor.notifyError(errnum, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            // keep the file name even if we fail to validate its existence
            setDssFilePath(dssFile);
        }
        return result;
    }

    private LinkSettings getLinkSettings() {
        return link;
    }

    public boolean isLinked() {
        return getLinkSettings().isLinked();
    }

    /**
     * The model, location, parameter and link file setters leave this flag alone, so readRecords
     * sets it separately for each link record it reads.
     */
    public void setLinked(boolean linked) {
        getLinkSettings().setLinked(linked);
    }

    public String getLinkModel() {
        return getLinkSettings().model;
    }

    /**
     * The link setters write straight into LinkSettings, with no notification and no last-modified
     * stamp.
     */
    public void setLinkModel(String model) {
        getLinkSettings().model = model;
    }

    public String getLinkLocation() {
        return getLinkSettings().location;
    }

    public void setLinkLocation(String location) {
        getLinkSettings().location = location;
    }

    public String getLinkParameter() {
        return getLinkSettings().parameter;
    }

    public void setLinkParameter(String parameter) {
        getLinkSettings().parameter = parameter;
    }

    public String getLinkDssFileName() {
        return getLinkSettings().linkDssFileName;
    }

    public void setLinkDssFileName(String dssFileName) {
        getLinkSettings().linkDssFileName = dssFileName;
    }

    public String getDssPathname() {
        return dssPathname.pathname();
    }

    /**
     * A case-insensitive match returns 0 without notifying; otherwise it returns the status from
     * DSSPathname.setPathname and notifies listeners whatever that status is.
     */
    public int setDssPathname(String dssPathname) {
        if (this.dssPathname.pathname().equalsIgnoreCase(dssPathname)) {
            return 0;
        }
        int result = this.dssPathname.setPathname(dssPathname);
        notifyDssPathnameChanged(this.dssPathname.pathname());
        return result;
    }

    /**
     * Returns the internal pathname object, not a copy.
     * @return the DSSPathname instance
     */
    private DSSPathname getPathnameObject() {
        return dssPathname;
    }

    String getAPart() {
        return getPathnameObject().aPart();
    }

    String getBPart() {
        return getPathnameObject().bPart();
    }

    /**
     * Changes one part in place, bypassing the notification and last-modified stamp that
     * setDssPathname performs.
     */
    void setBPart2(String bValue) {
        getPathnameObject().setBPart(bValue);
    }

    String getCPart() {
        return getPathnameObject().cPart();
    }

    /**
     * Same in-place change as setBPart2, for the C part.
     */
    void setCPart2(String cValue) {
        getPathnameObject().setCPart(cValue);
    }

    String getEPart() {
        return getPathnameObject().ePart();
    }

    String getFPart() {
        return getPathnameObject().fPart();
    }

    /**
     * Same in-place change as setBPart2, for the F part.
     */
    void setFPart2(String fValue) {
        getPathnameObject().setFPart(fValue);
    }

    /**
     * Parses the interval from the E part with HecTimeSeries and caches it in the field, so an
     * empty E part later returns the last value parsed or set.
     */
    int getInterval() {
        String ePart = getEPart();
        if (ePart != null && ePart.length() > 0) {
            interval = HecTimeSeries.getIntervalFromEPart(ePart);
        }
        return interval;
    }

    void setInterval(int interval) {
        this.interval = interval;
    }

    boolean isInProject() {
        return inProject;
    }

    /**
     * Reads the size under the lock so it is consistent with concurrent adds and removes.
     */
    public int getTimeWindowCount() {
        lock.lock();
        try {
            return timeWindows.size();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds a new list under the lock, but the TimeWindow objects are the stored ones, so
     * changing a window through the copy changes the variant's window.
     */
    public List<TimeWindow> getTimeWindows() {
        lock.lock();
        try {
            List<TimeWindow> result = new ArrayList<TimeWindow>();
            result.addAll(timeWindows);
            return result;
        } finally {
            lock.unlock();
        }
    }

    private List<TimeWindow> getTimeWindowList() {
        return timeWindows;
    }

    /**
     * Removes the first window whose start and end equal the given times exactly and marks the
     * variant modified. An empty list raises a warning naming the variant and returns false, while
     * no match returns false without a message.
     */
    boolean removeTimeWindow(HecTime startTime, HecTime endTime) {
        boolean result = false;
        lock.lock();
        try {
            List<TimeWindow> list = getTimeWindowList();
            if (list.size() < 1) {
                Object[] args = new Object[1];
                args[0] = this.name;
                ErrorProcessor.notifyError(10603, args, ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
                return false;
            }
            for (int i = 0, n = list.size(); i < n; ++i) {
                TimeWindow tw = list.get(i);
                if (startTime.equalTo(tw.getStartTime()) && endTime.equalTo(tw.getEndTime())) {
                    list.remove(i);
                    result = true;
                    setModified(true);
                    break;
                }
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Works on the list copy from getTimeWindows, but because the windows are shared, the matching
     * stored window is updated in place. Returns false with no change when the list is empty, when
     * the new times equal the old ones, or when no window matches the old times, and only the last
     * case warns about the missing window.
     */
    boolean updateTimeWindow(HecTime oldStartTime, HecTime oldEndTime, HecTime newStartTime, HecTime newEndTime) {
        boolean result = false;
        lock.lock();
        try {
            // getTimeWindows takes the same lock again, which works because ReentrantLock is
            // reentrant.
            List<TimeWindow> list = getTimeWindows();
            if (list.size() < 1) {
                Object[] args = new Object[1];
                args[0] = this.name;
                ErrorProcessor.notifyError(10603, args, ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
                return result;
            }
            if (oldStartTime.equalTo(newStartTime) && oldEndTime.equalTo(newEndTime)) {
                return result;
            }
            // if it's not irregularly spaced DSS paths (such as 'IR-MONTH' or 'IR-DAY'), ensure life 
            // nice by adjusting the supplied end time to an even number of intervals of dss data 
            if (!getEPart( ).toLowerCase( ).startsWith("ir-")) {
                TimeWindow window = new TimeWindow(newStartTime, newEndTime );
                int interval = getInterval( );
                int nInts = window.countIntervals( interval );
                // Example: with a 60-minute interval, start 00:00 and end 02:30, if countIntervals
                // gives 2 then counted is 02:00, which differs, so the warning shows 02:00 and the
                // end becomes 03:00.
                HecTime counted = new HecTime(newStartTime);
                counted.addMinutes( ( nInts ) * interval );
                if (!counted.equalTo(newEndTime)) {
                    // the number of intervals was off, so mimic what DSS does
                    // by adjusting the counted time up one interval
                    Object[] args = new Object[2];
                    args[0] = getOwnerItem().getName();
                    args[1] = DataComparators.formatTime(counted, false);
                    ErrorProcessor.notifyError(10611, args,
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    counted.addMinutes(interval);
                    newEndTime.set(counted);
                }
            }
            Iterator<TimeWindow> iter = list.iterator();
            while (iter.hasNext()) {
                TimeWindow tw = iter.next();
                if (tw.getStartTime().equalTo(oldStartTime) && tw.getEndTime().equalTo(oldEndTime)) {
                    tw.setStartTime(newStartTime);
                    tw.setEndTime(newEndTime);
                    setModified(true);
                    result = true;
                    break;
                }
            }
            if (result == false) {
                TimeWindow tw = new TimeWindow(oldStartTime, oldEndTime);
                Object[] args = new Object[1];
                args[0] = tw.getDisplayName();
                ErrorProcessor.notifyError(10607, args,
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    boolean isDefaultVariant() {
        return defaultVariant;
    }

    /**
     * Only the change to default notifies the owner; clearing the flag is silent, and an unchanged
     * value does nothing.
     */
    void setDefaultVariant(boolean defaultVariant) {
        if (this.defaultVariant == defaultVariant) {
            return;
        }
        this.defaultVariant = defaultVariant;
        if (this.defaultVariant == true) {
            getOwner().onVariantChanged(this);
        }
    }

    /**
     * Returns a copy so callers can't move the stored timestamp.
     */
    protected HecTime getLastModified() {
        return new HecTime(lastModified);
    }

    /**
     * Skipped while this variant or its owner is updating, so loading records or other bulk
     * changes don't count as edits.
     */
    private void touchLastModified() {
        if (!isUpdating()) {
            setModified(true);
            lastModified.setCurrent();
        }
    }

    /**
     * Matches when DataTimeUtil.sameDssFile accepts both files and the A, B, C and F parts are
     * equal ignoring case; D and E parts are not compared.
     */
    boolean matchesGriddedData(GriddedData griddedData) {
        boolean result = true;

        // if the dss files don't match, return false.
        if (!DataTimeUtil.sameDssFile(getDssFilePath(), griddedData.DSSFileName()))
            return false;
        // now compare the pathnames
        DSSPathname pathname = new DSSPathname(getDssPathname());
        DSSPathname gridPathname = new DSSPathname(griddedData.pathname());
        result = pathname.aPart().equalsIgnoreCase(gridPathname.aPart());
        if (result == true) {
            result = pathname.bPart().equalsIgnoreCase(gridPathname.bPart());
        }
        if (result == true) {
            result = pathname.cPart().equalsIgnoreCase(gridPathname.cPart());
        }
        if (result == true) {
            result = pathname.fPart().equalsIgnoreCase(gridPathname.fPart());
        }
        return result;
    }

    /**
     * Indicates if the record has been modified in memory but not saved to disk.
     * @return true, if modified
     */
    protected boolean isModified() {
        return modified;
    }

    /**
     * Plain setter: it neither checks the updating flag nor notifies anyone.
     */
    protected void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Reads the variant properties from the parsed records and marks each handled record.
     */
    void readRecords(List<PropertyEntry> records, GageLoadContext context) {
        // Updating stays raised for the whole read, so the setters called below don't stamp
        // last-modified; entries already marked handled are skipped, and names not listed here
        // stay unhandled.
        setUpdating(true);
        boolean checkDates = false;
        boolean timeWindowFound = false;
        // Date and time arrive in separate records and are merged into modDate; lastModified
        // changes only if the merged value is defined.
        HecTime modDate = new HecTime(0);
        // Start and end times are gathered first and paired by position afterwards, so the second
        // StartTime goes with the second EndTime.
        List<HecTime> startDates = new ArrayList<HecTime>(10);
        List<HecTime> endDates = new ArrayList<HecTime>(10);
        HecTime date = null;
        for (PropertyEntry entry : records) {
            if (entry.handled) {
                continue;
            }
            if (entry.name.equalsIgnoreCase("Variant")) {
                setName(entry.value);
                entry.handled = true;
            } else if (entry.name.equalsIgnoreCase("LastVariantModifiedDate")) {
                modDate.setDate(entry.value);
                entry.handled = true;
            } else if (entry.name.equalsIgnoreCase("LastVariantModifiedTime")) {
                modDate.setTime(entry.value);
                entry.handled = true;
            } else if (entry.name.equalsIgnoreCase("DefaultVariant")) {
                // Any value other than yes, in any letter case, makes the variant non-default.
                setDefaultVariant(entry.value.equalsIgnoreCase("yes"));
                entry.handled = true;
            } else if (entry.name.equalsIgnoreCase("DSSFileName")) {
                resolveDssFile(entry.value, context);
                entry.handled = true;
            } else if (entry.name.equalsIgnoreCase("DSSPathname")) {
                setDssPathname(entry.value);
                entry.handled = true;
            } else if (entry.name.equalsIgnoreCase("LinkToModel")) {
                setLinkModel(entry.value);
                setLinked(true);
                entry.handled = true;
            } else if (entry.name.equalsIgnoreCase("LinkLocation")) {
                setLinkLocation(entry.value);
                setLinked(true);
                entry.handled = true;
            } else if (entry.name.equalsIgnoreCase("LinkParameter")) {
                setLinkParameter(entry.value);
                setLinked(true);
                entry.handled = true;
            } else if (entry.name.equalsIgnoreCase("LinkDSSFileName")) {
                setLinkDssFileName(entry.value);
                setLinked(true);
                entry.handled = true;
            } else if (entry.name.equalsIgnoreCase("StartTime")) {
                date = new HecTime();
                date.set(entry.value);
                startDates.add(date);
                entry.handled = true;
            } else if (entry.name.equalsIgnoreCase("EndTime")) {
                date = new HecTime();
                date.set(entry.value);
                endDates.add(date);
                entry.handled = true;
                // Only an EndTime record counts as finding a window; StartTime records alone still
                // lead to the control-based windows below.
                timeWindowFound = true;
            } else if (entry.name.equalsIgnoreCase("EndVariant")) {
                entry.handled = true;
            }
        }
        // check time hole for the variant;
        if (isInProject()) {
            // this is a project data variant
            if (timeWindowFound) { // get the maximum available times of start-end pairs
                // Unpaired trailing start or end times are dropped, and each pair goes through
                // addTimeWindow, so end times are normalized and duplicates rejected.
                int paired = Math.min(startDates.size(), endDates.size());
                for (int i = 0; i < paired; ++i) {
                    try {
                        addTimeWindow(startDates.get(i), endDates.get(i));
                    } catch (IndexOutOfBoundsException ex) {
                        // just skip it
                        break;
                    }
                }
            } else { // no time window is read from disk, load from simulation
                // With no windows on disk, each of the project's control files is loaded and its
                // start and end times become a window when both are defined.
                List<ControlEntry> controls = ModelRegistry.getProject().controlList();
                if (controls.size() > 0) {
                    for (ControlEntry control : controls) {
                        ProjectSettings settings = ProjectSettings.load(DataTimeUtil.joinPath(
                                DataComparators.getBaseDirectory(), control.getFileName()));
                        try {
                            if (settings.getStartTime().isDefined() && settings.getEndTime().isDefined()) {
                                addTimeWindow(settings.getStartTime(), settings.getEndTime());
                            }
                            settings.releaseReferences();
                        } catch (NullPointerException ex) {
                            // skip controls that could not be loaded
                        }
                    }
                }
            }
        }
        // ok, set the last modified
        if (modDate.isDefined()) {
            lastModified.set(DataTimeUtil.normalizeTime(modDate));
        }
        if (checkDates == true) {
            setModified(true);
        } else {
            setModified(false);
        }
        setUpdating(false);
    }

    /**
     * True while this variant is updating or the owner reports updating; either one stops
     * last-modified stamping.
     */
    private boolean isUpdating() {
        return this.updating || getOwner().isOwnerUpdating();
    }

    private void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * Writes a block opened by a Variant line at five spaces and closed by an End Variant line,
     * with properties indented seven spaces. The modified date and time appear only if defined,
     * link lines only while linked, and Start/End Time pairs only for project variants, in sorted
     * order.
     */
    void writeTo(PrintWriter fileWriter) {
        String indent = "     ";
        fileWriter.println(indent + "Variant: " + getName());

        indent += "  ";
        if (lastModified.isDefined()) {
            HecTime modDate = DataTimeUtil.copyTime(lastModified);
            fileWriter.println(indent + "Last Variant Modified Date: " + modDate.date());
            fileWriter.println(indent + "Last Variant Modified Time: " + modDate.time());
        }
        fileWriter.println(indent + "Default Variant: "
                + (isDefaultVariant() ? "Yes" : "No"));
        String dssPath = getDssFilePath();
        fileWriter.println(indent
                + "DSS File Name: "
                + DataTimeUtil.resolvePath(DataComparators.getBaseDirectory(), dssPath));
        // Prints the pathname through DSSPathname's toString.
        fileWriter.println(indent + "DSS Pathname: " + getPathnameObject());
        LinkSettings link = getLinkSettings();
        if (link.isLinked()) {
            fileWriter.println(indent + "Link To Model: " + link.model);
            fileWriter.println(indent + "Link Location: " + link.location);
            fileWriter.println(indent + "Link Parameter: " + link.parameter);
            fileWriter.println(indent + "Link DSS File Name: " + link.linkDssFileName);
        }
        // write time window information for project data variant only
        if (isInProject()) {
            for (TimeWindow tw : getTimeWindows( ) ) {
                fileWriter.println(indent + "Start Time: " + tw.getStartTime( ).toString( ));
                fileWriter.println(indent + "End Time: " + tw.getEndTime( ).toString( ));
            }
        }
        fileWriter.println("     " + "End Variant: " + getName());
    }

    /**
     * Runs the check on each time window of this variant.
     */
   void checkTimeWindows( ) {
       // Iterates a copy, so each check runs without holding the lock.
       for ( TimeWindow tw : getTimeWindows( ) ) {
           tw.check( );
       }
   }
   
    /**
     * Adds a time window, adjusting the end time to a whole number of data intervals.
     */
    public boolean addTimeWindow(HecTime startTime, HecTime endTime) {
        boolean result = false;
        // Undefined times, or an end before the start, give a warning and return false without
        // touching the list; equal start and end times are accepted.
        if (!startTime.isDefined() || !endTime.isDefined()) {
            Object[] args = new Object[1];
            args[0] = getOwnerItem().getName();
            ErrorProcessor.notifyError(15102, args, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return result;
        }
        if (endTime.lessThan(startTime)) {
            Object[] args = new Object[1];
            args[0] = getOwnerItem().getName();
            ErrorProcessor.notifyError(15103, args, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return result;
        }
        // Working copy, so the caller's endTime object is not changed here, unlike in
        // updateTimeWindow.
        HecTime correctedEndTime = new HecTime(endTime);
        // if it's not irregularly spaced DSS paths (such as 'IR-MONTH' or 'IR-DAY'), ensure life 
        // nice by adjusting the supplied end time to an even number of intervals of dss data 
        if (!getEPart( ).toLowerCase( ).startsWith("ir-")) {
            TimeWindow window = new TimeWindow(startTime, endTime );
            int interval = getInterval( );
            // Example: with a 15-minute interval, start 00:00 and end 01:10, if countIntervals
            // gives 4 the corrected end is 01:00, which differs, so it becomes 01:15 and the
            // warning reports 01:15.
            int nInts = window.countIntervals( interval );
            correctedEndTime.set( startTime );
            correctedEndTime.addMinutes( ( nInts ) * interval );
            if (!correctedEndTime.equalTo( endTime ) ) {
                // the number of intervals was off, so mimic what DSS does
                // by adjusting the counted time up one interval
                correctedEndTime.addMinutes( interval );
                Object[] args = new Object[2];
                args[0] = getOwnerItem().getName();
                args[1] = DataComparators.formatTime(correctedEndTime, false);
                ErrorProcessor.notifyError(15104, args,
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }
        // The duplicate check uses the corrected end, so two requests that round to the same
        // window keep only one; hasTimeWindow takes the lock again, which the reentrant lock
        // allows.
        lock.lock();
        try {
            List<TimeWindow> list = getTimeWindowList();
            if (hasTimeWindow(startTime, correctedEndTime)) {
                Object[] args = new Object[3];
                args[0] = getOwnerItem().getName();
                args[1] = DataComparators.formatTime(startTime, false);
                args[2] = DataComparators.formatTime(correctedEndTime, false);
                ErrorProcessor.notifyError(15105, args,
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
                list.add(new TimeWindow(startTime, correctedEndTime));
                // Sorted after each add with TimeWindowComparator, so getTimeWindows and writeTo
                // always see this order.
                Collections.sort(list, new TimeWindowComparator());
                setModified(true);
                result = true;
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Requires exact equality of both start and end, and returns false if either time is
     * undefined.
     */
    public boolean hasTimeWindow(HecTime startTime, HecTime endTime) {
        if (startTime.isDefined() && endTime.isDefined()) {
            List<TimeWindow> list = getTimeWindows();
            boolean result = false;
            synchronized (list) {
                for (TimeWindow window : list) {
                    if (startTime.equalTo(window.getStartTime()) && endTime.equalTo(window.getEndTime())) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
        return false;
    }

    /**
     * Snapshot taken under listenersLock, so callbacks run without the lock held and may change
     * the listener list.
     */
    private List<VariantListener> copyListeners() {
        listenersLock.lock();
        try {
            List<VariantListener> result = new ArrayList<VariantListener>();
            result.addAll(listeners);
            return result;
        } finally {
            listenersLock.unlock();
        }
    }

    private void notifyNameChanged(String name) {
        touchLastModified();
        for (VariantListener que : copyListeners()) {
            que.onNameChanged(name);
        }
    }

    /**
     * For the default variant the owning item is told first, with this variant's name and the new
     * path, and then this variant's own listeners.
     */
    private void notifyDssFilePathChanged(String path) {
        touchLastModified();
        if (isDefaultVariant()) {
            // tell the owner to notify listeners
            getOwnerItem().notifyDssFilePathChanged(getName(), path);
        }

        for (VariantListener que : copyListeners()) {
            que.onDssFilePathChanged(path);
        }
    }

    private void notifyDssPathnameChanged(String path) {
        touchLastModified();
        if (isDefaultVariant()) {
            // tell the owner to notify listeners
            getOwnerItem().notifyDssPathnameChanged(getName(), path);
        }
        for (VariantListener que : copyListeners()) {
            que.onDssPathnameChanged(path);
        }
    }
}
