package hms.fileutil;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file copy task copies a file to its destination. */
class FileCopyTaskTest {

    @Test
    void writeFailureMidCopyIsThrown(@TempDir Path dir) throws Exception {
        Path source = dir.resolve("data.txt");
        Files.writeString(source, "some data");
        // Every write to /dev/full fails as a full disk does.
        FileCopyTask task = new FileCopyTask(source.toFile(), new File("/dev/full"));
        assertThrows(UncheckedIOException.class, task::run);
    }
}
