package hms.model.data;

/**
 * One control specification of the open project as the project file lists it: its name, the file
 * that holds its time window and its description. ControlRecord finds them by name.
 */
public class ControlEntry {
	private final String name;
	private final String fileName;
	private final String description;

	public ControlEntry(String name, String fileName, String description) {
		this.name = name;
		this.fileName = fileName;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	/** The file of the control (the data-source manager's path). */
	public String getPath() {
		return fileName;
	}

	public String getDescription() {
		return description;
	}
}
