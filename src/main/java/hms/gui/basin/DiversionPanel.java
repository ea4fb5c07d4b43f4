package hms.gui.basin;

import hms.Category;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.DiversionType;

/**
 * The main tab of a diversion in the element editor: its description and its divert method,
 * which chooses its divert tab.
 */
@SuppressWarnings("serial")
public class DiversionPanel extends ParameterPanel {

    public DiversionPanel(BasinElement element, Basin basin) {
        Diversion diversion = (Diversion) element;
        setEdited(diversion);
        addField("Description", diversion::getDescription, text -> {
            diversion.setDescription(text);
            return 0;
        });
        addChoice("Divert Method", DiversionType.values(), diversion::findComputationAncestor,
                diversion::setDiverterType);
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN || category == Category.DIVERSION;
    }
}
