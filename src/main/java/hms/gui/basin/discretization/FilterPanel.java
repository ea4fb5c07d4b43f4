package hms.gui.basin.discretization;

import hms.Messages;
import hms.gui.combo.BasinFilterCombo;
import hms.gui.filter.CpFilter;
import hms.gui.filter.Filter;
import hms.gui.filter.NoFilter;
import hms.gui.filter.SelectionFilter;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The filter choice of a basin table window: no filter, the elements above one control point of
 * the basin, or the elements selected when the window was opened. Each choice is sent to the
 * panel's listeners as a "filterSelection" property change whose new value is the Filter.
 */
public class FilterPanel extends JPanel {

    private final String basinName;
    private final SelectionFilter selection;
    private final JComboBox<String> filterBox;
    private final JLabel cpLabel;
    private final BasinFilterCombo cpBox;

    public FilterPanel(String basinName, SelectionFilter selection) {
        super(new FlowLayout(FlowLayout.TRAILING));
        this.basinName = basinName;
        this.selection = selection;

        JLabel comboLabel = new JLabel(Messages.getString("MetFilter_FilterBy_L"));
        comboLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        comboLabel.setToolTipText(Messages.getString("MetFilter_FilterBy_TT"));
        add(comboLabel);

        // The selection is offered only when there is one (the builder gives null for none).
        DefaultComboBoxModel<String> choices = new DefaultComboBoxModel<>();
        choices.addElement(NoFilter.getFilterName());
        choices.addElement(CpFilter.getFilterName());
        if (selection != null) {
            choices.addElement(SelectionFilter.getFilterName());
            choices.setSelectedItem(SelectionFilter.getFilterName());
        }
        filterBox = new JComboBox<>(choices);
        add(filterBox);

        cpLabel = new JLabel(Messages.getString("MetFilter_SelectCp_L"));
        cpLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        cpLabel.setToolTipText(Messages.getString("MetFilter_SelectCp_TT"));
        cpBox = new BasinFilterCombo(basinName);

        filterBox.addActionListener(e -> {
            rebuild();
            select();
        });
        cpBox.addActionListener(e -> select());
    }

    /** Shows the control point choice only while the control point filter is chosen. */
    private void rebuild() {
        while (getComponentCount() > 2) {
            remove(2);
        }
        if (CpFilter.getFilterName().equals(filterBox.getSelectedItem())) {
            add(cpLabel);
            add(cpBox);
        }
        revalidate();
        repaint();
    }

    /** The filter now chosen. */
    public Filter getFilter() {
        Object choice = filterBox.getSelectedItem();
        if (CpFilter.getFilterName().equals(choice)) {
            return CpFilter.builder()
                    .setBasinId(basinName)
                    .setCpId(String.valueOf(cpBox.getSelectedItem()))
                    .build();
        }
        if (selection != null && SelectionFilter.getFilterName().equals(choice)) {
            return selection;
        }
        return NoFilter.builder().build();
    }

    /**
     * Sends the chosen filter to the listeners again. The old value is null, so it is sent even
     * when it has not changed.
     */
    public void select() {
        firePropertyChange("filterSelection", null, getFilter());
    }

    /** Stops the control point choice from following the basin. */
    public void refresh() {
        cpBox.release();
    }
}
