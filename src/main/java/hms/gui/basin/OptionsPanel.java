package hms.gui.basin;

import hms.Category;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;

/**
 * The options tab of an element in the element editor: the gage of the flow observed at the
 * element, against which its computed outflow is compared.
 */
@SuppressWarnings("serial")
public class OptionsPanel extends ParameterPanel {

    public OptionsPanel(BasinElement element, Basin basin) {
        BasinElement4 edited = (BasinElement4) element;
        setEdited(edited);
        addField("Observed Flow", () -> edited.getFlowGageName() == null ? "" : edited.getFlowGageName(),
                edited::setObservedFlowGage);
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
