package hms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChangeLossDialogApplyTest {

	@Test
	void applyGivesTheLossMethodToTheSelectedSubbasinsOnly() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Basin basin = new Basin("Test", "", "");
		Subbasin2 a = (Subbasin2) basin.createElement("A", ElementType.SUBBASIN);
		Subbasin2 b = (Subbasin2) basin.createElement("B", ElementType.SUBBASIN);
		Subbasin2 c = (Subbasin2) basin.createElement("C", ElementType.SUBBASIN);
		b.setLossRateMethod(LossMethodType.SCS_LOSS);

		ChangeLossDialog dialog = new ChangeLossDialog(null, new BasinModel(basin), List.of("A", "C"));
		dialog.apply(LossMethodType.GREEN_AMPT);
		dialog.dispose();

		assertEquals(LossMethodType.GREEN_AMPT, a.getLossRateMethod());
		assertEquals(LossMethodType.GREEN_AMPT, c.getLossRateMethod());
		assertEquals(LossMethodType.SCS_LOSS, b.getLossRateMethod());
	}
}
