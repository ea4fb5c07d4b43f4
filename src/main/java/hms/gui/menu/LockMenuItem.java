package hms.gui.menu;

import hms.model.basin.BasinModel;

import javax.swing.JCheckBoxMenuItem;

/**
 * A check box entry of a basin model's popup for one of the basin's locks. It is bound to the
 * basin model it locks, which its action listener reads back when the entry is chosen.
 */
public class LockMenuItem extends JCheckBoxMenuItem {

    private BasinModel basinModel;

    public LockMenuItem(String text) {
        super(text);
    }

    /** Binds the entry to the basin model whose lock it shows and sets. */
    public void bind(BasinModel basinModel) {
        this.basinModel = basinModel;
    }

    /** The basin model the entry is bound to; null when not bound. */
    public BasinModel getBasinModel() {
        return basinModel;
    }
}
