package hms.gui.editor;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.paired.PairedDataManager;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

/**
 * The progression curve chooser of an element editor: a combo of the project's percent tables,
 * led by the localized "none" entry. It follows the paired-data catalog through a
 * {@link PairedDataListener}, so adding, removing or renaming a percent table rebuilds the list;
 * a curve name given to it is selected on the event thread by a {@link CurveSelectionTask}.
 */
public class ProgressionCurveEditor extends AbstractEditorPanel {

    /** The combo of the curve names; its {@code setSelectedName} marks a name as the loaded one. */
    final CurveCombo curveComboBox = new CurveCombo();

    /** While set, queued selections leave the combo as it is (the panel is closing). */
    volatile boolean ignoreUpdates;

    private final PairedDataManager store;
    private PairedDataListener dataListener;

    /** A chooser of the percent tables of the project's paired-data catalog. */
    public ProgressionCurveEditor() {
        this(ModelRegistry.getPointStore());
    }

    ProgressionCurveEditor(PairedDataManager store) {
        setLayout(new BorderLayout());
        this.store = store;
        curveComboBox.setModel(new DefaultComboBoxModel<>(curveNames()));
        add(curveComboBox, BorderLayout.CENTER);
        if (store != null) {
            dataListener = new PairedDataListener(this, this, store);
        }
    }

    /** The localized "none" entry followed by the percent tables' names in name order. */
    private String[] curveNames() {
        List<String> names = new ArrayList<>();
        if (store != null) {
            for (PairedData data : store.getRecords(PairedDataType.PERCENT_TABLE)) {
                names.add(data.getFullName());
            }
        }
        names.sort(DataComparators.stringComparator());
        names.add(0, Messages.getString("ROB_ProgressionCurve_None"));
        return names.toArray(new String[0]);
    }

    /** Selects the named curve, or "none" for no name or a name the catalog lacks. */
    public void setCurveName(String curveName) {
        SwingUtilities.invokeLater(new CurveSelectionTask(this, curveName));
    }

    /** The selected curve's name; null while "none" is selected. */
    public String getCurveName() {
        Object item = curveComboBox.getSelectedItem();
        if (item == null || item.equals(Messages.getString("ROB_ProgressionCurve_None"))) {
            return null;
        }
        return item.toString();
    }

    /** Lists the catalog's percent tables again, keeping the selected curve while it is listed. */
    void refreshPercentTables() {
        SwingUtilities.invokeLater(() -> {
            if (ignoreUpdates) {
                return;
            }
            // The loaded name stays with the combo, so a curve picked but not applied still shows
            // as a change.
            Object selected = curveComboBox.getSelectedItem();
            curveComboBox.setModel(new DefaultComboBoxModel<>(curveNames()));
            curveComboBox.setSelectedItem(selected);
        });
    }

    /*
     * The hydraulic control whose curve is chosen here (HydraulicsListener, ExtendedHydraulicsListener):
     * a change of its parts, name, parameters, structure, state or time lists the curves again,
     * keeping the selection; enabling a part (or activating it) enables the chooser, disabling,
     * locking or deactivating it disables the chooser. The flag of the refresh methods tells
     * whether the change came from this editor; the listeners pass false.
     */

    void refreshName(boolean fromEditor) {
        refreshPercentTables();
    }

    void refreshParameters(boolean fromEditor) {
        refreshPercentTables();
    }

    void refreshStructure(boolean fromEditor) {
        refreshPercentTables();
    }

    void refreshHydraulicsState() {
        refreshPercentTables();
    }

    void onHydraulicsElementAdded() {
        refreshPercentTables();
    }

    void onHydraulicsElementRemoved() {
        refreshPercentTables();
    }

    void onHydraulicsElementUpdated() {
        refreshPercentTables();
    }

    void onHydraulicsElementMoved() {
        refreshPercentTables();
    }

    void onHydraulicsElementReset() {
        refreshPercentTables();
    }

    void onHydraulicsTimeChanged() {
        refreshPercentTables();
    }

    void onHydraulicsElementEnabled() {
        setChooserEnabled(true);
    }

    void onHydraulicsElementDisabled() {
        setChooserEnabled(false);
    }

    void onHydraulicsElementLocked() {
        setChooserEnabled(false);
    }

    void refreshExtendedHydraulicsState() {
        refreshPercentTables();
    }

    void onExtendedElementAdded() {
        refreshPercentTables();
    }

    void onExtendedElementRemoved() {
        refreshPercentTables();
    }

    void onExtendedElementUpdated() {
        refreshPercentTables();
    }

    void onExtendedElementMoved() {
        refreshPercentTables();
    }

    void onExtendedElementReset() {
        refreshPercentTables();
    }

    void onExtendedTimeChanged() {
        refreshPercentTables();
    }

    void onExtendedElementEnabled() {
        setChooserEnabled(true);
    }

    void onExtendedElementDisabled() {
        setChooserEnabled(false);
    }

    void onExtendedElementLocked() {
        setChooserEnabled(false);
    }

    void onExtendedElementActivated() {
        setChooserEnabled(true);
    }

    void onExtendedElementDeactivated() {
        setChooserEnabled(false);
    }

    /** Enables or disables the curve chooser on the event thread, unless the panel is closing. */
    private void setChooserEnabled(boolean enabled) {
        SwingUtilities.invokeLater(() -> {
            if (!ignoreUpdates) {
                curveComboBox.setEnabled(enabled);
            }
        });
    }

    @Override
    public void close() {
        ignoreUpdates = true;
        if (dataListener != null) {
            dataListener.dispose();
            dataListener = null;
        }
        super.close();
    }

    /** The curve combo; a name set as the loaded one is what {@code isModified} compares with. */
    static final class CurveCombo extends SearchableComboBox<String> {

        void setSelectedName(String name) {
            setUntranslatedName(name);
        }
    }
}
