package hms.gui;

import hms.gui.combo.TableEditor;
import hms.model.data.PairedDataType;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.lang.reflect.Array;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * Chooser of a paired data table (a grade curve...) beside a table selector: the tables are
 * listed by name, the values of the one picked are shown beside the list, and OK makes it the
 * selector's choice (EDIT mode). Cancel leaves the selector as it was.
 */
@SuppressWarnings("serial")
public class TableDialog extends JDialog {

    private final DialogMode mode;
    private final TableEditor selector;
    private final JList<String> names;
    private final JTextArea values = new JTextArea(12, 24);

    public TableDialog(Frame owner, DialogMode mode, TableEditor selector, Map<String, ?> contents, PairedDataType type) {
        super(owner, type == null ? "" : type.toString(), true);
        this.mode = mode;
        this.selector = selector;
        this.names = new JList<>(contents.keySet().toArray(new String[0]));
        names.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        names.addListSelectionListener(e -> values.setText(text(contents.get(names.getSelectedValue()))));
        names.setSelectedValue(selector.getSelectedName(), true);
        values.setEditable(false);

        JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        ok.addActionListener(e -> choose());
        JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new GridLayout(1, 2, 5, 0));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel south = new JPanel(new BorderLayout());
        south.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        south.add(buttons, BorderLayout.EAST);

        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(names), new JScrollPane(values)),
                BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Shows the dialog until it is closed. */
    public void display() {
        setVisible(true);
    }

    private void choose() {
        String name = names.getSelectedValue();
        if (mode == DialogMode.EDIT && name != null) {
            selector.setSelectedName(name);
        }
        dispose();
    }

    /** The values one row a line: the rows of a two-column table, or the items of a list. */
    private static String text(Object value) {
        if (value == null || !value.getClass().isArray()) {
            return value == null ? "" : value.toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0, n = Array.getLength(value); i < n; i++) {
            Object row = Array.get(value, i);
            if (row != null && row.getClass().isArray()) {
                for (int j = 0, m = Array.getLength(row); j < m; j++) {
                    text.append(j > 0 ? "\t" : "").append(Array.get(row, j));
                }
            } else {
                text.append(row);
            }
            text.append('\n');
        }
        return text.toString();
    }
}
