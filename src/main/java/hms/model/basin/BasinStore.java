package hms.model.basin;

import hms.model.Project;
import hms.model.data.DataComparators;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The basin models of the open project, kept in the project's .smu file in the data directory:
 * one "Basin:" block (Filename, Description, Last Modified Date and Time) per basin, as
 * BasinModel.printSummary writes it. ModelRegistry.initializeProject builds it, before
 * initializeStores makes the data stores that a basin model's sinks take; so the blocks of an
 * existing file become basin models of the project (those it does not yet have) on first use.
 * save writes the project's basins back; ModelRegistry deletes the file when none are left.
 */
public class BasinStore {
	private static final Logger LOGGER = Logger.getLogger(BasinStore.class.getName());

	private Project project;
	private final String filePath;
	private boolean loaded;

	public BasinStore(Project project) {
		this.project = project;
		this.filePath = DataTimeUtil.resolvePath(DataComparators.getDataDirectory(),
				DataTimeUtil.buildFileName(project.name(), ".smu"));
	}

	private void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		File file = new File(filePath);
		if (!file.canRead()) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			List<PropertyEntry> entries = new ArrayList<>();
			while (DataTimeUtil.readEntries(reader, entries, false, false) > 0) {
				if (!entries.get(0).key.equalsIgnoreCase("Basin")) {
					continue;
				}
				String name = entries.get(0).value;
				String fileName = "", description = "", date = "", time = "";
				for (PropertyEntry e : entries) {
					if (e.key.equalsIgnoreCase("Filename")) fileName = e.value;
					else if (e.key.equalsIgnoreCase("Description")) description = e.value;
					else if (e.key.equalsIgnoreCase("LastModifiedDate")) date = e.value;
					else if (e.key.equalsIgnoreCase("LastModifiedTime")) time = e.value;
				}
				if (project.getBasinProxy(name) == null) {
					project.addBasin(new BasinModel(name, description, ".basin", fileName, date, time));
				}
			}
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, filePath, e);
		}
	}

	/** The project's basin models; null once the store is closed. */
	public List<BasinModel> getBasins() {
		if (project != null) load();
		return project == null ? null : project.getBasinProxyList();
	}

	/** The entry of the basin of that name, or null when the project has none of that name. */
	public BasinEntry findEntry(String name) {
		if (project != null) load();
		BasinModel basin = project == null ? null : project.getBasinProxy(name);
		return basin == null ? null : new BasinEntry(basin);
	}

	/** Writes one block per basin of the project to the .smu file. */
	public void save() {
		if (project == null) {
			return;
		}
		load();
		try (PrintWriter writer = new PrintWriter(new FileWriter(filePath))) {
			for (BasinModel basin : project.getBasinProxyList()) {
				basin.printSummary(writer);
			}
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, filePath, e);
		}
	}

	/** Lets go of the project; the basin models stay with it. */
	public void close() {
		project = null;
	}
}
