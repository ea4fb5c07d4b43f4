package hms.gui;

import hms.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 * A modal chooser for a combo box of named data (grids, paired data tables, elements, gages): a
 * table of the names and their descriptions. OK (or a double click) selects the chosen name in the
 * combo, as if the user had picked it there; Cancel leaves the combo as it was. The kind names the
 * dialog: its title key is "Chooser_" plus the kind's name plus "_Title", as for {@link ChooserKind}.
 */
public class ChooserDialog extends BaseDialog {

    public static final int ELEMENTS = 0;
    public static final int GAGES = 1;
    public static final int PAIRED_DATA = 2;
    public static final int GRID = 3;

    private static final String[] KIND_NAMES = {"ELEMENTS", "GAGES", "PAIRED_DATA", "GRID"};

    private final int kind;
    private final JComboBox<?> target;
    private final List<String> names = new ArrayList<>();
    private final JTable table;

    public ChooserDialog(Frame owner, int kind, JComboBox<?> target, SortedMap<String, String> choices) {
        super(owner);
        setModal(true);
        this.kind = kind;
        this.target = target;
        setTitle(Messages.get("Chooser_" + KIND_NAMES[kind] + "_Title"));

        DefaultTableModel model = new DefaultTableModel(
                new Object[] {Messages.get("Chooser_Name"), Messages.get("Chooser_Description")}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (Map.Entry<String, String> e : choices.entrySet()) {
            names.add(e.getKey());
            model.addRow(new Object[] {e.getKey(), e.getValue() == null ? "" : e.getValue()});
        }
        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && table.getSelectedRow() >= 0) {
                    choose();
                }
            }
        });
        Object current = target.getSelectedItem();
        int row = current == null ? -1 : names.indexOf(current.toString());
        if (row >= 0) {
            table.setRowSelectionInterval(row, row);
        }

        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> choose());
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> closeDialog());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);

        JScrollPane scroll = new JScrollPane(table);
        scroll.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    /** The kind of data the dialog chooses (GRID, PAIRED_DATA ...). */
    public int getKind() {
        return kind;
    }

    /** Selects the chosen name in the combo and closes; with no row chosen it only closes. */
    private void choose() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            target.setSelectedItem(names.get(table.convertRowIndexToModel(row)));
        }
        closeDialog();
    }

    /** Shows the chooser and waits until it is closed. */
    public void showDialog() {
        setVisible(true);
    }

    public void open() {
        showDialog();
    }

    public void display() {
        showDialog();
    }
}
