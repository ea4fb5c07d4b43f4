package hms.model.ensemble;

/**
 * The ensemble analyses of a project. Their member runs keep their files in the project
 * directory, which an archive copies whole, so archiving writes nothing more of its own.
 */
public class EnsembleAnalysisManager {

    /** Writes the analyses' own files into the archive directory: none; returns 0 errors. */
    public int archive(String outputDir) {
        return 0;
    }
}
