/*
 * Checks that sediment routing set in a basin file's Basin block survives a full open, write and
 * reopen, and that a Basin block without those lines opens with sediment off. Each Basin.open
 * reads the file from disk into a new Basin, so the reopened basin can only have sediment and the
 * SIMPLE_4 version if write put them into the copy.
 */
package hms.model.basin;

import hms.model.basin.sediment.ModelVersion;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The basin file keeps sediment on: read from the Basin block, written back and read again. */
class BasinSedimentFileTest {

	@Test
	void sedimentRoutingStaysOnThroughTheFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("b.basin");
		Files.writeString(file, String.join(System.lineSeparator(), "Basin: B",
				"     Enable Sediment Routing: Yes", "     Sediment Grade Scale: SIMPLE_4",
				"     End Sediment Grade Scale:", "End:", "", "Junction: J-1", "End:", ""));
		Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
		assertTrue(basin.hasSediment());
		assertEquals(ModelVersion.SIMPLE_4, basin.getModelSettings().getSedimentSettings().getVersion());

		Path copy = dir.resolve("c.basin");
		assertEquals(0, basin.write(copy.toString()));
		Basin reread = Basin.open(copy.toString(), dir.toString(), null, false, false);
		assertTrue(reread.hasSediment());
		assertEquals(ModelVersion.SIMPLE_4, reread.getModelSettings().getSedimentSettings().getVersion());

		// Rewrites the first file without the two sediment lines and keeps the Junction block, so
		// the third open differs from the first only by the missing sediment text.
		Files.writeString(file, String.join(System.lineSeparator(), "Basin: B", "End:", "", "Junction: J-1", "End:", ""));
		assertFalse(Basin.open(file.toString(), dir.toString(), null, false, false).hasSediment());
	}
}
