package hms.gui.basin;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widget.TrackedTextField;
import hms.model.ModelComponent;
import hms.model.data.PairedDataType;
import hms.model.data.XYTable;

import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import hec.heclib.util.HecDoubleArray;

/**
 * The header of the paired-data editor: the table's name and description, its entry type (Manual:
 * the rows are kept in the project's paired-data file; External: they are read from a record of a
 * data store file), and for External entries the store file (units field, the file named by the
 * table's getUnits) with its chooser button and the record's pathname (comment field, the table's
 * getLabel). Parameter-value tables add their element, parameter and label choices, tables that
 * are not percent or probability tables their source, unit hydrograph tables their intervals.
 * Rows are laid out three to a line (label, field, spacer or button); the first nine are always
 * there, the rest are rebuilt for the entry type (RebuildLayoutTask). The values are loaded and,
 * after apply, reloaded through the Set*Task steps.
 */
@SuppressWarnings("serial")
public class ParameterEntryPanel extends JPanel {

    /** The intervals of unit hydrograph tables, in minutes (SetIntervalComboTask). */
    private static final int[] INTERVALS = {1, 2, 3, 4, 5, 6, 10, 15, 20, 30, 60, 120, 180, 240, 360, 480, 720, 1440};

    /** Set once the editor is closed; updates queued before then do nothing (the steps test it). */
    boolean disposed;
    /** The component whose save permission decides what may be edited. */
    final ModelComponent owner;
    final XYTable dataObject;
    final PairedDataType dataType;

    final TrackedTextField valueField = new TrackedTextField("", false, 0);
    final TrackedTextField descriptionField = new TrackedTextField("", false, 0);
    final SearchableComboBox<String> entryTypeCombo = new SearchableComboBox<>(new String[] {
        Messages.getString("PD_EntryType_Manual"), Messages.getString("PD_EntryType_External")});
    final JLabel messageLabel = new JLabel();
    final JLabel unitsLabel = new JLabel(Messages.getString("PD_DssFile_L"));
    final TrackedTextField unitsField = new TrackedTextField("", false, 0);
    final JButton unitsButton = new JButton("...");
    final JLabel commentLabel = new JLabel(Messages.getString("PD_Pathname_L"));
    final TrackedTextField commentField = new TrackedTextField("", false, 0);
    final JCheckBox optionCheckBox = new JCheckBox(Messages.getString("PD_ReadOnly_L"));
    final JLabel primaryLabel = new JLabel(Messages.getString("PD_Element_L"));
    final SearchableComboBox<String> primaryCombo = new SearchableComboBox<>(new String[] {""});
    final JLabel secondaryLabel = new JLabel(Messages.getString("PD_Parameter_L"));
    final SearchableComboBox<String> secondaryCombo = new SearchableComboBox<>(new String[] {""});
    final JLabel tertiaryLabel = new JLabel(Messages.getString("PD_Label_L"));
    final SearchableComboBox<String> tertiaryCombo = new SearchableComboBox<>(new String[] {""});
    final JLabel sourceLabel = new JLabel(Messages.getString("PD_Source_L"));
    final SearchableComboBox<String> sourceCombo = new SearchableComboBox<>();
    final JLabel intervalLabel = new JLabel(Messages.getString("PD_Interval_L"));
    final SearchableComboBox<String> intervalCombo = new SearchableComboBox<>(intervalLabels(INTERVALS));
    final JLabel longIntervalLabel = new JLabel(Messages.getString("PD_LongInterval_L"));
    final SearchableComboBox<String> longIntervalCombo = new SearchableComboBox<>(intervalLabels(longIntervals()));

    public ParameterEntryPanel(ModelComponent owner, XYTable dataObject) {
        super(new GridLayout(0, 3, 6, 4));
        this.owner = owner;
        this.dataObject = dataObject;
        this.dataType = dataObject.getType();
        add(new JLabel(Messages.getString("PD_Name_L")));
        add(valueField);
        add(createSpacer());
        add(new JLabel(Messages.getString("PD_Description_L")));
        add(descriptionField);
        add(createSpacer());
        add(new JLabel(Messages.getString("PD_EntryType_L")));
        add(entryTypeCombo);
        add(messageLabel);
        entryTypeCombo.setSelectedIndex(0);
        entryTypeCombo.addActionListener(e -> {
            new RebuildLayoutTask(this).run();
            new EnableStateRefresher(this).run();
        });
        unitsButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(unitsField.getText());
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                unitsField.setText(chooser.getSelectedFile().getPath());
            }
        });
        load();
    }

    /** Shows the table's values as saved. */
    void load() {
        new SetFieldValueTask(this, dataObject.getName()).run();
        descriptionField.setValue(dataObject.getDescription());
        new SetEntryTypeTask(this, dataObject.isValid()).run();
        new SetUnitTask(this, dataObject.getUnits()).run();
        new SetCommentTask(this, dataObject.getLabel()).run();
        optionCheckBox.setSelected(dataObject.isReadOnly());
        new SetLabelTextTask(this, dataType.toString()).run();
        new RebuildLayoutTask(this).run();
        new EnableStateRefresher(this).run();
    }

    /**
     * Gives the table what changed in the header: description, the entry type with the store file
     * and pathname (an External table is read again from its record), the read-only flag; then
     * shows the table as saved. Gives the text of what it refused, or null.
     */
    public String apply() {
        boolean external = Messages.getString("PD_EntryType_External").equals(entryTypeCombo.getSelectedItem());
        if (external && (unitsField.getText().trim().isEmpty() || commentField.getText().trim().isEmpty())) {
            return Messages.getString("PD_External_Incomplete");
        }
        if (descriptionField.isModified()) {
            dataObject.setDescription(descriptionField.getText().trim());
        }
        if (external) {
            dataObject.indexOfPart(unitsField.getText().trim(), false, commentField.getText().trim(), false);
            dataObject.refresh();
        } else if (dataObject.isValid()) {
            // the rows read from the record stay, now kept in the project's file
            dataObject.getValues(new HecDoubleArray(), new HecDoubleArray());
            dataObject.indexOfPart("", false, "", false);
        }
        dataObject.setEditable(!optionCheckBox.isSelected());
        load();
        return null;
    }

    /** An empty cell of the layout's third column. */
    JComponent createSpacer() {
        return (JComponent) Box.createHorizontalStrut(0);
    }

    /**
     * Enables the controls that depend on the entry type: the store file, pathname and read-only
     * option are edited for External entries only.
     */
    void refreshControls() {
        boolean external = Messages.getString("PD_EntryType_External").equals(entryTypeCombo.getSelectedItem());
        boolean permitted = owner.savePermitted();
        unitsField.setEnabled(permitted && external);
        unitsButton.setEnabled(permitted && external);
        commentField.setEnabled(permitted && external);
        optionCheckBox.setEnabled(permitted && external);
        // the table's name is changed by renaming it in the explorer
        valueField.setEditable(false);
    }

    private static String[] intervalLabels(int[] minutes) {
        String[] labels = new String[minutes.length];
        for (int i = 0; i < minutes.length; i++) {
            labels[i] = minutes[i] < 60 ? minutes[i] + " " + Messages.getString("PD_Minutes")
                    : minutes[i] / 60 + (minutes[i] % 60 == 0 ? "" : ":" + minutes[i] % 60) + " " + Messages.getString("PD_Hours");
        }
        return labels;
    }

    /** The long intervals (SetLongIntervalComboTask): those to 4 hours, then each hour to a day. */
    private static int[] longIntervals() {
        int[] minutes = new int[34];
        System.arraycopy(INTERVALS, 0, minutes, 0, 14);
        for (int i = 14; i < 34; i++) {
            minutes[i] = 300 + (i - 14) * 60;
        }
        return minutes;
    }
}
