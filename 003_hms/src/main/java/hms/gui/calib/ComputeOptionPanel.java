package hms.gui.calib;

import hms.Messages;
import hms.gui.ComputeToggle;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The ComputeOptionPanel class is a panel which has a single check box for computing ops at
 * the end of a dialog.
 */
public class ComputeOptionPanel extends JPanel implements ComputeToggle {
    private JCheckBox computeCheckBox;

    @Override
    public boolean isComputeEnabled() {
        return computeCheckBox.isSelected();
    }

    final ApplyResetCloseEditor owner;

    ComputeOptionPanel(ApplyResetCloseEditor owner) {
        super();
        this.owner = owner;
        setLayout(new FlowLayout(FlowLayout.TRAILING));
        computeCheckBox = new JCheckBox(Messages.getString("ForecastCalibEditor_ComputeOption"));
        // The option starts checked; isComputeEnabled reads the live checkbox state on every call.
        computeCheckBox.setSelected(true);
        add(computeCheckBox);
    }
}
