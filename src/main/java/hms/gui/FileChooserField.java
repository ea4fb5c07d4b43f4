package hms.gui;

import hms.gui.widgets.ExtensionFileFilter;
import hms.gui.widgets.FileField;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;

/**
 * Button that opens a file chooser. It remembers the file last chosen, and writes a chosen file
 * into its target field; an empty field or one naming the properties file starts the chooser at
 * the current file.
 */
public class FileChooserField extends JButton {

    private ExtensionFileFilter filter;

    private FileField target;

    private File currentFile;

    private String propertiesFileName;

    public FileChooserField() {
        super();
    }

    public FileChooserField(ImageIcon icon) {
        super(icon);
    }

    public void setFilter(ExtensionFileFilter filter) {
        this.filter = filter;
    }

    public void setTarget(FileField target) {
        this.target = target;
    }

    public void setPropertiesFileName(String propertiesFileName) {
        this.propertiesFileName = propertiesFileName;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    /**
     * Shows the chooser from the target's file (or the current file), and on approval writes the
     * chosen file into the target and makes it the current file.
     */
    public void chooseFile() {
        JFileChooser chooser = new JFileChooser(currentFile);
        if (filter != null) {
            chooser.setFileFilter(filter);
        }
        String text = target == null ? "" : target.getText().trim();
        if (!text.isEmpty() && !text.equals(propertiesFileName)) {
            chooser.setSelectedFile(new File(text));
        }
        if (chooser.showOpenDialog(getParent()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File chosen = chooser.getSelectedFile();
        currentFile = chosen;
        if (target != null) {
            target.setText(chosen.getPath());
        }
    }
}
