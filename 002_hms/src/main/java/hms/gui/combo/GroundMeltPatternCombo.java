/*
 * Lists, sorted by name, only the parameter-value patterns whose parameter kind is ground melt
 * pattern. The list is filled first, then a GroundMeltPatternListener is attached that calls
 * refreshItems when patterns are added, removed or renamed. Call release to end those updates.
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
 * Combo box for choosing a ground melt pattern
 *
 */
@SuppressWarnings("serial")
public class GroundMeltPatternCombo extends JComboBox {
	private transient PairedDataEditor dataListener;
	
	public GroundMeltPatternCombo() {
		refreshItems();
		dataListener = new GroundMeltPatternListener(this, ModelRegistry.getPairedDataManager());
	}
	
	final void refreshItems() {
		List<PairedData> items = ModelRegistry.getPairedDataManager().getPairedData(PairedDataType.PARAMETER_VALUE_PATTERN);
		// Dry melt rate patterns share this paired-data type but are filtered out here;
		// DryMeltPatternCombo lists them.
		String[] arr = items.stream()
				            .filter(pd -> ((ParameterValueAnnualPattern)pd).getParameter().getKind().equals(SnowPatternKind.GROUND_MELT_PATTERN))
				            .map(PairedData::getName)
				            .sorted(DataComparators.nameComparator())
				            .toArray(String[]::new);
		setModel(new DefaultComboBoxModel<>(arr));
	}
	
	public void release() {
		dataListener.release();
	}
}
