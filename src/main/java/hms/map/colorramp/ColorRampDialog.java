/*
 * Edits the minimum, maximum and opacity of a named color ramp in an application-modal dialog. The
 * constructor only keeps the options; initialize must run before the dialog is shown, since it
 * fills the spinners and builds every component. OK saves the ramp file, loads it back through the
 * ramp cache into the ramp set, records it in the session group and then runs the callback.
 */
package hms.map.colorramp;

import hms.Messages;
import hms.map.color.ColorRamp;
import hms.map.color.ColorScale;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

/**
 * A plain color ramp editor (a stand-in for the map's ramp editor): the ramp's minimum, maximum
 * and opacity. OK writes the ramp file, makes its scale the one chosen under the ramp's name and
 * calls the callback; Cancel closes the dialog.
 */
public class ColorRampDialog extends JDialog {

    private final ColorRampOptions options;

    private final JSpinner minimum = new JSpinner(new SpinnerNumberModel(0.0, -1e9, 1e9, 1.0));

    private final JSpinner maximum = new JSpinner(new SpinnerNumberModel(1.0, -1e9, 1e9, 1.0));

    private final JSpinner opacity = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 1.0, 0.05));

    public ColorRampDialog(Window owner, ColorRampOptions options) {
        super(owner, ModalityType.APPLICATION_MODAL);
        this.options = options;
    }

    public void initialize(ColorScale current, ColorRamp ramps, ColorRampGroup group, ColorRampOptions rampOptions,
            String rampName, ActionListener callback) {
        if (current != null) {
            // Breakpoints are keyed by index, so the first entry is the bottom of the range and
            // the last entry its top.
            minimum.setValue(current.getScale().getValues().firstEntry().getValue());
            maximum.setValue(current.getScale().getValues().lastEntry().getValue());
            opacity.setValue(current.getOpacity());
        }
        // Opacity is editable only when both the dialog's options and the options passed in allow
        // it; either one false disables it.
        opacity.setEnabled(options.isOpacityEditable() && rampOptions.isOpacityEditable());
        JPanel fields = new JPanel(new GridLayout(3, 2, 5, 5));
        fields.add(new JLabel(Messages.getString("ColorRamp_Minimum_L")));
        fields.add(minimum);
        fields.add(new JLabel(Messages.getString("ColorRamp_Maximum_L")));
        fields.add(maximum);
        fields.add(new JLabel(Messages.getString("ColorRamp_Opacity_L")));
        fields.add(opacity);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> {
            // The builder takes the last path element of rampName (for a/b/ramp1, ramp1) and the
            // full path; the spinners hold Doubles since their models use doubles.
            ColorRamp.Builder builder = ColorRamp.fromFile(Paths.get(rampName).getFileName().toString(), rampName)
                    .minimum((Double) minimum.getValue()).maximum((Double) maximum.getValue())
                    .opacity((Double) opacity.getValue());
            builder.save();
            ramps.setColorManager(rampName, ColorRamp.getCache().load(rampName));
            group.add(rampName);
            // Disposing first means the callback runs with the dialog closed; its event comes from
            // this dialog with command OK.
            dispose();
            callback.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
        });
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        // Cancel saves nothing and never runs the callback.
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }
}
