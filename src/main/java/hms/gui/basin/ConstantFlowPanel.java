package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Source;

/** The inflow tab of a source with a constant flow: the flow. */
@SuppressWarnings("serial")
public class ConstantFlowPanel extends InflowMethodPanel {

    public ConstantFlowPanel(Source source, Basin basin) {
        super(source, basin);
        addField("Flow", () -> Double.toString(source.getConstantFlow()),
                text -> setNumber(text, source::setConstantFlow));
    }
}
