package hms.gui.basin;

import hms.Category;
import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.Diversion;
import hms.model.basin.diversion.SedimentMethod;
import hms.model.basin.diverter.DiversionType;
import java.util.ArrayList;
import java.util.List;

/**
 * The main tab of a diversion in the element editor: its description and its divert method,
 * which chooses its divert tab, the element it diverts to and, with sediment on, its sediment method.
 */
@SuppressWarnings("serial")
public class DiversionPanel extends ParameterPanel {

    public DiversionPanel(BasinElement element, Basin basin) {
        Diversion diversion = (Diversion) element;
        setEdited(diversion);
        addField(Messages.getString("Element_Description_L"), diversion::getDescription, text -> {
            diversion.setDescription(text);
            return 0;
        });
        addChoice(Messages.getString("ElementDiversion_DivertMethod_L"), DiversionType.values(), diversion::findComputationAncestor,
                diversion::setDiverterType);
        // the element the diverted flow goes to: any other element of the basin, or none
        List<String> names = new ArrayList<>(List.of(""));
        for (BasinElement4 other : basin.getElements()) {
            if (other != diversion) {
                names.add(other.getName());
            }
        }
        addChoice(Messages.getString("ElementDiversion_DivertTo_L"), names.toArray(new String[0]), () -> diversion.sedimentSeries() == null ? ""
                : diversion.sedimentSeries().getTarget().getName(), to -> {
                    if (diversion.sedimentSeries() != null) {
                        diversion.applyConfig(diversion.sedimentSeries());
                    }
                    if (!to.isEmpty()) {
                        basin.connectDivert(diversion.getName(), to, true);
                    }
                });
        // with sediment on, how the diversion divides its inflow's sediment
        if (diversion.isSedimentPresent()) {
            addChoice(Messages.getString("ElementDiversion_SedimentMethod_L"), SedimentMethod.values(), () -> diversion.enableRouting() == null ? null
                    : diversion.enableRouting().getMethod(), diversion::setSedimentMethod);
        }
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN || category == Category.DIVERSION;
    }
}
