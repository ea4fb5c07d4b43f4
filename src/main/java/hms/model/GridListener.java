package hms.model;

import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;

import java.io.File;

/**
 * The program-wide model that ModelRegistry holds (setModel at start, getModel): the program
 * settings and what follows from them and from the open project for the parts that ask: the
 * number of decimals shown, the folder a file chooser opens in (that of the last file chosen),
 * the vertical units of new terrain (the project's unit system: 1 U.S. customary = feet), the
 * number of processes the terrain programs run with, and whether the current compute has
 * results.
 */
public class GridListener {
	private final ProgramSettings settings;
	private String lastFile;

	public GridListener(ProgramSettings settings) {
		this.settings = settings;
	}

	/** The program settings, handed to the basins as they open. */
	public ProgramSettings getSettings() {
		return settings;
	}

	public int getDecimalPlaces() {
		return settings.getDecimals();
	}

	public int getPrecision() {
		return settings.getDecimals();
	}

	/**
	 * The folder of the last file chosen; before one is chosen, the open project's folder, or the
	 * default directory of the settings when no project is open.
	 */
	public String getDirectory() {
		if (lastFile != null && new File(lastFile).getParent() != null) {
			return new File(lastFile).getParent();
		}
		Project project = ModelRegistry.getProject();
		return project != null ? project.projectDirectory() : settings.getDefaultDirectory();
	}

	public void setLastFile(String file) {
		lastFile = file;
	}

	/** The processes the terrain programs run with: one per available processor. */
	public int getProcessCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** The open project's unit system (1 U.S. customary, 2 metric); 0 with no project open. */
	public int getVerticalUnitCode() {
		Project project = ModelRegistry.getProject();
		return project != null ? project.getUnitSystem() : 0;
	}

	/** Whether the current compute has results. */
	public boolean hasResults() {
		ComputeResult compute = ModelRegistry.getComputeSpecification();
		return compute != null && compute.hasResults();
	}
}
