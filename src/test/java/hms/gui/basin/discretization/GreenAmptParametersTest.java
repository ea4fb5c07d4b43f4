package hms.gui.basin.discretization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.ModelElement;
import hms.model.basin.BasinLink;
import hms.model.basin.greenampt.GreenAmptLoss;
import hms.model.basin.greenampt.LossParameter;
import hms.model.basin.lossrates.Values;
import hms.model.element.ElementType;
import org.junit.jupiter.api.Test;

class GreenAmptParametersTest {

    /**
     * Returns an anonymous element named Sub-1 whose getElementType gives null; the row needs only
     * its name.
     */
    private static ModelElement subbasin() {
        return new ModelElement("Sub-1", 0, 0, 0, 0, 0) {
            @Override
            public ElementType getElementType() {
                return null;
            }
        };
    }

    @Test
    void resetBlanksOnlyTheValuesTheLossRejects() {
        GreenAmptLoss loss = new GreenAmptLoss((BasinLink) null);
        GreenAmptParameters row = new GreenAmptParameters(new Values(subbasin(), loss));
        assertEquals("Sub-1", row.getName());

        // 150 percent is over 100, so after reset the row shows it empty, while the 0.5
        // conductivity entered next stays as typed.
        row.setParameterValue(LossParameter.PERCENT_IMPERVIOUS.getInternalName(), "150");
        row.setParameterValue(LossParameter.HYDRAULIC_CONDUCTIVITY.getInternalName(), "0.5");
        row.reset();

        assertEquals("", row.getPercentImpervious());
        assertEquals("0.5", row.getHydraulicConductivity());
    }

    @Test
    void modelChangesReachTheRow() {
        GreenAmptLoss loss = new GreenAmptLoss((BasinLink) null);
        GreenAmptParameters row = new GreenAmptParameters(new Values(subbasin(), loss));
        loss.setConductivity("0.7");
        assertEquals(loss.getConductivity().toString(), row.getHydraulicConductivity());
    }
}
