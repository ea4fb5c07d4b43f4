package hms.gui.basin;

import hms.Category;
import hms.Messages;
import hms.gui.combo.YesNoCombo;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.Reach;
import hms.model.basin.RouteMethod;
import hms.model.basin.lossgain.ChannelLossGainComponent;

/**
 * The main tab of a reach in the element editor: its description and the methods that choose its
 * other tabs (routing, channel loss, and with sediment on, whether it routes sediment). A method chosen here is set on the reach when the tab
 * applies; the editor then makes that method's tab.
 */
@SuppressWarnings("serial")
public class ReachPanel extends ParameterPanel {

    public ReachPanel(BasinElement element, Basin basin) {
        Reach reach = (Reach) element;
        setEdited(reach);
        addField(Messages.getString("Element_Description_L"), reach::getDescription, text -> {
            reach.setDescription(text);
            return 0;
        });
        addChoice(Messages.getString("ElementReach_RouteMethod_L"), RouteMethod.values(), reach::getRouteMethod, reach::setRouteMethod);
        addChoice(Messages.getString("ElementReach_LossGainMethod_L"), ChannelLossGainComponent.values(), reach::getLossType, reach::setLossType);
        if (reach.isSedimentEnabled()) {
            // whether the reach routes sediment (the basin file's Route Sediment); its sediment tab follows
            String[] yesNo = {YesNoCombo.YES, YesNoCombo.NO};
            addChoice(Messages.getString("ElementReach_Sediment_L"), yesNo, () -> reach.isRouteSediment() ? yesNo[0] : yesNo[1],
                    choice -> reach.setRouteSediment(yesNo[0].equals(choice)));
        }
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
