/*
 * Sets up a registry and project manager on a preferences node made only for this test, creates a
 * project with basin "Upper" in a temporary directory, and has editStorm drive the hypothetical
 * storm panels. editStorm wraps a uniform-depth storm and that basin's proxy in one MetSettings,
 * which both panels share. It types a point depth into the precipitation rows, applies, and checks
 * the storm. Then it applies the spatial pattern panel and checks the pattern left in the
 * settings.
 */
package hms.gui.hypothetical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.gui.combo.PrecipMethodComboBox;
import hms.gui.widget.NumberField;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.frequency.DepthSourceType;
import hms.model.met.frequency.HypotheticalStorm;
import hms.model.met.frequency.StormSource;
import hms.model.met.hypothetical.DepthType;
import hms.model.met.hypothetical.MetSettings;
import hms.model.met.hypothetical.SpatialPattern;

import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;

import java.awt.Component;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The hypothetical storm editor's precipitation rows: a point depth typed in the depth row is
 * given to the met model's storm by apply; the spatial pattern row keeps no pattern for a
 * point-depth storm.
 */
class MetEditorHypotheticalStormTest {

	@Test
	void applyGivesTheTypedDepthToTheStorm(@TempDir Path dir) throws Exception {
		// nanoTime gives the node a fresh name on each run, and the finally block removes it, so
		// no preferences outlive the test.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		ProjectManager manager = new ProjectManager(node);
		try {
			Project project = manager.createProject("Storms", dir.toString(), "");
			// editStorm looks this basin up by the name "Upper", so the two names must match.
			project.createNewBasin("Upper", "", false);
			editStorm(project);
		} finally {
			// The project is released before its preferences node is removed.
			manager.setProject(null);
			node.removeNode();
		}
	}

	private static void editStorm(Project project) {
		MetModel met = new MetModel("Storm 100yr");
		HypotheticalStorm storm = new HypotheticalStorm(new StormSource(met), met);
		// The storm uses a uniform depth, which matches the UNIFORM_DEPTH rows requested from the
		// panel.
		storm.setUniformDepth(true);
		MetSettings settings = new MetSettings(storm, project.getBasinProxy("Upper"));

		HypotheticalPrecipPanel precip = HypotheticalPrecipPanel.create(settings);
		Component[] rows = precip.getRows(DepthType.UNIFORM_DEPTH);
		PrecipMethodComboBox method = find(rows, PrecipMethodComboBox.class);
		NumberField depth = find(rows, NumberField.class);
		// The combo is given the method's string form, not the enum constant.
		method.setSelectedItem(DepthSourceType.POINT_DEPTH.toString());
		depth.setText("3.5");
		// Typing alone marks the panel modified; nothing reaches the storm until apply.
		assertTrue(precip.isModified());
		precip.apply();

		assertEquals(DepthSourceType.POINT_DEPTH, storm.getPrecipMethod());
		assertEquals(3.5, storm.getDepthValue().doubleValue(), 1e-9);
		// A point-depth storm leaves the settings' computation point empty.
		assertTrue(settings.getComputationPoint().isEmpty());

		HypotheticalSpatialPatternPanel pattern = HypotheticalSpatialPatternPanel.create(settings);
		pattern.apply();
		// The pattern stays UNKNOWN after apply, yet the panel still shows rows.
		assertEquals(SpatialPattern.UNKNOWN, settings.getSpatialPattern());
		assertFalse(Arrays.asList(pattern.getRows()).isEmpty());
	}

	private static <T> T find(Component[] rows, Class<T> type) {
		// Returns the first component of the type in row order and throws NoSuchElementException
		// when none is found.
		return Arrays.stream(rows).filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
	}
}
