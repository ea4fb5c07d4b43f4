/*
 * Lists the keys of a sorted map. Picking one fills a read-only two-column table with the x and y
 * arrays of its value, when that value is a PairedValues. List selection events go to showRows,
 * which clears and refills the one table model the dialog shares. The constructor preselects the
 * combo's current item, so the dialog opens with that entry's rows already shown.
 */
package hms.gui;

import hec.model.PairedValues;
import hms.Messages;
import hms.model.data.PairedDataType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 * A modal chooser of a paired data table for a combo box: the names of the tables on the left, the
 * rows of the one picked on the right. OK selects the picked name in the combo, as if the user had
 * picked it there; Cancel leaves the combo as it was.
 */
public class DiversionChooser extends BaseDialog {

    private final JComboBox<?> target;
    private final SortedMap<?, ?> tables;
    private final JList<Object> names;
    private final DefaultTableModel rows;

    public DiversionChooser(Frame owner, ChooserKind kind, JComboBox<?> target, SortedMap<?, ?> tables,
            PairedDataType type) {
        super(owner);
        setModal(true);
        setTitle(Messages.get(kind.titleKey()));
        this.target = target;
        this.tables = tables;

        // The names come from the map's keys once, at construction, so the list follows the map's
        // sorted order and does not show keys added later.
        names = new JList<>(tables.keySet().toArray());
        names.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        names.addListSelectionListener(e -> {
            // Events fired while the selection is still adjusting are skipped, so the table is
            // rebuilt once for each settled choice.
            if (!e.getValueIsAdjusting()) {
                showRows(names.getSelectedValue());
            }
        });
        // The column headers are the type's text plus " X" and " Y", and the table starts with no
        // rows; overriding isCellEditable keeps every cell read-only.
        rows = new DefaultTableModel(new Object[] {type.toString() + " X", type.toString() + " Y"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        JTable table = new JTable(rows);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(names), new JScrollPane(table));
        split.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> {
            Object chosen = names.getSelectedValue();
            // If nothing is selected, OK still closes the dialog and the combo keeps its item.
            if (chosen != null) {
                target.setSelectedItem(chosen);
            }
            closeDialog();
        });
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> closeDialog());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);

        // If the combo's item is null or is not a key of the map, nothing is preselected and the
        // table starts empty.
        Object current = target.getSelectedItem();
        if (current != null && tables.containsKey(current)) {
            names.setSelectedValue(current, true);
        }
    }

    private void showRows(Object name) {
        // Clearing first means a null name, or a value that is not a PairedValues, leaves the
        // table empty.
        rows.setRowCount(0);
        Object data = name == null ? null : ((Map<?, ?>) tables).get(name);
        if (data instanceof PairedValues values) {
            double[] x = values.getXArray();
            double[] y = values.getYArray();
            // The row count is the shorter array's length: an x of length 3 and a y of length 2
            // give 2 rows.
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                rows.addRow(new Object[] {x[i], y[i]});
            }
        }
    }

    /** Shows the chooser and waits until it is closed. */
    public void open() {
        setVisible(true);
    }
}
