/*
 * Builds a throwaway project for each test and checks which paired-data records the parameter
 * value combos list. Setup registers the model before the project manager creates the project, and
 * teardown undoes this in reverse order. The sample helper creates a parameter value record named
 * for one parameter. The tests then check that the combo's items follow creates, copies and
 * renames of those records.
 */
package hms.gui.combo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.data.ParameterVariable;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.ProjectManager;
import hms.model.basin.snow.TemperatureIndexParameter;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.ParameterValueData;
import hms.model.data.ParameterValuePatternData;
import hms.model.data.PatternParameter;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import javax.swing.JComboBox;

/**
 * The parameter value combos list the samples and patterns made for their parameter: a sample
 * names its parameter as a result path does (upper case), a pattern by its parameter's name.
 */
class ParameterValueComboTest {
	private Preferences node;
	private ProjectManager manager;

	@BeforeEach
	void makeProject(@TempDir Path dir) throws Exception {
		// A per-run node name keeps these preferences apart from other runs; the node is removed
		// in teardown.
		node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		manager = new ProjectManager(node);
		manager.createProject("Alpha", dir.toString(), "");
	}

	@AfterEach
	void closeProject() throws Exception {
		// Closes the project before the registered model is cleared, the reverse of setup.
		manager.setProject(null);
		ModelRegistry.setModel(null);
		node.removeNode();
	}

	/**
	 * Creates a parameter value record and gives it a parameter variable. Only the parameter name
	 * differs between calls.
	 */
	private static void sample(String name, String parameterName) {
		ParameterVariable parameter = new ParameterVariable();
		parameter.setTargetName("S-1");
		parameter.setParameterName(parameterName);
		((ParameterValueData) ModelRegistry.getPairedDataManager().createData(name, "", PairedDataType.PARAMETER_VALUE))
				.setAttributes(parameter);
	}

	private static List<String> items(JComboBox<String> combo) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			items.add(combo.getItemAt(i));
		}
		return items;
	}

	@Test
	void samplesOfTheParameterFollowTheCatalog() {
		// Only the first sample names the dry melt rate parameter in the upper case form, so the
		// combo lists it after the "--None--" entry and leaves out the second.
		sample("Sample 1", "DRY MELT RATE");
		sample("Sample 2", "WET MELT RATE");
		ParameterValueCombo combo = new ParameterValueCombo(TemperatureIndexParameter.DRY_MELT_RATE);
		assertEquals(List.of("--None--", "Sample 1"), items(combo));

		// Selected before the copy and rename, so the last assertion can check that the selection
		// follows the rename.
		combo.selectItem("Sample 1");
		// a copy (the explorer's Copy) comes with its parameter
		ModelRegistry.getPointStore().copy("Sample 1", "Sample 3", PairedDataType.PARAMETER_VALUE);
		assertEquals(List.of("--None--", "Sample 1", "Sample 3"), items(combo));
		// After the rename the old name is gone and "Sample 9" is listed after "Sample 3".
		ModelRegistry.getPointStore().renamePoint("Sample 1", "Sample 9", PairedDataType.PARAMETER_VALUE);
		assertEquals(List.of("--None--", "Sample 3", "Sample 9"), items(combo));
		assertEquals("Sample 9", combo.getSelectedText());
	}

	@Test
	void patternsOfTheParameterAreListed() {
		// Names come from the enum ordinal. The assertion expects only the DRY_MELT_RATE pattern,
		// "Pattern 1", in the by-grid combo.
		for (PatternParameter parameter : List.of(PatternParameter.DRY_MELT_RATE, PatternParameter.GROUND_MELT)) {
			((ParameterValuePatternData) ModelRegistry.getPairedDataManager().createData("Pattern " + parameter.ordinal(),
					"", PairedDataType.PARAMETER_VALUE_PATTERN)).setParameter(parameter);
		}
		assertEquals(List.of("--None--", "Pattern 1"), items(new ParameterValueByGridCombo(TemperatureIndexParameter.DRY_MELT_RATE)));
	}
}
