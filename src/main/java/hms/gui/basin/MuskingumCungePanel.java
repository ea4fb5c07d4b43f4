package hms.gui.basin;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.kwave.MuskingumCungeRoute;
import hms.model.data.PairedDataType;

/** The routing tab of a reach with the Muskingum-Cunge method (see ReachRoutePanel). */
@SuppressWarnings("serial")
public class MuskingumCungePanel extends ReachRoutePanel {

    public MuskingumCungePanel(Reach reach, Basin basin) {
        super(reach, basin);
        // the eight-point method's cross section: its table and overbank roughness
        if (reach.getRoute() instanceof MuskingumCungeRoute route && route.getSection() != null) {
            var section = route.getSection();
            addChoice(Messages.getString("Global_MCunge_CrossSectionTable"), tableNames(PairedDataType.DISTANCE_ELEVATION_TABLE),
                    section::getSectionName, section::setSectionName);
            addField(Messages.getString("Global_MCunge_LeftManningsN"), () -> valueText(section.getLeftOverbankN()), section::setLeftOverbankN);
            addField(Messages.getString("Global_MCunge_RightManningsN"), () -> valueText(section.getRightOverbankN()), section::setRightN);
        }
    }
}
