package hms.gui.combo;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;

import java.util.List;

/**
 * The erosion limit of a reach's sediment routing, by its shown name: none, or the length to
 * depth ratio.
 */
@SuppressWarnings("serial")
public class ErosionLimitComboBox extends SearchableComboBox<String> {

    public ErosionLimitComboBox() {
        setItems(List.of(Messages.get("ReachSed_ErosionLimit_None"), Messages.get("ReachSed_ErosionLimit_LDRatio")));
    }
}
