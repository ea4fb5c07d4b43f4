package hms.dss.migrate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.HecDataManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A path is a store file only when it ends in .dss, exists, and opens as a store: a file of
 * another form under a .dss name is refused through the store's severe-error check.
 */
class DssFileCheckerTest {

    @TempDir
    Path dir;

    @Test
    void acceptsOnlyExistingStoreFiles() throws Exception {
        String store = dir.resolve("data.dss").toString();
        new HecDataManager(store).close();
        Path text = Files.writeString(dir.resolve("notes.dss"), "not a record store");

        assertTrue(DssFileChecker.isValidDssFile(store));
        assertFalse(DssFileChecker.isValidDssFile(text.toString()));
        assertFalse(DssFileChecker.isValidDssFile(dir.resolve("missing.dss").toString()));
        assertFalse(DssFileChecker.isValidDssFile(dir.resolve("data.txt").toString()));
    }
}
