package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Source;

/** The sediment tab of a source whose sediment comes from an annual load (see SourceSedimentPanel). */
@SuppressWarnings("serial")
public class AnnualLoadPanel extends SourceSedimentPanel {

    public AnnualLoadPanel(Source source, Basin basin) {
        super(source, basin);
    }
}
