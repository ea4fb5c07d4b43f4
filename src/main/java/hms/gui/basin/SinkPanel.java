/*
 * Builds the sink's main tab from a single description row, read through the sink's getter and
 * written through its setter.
 */
package hms.gui.basin;

import hms.Category;
import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;

/** The main tab of a sink in the element editor: its description. */
@SuppressWarnings("serial")
public class SinkPanel extends ParameterPanel {

    public SinkPanel(BasinElement element, Basin basin) {
        // Throws ClassCastException unless the element is a BasinElement4.
        BasinElement4 sink = (BasinElement4) element;
        setEdited(sink);
        addField(Messages.getString("Element_Description_L"), sink::getDescription, text -> {
            sink.setDescription(text);
            // The write callback returns an int, and this one always returns 0 after storing the
            // text.
            return 0;
        });
    }

    @Override
    public boolean supports(Category category) {
        // The tab serves both the basin and the sink categories.
        return category == Category.BASIN || category == Category.SINK;
    }
}
