/*
 * Lists five fixed TrapType labels and asks selectItem for --None--. getSelectedTrap maps the
 * selected text back with fromLabel.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.reservoir.SedimentMethodType;

import java.util.List;
import java.util.stream.Collectors;

/** Combo box containing list of trap type options
 *
 */
public class TrapTypeCombo extends SearchableComboBox<String> {

    public TrapTypeCombo() {
        List<SedimentMethodType> options = availableTraps();
        setItems(options
                .stream()
                .map(SedimentMethodType::getLabel)
                .collect(Collectors.toList()));
        selectItem("--None--");
    }

    /**
     * Public and rebuilt on every call. The order here is the display order, and List.of returns
     * an immutable list.
     */
    public List<SedimentMethodType> availableTraps() {
        return List.of(
                SedimentMethodType.BRUNE_VARIABLE_TRAP,
                SedimentMethodType.CHEN_VARIABLE_TRAP,
                SedimentMethodType.ZERO,
                SedimentMethodType.SPECIFIED_RELEASE,
                SedimentMethodType.PASS_THROUGH);
    }

    public SedimentMethodType getSelectedTrap() {
        return SedimentMethodType.fromLabel(getSelectedText());
    }
}
