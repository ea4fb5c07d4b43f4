/*
 * Shows the labels of five fixed ElementKind values, NONE first, in the order listed in
 * availableModes. getSelectedMode maps the selected label back with fromLabel.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.ElementKind;

import java.util.List;
import java.util.stream.Collectors;

/** Combo box containing list of {@link ElementKind} options
 *
 */
public class BasinModeCombo extends SearchableComboBox<String> {

    public BasinModeCombo() {
        setItems(availableModes()
                .stream()
                .map(ElementKind::getLabel)
                .collect(Collectors.toList()));
    }

    /**
     * The order of this list is the display order.
     */
    private List<ElementKind> availableModes() {
        return List.of(
                ElementKind.NONE,
                ElementKind.MODIFIED_PULS,
                ElementKind.SPECIFIED_OUTFLOW,
                ElementKind.CONTROLLED_OUTFLOW,
                ElementKind.RULE_BASED);
    }

    public ElementKind getSelectedMode() {
        String selected = getSelectedText();
        // A null selection yields NONE without calling fromLabel; any other text goes to fromLabel
        // unchanged.
        return selected == null
                ? ElementKind.NONE
                : ElementKind.fromLabel(selected);
    }
}
