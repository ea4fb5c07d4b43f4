package hms.model.project;

import hms.util.DataTimeUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * The saved element states (snapshots) of a project: the state files in its "basinStates"
 * folder. An archive copies them into the same folder of the archive directory.
 */
public class SnapshotAlbum {
    private static final Logger LOGGER = Logger.getLogger(SnapshotAlbum.class.getName());
    private final String stateDirectory;

    public SnapshotAlbum(String projectDirectory) {
        this.stateDirectory = DataTimeUtil.joinPath(projectDirectory, "basinStates");
    }

    /**
     * Copies the state files into the "basinStates" folder of the output directory (the file
     * prefix does not name them); returns the number of files that could not be copied.
     */
    public int archive(String filePrefix, String outputDir) {
        Path source = Path.of(stateDirectory);
        if (!Files.isDirectory(source)) {
            return 0;
        }
        Path target = Path.of(outputDir, "basinStates");
        List<Path> files;
        try (Stream<Path> list = Files.list(source)) {
            files = list.filter(Files::isRegularFile).toList();
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
            return 1;
        }
        int errors = 0;
        for (Path file : files) {
            try {
                Files.createDirectories(target);
                Files.copy(file, target.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                LOGGER.warning(e::getMessage);
                errors++;
            }
        }
        return errors;
    }
}
