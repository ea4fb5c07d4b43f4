package hms.model.ensemble;

import hec.heclib.dss.HecDSSUtilities;

import hms.model.Project;
import hms.model.data.DataAdapter;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The ensemble analyses of a project, in the order they were made; names are compared with the
 * program's name comparator.
 */
public class EnsembleAnalysisManager {
    private final Project project;
    private final List<EnsembleAnalysis> analyses = new ArrayList<>();

    public EnsembleAnalysisManager(Project project) {
        this.project = project;
    }

    /** The analyses, in a new list. */
    public List<EnsembleAnalysis> getAnalyses() {
        return new ArrayList<>(analyses);
    }

    /** The analysis of that name; null when there is none. */
    public EnsembleAnalysis getAnalysis(String name) {
        for (EnsembleAnalysis analysis : analyses) {
            if (DataComparators.getNameComparator().compare(analysis.getName(), name) == 0) {
                return analysis;
            }
        }
        return null;
    }

    /** Makes an analysis of that name and adds it; null when the name is taken. */
    public EnsembleAnalysis createAnalysis(String name) {
        if (getAnalysis(name) != null) {
            return null;
        }
        EnsembleAnalysis analysis = new EnsembleAnalysis(project, name);
        analyses.add(analysis);
        // the explorer lists it in the compute tree
        DataAdapter.fireComputeCreated(analysis, EnsembleAnalysisManager.class);
        return analysis;
    }

    /**
     * Adds a copy of the source analysis (description, run type and members) under the target
     * name; null when there is no source or the name is taken.
     */
    public EnsembleAnalysis copyAnalysis(String sourceName, String targetName) {
        EnsembleAnalysis source = getAnalysis(sourceName);
        if (source == null || getAnalysis(targetName) != null) {
            return null;
        }
        EnsembleAnalysis copy = new EnsembleAnalysis(project, targetName);
        copy.setDescription(source.getDescription());
        copy.setRunType(source.getRunType());
        source.getMemberNames().forEach(copy::addMember);
        analyses.add(copy);
        // the explorer lists it in the compute tree
        DataAdapter.fireComputeCreated(copy, EnsembleAnalysisManager.class);
        return copy;
    }

    /**
     * Gives the analysis the new name, its members' records in the store renamed with it (as a
     * run's: F part "ENSEMBLE_ANALYSIS:" and the new name, then the member's index); false when
     * there is none or the name is taken.
     */
    public boolean renameAnalysis(String name, String newName) {
        EnsembleAnalysis analysis = getAnalysis(name);
        if (analysis == null || getAnalysis(newName) != null) {
            return false;
        }
        // the store's catalog is blind to case: an analysis named so in other case owns the records
        if (analyses.stream().anyMatch(a -> a != analysis && a.getName().equalsIgnoreCase(analysis.getName()))) {
            analysis.setName(newName);
            return true;
        }
        HecDSSUtilities dss = new HecDSSUtilities();
        dss.setDSSFileName(analysis.getDssFileName());
        Vector<String> olds = new Vector<>(Arrays.asList(dss.getCatalog(false, "/*/*/*/*/*/" + analysis.getFPart() + "#*/")));
        analysis.setName(newName);
        Vector<String> news = new Vector<>();
        for (String pathname : olds) {
            news.add(pathname.substring(0, pathname.lastIndexOf('/', pathname.length() - 2) + 1) + analysis.getFPart()
                    + pathname.substring(pathname.lastIndexOf('#')));
        }
        dss.renameRecords(olds, news);
        dss.close();
        return true;
    }

    /**
     * Removes the analysis of that name with its members' records in the store, current no more
     * when it was; false when there is none.
     */
    public boolean removeAnalysis(String name) {
        EnsembleAnalysis analysis = getAnalysis(name);
        if (analysis != null && ModelRegistry.getComputeSpecification() == analysis) {
            ModelRegistry.setComputeSpecification(null, EnsembleAnalysisManager.class);
        }
        // the store's catalog is blind to case: an analysis named so in other case owns the records
        if (analysis != null && analyses.stream().noneMatch(a -> a != analysis && a.getName().equalsIgnoreCase(analysis.getName()))) {
            HecDSSUtilities dss = new HecDSSUtilities();
            dss.setDSSFileName(analysis.getDssFileName());
            dss.delete(new Vector<>(Arrays.asList(dss.getCatalog(false, "/*/*/*/*/*/" + analysis.getFPart() + "#*/"))));
            dss.close();
        }
        return analyses.remove(analysis);
    }

    /**
     * Writes the analyses into the archive directory as "ensemble.analyses" (one block per
     * analysis: its run type and members); returns the number of errors (1 when the file could
     * not be written). Their member computes' own files come with the project directory.
     */
    public int archive(String outputDir) {
        if (analyses.isEmpty()) {
            return 0;
        }
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(
                Path.of(outputDir, "ensemble.analyses"), StandardCharsets.UTF_8))) {
            for (EnsembleAnalysis analysis : analyses) {
                out.println("Ensemble Analysis: " + analysis.getName());
                out.println("     Description: " + analysis.getDescription());
                out.println("     Run Type: " + analysis.getRunType());
                for (String member : analysis.getMemberNames()) {
                    out.println("     Member: " + member);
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
