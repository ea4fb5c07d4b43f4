/*
 * Fixed list of parameter sources: --None-- first, then the localized storm-pattern label and the
 * grid-name label.
 */
package hms.gui.combo;

import hms.Messages;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ParameterSourceCombo extends JComboBox<String> {

    /**
     * Public so callers can compare the selected item against these localized labels.
     */
    public static final String STORM_PATTERN_PARAMETER = Messages.getString("ParameterValueSampleCreator_StormPatternParameter");
    public static final String GRID_NAME_PARAMETER = Messages.getString("ParameterValueSampleCreator_GridNameParameter");

    public ParameterSourceCombo(){
        String [] list = new String[]{
            "--None--",
            STORM_PATTERN_PARAMETER,
            GRID_NAME_PARAMETER
        };
        setModel(new DefaultComboBoxModel<>(list));
    }
}
