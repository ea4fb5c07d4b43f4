/*
 * Offers six SedimentMethodType values by display name, in the order trapChoices returns, starts
 * on the inherited defaultItem, and converts between selection and type through display names.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.reservoir.SedimentMethodType;

import java.util.List;

public class TrapComboBox extends SearchableComboBox<String> {
    public TrapComboBox() {
        super();
        setItems(trapChoices().stream().map(SedimentMethodType::getDisplayName).toList());
        // Selects the defaultItem held by SearchableComboBox, after the items exist.
        selectItem(defaultItem);
    }

    /**
     * The list order is the order shown; a type not listed here is never a choice.
     */
    public List<SedimentMethodType> trapChoices() {
        return List.of(SedimentMethodType.BRUNE_VARIABLE_TRAP,
                SedimentMethodType.CHEN_VARIABLE_TRAP,
                SedimentMethodType.EFFICIENCY_TRAP,
                SedimentMethodType.ZERO,
                SedimentMethodType.SPECIFIED_RELEASE,
                SedimentMethodType.PASS_THROUGH);
    }

    public SedimentMethodType selectedTrap() {
        return SedimentMethodType.fromDisplayName(selectedValue());
    }

    /**
     * Selects by display name, matching how selectedTrap reads it back.
     */
    public void setTrap(SedimentMethodType trap) {
        selectItem(trap.getDisplayName());
    }
}
