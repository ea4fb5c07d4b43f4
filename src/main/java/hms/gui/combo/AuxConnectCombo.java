package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.ReservoirElement;

import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultComboBoxModel;

/**
 * The chooser of the element a reservoir sends its auxiliary flow to: "--None--" followed by the
 * names of the basin's other elements the reservoir may link to (isUpstreamOf: not upstream of
 * it, not fed by it already) and its current target, in the basin's order. The item loaded with setSelection is the original, so isModified tells whether the user
 * picked another.
 */
@SuppressWarnings("serial")
public class AuxConnectCombo extends SearchableComboBox<String> {

    public AuxConnectCombo(ReservoirElement reservoir) {
        List<String> names = new ArrayList<>();
        names.add(NONE);
        Basin basin = reservoir.getBasin();
        if (basin != null) {
            for (BasinElement4 element : basin.getElements()) {
                if (element != reservoir && (element.isUpstreamOf(reservoir) || element == reservoir.getAuxiliaryTarget())) {
                    names.add(element.getName());
                }
            }
        }
        setItems(names);
    }

    /** Selects the element named as the loaded one; null or an unknown name selects "--None--". */
    public void setSelection(String name) {
        setValue(name == null || ((DefaultComboBoxModel<String>) getModel()).getIndexOf(name) < 0 ? NONE : name);
    }
}
