package hms.gui.basin;

import hms.Category;
import hms.gui.editor.ReservoirEditor;
import hms.gui.reservoir.ReservoirElementView;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.Reservoir;

/**
 * The main tab of a reservoir in the element editor: 003's reservoir element view (its header,
 * route method, the rows of its route and its sediment choice), written and released with the tab;
 * for the basin's reservoir (002 Reservoir) it is 002's ReservoirEditor, whose rows follow the
 * reservoir's route method.
 */
@SuppressWarnings("serial")
public class ReservoirPanel extends ParameterPanel {

    public ReservoirPanel(BasinElement element, Basin basin) {
        setEdited((BasinElement4) element);
        ReservoirElementView view = element instanceof Reservoir reservoir
                ? new ReservoirEditor(reservoir, basin) : new ReservoirElementView(element, basin);
        addPanel(view);
        addApply(view::save, view::dispose);
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN || category == Category.RESERVOIR;
    }
}
