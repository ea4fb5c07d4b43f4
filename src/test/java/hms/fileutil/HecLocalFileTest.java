/*
 * Writes a binary file, opens it through HecLocalFile, and checks that the file's data input
 * stream yields every byte, unchanged, up to the end.
 */
package hms.fileutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A local file read back through the data input stream it hands out. */
class HecLocalFileTest {

    @Test
    void dataInputStreamHoldsTheWholeFile(@TempDir Path dir) throws Exception {
        byte[] written = new byte[40000];
        // Only the last byte is nonzero, so a stream that stopped early would fail.
        written[written.length - 1] = 7;
        Path path = Files.write(dir.resolve("data.bin"), written);

        try (DataInputStream in = new HecLocalFile(path.toString()).getDataInputStream()) {
            assertArrayEquals(written, in.readAllBytes());
        }
    }
}
