/*
 * Holds one data source's settings: a name, either a gage type or a grid type, the DSS file and
 * pathname, link settings and a last-modified stamp. Each setter ignores a value equal to the
 * current one. A real change goes through setAutoTimestamp, which calls updateLastModified to
 * stamp the current time while trackingTime and autoTimestamp are on. readRecords fills the
 * fields from project-file property entries with tracking off, so loading keeps the saved stamp.
 * printSummary writes the same fields back out, with the stamp in display time. Gage type and
 * grid type are mutually exclusive: setting one resets the other to UNKNOWN.
 */
package hms.model.data;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

/**
 * A DataSource object represents the "Data Source" DSS file linkage in a
 * project. It gives the information necessary to read a pathname from a DSS
 * file.
 * <p>
 * If the DataSource is successfully initialized, the LastModifiedDate and
 * LastModifiedTime are set to the current time.  When the DataSource time 
 * synchronization is turned "on", the internal vales are allowed to change.  
 * Setting the time synchronization allows the time-stamp to remain unchanged 
 * during editing.
 */
public class DataSource  {
	/** Time the data source last changed */
	private HecTime lastModified;
	
	/** True if allowing internal updates of time  */
	private boolean trackingTime;
	
	/** Name of data source */
	private String name;
	
	/** Form of the data source, either UNKNOWN or gage type */
	private GageType gageType;
	
	/** Form of the data source, either UNKNOWN or grid type */
	private GridType gridType;
	
	/** DSS file name of the data source */
	private String dssFileName;
	
	/** DSS pathname to reach the gage record */
	private String dssPathname;
	
	/** Linkage to a model, if relevant */
	private String linkToModel;
	
	/** Name of the DataSource in the target model for linking */
	private String linkName;
	
	/** Name parameter in the target model for linking */
	private String linkParameter;
	
	/** DSS filename for linking of basin outputs, if relevant. */
	private String linkDssFileName;
	
	/** true if the link is used. */
	private boolean useLink;
	
	/** True if automatically generating the LastModifiedDate and LastModifiedTime */
	private boolean autoTimestamp;
	
	/**
	 * Default constructor.
	 */
	public DataSource()	{	
		// A new data source is stamped with the current time.
		lastModified = new HecTime(10);
		lastModified.setCurrent();
		trackingTime = true;
		// String fields start empty rather than null, because the setters call equals on the
		// current value and printSummary calls length on it.
		name = ""; //$NON-NLS-1$
		gageType = GageType.UNKNOWN;
		gridType = GridType.UNKNOWN;
		dssFileName = ""; //$NON-NLS-1$
		dssPathname = ""; //$NON-NLS-1$
		linkToModel = ""; //$NON-NLS-1$
		linkName = ""; //$NON-NLS-1$
		linkParameter = ""; //$NON-NLS-1$
		linkDssFileName = ""; //$NON-NLS-1$
		useLink = false;
		autoTimestamp = true;
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param dataSource
	 *            the data source to copy.
	 */
	public DataSource(DataSource dataSource) {
		// Copies the stamp value and all fields. trackingTime and autoTimestamp are reset to true
		// whatever their state in the source.
		lastModified = new HecTime(dataSource.lastModified);
		trackingTime = true;
		name = dataSource.getName();
		gageType = dataSource.getGageType();
		gridType = dataSource.getGridType();
		dssFileName = dataSource.getDssFileName();
		dssPathname = dataSource.getDssPathname();
		linkToModel = dataSource.getLinkToModel();
		linkName = dataSource.getLinkName();
		linkParameter = dataSource.getLinkParameter();
		linkDssFileName = dataSource.getLinkDssFileName();
		useLink = dataSource.isUseLink();
		autoTimestamp = true;
	}

	/**
	 * Sets the last modified date and time.
	 * @param time Time to set
	 */
	private void setLastModifiedTime(HecTime time) {
		// Sets the stamp directly, bypassing the trackingTime check. readRecords uses it to
		// restore a saved stamp.
		lastModified.set(time);
	}
	
	/**
	 * Enables/Disables the tracking of time.  When updating a DataSource, intermediate 
	 * values may change before the entire update is complete.  To keep the time stamp
	 * unchanged, you may disable tracking, and then enable it when done.
	 * @param enable True to enable the tracking time changes.  False otherwise.
	 */
	private void setTrackingTime(boolean enable) {
		// Only readRecords switches tracking. While it is false, updateLastModified returns
		// without touching the stamp.
		trackingTime = enable;
	}

	/**
	 * Get the read-only last modified time
	 * @return Copy of the last modified time
	 */
	public HecTime getLastModified() {
		// Returns a copy, so callers cannot alter the stored stamp.
		return new HecTime(lastModified);
	}
	/**
	 * @return the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * Setter method for name.
	 * <p>
     * After the name changes, this sets <code>autoTimestamp = true</code> which allows the
     * modified date and time to repeatedly update, thus allowing multiple change 
     * notifications.
	 * 
	 * @param name the name to set
	 */
	protected void setName(String name) {
		// An unchanged name returns early and does not bump the stamp. Unlike the other setters,
		// this comparison goes through the StringUtil comparator rather than String.equals.
		if(DataComparators.stringComparator().equals(name, this.name)) return;
		this.name = name;
		setAutoTimestamp(true);	
	}
	
	/**
	 * @return the gageType.
	 */
	public GageType getGageType() {
		return gageType;
	}
	
	/**
	 * Setter method for gageType and forces gridType as unknown.
	 * <p>
     * After the gage type or grid type changes, this sets <code>autoTimestamp = true</code> 
     * which allows the modified date and time to repeatedly update, thus allowing multiple 
     * change notifications.
	 * 
	 * @param gageType the gage type to set
	 */
	protected void setGageType(GageType gageType) {
		if(this.gageType.equals(gageType)) return;
		this.gageType = gageType;
		// Choosing a gage type clears the grid type, so at most one of the two is ever set.
		// printSummary relies on this to print a single type line.
		gridType = GridType.UNKNOWN;
		setAutoTimestamp(true);	
	}
	
	/**
	 * Queries if the data source has a gage type defined (not unknown)
	 * @return True if gType (gage type) has been set.  False otherwise
	 */
	private boolean hasGageType() {
		// Used by printSummary, which checks the gage type before the grid type.
		return gageType != GageType.UNKNOWN;
	}

	/**
	 * Queries if the data source has a grid type defined (not unknown)
	 * @return True if gType (grid type) has been set.  False otherwise
	 */
	private boolean hasGridType() {
		// Used by printSummary only when no gage type is set.
		return gridType != GridType.UNKNOWN;
	}
	
	/**
	 * @return the gridType.
	 */
	public GridType getGridType() {
		return gridType;
	}

	/**
	 * Setter method for gridType and forces gageType as unknown.
	 * <p>
     * After the gage type or grid type changes, this sets <code>autoTimestamp = true</code> 
     * which allows the modified date and time to repeatedly update, thus allowing multiple 
     * change notifications.
	 * 
	 * @param gridType the grid type to set
	 */
	protected void setGridType(GridType gridType) {
		if(this.gridType.equals(gridType)) return;
		this.gridType = gridType;
		// Mirrors setGageType: choosing a grid type clears the gage type.
		gageType = GageType.UNKNOWN;
		setAutoTimestamp(true);	
	}

	/**
	 * @return the dssFileName
	 */
	public String getDssFileName() {
		return dssFileName;
	}

	/**
	 * @param dssFileName the dssFileName to set
	 */
	public void setDssFileName(String dssFileName) {
		// An equal value returns before setAutoTimestamp, so setting the same file name again
		// leaves the stamp unchanged. The other string setters below follow the same pattern.
		if(this.dssFileName.equals(dssFileName)) return;
		this.dssFileName = dssFileName;
		setAutoTimestamp(true);	
	}

	/**
	 * @return the dssPathname
	 */
	public String getDssPathname() {
		return dssPathname;
	}

	/**
	 * @param dssPathname the dssPathname to set
	 */
	public void setDssPathname(String dssPathname) {
		if(this.dssPathname.equals(dssPathname)) return;
		this.dssPathname = dssPathname;
		setAutoTimestamp(true);	
	}

	/**
	 * @return the linkToModel
	 */
	public String getLinkToModel() {
		return linkToModel;
	}

	/**
	 * @param linkToModel the linkToModel to set
	 */
	public void setLinkToModel(String linkToModel) {
		if(this.linkToModel.equals(linkToModel)) return;
		this.linkToModel = linkToModel;
		setAutoTimestamp(true);	
	}

	/**
	 * @return the linkName
	 */
	public String getLinkName() {
		return linkName;
	}

	/**
	 * @param linkName the linkName to set
	 */
	public void setLinkName(String linkName) {
		if(this.linkName.equals(linkName)) return;
		this.linkName = linkName;
		setAutoTimestamp(true);	
	}

	/**
	 * @return the linkParameter
	 */
	public String getLinkParameter() {
		return linkParameter;
	}

	/**
	 * @param linkParameter the linkParameter to set
	 */
	public void setLinkParameter(String linkParameter) {
		if(this.linkParameter.equals(linkParameter)) return;
		this.linkParameter = linkParameter;
		setAutoTimestamp(true);	
	}

	/**
	 * @return the linkDssFileName
	 */
	public String getLinkDssFileName() {
		return linkDssFileName;
	}

	/**
	 * @param linkDssFileName the linkDssFileName to set
	 */
	public void setLinkDssFileName(String linkDssFileName) {
		if(this.linkDssFileName.equals(linkDssFileName)) return;
		this.linkDssFileName = linkDssFileName;
		setAutoTimestamp(true);	
	}

	/**
	 * @return the useLink
	 */
	public boolean isUseLink() {
		return useLink;
	}

	/**
	 * @param useLink the useLink to set
	 */
	public void setUseLink(boolean useLink) {
		// A repeated boolean value also returns early, so only a real switch stamps the time.
		if(this.useLink == useLink) return;
		this.useLink = useLink;
		setAutoTimestamp(true);	
	}

	/**
	 * Get auto-generation of automatic time stamp.
	 * @return True if automatically generating the DataSource last modified 
	 * time stamp.  False otherwise.
	 */
	protected boolean isAutoTimestamp() {
		return autoTimestamp;
	}
	
	/**
	 * Set auto-generation of automatic time stamp.
	 * @param turnOn True if automatically generating the DataSource last 
	 * modified time stamp.  False otherwise.
	 */
	private void setAutoTimestamp(boolean turnOn) {
		// The flag is stored first, so with tracking on this call stamps the current time only
		// when turnOn is true.
		autoTimestamp = turnOn;
		updateLastModified();
	}
	/**
	 * Read a list of properties from a property entry record structure.
	 * 
	 * @param records
	 *            Property entry records describing data source.
	 * @param beginString
	 *            Property entry marking beginning of data source (not used).
	 * @param endString
	 *            Property entry marking end of data source (not used).
	 * @param errorData
	 *            Describes an error, if one is found (not used).
	 * @return true if the data source was read completely
	 */
	protected boolean readRecords(List<PropertyEntry> records, 
			String beginString, String endString, HashMap<String, String> errorData) {
		
		// With tracking off, every setter called in the loop reaches updateLastModified and
		// returns early, so loading the fields keeps the stamp as it was before the load.
		setTrackingTime(false); // Stop tracking changes in time
		
		// Date and time entries may come in any order. They are merged into this value and applied
		// once, after the loop.
		HecTime lastModifiedTime = new HecTime(0);
		boolean isComplete = false;
		for(PropertyEntry pe : records) {
			// Entries already consumed by another reader are skipped.
			if(pe.used) continue;
			if(pe.name.equalsIgnoreCase("lastmodifieddate")) { //$NON-NLS-1$
				// An entry with an empty value stays unused, and any date or time part already
				// read is kept.
				if(pe.value == null || pe.value.length() <= 0) continue;
				lastModifiedTime.setDate(pe.value);
				pe.used = true;
			}
			else if(pe.name.equalsIgnoreCase("lastmodifiedtime")) { //$NON-NLS-1$
				if(pe.value == null || pe.value.length() <= 0) continue;
				lastModifiedTime.setTime(pe.value);
				pe.used = true;
			}
			else if (pe.name.equalsIgnoreCase("DSSFileName")) { //$NON-NLS-1$
				String fn = pe.getValue();
				// A missing file is reported but not rejected; the name is still stored below. The
				// report takes the data source name and the path as arguments. The gage type is
				// checked before the grid type, and when both are UNKNOWN nothing is reported.
				// Both types hold whatever was set before this call, since this loop reads no type
				// entry.
				File f = new File(fn);
				if (!f.exists()) {
					Object[] args = new Object[2];
					args[0] = name;
					args[1] = fn;
					if (!gageType.equals(GageType.UNKNOWN)) {
						ErrorProcessor.notifyError(17700, args,	ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					} else if (!gridType.equals(GridType.UNKNOWN)) {
						ErrorProcessor.notifyError(17701, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					}
				}
				
				setDssFileName(fn);
				pe.used = true;
			} 
			else if (pe.name.equalsIgnoreCase("DSSPathname")) { //$NON-NLS-1$
				setDssPathname(pe.value);
				pe.used = true;
			} 
			else if (pe.name.equalsIgnoreCase("LinkToModel")) { //$NON-NLS-1$
				setLinkToModel(pe.value);
				pe.used = true;
			} 
			else if (pe.name.equalsIgnoreCase("LinkName")) { //$NON-NLS-1$
				setLinkName(pe.value);
				pe.used = true;
			} 
			else if (pe.name.equalsIgnoreCase("LinkParameter")) { //$NON-NLS-1$
				setLinkParameter(pe.value);
				pe.used = true;
			} 
			else if (pe.name.equalsIgnoreCase("LinkDSSFileName")) { //$NON-NLS-1$
				setLinkDssFileName(pe.value);
				pe.used = true;
			} 
			else if (pe.name.equalsIgnoreCase("UseLink")) { //$NON-NLS-1$
				// Only "Yes", in any letter case, turns the link on. Any other value turns it off.
				setUseLink(pe.value.equalsIgnoreCase("Yes")); //$NON-NLS-1$
				pe.used = true;
			} 

			else if (pe.name.equalsIgnoreCase("EndDataSource")) { //$NON-NLS-1$
				// Marks the end of this data source. Entries after it stay unused for other
				// readers.
				pe.used = true;
				break;
			}
		}
		// The saved stamp replaces the current one only when defined. It was written in display
		// time, so it is converted to data time, still with tracking off.
		if(lastModifiedTime.isDefined()) {
			HecTime dataTime = DataTimeUtil.toDataTime(lastModifiedTime);
			setLastModifiedTime(dataTime);
		}
		// If the project file did not include data for different types of 
		// data sources, we assume the defaults.  However, to keep the
		// time stamp at the "saved" value, and import defaults as type 
		// "unknown", we turn off the automatic time stamping feature.
		if(!isComplete) setAutoTimestamp(false); 
		
		// The loop never sets isComplete, so the result is false. setAutoTimestamp(false)
		// therefore runs just above while tracking is still off, which leaves the restored stamp
		// unchanged. Only after that is tracking turned back on.
		setTrackingTime(true); // Start tracking changes in time
		return isComplete;
	}

	/**
	 * Outputs the optional Last Modified date and time when the data source
	 * was last updated.
	 * <p>
	 * <b>Note:</b> The time that is written out is a Display Time, which is the 
	 * displayed time in the GUI.
	 * </p>
	 * 
	 * @param writer Object to which to write the last modified date and time
	 */
	private void printLastModified(PrintWriter writer) {
		// Note: Output times are given in Display Time.
    	if(getLastModified().isDefined()) {
    		// Converts the stored data time to display time for output. Nothing is printed when
    		// the stamp is undefined.
    		HecTime displayTime = DataTimeUtil.toDisplayTime(getLastModified());
    		writer.println("     Last Modified Date: " + displayTime.date()); //$NON-NLS-1$
    		writer.println("     Last Modified Time: " + displayTime.time()); //$NON-NLS-1$
    	}
	}
	
	/**
	 * Update the last modified time of the DataSource
	 */
	public void updateLastModified() {
		// See if we should update the last modified date and time.
		if(!trackingTime || !autoTimestamp) return;
		// Reached only while tracking and automatic stamping are on. Overwriting the stamp with
		// the current time is how every setter change shows up in it.
		lastModified.setCurrent();
	}
	
	/**
	 * Print out data.
	 * 
	 * @param writer Object to which to write the summary
	 */
	protected void printSummary(PrintWriter writer) {	
		writer.println();
        writer.println("Data Source: " + getName()); //$NON-NLS-1$
        // At most one type line is printed, and the gage type takes precedence, matching the
        // exclusivity kept by the type setters.
        if(this.hasGageType()) writer.println("     Gage Type: " + getGageType() ); //$NON-NLS-1$
        else if(this.hasGridType()) writer.println("     Grid Type: " + getGridType() ); //$NON-NLS-1$
        printLastModified(writer);
        String value = getDssFileName();
        // Empty string fields are left out of the summary, while the Use Link line is always
        // printed.
        if (value.length() > 0)
            writer.println("     DSS File Name: " + value);  //$NON-NLS-1$
        value = getDssPathname();
        if (value.length() > 0)
            writer.println("     DSS Pathname: " + value);  //$NON-NLS-1$
        value = getLinkToModel() ;
        if (value.length() > 0)
            writer.println("     Link To Model: " + value); //$NON-NLS-1$
        value = getLinkName();
        if (value.length() > 0)
            writer.println("     Link Name: " + value);  //$NON-NLS-1$
        value = getLinkParameter();
        if (value.length() > 0)
            writer.println("     Link Parameter: " + value); //$NON-NLS-1$
        value = getLinkDssFileName();
        if (value.length() > 0)
            writer.println("     Link DSS File Name: " + value);  //$NON-NLS-1$
        writer.println("     Use Link: " + (this.isUseLink() ? "Yes" : "No")); //$NON-NLS-1$ //$NON-NLS-2$

        // The setAutoTimestamp(false) call that follows leaves the stamp as written, so printing
        // a summary does not change it.
        writer.println("End Data Source: " + getName()); //$NON-NLS-1$
        
        // After writing out, we no longer need to track name changes.
        setAutoTimestamp(false);
	}
}
