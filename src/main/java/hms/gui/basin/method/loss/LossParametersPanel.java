package hms.gui.basin.method.loss;

import app.basin.lossgw.InfiltrationLossPanel;
import app.infiltration.panel.LossPanel;
import hms.gui.basin.LossMethodPanel;
import hms.model.basin.Basin;
import hms.model.basin.ParameterBlock;
import hms.model.basin.Subbasin2;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.GriddedDeficitConstantInput;
import hms.model.basin.greenampt.LossMethodType;

/**
 * The loss tab of a subbasin whose loss method has its own parameter panel: Green and Ampt (the
 * infiltration loss panel) and gridded deficit and constant (the gridded loss panel) on the
 * first plane; the other methods it serves (linear deficit and constant, the gridded SCS, soil
 * moisture and Green and Ampt methods, and any method on the second plane) list their
 * parameters as the loss tabs do.
 */
@SuppressWarnings("serial")
public class LossParametersPanel extends LossMethodPanel {

    public LossParametersPanel(Subbasin2 subbasin, Basin basin, int part) {
        super(subbasin, part, basin);
        LossMethodType method = part == 2 ? null : subbasin.getLossRateMethod();
        if (method == LossMethodType.GREEN_AMPT && subbasin instanceof SubbasinElement sub
                && sub.getLossComponent() != null) {
            sub.getLossComponent().setUnitSystem(basin.getUnitSystem());
            InfiltrationLossPanel loss = new InfiltrationLossPanel(sub.getLossComponent());
            addRows(loss::getRowComponents, loss::addPropertyChangeListener, loss::commit, loss::detach);
        } else if (method == LossMethodType.GRIDDED_DEFICIT_CONSTANT && subbasin instanceof SubbasinElement sub) {
            // the subbasin's own gridded loss (the run's); applied, it is written to the basin file's block
            GriddedDeficitConstantInput input = (GriddedDeficitConstantInput) sub.getGriddedLoss();
            ParameterBlock block = sub.getLossComponent().getParameters();
            LossPanel loss = new LossPanel(input);
            addRows(loss::getEditorComponents, loss::addPropertyChangeListener, () -> {
                loss.apply();
                block.setText("Moisture Deficit Grid", input.getInitialLossGrid());
                block.setText("Maximum Deficit Grid", input.getMaximumLossGrid());
                block.setText("Percolation Rate Grid", input.getConstantLossGrid());
                block.setText("Impervious Area Grid", input.getImperviousGrid());
                block.setText("Initial Deficit Scale", input.getInitialLossRatio().toString());
                block.setText("Maximum Deficit Scale", input.getMaximumLossRatio().toString());
                block.setText("Percolation Rate Scale", input.getConstantLossRatio().toString());
                block.setText("Impervious Area Scale", input.getImperviousRatio().toString());
            }, loss::dispose);
        } else {
            addParameterRows();
        }
    }
}
