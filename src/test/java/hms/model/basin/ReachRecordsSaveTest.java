/*
 * Opens a basin text holding one kinematic-wave reach that routes sediment, then sets its initial
 * discharge and method in code. It writes the basin to a second file, checks that text, and opens
 * the written file again to read the initial condition back. The registry project is set before
 * the first open and cleared in finally.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.Project;
import hms.model.basin.kwave.KinematicWaveRoute;
import hms.model.basin.kwave.OutflowType;
import hms.model.data.ModelRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A kinematic-wave reach routing sediment, saved: the initial discharge it was given (as Compute >
 * Initial Reaches gives it) is written and read again; its sediment values left unset are not written.
 */
class ReachRecordsSaveTest {

	@Test
	void initialDischargeIsSavedAndUnsetSedimentValuesAreNot(@TempDir Path dir) throws Exception {
		Project project = new Project("Rt", "", dir.toString());
		ModelRegistry.initializeProject(project, "Rt", new HashMap<>());
		try {
			ModelRegistry.initializeStores("Rt", new HashMap<>());
			Path file = dir.resolve("rt.basin");
			// The reach is given no sediment values at all, so none of them may appear in the
			// written file.
			Files.writeString(file, "Basin: Rt\n     Enable Sediment Routing: Yes\nEnd:\n\n"
					+ "Reach: R-1\n     Canvas X: 1\n     Canvas Y: 2\n     Route: Kinematic Wave\n     Route Sediment: Yes\n"
					+ "     Sediment Route Method: Muskingum Sediment Delivery\nEnd:\n");
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			KinematicWaveRoute route = (KinematicWaveRoute) ((ReachElement) basin.getElement("R-1")).getRoute();
			// The discharge is given as text "5" and is expected back as "5.0" in the file.
			route.setInitialDischarge("5");
			route.setInitialMethod(OutflowType.SPECIFIED_OUTFLOW);
			Path saved = dir.resolve("saved.basin");
			basin.write(saved.toString());
			String text = Files.readString(saved);
			assertTrue(text.contains("     Initial Discharge: 5.0"), text);
			// The test treats any "E38" in the written text as an unset sediment value having been
			// written out.
			assertFalse(text.contains("E38"), text);

			Basin again = Basin.open(saved.toString(), dir.toString(), null, false, false);
			KinematicWaveRoute read = (KinematicWaveRoute) ((ReachElement) again.getElement("R-1")).getRoute();
			assertEquals(OutflowType.SPECIFIED_OUTFLOW, read.getInitialMethod());
			// The value is read back through the route's initial condition, not through the string
			// that was set.
			assertEquals(5.0, read.getInitialCondition().getDischarge().value(), 1e-9);
		} finally {
			ModelRegistry.clearProject(project);
		}
	}
}
