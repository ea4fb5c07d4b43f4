/*
 * Lists the ways a grid's data can be entered. Each constant carries an internal name, which is
 * written to and read from the project file, and a message key looked up for display. Lookups by
 * either name ignore letter case and fall back to UNSPECIFIED. The two DSS kinds share the
 * isDssType test and the "dss" extension.
 */
package hms.model.data;

import java.util.Collections;
import java.util.List;

/** Enum of possible entry types of grid
 *  External DSS is for grids in an external DSS file
 *  Modifiable DSS is for grids in the DSS file associated with this data source  
 *
 */
public enum GridEntryType {
	MANUAL_ENTRY ("Manual Entry",""),
	EXTERNAL_DSS ("External DSS","Grid_EntryType_External"),
	MODIFIABLE_DSS ("Modifiable DSS","Grid_EntryType_Multiple"),
	ASCII ("ASCII","Grid_EntryType_ASCII"),
	GEOTIFF ("GeoTIFF","Grid_EntryType_GeoTIFF"),
	UNSPECIFIED ("Unspecified", "");

	/** this is the internal name of the enum, as would be saved
	in the Project file*/
	private String _internalName; 
	
	/** This is the value that corresponds to an entry in the
	Messages properties file that produces a string to show for display */
	private String _displayStringKey;
	
	/**
	 * The first argument is the project-file spelling returned by toString. The second is a key
	 * into hms.Messages.
	 */
	private GridEntryType(String internalName, String displayStringKey){
		_internalName = internalName;
		_displayStringKey = displayStringKey;
	}
	
	/**
	 * getDisplayName
	 * @return the name appropriate for display
	 */
	public String getDisplayName(){
		// The text is looked up in hms.Messages on every call, so it follows whatever the messages
		// file holds for the key.
		return hms.Messages.getString(_displayStringKey);
	}
	
	/**
	 * For use with writing out the Project file to disk.
	 * 
	 * @return the internal name
	 */
	@Override
	public String toString(){
		return _internalName;
	}
	
	/**
	 * Get a grid entry type from its internal name.
	 * @param internalStringName Internal name of grid entry type
	 * @return GridEntryType if there is an internal name match
	 * and UNSPECIFIED if there isn't a match
	 */
	public static GridEntryType fromInternalString(String internalStringName){
		GridEntryType[] temp = GridEntryType.values();
		for (int i = 0; i < temp.length; i++){
			// Matches toString while ignoring letter case. For example, "external dss" yields
			// EXTERNAL_DSS, and an unknown or null name falls through to UNSPECIFIED.
			if (temp[i].toString().equalsIgnoreCase(internalStringName))
				return temp[i];
		}
		return UNSPECIFIED;
	}

	/**
	 * Fetch Grid Entry Type from its display name.
	 * @param dispName Name used in display
	 * @return Grid Entry Type that corresponds to the display name
	 */
	public static GridEntryType fromDisplayName(String dispName) {
		// Calls getDisplayName for every constant, so the result depends on the messages text. The
		// first match in declaration order wins.
		for (GridEntryType entryType : GridEntryType.values()) {
			if (entryType.getDisplayName().equalsIgnoreCase(dispName))
				return entryType;
		}
		return UNSPECIFIED;
	}
	
	/** Return whether this GridEntryType represents a DSS source */
	public boolean isDssType(){
		return ( (this.equals(EXTERNAL_DSS)) || (this.equals(MODIFIABLE_DSS)) );
	}

	/**
	 * Returns a list of file extensions associated with this GridEntryType.
	 * 
	 * <p>The extensions are returned without a leading <b>.</b> period.</p>
	 * 
	 * <p>Example values include: <code>"tif", "asc"</code>
	 * 
	 * <p>An empty list is returned if the type doesn't have an extension associated
	 * with it.</p>
	 * 
	 * @return list of extensions
	 */
	public List<String> getFileExtensions(){
		if (this.equals(EXTERNAL_DSS) || this.equals(MODIFIABLE_DSS)) {
			// List.of and Collections.emptyList return unmodifiable lists, so callers must copy a
			// list before changing it. GEOTIFF gives two entries, "tif" then "tiff", while
			// MANUAL_ENTRY and UNSPECIFIED give an empty list.
			return List.of("dss");
		} else if (this.equals(ASCII)) {
			return List.of("asc");
		} else	if (this.equals(GEOTIFF)) {
			return List.of("tif", "tiff");
		} else {
			return Collections.emptyList();
		}
	}
}
