package hms.gui.actions2;

import hms.Messages;
import hms.model.element.ComponentType;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * The entries of the current compute box of the compute toolbar: the localized prefix of the
 * compute's kind, a space and its name ("Run: Run 1"); the first entry stands for none.
 */
final class ComputeCombo {

	private ComputeCombo() {
	}

	static String prefix(ComponentType type) {
		return switch (type) {
			case RUN -> Messages.getString("MainFrame_CurrentCompute_Run");
			case TRIAL -> Messages.getString("MainFrame_CurrentCompute_Trial");
			case FORECAST -> Messages.getString("MainFrame_CurrentCompute_Forecast");
			case DEPTH_AREA -> Messages.getString("MainFrame_CurrentCompute_DepthArea");
			case MONTE_CARLO -> Messages.getString("MainFrame_CurrentCompute_Uncertainty");
			default -> type.name();
		};
	}

	static String text(ComponentType type, String name) {
		return prefix(type).concat(" " + name);
	}

	/**
	 * Selects the entry of the compute, adding it when the box does not hold it yet; a compute of a
	 * kind the box does not list (an ensemble or frequency analysis) selects the entry for none.
	 */
	static void select(MainFrame mainFrame, ComponentType type, String name) {
		if (name == null) {
			return;
		}
		if (!ComboBoxSupport.lists(type)) {
			mainFrame.resetComputeCombo();
			return;
		}
		JComboBox combo = mainFrame.getComputeComboBox();
		String text = text(type, name);
		if (text.equals(combo.getSelectedItem())) {
			return;
		}
		if (((DefaultComboBoxModel) combo.getModel()).getIndexOf(text) < 0) {
			combo.addItem(text);
		}
		combo.setSelectedItem(text);
	}

	/** A compute of the kind selected in the box gives way to the first entry (none). */
	static void clear(MainFrame mainFrame, ComponentType type) {
		JComboBox combo = mainFrame.getComputeComboBox();
		Object selected = combo.getSelectedItem();
		if (combo.getSelectedIndex() > 0 && selected instanceof String s && s.startsWith(prefix(type) + " ")) {
			combo.setSelectedIndex(0);
		}
	}
}
