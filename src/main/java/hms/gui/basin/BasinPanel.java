package hms.gui.basin;

import hms.Category;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * A tab of a subbasin's element editor that edits part of the subbasin (a kinematic wave
 * collector): the subbasin, the basin whose save permission enables its fields, and a title and
 * help line the tab puts above its rows (buildComponents). The editor's write is commitValues, its
 * message line setMessage; released is set once the tab was released, so updates queued before
 * then do nothing.
 */
@SuppressWarnings("serial")
public abstract class BasinPanel extends BasePanel {

    protected Subbasin2 basinModel;
    protected Basin permissions;
    protected boolean released;
    protected JLabel titleLabel;
    protected JLabel helpLabel;

    protected BasinPanel(Subbasin2 basinModel, Basin basin) {
        this.basinModel = basinModel;
        this.permissions = basin;
    }

    /** Makes the title (the subbasin's name) and the help line; the tab adds them to its layout. */
    public void buildComponents() {
        titleLabel = new JLabel(basinModel.getName());
        Font font = titleLabel.getFont();
        titleLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        helpLabel = new JLabel(" ");
    }

    /** Writes the tab's fields into the subbasin; true when every value was taken. */
    public abstract boolean commitValues();

    /** Shows the message on the tab's help line. */
    public abstract void setMessage(String message);

    @Override
    public boolean commit() {
        boolean done = commitValues();
        if (basinModel != null) {
            basinModel.componentChanged();
        }
        return done;
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
