package hms.model.data;

import hms.model.Project;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The settings store of the open project (ModelRegistry.getSettingsStore): its control
 * specifications, read from the "Control:" blocks of the project file (FileName, Description).
 * Names are matched with the project's collator, as the other stores match theirs. Like the other
 * stores it is built by ModelRegistry.initializeStores with the project, the project name and the
 * project's properties, and closed by disposeStores.
 */
public class ControlRecord {
	private static final Logger LOGGER = Logger.getLogger(ControlRecord.class.getName());

	private final Map<String, ControlEntry> controls = new TreeMap<>(DataComparators.collator());

	public ControlRecord(Project project, String name, HashMap<String, String> properties) {
		File file = new File(project.projectFileName());
		if (!file.canRead()) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			List<PropertyEntry> entries = new ArrayList<>();
			while (DataTimeUtil.readEntries(reader, entries, false, false) > 0) {
				if (!entries.get(0).key.equalsIgnoreCase("Control")) {
					continue;
				}
				String fileName = "", description = "";
				for (PropertyEntry e : entries) {
					if (e.key.equalsIgnoreCase("FileName")) fileName = e.value;
					else if (e.key.equalsIgnoreCase("Description")) description = e.value;
				}
				String control = entries.get(0).value;
				controls.put(control, new ControlEntry(control, fileName, description));
			}
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, file.getPath(), e);
		}
	}

	/** The control of that name, or null. */
	public ControlEntry findControl(String name) {
		return name == null ? null : controls.get(name);
	}

	public ControlEntry lookupControl(String name) {
		return findControl(name);
	}

	/** Adds a control, or replaces the one of the same name. */
	public void put(ControlEntry control) {
		controls.put(control.getName(), control);
	}

	/** Forgets the control of that name. */
	public void remove(String name) {
		controls.remove(name);
	}

	/** The controls of the project, in name order. */
	public List<ControlEntry> getControls() {
		return new ArrayList<>(controls.values());
	}

	/**
	 * The groups of settings records whose files the data-source manager lists. The control
	 * specifications are kept in files of the project's own folder, which the project names
	 * itself, so the store has no group of records with an outside file.
	 */
	public List<ControlRecord> getGroups() {
		return List.of();
	}

	/** The records of the group: its controls. */
	public List<ControlEntry> getRecords() {
		return getControls();
	}

	/**
	 * Reads the controls again from the project file the project has just saved, so the store
	 * lists what the file holds.
	 */
	public void save() {
		Project project = ModelRegistry.getProject();
		if (project != null) {
			controls.clear();
			controls.putAll(new ControlRecord(project, "", new HashMap<>()).controls);
		}
	}

	/** Forgets the controls read. */
	public void close() {
		controls.clear();
	}
}
