/*
 * Registers a project and its stores, writes a basin file with one subbasin, an outlet junction
 * and a computation point on the outlet, then follows that point through open, copy, rename, save,
 * reopen and element removal. The rename must reach both the calibration variable's element name
 * and the first graph's series. Saving the reopened basin again must give the same computation
 * point text as the first save. Removing the renamed subbasin must empty the parameter set and
 * drop the name from every graph.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.Project;
import hms.model.data.ModelRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A basin file's computation point (an element with its calibration variables and graphs) is read
 * into 001's ComputationPoint when the basin opens, is copied whole for another owner, follows a
 * rename of its elements, and is written back unchanged when the basin is saved.
 */
class ComputationPointTest {

	@Test
	void pointRoundTrips(@TempDir Path dir) throws Exception {
		Project project = new Project("Cp", "", dir.toString());
		// The project is registered before the stores are set up and the basin is opened, and the
		// finally block clears it again so no later test sees it.
		ModelRegistry.initializeProject(project, "Cp", new HashMap<>());
		try {
			ModelRegistry.initializeStores("Cp", new HashMap<>());
			Path file = dir.resolve("cp.basin");
			Files.writeString(file, String.join("\n", "Basin: Cp", "End:", "", "Subbasin: S-1", "     Area: 1",
					"     Downstream: Outlet", "End:", "", "Junction: Outlet", "End:", "",
					"Computation Point: Outlet", "     Parameter Set: 1", "     Calibration Variable: ELEMENT",
					"     Method Category: Transform", "     Method: Clark", "     Parameter Name: Time of Concentration",
					"     Instance: 0", "     Minimum Allowed Value: 1.50", "     Maximum Allowed Value: 4.00",
					"     Element Name: S-1", "     End Calibration Variable:", "     End Parameter Set:",
					"     Graph Definition: ", "     Element: S-1", "     End Graph Definition: ",
					"End Computation Point: ", "End:", ""));

			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			assertEquals(1, basin.getComputationPoints().size());
			ComputationPoint point = basin.getComputationPoints().get(0);
			CalibrationVariable variable = point.getParameterSet(1).get(0);
			assertEquals("S-1", variable.getName());
			assertEquals(4.0, variable.getMaximum().getValue().value(), 1e-9);
			assertEquals("S-1", point.getGraphs().get(0).getSeries().get(0));
			ComputationPoint copy = new ComputationPoint(point, basin.getElement("S-1"));
			assertEquals(1.5, copy.getParameterSet(1).get(0).getMinimum().getValue().value(), 1e-9);
			assertEquals("Time of Concentration", copy.getParameterSet(1).get(0).getDefinition().getParameterName());
			assertEquals(List.of("S-1"), copy.getGraphs().get(0).getSeries());
			// Five graphs are expected on the copy even though the file's text holds a single
			// Graph Definition block.
			assertEquals(5, copy.getGraphs().size());

			basin.renameElement("S-1", "S-A");
			Path saved = dir.resolve("saved.basin");
			assertEquals(0, basin.write(saved.toString()));
			Basin again = Basin.open(saved.toString(), dir.toString(), null, false, false);
			Path resaved = dir.resolve("resaved.basin");
			assertEquals(0, again.write(resaved.toString()));
			String text = Files.readString(saved);
			assertTrue(text.contains("Method: Clark") && text.contains("Element Name: S-A"), text);
			// Only the text from the first Computation Point line onward is compared, so the
			// point's written form must stay the same across a second open and save while the rest
			// of the file may differ.
			assertEquals(text.substring(text.indexOf("Computation Point:")),
					Files.readString(resaved).substring(Files.readString(resaved).indexOf("Computation Point:")));
			ComputationPoint reread = again.getComputationPoints().get(0);
			assertEquals("S-A", reread.getParameterSet(1).get(0).getName());
			assertEquals(1.5, reread.getParameterSet(1).get(0).getMinimum().getValue().value(), 1e-9);
			assertEquals("S-A", reread.getGraphs().get(0).getSeries().get(0));

			// Removing the element from the reopened basin must also reach the point read from it:
			// the variable naming S-A is gone and no graph keeps that name.
			again.removeElements(List.of("S-A"));
			assertEquals(0, reread.getParameterSet(1).size());
			assertTrue(reread.getGraphs().stream().noneMatch(g -> g.getSeries().contains("S-A")));
		} finally {
			ModelRegistry.clearProject(project);
		}
	}
}
