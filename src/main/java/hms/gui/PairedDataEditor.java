package hms.gui;

import hms.Hms;
import hms.Messages;
import hms.copy.CopyTask;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The window the explorer's paired-data popup opens on a table (PairedDataCopyAction): the name
 * and description of a copy of the table. OK copies the table under that name (CopyTask, as the
 * explorer's other copy entries do) and closes the window; Cancel closes it. The explorer, made
 * inactive while the window is open, is active again once it closes.
 */
@SuppressWarnings("serial")
public class PairedDataEditor extends JDialog {

    private static final Logger logger = Logger.getLogger(PairedDataEditor.class.getName());

    private final PairedData data;
    private final JTextField nameField;
    private final JTextField descriptionField = new JTextField(24);

    public PairedDataEditor(Frame owner, PairedData data) {
        super(owner, Messages.getString("PE1_Popup_Paired_Copy"), true);
        this.data = data;
        this.nameField = new JTextField(data.getName(), 24);
        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel(Messages.getString("PE1_Copy_Name")));
        fields.add(nameField);
        fields.add(new JLabel(Messages.getString("PE1_Copy_Description")));
        fields.add(descriptionField);
        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> {
            copy();
            dispose();
        });
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** Shows the window until it closes; then the explorer is active again. */
    public void display() {
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
        if (Hms.hmsFrame() != null && Hms.hmsFrame().getExplorer() != null) {
            Hms.hmsFrame().getExplorer().setActive(true);
        }
    }

    /** Copies the table under the name given; the same name or no name copies nothing. */
    private void copy() {
        String newName = nameField.getText().trim();
        if (newName.isEmpty() || newName.equals(data.getName())) {
            return;
        }
        try {
            Integer result = new CopyTask(PairedDataType.getFunctionType(data.getType()), data.getName(), newName,
                    descriptionField.getText()).execute();
            if (result != 0) {
                logger.log(Level.WARNING, "copy of {0} to {1} failed", new Object[] {data.getName(), newName});
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
