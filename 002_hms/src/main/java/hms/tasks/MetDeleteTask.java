package hms.tasks;

import hec.heclib.dss.HecDSSUtilities;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.forecast.ForecastManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.GridManager;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Task that deletes meteorological data by name.
 * Removes the name from the project and deletes its files in the project directory.
 *
 */
public class MetDeleteTask implements Runnable {

    private static final Logger logger = Logger.getLogger(MetDeleteTask.class.getName());
    private final String metName;

    public MetDeleteTask(String metName) {
        this.metName = metName;
    } // MetDeleteTask()

    /**
     * Execute this task to perform the deleting of the specified data
     * Will delete association with the forecast manager
     * Will delete precipitation and temperature associations in the data store
     * Will delete the data's .dss and .met files and the files of its data folder in the project
     * directory, but none that the project lists (its store, a basin, met or control file)
     */
    @Override
    public void run() {
        try {
            Project project = ModelRegistry.getProject();

            // Disassociate this data from all Forecast elements
            ForecastManager forecastManager = project.getForecastManager();
            // Disassociation happens before the name is removed from the project.
            if (!forecastManager.isUnassigned(metName)) {
                forecastManager.unassign(metName);
            }

            // Remove the name of the data from the list of meteorological data
            if (project.getMetNameList().contains(metName)) {
                project.deleteMet(metName);
            }
            GridManager store = ModelRegistry.getDataStore();

            // Remove association with this data as precipitation
            if (!store.isUnassigned(GridType.PRECIPITATION, metName)) {
                store.unassign(metName,GridType.PRECIPITATION);
            }

            // Remove association with this data as temperature
            if (!store.isUnassigned(GridType.TEMPERATURE, metName)) {
                store.unassign(metName,GridType.TEMPERATURE);
            }

            // Build matchers for the data's own files and files inside its data folder
            FileSystem fileSystem = FileSystems.getDefault();
            // The name goes into the glob escaped, so glob characters in it match literally.
            // The pattern matches "Rain.dss" or "Rain.met" in any subfolder.
            PathMatcher filter1 = fileSystem.getPathMatcher(String.format("glob:**/%s.{dss,met}", escapeGlob(metName)));
            // The glob, on the path within the project directory, matches only files directly
            // inside the data folder of the name, for example "data/Rain/a.txt"; files in deeper
            // subfolders are not matched.
            PathMatcher filter2 = fileSystem.getPathMatcher(String.format("glob:data/%s/*", escapeGlob(metName)));

            Path directory = Paths.get(project.projectDirectory());
            try (Stream<Path> paths = Files.walk(directory)) {
            paths
                    .forEach(path -> {
                        // a file the project lists (its store named like the data) stays
                        if ((filter1.matches(path) || filter2.matches(directory.relativize(path)))
                                && !project.getFilePaths(false).contains(path.toString())) {
                            try {
                                // DSS files are closed through HecDSSUtilities first, so the
                                // delete is not attempted on a file still open there.
                                if (path.toString().matches(".*\\.dss")) {
                                    HecDSSUtilities dss = new HecDSSUtilities();
                                    dss.setDSSFileName(path.toString());
                                    dss.closeDSSFile();
                                }
                                // A failure on one path is logged and the walk goes on with the
                                // rest.
                                Files.deleteIfExists(path);
                                logger.info(() -> "Deleted: " + path);
                            } catch (IOException ex) {
                                logger.warning(ex::getMessage);
                            }
                        }
                    });
            }

            try {
                // Runs after the walk has removed the folder's contents. A folder that is still
                // not empty makes this throw, and that is only logged.
                Files.deleteIfExists(Paths.get(directory.toString(), "data", metName));
            } catch (IOException ex) {
                logger.warning(ex::getMessage);
            }
        } catch (Throwable throwable) {
            // Any failure ends the task here. Steps that already ran are not undone.
            ErrorProcessor.notifyError(throwable);
        }
    } // run()

    private static String escapeGlob(String s) {
        return s.replaceAll("[\\\\*?\\[\\]{},]", "\\\\$0");
    }
} // MetDeleteTask class
