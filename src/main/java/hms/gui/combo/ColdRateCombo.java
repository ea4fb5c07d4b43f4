package hms.gui.combo;

import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.ModelRegistry;
import hms.model.data.DataComparators;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Lists the names of the project's ATI cold rate paired data, the way MeltRateCombo lists the
 * melt rates; ColdRateComboListener refreshes it when cold rate items are added, removed or
 * renamed.
 */
@SuppressWarnings("serial")
public class ColdRateCombo extends JComboBox {

    private transient PairedDataEditor dataListener;

    public ColdRateCombo() {
        refreshItems();
        // Registered after the first refreshItems so the model already exists.
        this.dataListener = new ColdRateComboListener(this, ModelRegistry.getPairedDataManager());
    }

    final void refreshItems() {
        List<PairedData> lst = ModelRegistry.getPairedDataManager().getRecords(PairedDataType.ATI_COLDRATE);

        // Sorted names of all cold rate paired data; no data gives an empty model.
        String[] arr = lst.stream().map(PairedData::getName).sorted(DataComparators.nameComparator()).toArray(String[]::new);

        setModel(new DefaultComboBoxModel<>(arr));
    }

    public void release() {
        this.dataListener.release();
    }
}
