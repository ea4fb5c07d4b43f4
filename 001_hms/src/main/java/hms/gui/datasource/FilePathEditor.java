/*
 * Cell editor for the path column: a panel with a FilePathField showing the record's path and a
 * small button that opens a file chooser limited to the configured extensions. The editor is its
 * own editor value, so the table model reads the chosen path through toString. The renderer's
 * colours come from the validity queries, which ask the field. Choosing a file updates the field
 * text and sends a "selected" property event; the record changes only when the table writes the
 * value back.
 */
package hms.gui.datasource;

import hms.IconResources;
import hms.Messages;
import hms.gui.FileChooserField;
import hms.gui.widgets.FileField;
import hms.model.data.FieldLimits;
import hms.model.data.ModelRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellEditor;

/**
 * Class to render the path for editing in the DataSource Manager.
 * Implements a text field and button to change the path.
 */
public class FilePathEditor extends AbstractCellEditor
    implements ActionListener, TableCellEditor {

    private final JPanel panel;
    private final FileField pathField;
    /**
     * Extensions are given without the dot. An empty array means no filter, and the chooser then
     * uses its accept-all filter.
     */
    private String[] extensions;
    /**
     * Carries the "selected" event fired after a file is chosen.
     */
    PropertyChangeSupport changeSupport;
    /**
     * Passed to the chooser button before each chooser opens. It defaults to a message text and
     * can be replaced through setPropertiesFileName.
     */
    private String propertiesFileName;

    public FilePathEditor(PatternRecord entry) {
        extensions = new String[0];
        changeSupport = new PropertyChangeSupport(this);
        // Nothing interesting with this panel
        this.panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        // The field gets the record as well as its path, so its validity test can ask the record.
        this.pathField = new FilePathField(this, entry.getPath(),
            FieldLimits.PATH.getMaxLength(), entry);
        // Set default "special" filename to display
        propertiesFileName = Messages.getString("DataSourcePropertiesFileName");
        panel.add(pathField);
        FileChooserField openPathButton = new FileChooserField();
        openPathButton.setIcon(IconResources.getIcon("DIALOG_OpenFile"));
        // Setting the minimum, maximum and preferred size to 20 by 20 keeps BoxLayout from
        // stretching the button.
        openPathButton.setMinimumSize(new Dimension(20, 20));
        openPathButton.setMaximumSize(new Dimension(20, 20));
        openPathButton.setPreferredSize(new Dimension(20, 20));
        openPathButton.addActionListener(e -> {
            chooseFile(openPathButton);
        });
        panel.add(openPathButton);
        panel.add(Box.createHorizontalGlue());
    }

    /**
     * Allow user to select a file without affecting project state.
     */
    private void chooseFile(FileChooserField chooserField) {
        // Without a button there is no current file to start from, so nothing opens.
        if ( chooserField == null ) {
            return;
        }
        
        // Pass the properties file name on to the chooser button
        chooserField.setPropertiesFileName(propertiesFileName);

        // Start the file chooser dialog at the button's current file
        JFileChooser fc = new JFileChooser(chooserField.getCurrentFile());
        fc.setDialogTitle(Messages.getString("DataSourceSelectFileTitle"));
        Dimension dim = new Dimension(600, 400);
        fc.setMinimumSize(dim);
        fc.setPreferredSize(dim);

        // With extensions such as dss and tif, only files with those endings are offered; with
        // none, the chooser shows all files.
        if ( extensions.length > 0 ) {
            fc.setAcceptAllFileFilterUsed(false);
            // Add a filter for the recognized extensions
            String desc = "All recognized files";
            fc.addChoosableFileFilter(new FileNameExtensionFilter(desc,
                extensions));
        } else {
            fc.setAcceptAllFileFilterUsed(true);
        }

        // Select the current project file field
        String str = pathField.getText();
        // When the field refers to the project file, the chooser starts on the project's file name
        // instead of the field text.
        if ( !isUsingProjectFile() ) {
            fc.setSelectedFile(new File(str));
        } else {
            fc.setSelectedFile(new File(ModelRegistry.getProject()
                .projectFileName()));
        }

        // showOpenDialog blocks until the chooser closes; cancelling or an error leaves the field
        // and the button unchanged.
        int returnVal = fc.showOpenDialog(panel.getParent());
        if ( returnVal == JFileChooser.APPROVE_OPTION ) {
            // Set text in the project file field
            File pf = fc.getSelectedFile();
            pathField.setText(pf.toString());
            // Set the new default file
            chooserField.setCurrentFile(pf);
            // Broadcast the selected file path
            changeSupport.firePropertyChange("selected", null, pf.toString());
        }
    }
    
    // Must override the interface for a cell editor
    @Override
    public Object getCellEditorValue() {
        // The editor itself is the value, so setValueAt receives a FilePathEditor and reads its
        // trimmed text through toString.
        return this;
    }
    // Must override the interface for a cell editor
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected, int row, int column) {
        // The same panel is returned for every cell, and the table position and value are ignored,
        // because each editor already wraps one record.
        return panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Only actions from a JButton open a chooser. The chooser is set up as in chooseFile, but
        // this method only sets the field text: it does not update the button's current file or
        // fire the "selected" event.
        if ( ! (event.getSource() instanceof JButton) )
            return;
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(Messages.getString("DataSourceSelectFileTitle"));
        Dimension dim = new Dimension(600, 400);
        fc.setMinimumSize(dim);
        fc.setPreferredSize(dim);

        if ( extensions.length > 0 ) {
            fc.setAcceptAllFileFilterUsed(false);
            // Add a filter for the recognized extensions
            String desc = "All recognized files";
            fc.addChoosableFileFilter(new FileNameExtensionFilter(desc,
                extensions));
        } else {
            fc.setAcceptAllFileFilterUsed(true);
        }

        // Select the current project file field
        String str = pathField.getText();
        if ( !isUsingProjectFile() ) {
            fc.setSelectedFile(new File(str));
        } else {
            fc.setSelectedFile(new File(ModelRegistry.getProject()
                .projectFileName()));
        }

        int returnVal = fc.showOpenDialog(panel.getParent());
        if ( returnVal == JFileChooser.APPROVE_OPTION ) {
            // Set text in the project file field
            File pf = fc.getSelectedFile();
            pathField.setText(pf.toString());
        }
    }

    public void setExtensions(String[] fileExt) {
        // The array is stored as given; an empty array turns filtering off.
        extensions = fileExt;
    }

    /**
     * Get the file reference without any leading or trailing whitespace.
     * @return After trim() is executed.
     */
    @Override
    public String toString() {
        // Field text "  a.dss " gives "a.dss".
        return pathField.getText().trim();
    }

    /**
     * Determine whether file reference is valid.
     * @return True for a valid file reference.
     */
    public boolean isValid() {
        // Valid here means that the record's path differs from its model's, through
        // FilePathField.isValidPath, so an unedited path reports false.
        return pathField.isValidPath();
    }

    /**
     * Test for a missing file.
     * @return True for a missing file.
     */
    public boolean isMissing() {
        // The field decides whether the referenced file is missing.
        return pathField.isMissingFile();
    }

    /**
     * Test for reference to the project file.
     * @return True if the string is a reference to the project file.
     */
    public boolean isUsingProjectFile() {
        // The field decides whether its text refers to the project file.
        return pathField.isProjectFileReference();
    }

    // Must override the interface for a cell editor
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // A mouse edit needs a double click (click count 1 gives false), so a single click only
        // selects the cell; keyboard and other events start editing at once.
        if ( anEvent instanceof MouseEvent ) {
            MouseEvent me = (MouseEvent) anEvent;
            return me.getClickCount() >= 2;
        }
        return true;
    }

    /**
     * Change the filename that is displayed when the project config
     * file is referenced.
     * @param filename the filename to display
     */
    public void setPropertiesFileName(String filename) {
        this.propertiesFileName = filename;
    }

    public void addChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

}
