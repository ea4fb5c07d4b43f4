package hms.gui;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The chooser an editor opens beside one of its choice combos: a modal list of the combo's
 * choices, each name with its description, so the user can pick by description. OK (or a double
 * click) selects the chosen name in the combo as a user's choice; Cancel leaves the combo as it
 * is. The kind tells what is listed.
 */
public class ElementChooserDialog extends JDialog {

    /** Basin elements, named with their descriptions. */
    public static final int ELEMENTS = 0;
    /** Gages, named with their display names. */
    public static final int GAGES = 1;
    /** Paired-data tables. */
    public static final int PAIRED_DATA = 2;
    /** Temperature grids, named with their descriptions. */
    public static final int TEMPERATURE_GRID = 3;

    private final int kind;
    private final SearchableComboBox<?> combo;
    private final JTable table;

    /**
     * @param owner the window the dialog belongs to
     * @param kind what is listed ({@link #ELEMENTS}, {@link #GAGES}, ...)
     * @param combo the combo that takes the chosen name
     * @param choices the names in the order shown, each with its description
     */
    public ElementChooserDialog(Frame owner, int kind, SearchableComboBox<?> combo,
            SortedMap<?, ?> choices) {
        super(owner, true);
        this.kind = kind;
        this.combo = combo;

        DefaultTableModel model = new DefaultTableModel(new Object[] {"", ""}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (Map.Entry<?, ?> e : choices.entrySet()) {
            model.addRow(new Object[] {e.getKey(), e.getValue()});
        }
        table = new JTable(model);
        table.setTableHeader(null);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The combo's current choice starts selected.
        Object current = combo.getSelectedItem();
        for (int row = 0; row < model.getRowCount(); row++) {
            if (model.getValueAt(row, 0).equals(current)) {
                table.setRowSelectionInterval(row, row);
            }
        }
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && table.getSelectedRow() >= 0) {
                    choose();
                }
            }
        });

        JButton ok = new JButton(Messages.getString("Global_OK"));
        ok.addActionListener(e -> choose());
        JButton cancel = new JButton(Messages.getString("Global_Cancel"));
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.PAGE_END);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    /** What the dialog lists. */
    public int getKind() {
        return kind;
    }

    /** The name of the selected row; null with none selected. */
    public String getChosenName() {
        int row = table.getSelectedRow();
        return row < 0 ? null : String.valueOf(table.getValueAt(row, 0));
    }

    /** Selects the chosen name in the combo, as the user's choice, and closes. */
    private void choose() {
        String name = getChosenName();
        if (name != null) {
            combo.setSelectedItem(name);
        }
        dispose();
    }

    /** Shows the dialog; it returns once the user has closed it. */
    public void open() {
        setVisible(true);
    }

    public void showDialog() {
        open();
    }
}
