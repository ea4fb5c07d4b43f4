package hms.gui.basin;

import hms.gui.diameter.Descriptors;
import hms.gui.diameter.EditorRow;
import hms.gui.diameter.ParameterSink;
import hms.gui.diameter.DiscretizationItem;
import hms.gui.sediment.SedimentElement;
import hms.model.basin.identifiers.Identifier;
import hms.model.basin.identifiers.NameIdentifier;

/**
 * One element's row of a basin table window ({@link BasinFrame}): its values as the table edits
 * them, written to the element on Apply (refresh); the calculator sets its parameters by key.
 */
public interface SummaryRow extends DiscretizationItem, ParameterSink, SedimentElement {

    /** The element row the calculator keys its results by: the row of the element's name. */
    @Override
    default EditorRow getEditorRow() {
        return Descriptors.getRow(getName());
    }

    /** The element the row stands for, as the calculator's expressions key it (its name). */
    @Override
    default Identifier getId() {
        return NameIdentifier.of(getName());
    }

    /** The calculator's result for the parameter of that key. */
    @Override
    default void setValue(String key, String value) {
        setParameter(key, value);
    }
}
