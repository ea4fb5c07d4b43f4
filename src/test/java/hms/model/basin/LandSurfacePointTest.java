/*
 * Checks that a land-surface point written in a basin file, tied to subbasin S-1 and gage G1, is
 * read when the basin opens. It then checks that the point follows a rename of its subbasin and is
 * written back on save with its position and gage. The file is opened, the subbasin is renamed,
 * the basin is saved to a second file and that file is reopened.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.Project;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A basin file's land-surface point (its subbasin and gages) is read into 002's LandSurfacePoint
 * when the basin opens, follows a rename of its subbasin and is written back when the basin is
 * saved.
 */
class LandSurfacePointTest {

	@Test
	void pointIsKeptAndFollowsItsSubbasin(@TempDir Path dir) throws Exception {
		Project project = new Project("Lsp", "", dir.toString());
		// The project and its stores are registered globally before the basin opens; clearProject
		// in the finally undoes this.
		ModelRegistry.initializeProject(project, "Lsp", new HashMap<>());
		try {
			ModelRegistry.initializeStores("Lsp", new HashMap<>());
			Path file = dir.resolve("lsp.basin");
			Files.writeString(file, String.join("\n", "Basin: Lsp", "End:", "", "Subbasin: S-1", "     Area: 1",
					"     Downstream: Outlet", "End:", "", "Junction: Outlet", "End:", "",
					"Land-Surface Point: P1", "     Canvas X: 5.0", "     Canvas Y: 6.0", "     Subbasin Name: S-1",
					"     Gage Type: " + GageType.PRECIP_GAGE, "     Gage Name: G1", "End Land-Surface Point:", ""));

			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			assertEquals(1, basin.getLandSurfacePoints().size());
			LandSurfacePoint point = basin.getLandSurfacePoints().get(0);
			assertEquals("P1", point.getName());
			assertEquals("S-1", point.getSubbasinName());

			// The point stores the subbasin by name, so the rename must update it or the saved
			// file would still name S-1.
			basin.renameElement("S-1", "S-A");
			Path saved = dir.resolve("saved.basin");
			assertEquals(0, basin.write(saved.toString()));
			Basin again = Basin.open(saved.toString(), dir.toString(), null, false, false);
			assertEquals(1, again.getLandSurfacePoints().size());
			assertEquals("S-A", again.getLandSurfacePoints().get(0).getSubbasinName());
			// Canvas X of 5.0 from the file comes back as the point's position.
			assertEquals(5.0, again.getLandSurfacePoints().get(0).getPosition().getX(), 1e-9);
			assertTrue(Files.readString(saved).contains("Gage Name: G1"), Files.readString(saved));
		} finally {
			ModelRegistry.clearProject(project);
		}
	}
}
