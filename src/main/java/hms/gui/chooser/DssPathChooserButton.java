package hms.gui.chooser;

import hec.heclib.dss.HecDssCatalog;
import hms.IconResources;
import hms.gui.widgets.ValueField;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The browse button beside a record path field: it lists the records of a store file and puts
 * the chosen path into the field.
 */
public class DssPathChooserButton extends JButton {

    private final ValueField field;

    public DssPathChooserButton(ValueField field) {
        super(IconResources.get("DIALOG_OpenFile"));
        this.field = field;
    }

    /**
     * Shows the record paths of the store file and puts the chosen one into the field. A missing
     * file or a file without records leaves the field as it is.
     */
    public void chooseDssFile(String fileName) {
        if (fileName == null || fileName.isBlank() || !new File(fileName.trim()).exists()) {
            return;
        }
        HecDssCatalog catalog = new HecDssCatalog(fileName.trim());
        String[] paths;
        try {
            paths = catalog.getCatalog(true, null);
        } finally {
            catalog.done();
        }
        if (paths == null || paths.length == 0) {
            return;
        }
        Object chosen = JOptionPane.showInputDialog(SwingUtilities.getWindowAncestor(this), null, getToolTipText(),
                JOptionPane.PLAIN_MESSAGE, getIcon(), paths, field.getText());
        if (chosen != null) {
            field.setText(chosen.toString());
        }
    }
}
