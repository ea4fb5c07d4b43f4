package hms.model.montecarlo;

import hms.model.Project;
import hms.model.data.DataAdapter;
import hms.model.data.DataComparators;
import hms.model.series.Series;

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
 * The Monte Carlo uncertainty analyses of a project, in the order they were made; an analysis is
 * found by name as the project's name comparator compares names. The parts call the same list by
 * different names (getAnalyses, getSpecifications, getEntries) and an analysis by getAnalysis,
 * getAlternative, getEntry or findEntry.
 */
public class MonteCarloManager implements Series {
	private final Project project;
	private final List<MonteCarloAnalysis> analyses = new CopyOnWriteArrayList<>();
	private final List<MonteCarloManagerObserver> observers = new CopyOnWriteArrayList<>();

	public MonteCarloManager(Project project) {
		this.project = project;
	}

	public Project getProject() {
		return project;
	}

	/** The analyses, in a new list the caller may change. */
	public List<MonteCarloAnalysis> getAnalyses() {
		return new ArrayList<>(analyses);
	}

	public List<MonteCarloAnalysis> getSpecifications() {
		return getAnalyses();
	}

	public List<MonteCarloAnalysis> getEntries() {
		return getAnalyses();
	}

	/** The analysis of that name; null when there is none. */
	public MonteCarloAnalysis getAnalysis(String name) {
		for (MonteCarloAnalysis analysis : analyses) {
			if (DataComparators.getNameComparator().compare(analysis.getName(), name) == 0) {
				return analysis;
			}
		}
		return null;
	}

	public MonteCarloAnalysis getAlternative(String name) {
		return getAnalysis(name);
	}

	public MonteCarloAnalysis getEntry(String name) {
		return getAnalysis(name);
	}

	public MonteCarloAnalysis findEntry(String name) {
		return getAnalysis(name);
	}

	/**
	 * Makes an analysis of that name over the named run, collecting the named element's results;
	 * null when the name is empty or taken. Observers are told.
	 */
	public MonteCarloAnalysis createAnalysis(String name, String runName, String elementName) {
		if (name == null || name.length() == 0 || getAnalysis(name) != null) {
			return null;
		}
		MonteCarloAnalysis analysis = new MonteCarloAnalysis(project, name);
		analysis.setSettingA(runName);
		analysis.setSettingB(elementName);
		add(analysis);
		return analysis;
	}

	private void add(MonteCarloAnalysis analysis) {
		analyses.add(analysis);
		for (MonteCarloManagerObserver observer : observers) {
			observer.specificationAdded(analysis);
		}
		DataAdapter.fireComputeCreated(analysis, MonteCarloManager.class);
	}

	/** Copies the source analysis's settings into a new analysis of the target name; false when not possible. */
	public boolean copyEntry(String sourceName, String targetName) {
		MonteCarloAnalysis source = getAnalysis(sourceName);
		if (source == null || targetName == null || targetName.length() == 0 || getAnalysis(targetName) != null) {
			return false;
		}
		MonteCarloAnalysis copy = new MonteCarloAnalysis(project, targetName);
		copy.setValue(source.getDescription());
		copy.setSettingA(source.getRunName());
		copy.setSettingB(source.getElementName());
		copy.setTimeout(source.getSampleCount());
		for (UncertainParameter parameter : source.getParameters()) {
			copy.addParameter(parameter);
		}
		add(copy);
		return true;
	}

	/**
	 * Gives the analysis a new name, with its results and their records, and returns it under that name; null when
	 * the name is taken.
	 * Observers are told of the analysis under its new name added and the old one removed.
	 */
	public MonteCarloAnalysis renameEntry(MonteCarloEntry entry, String newName) {
		if (entry == null) {
			return null;
		}
		String oldName = entry.getName();
		if (!copyEntry(oldName, newName)) {
			return null;
		}
		// its samples go with it
		MonteCarloAnalysis old = getAnalysis(oldName);
		MonteCarloAnalysis renamed = getAnalysis(newName);
		for (int i = 0; old.hasResults() && i < old.getSampleValues().size(); i++) {
			renamed.addSample(old.getSamplePeaks().get(i), old.getSampleValues().get(i));
		}
		// the store's catalog is blind to case: an analysis named so in other case owns the records
		if (analyses.stream().noneMatch(a -> a != old && a != renamed && a.getName().equalsIgnoreCase(oldName))) {
			renamed.renameRecords(old.getFPart());
		}
		// its spatial results file, named by its name, goes with it, as a renamed run's
		new File(old.getOutput(null).getSpatialResultsFile(false)).renameTo(new File(renamed.getOutput(null).getSpatialResultsFile(false)));
		// before removeEntry, which drops the ensembles' members of the old name
		project.getEnsembleAnalysisManager().getAnalyses().forEach(a -> a.renameMember("EnsembleAnalysis_UncertaintyType", oldName, newName));
		removeEntry(oldName);
		return renamed;
	}

	/** Removes the analysis of that name; 0, or -1 when there is none. Observers are told. */
	public Integer removeEntry(String name) {
		MonteCarloAnalysis analysis = getAnalysis(name);
		if (analysis == null) {
			return -1;
		}
		analyses.remove(analysis);
		for (MonteCarloManagerObserver observer : observers) {
			observer.specificationRemoved(analysis.getName());
		}
		project.getEnsembleAnalysisManager().getAnalyses().forEach(a -> a.removeMember("EnsembleAnalysis_UncertaintyType", name));
		return 0;
	}

	public void addObserver(MonteCarloManagerObserver observer) {
		observers.add(observer);
	}

	public void removeObserver(MonteCarloManagerObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Writes the analyses into the archive directory as "prefix.uncertainty" (one block per
	 * analysis: its run, element, samples (with each computed one) and each parameter with its distribution); returns the number of errors (1 when the file
	 * could not be written).
	 */
	public int archive(String filePrefix, String outputDir) {
		if (analyses.isEmpty()) {
			return 0;
		}
		Path file = Path.of(outputDir, filePrefix + ".uncertainty");
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8))) {
			for (MonteCarloAnalysis analysis : analyses) {
				out.println("Uncertainty: " + analysis.getName());
				out.println("     Description: " + analysis.getDescription());
				out.println("     Run: " + analysis.getRunName());
				out.println("     Element: " + analysis.getElementName());
				out.println("     Samples: " + analysis.getSampleCount());
				for (int i = 0; analysis.hasResults() && i < analysis.getSampleValues().size(); i++) {
					// each computed sample: its peak outflow and the values drawn, shown again once reopened
					StringBuilder sample = new StringBuilder("     Sample: " + analysis.getSamplePeaks().get(i));
					for (double value : analysis.getSampleValues().get(i)) {
						sample.append(", ").append(value);
					}
					out.println(sample);
				}
				for (UncertainParameter parameter : analysis.getParameters()) {
					out.println("     Parameter: " + parameter.getElementName() + ", " + parameter.getParameterName());
					parameter.getDistribution().describe(out);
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
