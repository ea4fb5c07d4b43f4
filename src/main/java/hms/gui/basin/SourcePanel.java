/*
 * Builds a source's main tab from two rows: a free-text description, and a choice among all
 * SourceInflowMethod values. Each row is read and written through the source's own getter and
 * setter.
 */
package hms.gui.basin;

import hms.Category;
import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.Source;
import hms.model.basin.SourceInflowMethod;

/** The main tab of a source in the element editor: its description and inflow method. */
@SuppressWarnings("serial")
public class SourcePanel extends ParameterPanel {

    public SourcePanel(BasinElement element, Basin basin) {
        // Throws ClassCastException unless the element is a Source.
        Source source = (Source) element;
        setEdited(source);
        addField(Messages.getString("Element_Description_L"), source::getDescription, text -> {
            source.setDescription(text);
            // The write callback always returns 0 after storing the text.
            return 0;
        });
        addChoice(Messages.getString("ElementSource_InflowMethod_L"), SourceInflowMethod.values(), source::getInflowMethod, source::setInflowMethod);
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
