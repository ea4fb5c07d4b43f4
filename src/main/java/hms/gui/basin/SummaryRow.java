package hms.gui.basin;

import hms.gui.diameter.ParameterSink;
import hms.gui.diameter.DiscretizationItem;

/**
 * One element's row of a basin table window ({@link BasinFrame}): its values as the table edits
 * them, written to the element on Apply (refresh); the calculator sets its parameters by key.
 */
public interface SummaryRow extends DiscretizationItem, ParameterSink {

    /** The element row the calculator keys its results by: the row of the element's name. */
    @Override
    default hms.gui.diameter.EditorRow getEditorRow() {
        return hms.gui.diameter.Descriptors.getRow(getName());
    }
}
