// STAND-IN for an outside plotting class (hec.gfx2d.PlotPropertiesDialog), written from the
// project's own calls: a plain dialog that edits a graph's title.
package hec.gfx2d;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Graph properties dialog: the title of the graph.
 */
public class PlotPropertiesDialog extends JDialog {

    private final JTextField titleField = new JTextField(30);
    private G2dPanel panel;

    public PlotPropertiesDialog(Frame owner, boolean modal) {
        super(owner, modal);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        ok.addActionListener(e -> {
            if (panel != null) {
                panel.setTitle(titleField.getText());
                panel.paintGfx();
            }
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(titleField, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public void setG2dPanel(G2dPanel panel) {
        this.panel = panel;
        titleField.setText(panel.getTitlePanel().label().getText());
    }
}
