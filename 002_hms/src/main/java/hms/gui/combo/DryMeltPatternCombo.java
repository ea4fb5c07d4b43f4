/*
 * Lists, sorted by name, only the parameter-value patterns whose parameter kind is dry melt rate.
 * The list is filled before a DryMeltPatternListener is attached, and that listener calls
 * refreshItems when patterns change. Call release to detach it.
 */
package hms.gui.combo;

import hms.model.data.PairedDataType;
import hms.model.data.ParameterValueAnnualPattern;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.DataComparators;
import hms.model.met.snow.SnowPatternKind;
import hms.model.data.ModelRegistry;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box for choosing a dry melt rate pattern
 *
 */
@SuppressWarnings("serial")
public class DryMeltPatternCombo extends JComboBox {
	private transient PairedDataEditor dataListener;
	
	public DryMeltPatternCombo() {
		refreshItems();
		dataListener = new DryMeltPatternListener(this, ModelRegistry.getPairedDataManager());
	}
	
	final void refreshItems() {
		List<PairedData> items = ModelRegistry.getPairedDataManager().getPairedData(PairedDataType.PARAMETER_VALUE_PATTERN);
		// Patterns of the ground melt kind share this paired-data type but are kept out here;
		// GroundMeltPatternCombo lists them instead.
		String[] arr = items.stream()
				            .filter(pd -> ((ParameterValueAnnualPattern)pd).getParameter().getKind().equals(SnowPatternKind.DRY_MELT_RATE))
				            .map(PairedData::getName)
				            .sorted(DataComparators.nameComparator())
				            .toArray(String[]::new);
		setModel(new DefaultComboBoxModel<>(arr));
	}
	
	public void release() {
		dataListener.release();
	}
}
