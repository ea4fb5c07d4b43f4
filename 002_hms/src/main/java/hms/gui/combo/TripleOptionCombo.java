/*
 * Offers three fixed filter choices in this order: no filter, control point filter and zone
 * filter. Each is labeled with the name its filter class reports.
 */
package hms.gui.combo;

import hms.gui.filter.CpFilter;
import hms.gui.filter.NoFilter;
import hms.gui.filter.ZoneFilter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class TripleOptionCombo extends JComboBox {
	public TripleOptionCombo() {
		String[] options = new String[] { NoFilter.getFilterName(), CpFilter.getFilterName(), ZoneFilter.getFilterName() };
		setModel(new DefaultComboBoxModel<String>(options));
	}
}
