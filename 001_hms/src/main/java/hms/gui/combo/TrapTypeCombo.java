/*
 * Lists five fixed TrapType labels and asks selectItem for --None--. getSelectedTrap maps the
 * selected text back with fromLabel.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.sediment.TrapType;

import java.util.List;
import java.util.stream.Collectors;

/** Combo box containing list of trap type options
 *
 */
public class TrapTypeCombo extends SearchableComboBox<String> {

    public TrapTypeCombo() {
        List<TrapType> options = availableTraps();
        setItems(options
                .stream()
                .map(TrapType::getLabel)
                .collect(Collectors.toList()));
        selectItem("--None--");
    }

    /**
     * Public and rebuilt on every call. The order here is the display order, and List.of returns
     * an immutable list.
     */
    public List<TrapType> availableTraps() {
        return List.of(
                TrapType.BRUNE_VARIABLE_TRAP,
                TrapType.CHEN_VARIABLE_TRAP,
                TrapType.ZERO,
                TrapType.SPECIFIED_RELEASE,
                TrapType.PASS_THROUGH);
    }

    public TrapType getSelectedTrap() {
        return TrapType.fromLabel(getSelectedText());
    }
}
