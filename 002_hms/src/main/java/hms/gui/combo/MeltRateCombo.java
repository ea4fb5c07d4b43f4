/*
 * Lists the names of ATI melt rate paired-data records, sorted with the name comparator. The list
 * is filled once, then a MeltRateListener is attached that calls refreshItems whenever such
 * records are added, removed or renamed. Call release to stop those updates.
 */
package hms.gui.combo;

import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.ModelRegistry;
import hms.model.data.DataComparators;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class MeltRateCombo extends JComboBox {

    private transient PairedDataEditor dataListener;

    public MeltRateCombo() {
        refreshItems();
        this.dataListener = new MeltRateListener(this, ModelRegistry.getPairedDataManager());
    }

    final void refreshItems() {

        List<PairedData> lst = ModelRegistry.getPairedDataManager().getRecords(PairedDataType.ATI_MELTRATE);

        // Names come from getName, the same value the listener compares against the saved
        // selection.
        String[] arr = lst.stream().map(PairedData::getName).sorted(DataComparators.nameComparator()).toArray(String[]::new);

        setModel(new DefaultComboBoxModel<>(arr));

    }

    public void release() {
        this.dataListener.release();
    }

}
