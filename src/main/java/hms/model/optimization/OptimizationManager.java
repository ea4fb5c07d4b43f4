package hms.model.optimization;

import hms.model.Project;
import hms.model.data.DataAdapter;
import hms.model.data.DataComparators;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The optimization trials of a project, in the order they were made; a trial is found by name as
 * the project's name comparator compares names. The parts call the same list by different names
 * (getOptimizations, getSpecifications, getTrials, getEntries) and a trial by getOptimization,
 * getEntry or findEntry.
 */
public class OptimizationManager {
	private final Project project;
	private final List<Trial> trials = new CopyOnWriteArrayList<>();
	private final List<OptimizationManagerObserver> observers = new CopyOnWriteArrayList<>();

	public OptimizationManager(Project project) {
		this.project = project;
	}

	public Project getProject() {
		return project;
	}

	/** The trials, in a new list the caller may change. */
	public List<Trial> getTrials() {
		return new ArrayList<>(trials);
	}

	public List<Trial> getOptimizations() {
		return getTrials();
	}

	public List<Trial> getSpecifications() {
		return getTrials();
	}

	public List<Trial> getEntries() {
		return getTrials();
	}

	/** The trial of that name; null when there is none. */
	public Trial getOptimization(String name) {
		for (Trial trial : trials) {
			if (DataComparators.getNameComparator().compare(trial.getName(), name) == 0) {
				return trial;
			}
		}
		return null;
	}

	public Trial getAlternative(String name) {
		return getOptimization(name);
	}

	public Trial getEntry(String name) {
		return getOptimization(name);
	}

	public Trial findEntry(String name) {
		return getOptimization(name);
	}

	/**
	 * Makes a trial of that name that varies the named run's parameters to fit the named
	 * element's observed flow; null when the name is empty or taken. Observers are told.
	 */
	public Trial createTrial(String name, String runName, String elementName) {
		if (name == null || name.length() == 0 || getOptimization(name) != null) {
			return null;
		}
		Trial trial = new Trial(project, name);
		trial.setSettingA(runName);
		trial.setSettingB(elementName);
		add(trial);
		return trial;
	}

	private void add(Trial trial) {
		trials.add(trial);
		for (OptimizationManagerObserver observer : observers) {
			observer.optimizationAdded(trial);
		}
		DataAdapter.fireComputeCreated(trial, OptimizationManager.class);
	}

	/** Copies the source trial's settings into a new trial of the target name; false when not possible. */
	public boolean copyEntry(String sourceName, String targetName) {
		Trial source = getOptimization(sourceName);
		if (source == null || targetName == null || targetName.length() == 0 || getOptimization(targetName) != null) {
			return false;
		}
		Trial copy = new Trial(project, targetName);
		copy.setValue(source.getDescription());
		copy.setSettingA(source.getRunName());
		copy.setSettingB(source.getElementName());
		copy.setMethod(source.getAnalysisMethod());
		copy.setTimeout(source.getMaxSteps());
		copy.setSearchMethod(source.getSearchMethod());
		copy.setObjectiveFunction(source.getObjectiveFunction());
		for (TrialParameter parameter : source.getParameters()) {
			copy.addParameter(parameter.getElementName(), parameter.getParameterName(), parameter.getMinimum(),
					parameter.getMaximum());
		}
		add(copy);
		return true;
	}

	/**
	 * Gives the trial a new name (a copy under it, with its results, replaces the trial); unchanged
	 * when the name is taken.
	 */
	public void renameEntry(OptimizationEntry entry, String newName) {
		if (entry == null || getOptimization(newName) != null) {
			return;
		}
		String oldName = entry.getName();
		if (copyEntry(oldName, newName)) {
			Trial old = getOptimization(oldName);
			trials.remove(old);
			Trial renamed = getOptimization(newName);
			// its results go with it: the figures, and its records in its run's store (F part "TRIAL:" and the new name, as a run's)
			if (old.hasResults()) {
				// labelled by the function they were computed by, which the trial's may have left since
				renamed.setObjectiveFunction(old.getComputedObjective());
				renamed.setResults(old.getObjectiveBefore(), old.getObjectiveAfter());
				renamed.setObjectiveFunction(old.getObjectiveFunction());
				for (int i = 0; i < old.getParameters().size(); i++) {
					renamed.getParameters().get(i).setStartValue(old.getParameters().get(i).getStartValue());
					renamed.getParameters().get(i).setOptimizedValue(old.getParameters().get(i).getOptimizedValue());
				}
			}
			// the store's catalog is blind to case: a trial named so in other case owns the records
			if (trials.stream().noneMatch(t -> t != renamed && t.getName().equalsIgnoreCase(oldName))) {
				renamed.renameRecords(old.getFPart());
			}
			// its spatial results file, named by its name, goes with it, as a renamed run's
			new File(old.getOutput(null).getSpatialResultsFile(false)).renameTo(new File(renamed.getOutput(null).getSpatialResultsFile(false)));
			for (OptimizationManagerObserver observer : observers) {
				observer.onOptimizationNamed(renamed, oldName);
				observer.onOptimizationNameChanged(oldName);
			}
		}
	}

	/** Removes the trial of that name; 0, or -1 when there is none. */
	public Integer removeEntry(String name) {
		Trial trial = getOptimization(name);
		if (trial == null) {
			return -1;
		}
		trials.remove(trial);
		for (OptimizationManagerObserver observer : observers) {
			observer.onOptimizationChanged(trial);
		}
		return 0;
	}

	public void addObserver(OptimizationManagerObserver observer) {
		observers.add(observer);
	}

	public void removeObserver(OptimizationManagerObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Writes the trials into the archive directory as "prefix.trial" (one block per trial: its
	 * run, element, method and steps; a computed trial's start and optimised values and objective); returns the number of errors (1 when the file could not be
	 * written).
	 */
	public int archive(String filePrefix, String outputDir) {
		if (trials.isEmpty()) {
			return 0;
		}
		Path file = Path.of(outputDir, filePrefix + ".trial");
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8))) {
			for (Trial trial : trials) {
				out.println("Optimization Trial: " + trial.getName());
				out.println("     Description: " + trial.getDescription());
				out.println("     Run: " + trial.getRunName());
				out.println("     Element: " + trial.getElementName());
				out.println("     Method: " + trial.getMethod());
				out.println("     Maximum Iterations: " + trial.getMaxSteps());
				out.println("     Search Method: " + trial.getSearchMethod());
				out.println("     Objective Function: " + trial.getObjectiveFunction());
				for (TrialParameter parameter : trial.getParameters()) {
					out.println("     Parameter: " + parameter.getElementName() + ", " + parameter.getParameterName()
							+ ", " + parameter.getMinimum() + ", " + parameter.getMaximum()
							+ (trial.hasResults() ? ", " + parameter.getStartValue() + ", " + parameter.getOptimizedValue() : ""));
				}
				if (trial.hasResults()) {
					// the results of its last search, shown again once the project is reopened
					out.println("     Objective Before: " + trial.getObjectiveBefore());
					out.println("     Objective After: " + trial.getObjectiveAfter());
				}
				out.println("End:");
				out.println();
			}
			return out.checkError() ? 1 : 0;
		} catch (IOException ex) {
			return 1;
		}
	}
}
