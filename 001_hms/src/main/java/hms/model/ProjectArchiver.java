/*
 * Copies a project into an output directory for archiving. copyProjectFiles gathers the files the
 * project lists plus everything under the project directory. It skips directories, missing paths,
 * .access files, paths matching the ignored patterns, other projects' files and project-named files
 * it does not rename, renames project-named files with the new prefix, and copies the rest. It
 * then asks each analysis manager and the snapshot album to archive their own files. A running
 * error count stops that work once more than ten failures have occurred. All settings come from
 * an ArchiveBuilder and do not change after construction.
 */
package hms.model;

import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.DataComparators;
import hms.model.data.SpatialVariableType;
import hms.model.ensemble.EnsembleAnalysisManager;
import hms.model.forecast.ForecastManager;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.montecarlo.MonteCarloManager;
import hms.model.optimization.OptimizationManager;
import hms.model.project.SnapshotAlbum;
import hms.util.DataTimeUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Copies the project's files to a new directory, including the files of the
 * analysis managers and the snapshot album.
 */
class ProjectArchiver
{
    private static final Logger LOGGER = Logger.getLogger(ProjectArchiver.class.getName());
    private final Project project;
    /**
     * This is the destination root; paths relative to the project directory are recreated beneath
     * it.
     */
    private final String outputDir;
    private final String filePrefix;
    private final String targetName;
    /**
     * When false, one more ignored pattern is added, so the files it matches are left out of the
     * copy.
     */
    private final boolean includeExtras;

    /**
     * Copies the builder's four settings. The archiver keeps no other state, so copyProjectFiles
     * works only on local variables.
     */
    ProjectArchiver(ArchiveBuilder builder)
    {
        this.project = builder.project;
        this.outputDir = builder.outputDir;
        this.filePrefix = builder.filePrefix;
        this.targetName = builder.targetName;
        this.includeExtras = builder.includeExtras;
    }

    static ArchiveBuilder newBuilder()
    {
        return new ArchiveBuilder();
    }

    /**
     * Copies the project files.
     * @return the number of copy errors, or -1 if there were more than ten.
     */
    int copyProjectFiles()
    {
        int errorCount = 0;
        // Every open DSS file is closed before any copy, so no DSS file is still held open while
        // it is read.
        HecDSSFileAccess.closeAllFiles();
        // This is a set, so a path that the project lists and the directory walk also finds, as
        // the same string, is copied only once.
        Set<String> copyFiles = new HashSet<>(this.project.getFilePaths(false));
        String projFileName = this.project.name();
        String projDir = this.project.projectDirectory();
        Set<String> newNames = new HashSet<>();
        String[] renameList = {".dss", ".log", ".hms", ".out", ".gage",
                ".pdata", ".regn", ".run", ".smu", ".nals", ".terrain",
                ".grid", ".deptharea", ".animation"};
        // These names are built from the project name and each extension. Only a file whose path
        // relative to the project directory equals one of them receives the new prefix.
        // The name as it is (its stores) and made a file name (its project and run files) both go.
        List.of(renameList).forEach(n -> newNames.addAll(List.of(DataTimeUtil.withPrefix(projFileName, n),
                DataTimeUtil.toFileName(projFileName, n))));
        // The animation's colour scale of each spatial variable (AnimationSettings.getXmlFilePath).
        for (SpatialVariableType t : SpatialVariableType.values()) newNames.add(projFileName + "_" + t.name() + ".xml");
        // Get the files from the project directory:
        Path p = Path.of(projDir);
        if(Files.isDirectory(p))
        {
            try (Stream<Path> walk = Files.walk(p))
            {
                // The walk also yields the directory itself and its subdirectories, and the copy
                // loop skips those. If the walk fails, the failure is logged and the paths added
                // before it stay in the set.
                walk.forEach(u -> copyFiles.add(u.toString()));
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.WARNING, ex, ex::getMessage);
            }
        }
        List<String> ignoredPatterns = new ArrayList<>(List.of(DataComparators.getIgnoredPattern1(),
                DataComparators.getIgnoredPattern2(), DataComparators.getIgnoredPattern3(),
                DataComparators.getIgnoredPattern4(), DataComparators.getIgnoredPattern5(),
                DataComparators.getIgnoredPattern6()));
        // Pattern 7 joins the list only when extras are excluded.
        if(!this.includeExtras) ignoredPatterns.add(DataComparators.getIgnoredPattern7());
        // The other projects of the directory: their files stay out of the copy.
        Set<String> otherProjects = new HashSet<>();
        copyFiles.stream().map(f -> Path.of(f).getFileName().toString()).filter(n -> n.endsWith(".hms")
                && !n.equals(DataTimeUtil.toFileName(projFileName, ".hms")))
                .forEach(n -> otherProjects.add(n.substring(0, n.length() - 4)));

        // Copy the files to the output directory:
        for(String filePath : copyFiles)
        {
			Path srcPath = Path.of(filePath);
            // Only existing regular files are copied. Folders are recreated on demand through
            // createDirectories, and .access files are always left out.
            if(Files.isDirectory(srcPath) || Files.notExists(srcPath)
                    || filePath.matches(".*\\.access$"))
            {
                continue;
            }
            // Skip files that match an ignored pattern:
            String fileName = p.relativize(srcPath).toString();
            // Files of the project's name that are not renamed (the managers write their own under
            // the new name), unless the project lists them (a basin, met or control file of its
            // name), and files of the other projects are left out too.
            boolean isExtra = !newNames.contains(fileName) && ProjectManager.namedAfter(fileName, projFileName)
                    && !this.project.getFilePaths(true).contains(fileName)
                    || otherProjects.stream().anyMatch(o -> ProjectManager.namedAfter(fileName, o));
            for(String p2 : ignoredPatterns)
            {
                // This is a plain substring test, not a regular expression, so a pattern found
                // anywhere in the path below the project directory excludes the file (the
                // folders above it, as in tom.baker, do not).
                if((File.separator + fileName).contains(p2))
                {
                    isExtra = true;
                    break;
                }
            }
            if(!isExtra)
            {
                // The path is relative to the project directory, so subfolders are reproduced
                // under the output directory.
                String destPath;
                // Check if the name needs to be prefixed:
                if(newNames.contains(fileName))
                {
                    // Keeps the part after the project name and puts filePrefix in front of it.
                    // For example, the project-named .run file lands in the output directory under
                    // the new prefix. A store of the project takes the target name as it is.
                    String root = fileName.substring(projFileName.length());
                    String newName = DataTimeUtil.withPrefix(ProjectManager.FILE_NAMED.contains(root)
                            ? this.filePrefix : this.targetName, root);
                    destPath = Paths.get(this.outputDir, newName).toString();
                }
                else
                {
                    destPath = Paths.get(this.outputDir, fileName).toString();
                }
				Path dest = Path.of(destPath);
                try
                {
					Path dir = dest.getParent();
                    // Parent folders are created as needed, and REPLACE_EXISTING overwrites any
                    // file already at the destination.
                    if(!Files.isDirectory(dir))
                    {
                        Files.createDirectories(dir);
                    }
                    Files.copy(srcPath, dest,  StandardCopyOption.REPLACE_EXISTING);
                }
                catch(IOException ioe)
                {
					// A failed copy is logged, counted and reported as a note, and the loop goes
					// on with the next file.
					LOGGER.warning(ioe::getMessage);
                    errorCount++;
                    ErrorProcessor.notifyError(10163,
                            new Object[]{filePath, destPath},
                            ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        int result = 0;
        // More than ten failed file copies, eleven for example, set the result to -1, and every
        // manager step below is then skipped.
        if(errorCount > 10) result = -1;
        copyFiles.clear();

        // Finally, copy the files of the managers and the snapshot album:
        OptimizationManager optimizationManager = this.project.getOptimizationManager();
        // Each step runs only while the result is still 0, and it adds its own error count. For
        // example, 4 file errors plus 8 from this manager make 12, so the result turns -1 and the
        // later steps are skipped.
        if(result == 0 && optimizationManager != null)
        {
            int numErrors = optimizationManager.archive(this.filePrefix, outputDir);
            errorCount += numErrors;
            if(errorCount > 10) result = -1;
        }
        ForecastManager forecastManager = this.project.getForecastManager();
        if(result == 0 && forecastManager != null)
        {
            int numErrors = forecastManager.archive(this.filePrefix, outputDir);
            errorCount += numErrors;
            if(errorCount > 10) result = -1;
        }
        MonteCarloManager monteCarloManager = this.project.getMonteCarloManager();
        if(result == 0 && monteCarloManager != null)
        {
            int numErrors = monteCarloManager.archive(this.filePrefix, outputDir);
            errorCount += numErrors;
            if(errorCount > 10) result = -1;
        }
        FrequencyAnalysisManager fAnalysisManager = this.project.getFrequencyAnalysisManager();
        if(result == 0 && fAnalysisManager != null)
        {
            // The frequency and ensemble managers receive only the directory, not the file prefix.
            int numErrors = fAnalysisManager.archive(outputDir);
            errorCount += numErrors;
            if(errorCount > 10) result = -1;
        }
        EnsembleAnalysisManager eAnalysisManager = this.project.getEnsembleAnalysisManager();
        if(result == 0 && eAnalysisManager != null)
        {
            int numErrors = eAnalysisManager.archive(outputDir);
            errorCount += numErrors;
            if(errorCount > 10) result = -1;
        }
        SnapshotAlbum snapshotAlbum = project.snapshotAlbum();
        if(result == 0 && snapshotAlbum != null)
        {
            int numErrors = snapshotAlbum.archive(filePrefix, outputDir);
            errorCount += numErrors;
            if(errorCount > 10) result = -1;
        }

        // A total over ten reports one error with the count and returns -1. Otherwise the total
        // itself is returned; for example, 3 file errors plus 2 from the album give 5.
        if(errorCount > 10)
        {
            ErrorProcessor.notifyError(10164,
                    new Object[]{Integer.toString(errorCount), this.outputDir},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        else
        {
            result = errorCount;
        }
        return result;
    }
}
