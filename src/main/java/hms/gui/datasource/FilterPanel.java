package hms.gui.datasource;

import hms.Messages;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The filter row of the data-source manager: which rows are shown (the model's "filter" events),
 * a button that shows only the rows whose file is missing and one that shows every row.
 */
class FilterPanel extends JPanel {
    private final JLabel shown = new JLabel(Messages.getString("DataSourceNoFilter"));

    FilterPanel(DataSourceTable table) {
        super(new FlowLayout(FlowLayout.LEFT, 6, 0));
        add(new JLabel(Messages.getString("DataSourceFilter")));
        add(shown);
        JButton missing = new JButton(Messages.getString("DataSourceMissingButton"));
        missing.addActionListener(e -> table.applyFilter(new hms.gui.dialogs.datasource.DataSourceFilter()));
        add(missing);
        JButton all = new JButton(Messages.getString("DataSourceAllButton"));
        all.addActionListener(e -> table.showAll());
        add(all);
        table.getTableModel().addChangeListener(e -> {
            if ("filter".equals(e.getPropertyName())) {
                SwingUtilities.invokeLater(() -> shown.setText(String.valueOf(e.getNewValue())));
            }
        });
    }
}
