package hms.gui.basin.discretization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.expr.ExpressionEvaluator;
import hms.gui.diameter.ParameterSink;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.type.DiscretizationType;
import hms.model.basin.type.UnstructuredDiscretization;
import hms.model.data.ModelRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The basin-wide linear reservoir table of a basin read from its file: the table model
 * (BasinTableModelBuilder, BasinTableModel) lists the linear reservoir subbasins, the expression
 * evaluator writes a computed storage coefficient into a row (rounded to the settings' digits),
 * the cell shows as changed, and applying the rows writes it to the subbasin's baseflow; and the
 * unstructured discretization table's row follows its subbasin's new mesh.
 */
class DiscretizationLinearReservoirTableTest {

	@Test
	void expressionValueReachesSubbasinBaseflowOnApply(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("lr.basin");
		Files.writeString(file, String.join("\n",
				"Basin: LR",
				"End:",
				"",
				"Subbasin: S-1",
				"     Area: 10",
				"     Downstream: Outlet",
				"     Baseflow: Linear Reservoir",
				"     GW 1 Initial: 1.5",
				"     GW 1 Coefficient: 20",
				"     GW 1 Reservoirs: 2",
				"End:",
				"",
				"Subbasin: S-2",
				"     Area: 5",
				"     Downstream: Outlet",
				"     Baseflow: Recession",
				"End:",
				"",
				"Junction: Outlet",
				"End:",
				""));
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProgramSettings settings = new ProgramSettings(node);
		settings.setDecimals(3);
		ModelRegistry.setModel(new GridListener(settings));
		try {
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			BasinTableModel model = BasinTableModel.newBuilder()
					.withBasinManager(basin)
					.withMethod(BaseflowMethod.LINEAR_RESERVOIR)
					.build();
			assertEquals(1, model.getRowCount());
			assertEquals("S-1", model.getValueAt(0, 0));
			assertEquals("20", model.getValueAt(0, 7));
			assertFalse(model.isCellChanged(0, 7));

			ExpressionEvaluator.builder()
					.target((ParameterSink) model.getRows().get(0))
					.key("GW 1 Coefficient")
					.expression("100 / 7.0")
					.build()
					.evaluate();
			// 14.2857... to three significant digits
			assertEquals("14.3", model.getValueAt(0, 7));
			assertTrue(model.isCellChanged(0, 7));

			model.updateAllRows();
			Subbasin2 s1 = (Subbasin2) basin.getElement("S-1");
			assertEquals(14.3, s1.getBaseflowParameters().getValue("GW 1 Coefficient", 0.0), 1e-9);
			assertEquals(1.5, s1.getBaseflowParameters().getValue("GW 1 Initial", 0.0), 1e-9);
			assertFalse(model.isCellChanged(0, 7));
		} finally {
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/** The unstructured table's row shows the file and connection count an import gives its subbasin while it is open. */
	@Test
	void unstructuredRowShowsTheSubbasinsNewMesh(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("u.basin");
		Files.writeString(file, String.join("\n", "Basin: U", "End:", "", "Subbasin: S-1", "     Area: 10", "End:", ""));
		Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
		Subbasin2 s1 = (Subbasin2) basin.getElement("S-1");
		s1.setDiscretization(UnstructuredDiscretization.builder()
				.setPath(Files.createFile(dir.resolve("Old.hdf")).toString()).setConnectionCount(0).build());
		BasinTableModel model = BasinTableModel.newBuilder()
				.withBasinManager(basin)
				.withMethod(DiscretizationType.UNSTRUCTURED)
				.build();
		String mesh = Files.createFile(dir.resolve("Mesh.hdf")).toString();
		s1.setDiscretization(UnstructuredDiscretization.builder().setPath(mesh).setConnectionCount(3).build());
		assertEquals(List.of(mesh, "3"), List.of(model.getValueAt(0, 1), model.getValueAt(0, 2)));
	}
}
