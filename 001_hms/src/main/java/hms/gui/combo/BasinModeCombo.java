/*
 * Shows the labels of five fixed ElementKind values, NONE first, in the order listed in
 * availableModes. getSelectedMode maps the selected label back with fromLabel.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.reservoir.BasinOutflowType;

import java.util.List;
import java.util.stream.Collectors;

/** Combo box containing list of {@link ElementKind} options
 *
 */
public class BasinModeCombo extends SearchableComboBox<String> {

    public BasinModeCombo() {
        setItems(availableModes()
                .stream()
                .map(BasinOutflowType::getLabel)
                .collect(Collectors.toList()));
    }

    /**
     * The order of this list is the display order.
     */
    private List<BasinOutflowType> availableModes() {
        return List.of(
                BasinOutflowType.NONE,
                BasinOutflowType.MODIFIED_PULS,
                BasinOutflowType.SPECIFIED_OUTFLOW,
                BasinOutflowType.CONTROLLED_OUTFLOW,
                BasinOutflowType.RULE_BASED);
    }

    public BasinOutflowType getSelectedMode() {
        String selected = getSelectedText();
        // A null selection yields NONE without calling fromLabel; any other text goes to fromLabel
        // unchanged.
        return selected == null
                ? BasinOutflowType.NONE
                : BasinOutflowType.fromLabel(selected);
    }
}
