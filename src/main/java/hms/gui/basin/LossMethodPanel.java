package hms.gui.basin;

import hms.Category;
import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.SubbasinElement;
import hms.model.basin.loss.LossParameters;

/**
 * The loss tab of a subbasin: the parameters of its loss method, for the first or (with the
 * kinematic wave transform) second plane. Each method's tab names the method's parameters the
 * way its block of the basin file does; a value typed here is range-checked and set on the
 * subbasin's loss component, from which the next compute makes its loss model.
 */
@SuppressWarnings("serial")
public abstract class LossMethodPanel extends ParameterPanel {

    protected final Subbasin2 subbasin;
    protected final int part;
    protected final Basin basin;

    protected LossMethodPanel(Subbasin2 subbasin, int part, Basin basin) {
        this.subbasin = subbasin;
        this.part = part;
        this.basin = basin;
        setEdited(subbasin);
    }

    /**
     * The loss parameters of the tab's plane; null with no loss method. The second plane takes the
     * first plane's loss method, as the loss tabs of both planes show it.
     */
    protected LossParameters getLossParameters() {
        if (part == 2) {
            return (LossParameters) subbasin.setSecondLossRateMethod(subbasin.getLossRateMethod());
        }
        return subbasin instanceof SubbasinElement element ? element.getLossComponent() : null;
    }

    /** Adds a row for each parameter of the plane's loss method. */
    protected void addParameterRows() {
        LossParameters loss = getLossParameters();
        if (loss == null) {
            return;
        }
        for (String name : loss.getNames()) {
            addField(Messages.getString(name), () -> loss.getText(name) == null ? "" : loss.getText(name),
                    text -> loss.setText(name, text));
        }
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
