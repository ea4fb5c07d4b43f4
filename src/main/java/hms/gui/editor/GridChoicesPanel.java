package hms.gui.editor;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel of four grid choices, each a combo of grid names with its chooser button, and four
 * further controls of its own. SetControlsEnabledTask enables or disables them together: a combo
 * and its button only while the combo offers a choice (more than one entry).
 */
@SuppressWarnings("serial")
class GridChoicesPanel extends JPanel {

    JComboBox<?> firstCombo;
    JButton firstButton;
    JComboBox<?> secondCombo;
    JButton secondButton;
    JComboBox<?> thirdCombo;
    JButton thirdButton;
    JComboBox<?> fourthCombo;
    JButton fourthButton;

    JComponent firstControl;
    JComponent secondControl;
    JComponent thirdControl;
    JComponent fourthControl;
}
