/*
 * Shows a junction's description as the one editable row of its main tab, and lets the tab serve
 * both the basin and the junction categories.
 */
package hms.gui.basin;

import hms.Category;
import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;

/** The main tab of a junction in the element editor: its description. */
@SuppressWarnings("serial")
public class JunctionPanel extends ParameterPanel {

    public JunctionPanel(BasinElement element, Basin basin) {
        BasinElement4 junction = (BasinElement4) element;
        setEdited(junction);
        // The row reads through getDescription, and the setter stores any typed text and returns 0
        // for it.
        addField(Messages.getString("Element_Description_L"), junction::getDescription, text -> {
            junction.setDescription(text);
            return 0;
        });
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN || category == Category.JUNCTION;
    }
}
