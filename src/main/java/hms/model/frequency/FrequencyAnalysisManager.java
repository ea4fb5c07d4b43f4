package hms.model.frequency;

import hms.model.data.DataAdapter;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The frequency analyses of a project, in the order they were made; names are compared with the
 * program's name comparator. The project writes them to its "frequency.analyses" file.
 */
public class FrequencyAnalysisManager {

    /** The file in the project directory (and in an archive) that holds the analyses. */
    public static final String FILE_NAME = "frequency.analyses";

    private final List<FrequencyAnalysis> analyses = new ArrayList<>();

    /** The analyses, in a new list. */
    public List<FrequencyAnalysis> getAnalyses() {
        return new ArrayList<>(analyses);
    }

    /** The analyses as entries (the compute combos list their names). */
    public List<FrequencyEntry> getEntries() {
        return new ArrayList<>(analyses);
    }

    /** The analysis of that name; null when there is none. */
    public FrequencyAnalysis getAnalysis(String name) {
        for (FrequencyAnalysis analysis : analyses) {
            if (DataComparators.getNameComparator().compare(analysis.getName(), name) == 0) {
                return analysis;
            }
        }
        return null;
    }

    /** Makes an analysis of that name and adds it (the explorer is told); null when the name is taken. */
    public FrequencyAnalysis createAnalysis(String name) {
        if (name == null || name.isBlank() || getAnalysis(name) != null) {
            return null;
        }
        FrequencyAnalysis analysis = new FrequencyAnalysis(name.trim());
        analyses.add(analysis);
        DataAdapter.fireComputeCreated(analysis, FrequencyAnalysisManager.class);
        return analysis;
    }

    /** A new analysis of the target name with the ordinates of the source; null when it cannot be made. */
    public FrequencyAnalysis copyAnalysis(String source, String target) {
        FrequencyAnalysis original = getAnalysis(source);
        FrequencyAnalysis copy = original == null ? null : createAnalysis(target);
        if (copy != null) {
            copy.copyFrom(original);
        }
        return copy;
    }

    /** Gives the analysis a new name; false when there is none of that name or the new name is taken. */
    public boolean renameAnalysis(String name, String target) {
        FrequencyAnalysis analysis = getAnalysis(name);
        if (analysis == null || target == null || target.isBlank() || getAnalysis(target) != null) {
            return false;
        }
        analysis.setName(target);
        return true;
    }

    /** Removes the analysis of that name. */
    public void removeAnalysis(String name) {
        FrequencyAnalysis analysis = getAnalysis(name);
        if (analysis != null && ModelRegistry.getComputeSpecification() == analysis) {
            ModelRegistry.setComputeSpecification(null, FrequencyAnalysisManager.class);
        }
        analyses.remove(analysis);
    }

    /**
     * Writes the analyses into the directory as "frequency.analyses" (one block per analysis:
     * its description and ordinates, each a run and its exceedance probability); returns the
     * number of errors (1 when the file could not be written).
     */
    public int archive(String outputDir) {
        if (analyses.isEmpty()) {
            return 0;
        }
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(
                Path.of(outputDir, FILE_NAME), StandardCharsets.UTF_8))) {
            for (FrequencyAnalysis analysis : analyses) {
                out.println("Frequency Analysis: " + analysis.getName());
                out.println("     Description: " + analysis.getDescription());
                for (FrequencyOrdinate ordinate : analysis.getOrdinates()) {
                    out.println("     Ordinate: " + ordinate.getProbability() + " " + ordinate.getRunName());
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
