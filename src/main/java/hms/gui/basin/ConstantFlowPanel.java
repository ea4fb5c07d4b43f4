package hms.gui.basin;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.Source;

/** The inflow tab of a source with a constant flow: the flow. */
@SuppressWarnings("serial")
public class ConstantFlowPanel extends InflowMethodPanel {

    public ConstantFlowPanel(Source source, Basin basin) {
        super(source, basin);
        addField(Messages.getString("ElementSource_Flow_L"), () -> Double.toString(source.getConstantFlow()),
                text -> setNumber(text, source::setConstantFlow));
    }
}
