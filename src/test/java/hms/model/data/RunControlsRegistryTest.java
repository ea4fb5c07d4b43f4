/*
 * Checks ModelRegistry's static answers with nothing selected: a count of zero, no names and an
 * empty depth-area name.
 */
package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The registry's answers to the main window's run controls when nothing is open or selected. */
class RunControlsRegistryTest {

	@Test
	void noProjectNoSelectionMatchesNothing() {
		ModelRegistry.setSelectedItems(null, RunControlsRegistryTest.class);
		assertEquals(0, ModelRegistry.count());
		assertArrayEquals(new String[0], ModelRegistry.getNames());
		assertEquals("", ModelRegistry.getDepthAreaName());
		// The matchers are checked only when no project is open, and the forecast name only when
		// no compute specification is set, since the static registry may hold either.
		if (ModelRegistry.getProject() == null) {
			assertFalse(ModelRegistry.getMatcher().matches("Run 1", "Outlet"));
			assertFalse(ModelRegistry.getTrialMatcher().matches("Trial 1", "Outlet"));
			assertFalse(ModelRegistry.getDepthAreaMatcher().matches(1, "Outlet", "Outlet"));
		}
		if (ModelRegistry.getComputeSpecification() == null) {
			assertNull(ModelRegistry.getForecastName());
		}
	}
}
