/*
 * Lists, sorted by name, the parameter value patterns whose parameter is the wet melt rate, and
 * keeps that list current. A paired-data listener built in the constructor rebuilds the list when
 * any parameter value pattern is added, removed or renamed, then restores the selection. Call
 * release when the combo is dropped.
 */
package hms.gui.combo;

import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;
import hms.model.data.ParameterValueAnnualPattern;
import hms.model.data.paired.PairedDataManager;
import hms.model.met.snow.SnowPatternKind;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box for choosing a wet melt rate pattern: the parameter value patterns made for the wet
 * melt rate, kept in step as patterns are added, removed or renamed.
 */
@SuppressWarnings("serial")
public class WetMeltPatternCombo extends JComboBox {
	private transient PairedDataEditor dataListener;

	public WetMeltPatternCombo() {
		refreshItems();
		dataListener = new WetMeltPatternListener(this, ModelRegistry.getPairedDataManager());
	}

	final void refreshItems() {
		List<PairedData> items = ModelRegistry.getPairedDataManager().getPairedData(PairedDataType.PARAMETER_VALUE_PATTERN);
		// Every record of this type is cast to ParameterValueAnnualPattern, and patterns for other
		// snow parameters are dropped here. The listener's broader type test therefore still
		// yields only wet melt names.
		String[] arr = items.stream()
				.filter(pd -> ((ParameterValueAnnualPattern) pd).getParameter().getKind().equals(SnowPatternKind.WET_MELT_RATE))
				.map(PairedData::getName)
				.sorted(DataComparators.nameComparator())
				.toArray(String[]::new);
		setModel(new DefaultComboBoxModel<>(arr));
	}

	/**
	 * Call when the combo is discarded to release the listener.
	 */
	public void release() {
		dataListener.release();
	}

	private static class WetMeltPatternListener extends PairedDataEditor {
		final WetMeltPatternCombo combo;

		WetMeltPatternListener(WetMeltPatternCombo combo, PairedDataManager dataManager) {
			super(dataManager);
			this.combo = combo;
		}

		@Override
		public void itemAdded(PairedData item) {
			// This fires for patterns of any parameter, but the rebuild filters them; the old
			// selection is put back, or cleared if it was null.
			if (item.getType().equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
				Object selected = combo.getSelectedItem();
				combo.refreshItems();
				combo.setSelectedItem(selected);
			}
		}

		@Override
		public void itemRemoved(PairedData item) {
			if (item.getType().equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
				String selected = String.valueOf(combo.getSelectedItem());
				combo.refreshItems();
				// A removed pattern that was selected leaves nothing selected, not the new model's
				// first name.
				if (selected.equals(item.getName())) {
					combo.setSelectedIndex(-1);
				} else {
					combo.setSelectedItem(selected);
				}
			}
		}

		@Override
		public void itemRenamed(String oldName, PairedData item) {
			if (item.getType().equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
				String selected = String.valueOf(combo.getSelectedItem());
				combo.refreshItems();
				// A selected pattern is followed to its new name; other selections keep their
				// unchanged name.
				if (selected.equals(oldName)) {
					combo.setSelectedItem(item.getName());
				} else {
					combo.setSelectedItem(selected);
				}
			}
		}
	}
}
