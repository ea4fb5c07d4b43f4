package hms.model.frequency;

/**
 * The frequency analyses of a project. Their files lie in the project directory, which an
 * archive copies whole, so archiving writes nothing more of its own.
 */
public class FrequencyAnalysisManager {

    /** Writes the analyses' own files into the archive directory: none; returns 0 errors. */
    public int archive(String outputDir) {
        return 0;
    }
}
