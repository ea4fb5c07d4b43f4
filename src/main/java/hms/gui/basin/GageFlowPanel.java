package hms.gui.basin;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.Source;

/** The inflow tab of a source whose flow is that of a discharge gage: the gage's name. */
@SuppressWarnings("serial")
public class GageFlowPanel extends InflowMethodPanel {

    public GageFlowPanel(Source source, Basin basin) {
        super(source, basin);
        addField(Messages.getString("ElementSource_DischargeGage_L"), source::getFlowGage, text -> {
            source.setFlowGage(text);
            return 0;
        });
    }
}
