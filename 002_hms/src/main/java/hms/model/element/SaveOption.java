package hms.model.element;

/**
 * Each option parses and prints by its internal name. The display key is empty for every option.
 */
public enum SaveOption {
	ALL("Save All",""),
	MINIMUM("Save Minimum",""),
	SELECTED("Save Selected",""),
	UNSPECIFIED("Unspecified","");
	
	
	private String _internalName;
	private String _displayStringKey;
	
	SaveOption(String internalName, String displayStringKey){
		_internalName = internalName;
		_displayStringKey = displayStringKey;
	}
	
	/**
	 *  Converts a string to one of the singletons of this enum
	 * @param name a string representing an item in this enum
	 * @return one of the singletons of this enum.  If the name is not in the enum then UNSPECIFIED is returned.
	 */
	public static SaveOption fromName(String name)
	{
		SaveOption[] options = SaveOption.values();
		for(int i=0;i<options.length; i++)
		{
			// Matches the internal name ignoring case, not the constant name: "save all" gives
			// ALL, but "ALL" or null gives UNSPECIFIED.
			if (options[i].toString().equalsIgnoreCase(name)) return options[i];
		}
		return UNSPECIFIED;
	}
	
	public String toString()
	{
		return _internalName;
	}
	
	
}
