/*
 * Base for a diversion's sediment tab: the constructor keeps the diversion and basin for
 * subclasses and makes the diversion the panel's edited element before subclasses add fields.
 */
package hms.gui.basin;

import hms.Category;
import hms.model.basin.Basin;
import hms.model.basin.Diversion;

/** The sediment tab of a diversion: the values of its sediment method. */
@SuppressWarnings("serial")
public abstract class DiversionSedimentPanel extends ParameterPanel {

    protected final Diversion diversion;
    protected final Basin basin;

    protected DiversionSedimentPanel(Diversion diversion, Basin basin) {
        this.diversion = diversion;
        this.basin = basin;
        setEdited(diversion);
    }

    /**
     * Returns true only for the basin and diversion categories.
     */
    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN || category == Category.DIVERSION;
    }
}
