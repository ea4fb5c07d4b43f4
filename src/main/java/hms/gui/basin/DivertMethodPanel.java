/*
 * Base for a diversion's divert tab: subclasses such as the constant method's tab call this
 * constructor, which stores the diversion and basin and marks the diversion as edited, then add
 * their fields.
 */
package hms.gui.basin;

import hms.Category;
import hms.model.basin.Basin;
import hms.model.basin.Diversion;

/** The divert tab of a diversion: the values of its divert method. */
@SuppressWarnings("serial")
public abstract class DivertMethodPanel extends ParameterPanel {

    protected final Diversion diversion;
    protected final Basin basin;

    protected DivertMethodPanel(Diversion diversion, Basin basin) {
        this.diversion = diversion;
        this.basin = basin;
        setEdited(diversion);
    }

    /**
     * True only for the basin and diversion categories, as for the sediment tab.
     */
    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN || category == Category.DIVERSION;
    }
}
