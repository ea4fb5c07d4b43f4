package hms.gui.editors;

import hec.heclib.util.HecDoubleArray;
import hms.Messages;
import hms.model.met.frequency.DepthAreaReduction;
import hms.model.met.frequency.FrequencyHypotheticalMethod;
import hms.util.DataTimeUtil;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The window the frequency storm editor's calculate button opens: for each standard duration the
 * point depth entered and the depth reduced for the storm area by the storm's depth-area reduction
 * method (given the storm size first, as the storm's validation does). Opens on construction.
 */
class FrequencyResults extends JFrame {

	FrequencyResults(FrequencyHypotheticalMethod storm) {
		super(Messages.get("Frequency_Results_Title"));
		int[] minutes = FrequencyHypotheticalMethod.DURATIONS_MINUTES;
		HecDoubleArray depthArray = storm.getDepthArray();
		int count = Math.min(minutes.length, depthArray.numberElements());
		double[] durations = new double[count];
		double[] depths = new double[count];
		for (int i = 0; i < count; i++) {
			durations[i] = minutes[i];
			depths[i] = depthArray.element(i).value();
		}
		double[] reduced = depths;
		DepthAreaReduction reduction = storm.getDepthAreaReduction();
		if (reduction != null) {
			reduction.setStormSize(storm.getStormSize());
			reduced = reduction.adjust(durations, depths.clone());
		}

		DefaultTableModel model = new DefaultTableModel(new Object[] {
				Messages.get("Frequency_Results_Duration"), Messages.get("Frequency_Results_PointDepth"),
				Messages.get("Frequency_Results_ReducedDepth")}, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (int i = 0; i < count; i++) {
			model.addRow(new Object[] {FrequencyPanel.depthLabels[i], cell(depths[i], depths[i]),
					reduced != null && i < reduced.length ? cell(depths[i], reduced[i]) : null});
		}
		JTable table = new JTable(model);
		JLabel size = new JLabel(Messages.get("Frequency_Results_StormSize") + " " + storm.getStormSize().getDisplayValue() + " " + storm.getStormSize().getUnits());
		size.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		getContentPane().add(size, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
	}

	/**
	 * A depth as the storm editor's table shows it: empty where the point depth is missing
	 * (DataTimeUtil rejects it), so is its reduced depth.
	 */
	private static Object cell(double point, double depth) {
		return DataTimeUtil.isValidValue(point) ? depth : "";
	}
}
