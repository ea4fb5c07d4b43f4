package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Source;

/** The sediment tab of a source whose sediment comes from a sediment gage (see SourceSedimentPanel). */
@SuppressWarnings("serial")
public class GageSedimentPanel extends SourceSedimentPanel {

    public GageSedimentPanel(Source source, Basin basin) {
        super(source, basin);
    }
}
