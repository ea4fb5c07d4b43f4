/*
 * Offers five BasinOutflowType values by display name, in the order outflowChoices lists them, and
 * maps the selected text back to its type.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.reservoir.BasinOutflowType;

import java.util.List;
import java.util.stream.Collectors;

public class BasinOutflowComboBox extends SearchableComboBox<String> {
    public BasinOutflowComboBox() {
        super();
        setItems(outflowChoices().stream().map(BasinOutflowType::getDisplayName).collect(Collectors.toList()));
    }

    private List<BasinOutflowType> outflowChoices() {
        return List.of(BasinOutflowType.NONE, BasinOutflowType.MODIFIED_PULS,
                BasinOutflowType.SPECIFIED_OUTFLOW, BasinOutflowType.CONTROLLED_OUTFLOW,
                BasinOutflowType.RULE_BASED);
    }

    /**
     * With no selection the result is NONE and no lookup happens; otherwise the text goes through
     * fromDisplayName.
     */
    public BasinOutflowType selectedOutflow() {
        String selectedText = selectedValue();
        return selectedText == null ? BasinOutflowType.NONE : BasinOutflowType.fromDisplayName(selectedText);
    }
}
