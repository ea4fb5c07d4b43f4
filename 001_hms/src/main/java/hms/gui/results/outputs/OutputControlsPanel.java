/*
 * Lays out a filter row, the output-control table and Save and Close buttons, and passes filter
 * changes, saving and closing on to the table model. The constructor must load data first, because
 * the layout reads seriesModel and the name lists. Listeners are bound last, because the filter
 * combo boxes exist only after layout. Closing by button or by window asks to save when the model
 * reports unsaved changes, and saving writes the rows to the selector before saving the project
 * run log.
 */
package hms.gui.results.outputs;

import hms.Hms;
import hms.Messages;
import hms.client.view.ElementSelector;
import hms.util.DefaultLabels;
import hms.gui.ColumnStyler;
import hms.gui.components.table.HeaderRenderer;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.DataElement;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;

public class OutputControlsPanel extends JPanel implements WindowListener {

     /**
      * First entry of both filter combos, meaning no filter.
      */
     static final String noneLabel = Messages.get("TS_Output_Controls_None_Selection");

     /**
      * Read once when the class loads, so later look-and-feel changes are not picked up.
      */
     static final Color disabledColor = UIManager.getColor("ComboBox.disabledForeground");
     static final Color foregroundColor = UIManager.getColor("ComboBox.foreground");
    private JComboBox<String> elementFilter;
    private JComboBox<String> typeFilter;
    private final JButton saveButton = new JButton(Messages.get("TS_Output_Controls_Save"));
    private final JButton closeButton = new JButton(Messages.get("TS_Output_Controls_Close"));

     /**
      * Field initializers run before the constructor body, so an overriding loadData may append to
      * these lists.
      */
     List<String> elementNames = new ArrayList<>();
     transient List<DataElement> elements = new ArrayList<>();
     List<String> typeNames = new ArrayList<>();
    private final JTable table = new JTable();

     /**
      * Assigned by loadData; the layout, the filters and saving all go through it.
      */
     SeriesTableModel seriesModel;

     final transient ComputeResult specification;
    private final JDialog dialog;

    public OutputControlsPanel(ComputeResult specification, JDialog dialog) {
        this.dialog = dialog;
        this.specification = specification;
        loadData();
        buildLayout();
        bindListeners();
    }

    /**
     * Loads the table model and the filter choices from the basin, then releases the basin.
     */
    void loadData() {

        BasinModel basinProxy = ModelRegistry.getProject().getBasinProxy(specification.getBasinId());
        Basin basin = basinProxy.acquire();

        try {

            // The model loads its rows while the basin is still acquired, before the finally
            // releases it.
            seriesModel = new SeriesTableModel(basin, specification);
            elementNames = basin.getNetwork().getElementNames();
            elementNames.add(0, noneLabel);
            List allNodes = basin.getNetwork().getNodes();
            // typeNames is built from elements in the same order, so combo index i + 1 maps to
            // elements.get(i).
            elements = ElementSelector.selectFrom(specification.getMetId(), allNodes);
            typeNames = new ArrayList<>();
            elements.forEach(x -> typeNames.add(x.toString()));
            typeNames.add(0, noneLabel);
        } finally {
            basinProxy.release();
        }
    }

    /**
     * Constructs the layout of the panel and the table cell editors and renderers
     */
    private void buildLayout() {

        setLayout(new GridBagLayout());

        // One constraints object is reused for all three rows; weightx stays 1 throughout, and
        // only the table row gets vertical weight and fills both ways.
        JPanel northPanel = buildFilterPanel();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;

        c.gridheight = 1;
        c.gridwidth = 1;

        c.weighty = 0;
        c.weightx = 1;

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;

        c.insets = new Insets(10, 10, 0, 10);
        add(northPanel, c);

        table.setModel(seriesModel);

        String label = DefaultLabels.label(specification.getTimeStep());
        // The interval column edits and renders from the labels of the current unit system, and
        // the renderer also gets the default label.
        table.getColumnModel().getColumn(3).setCellEditor(new ChoiceCellEditor(DefaultLabels.labels(specification.getTimeStep()).toArray(new String[0])));
        table.getColumnModel().getColumn(3).setCellRenderer(new ControlRecord(DefaultLabels.labels(specification.getTimeStep()).toArray(new String[0]), label));

        // The header renderer of the include column is given the model itself.
        table.getColumnModel().getColumn(0).setHeaderRenderer(new IncludeHeaderRenderer(seriesModel, table.getTableHeader()));

        table.getTableHeader().setReorderingAllowed(false);

        table.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxCellRenderer());

        // One renderer instance serves both the element column and the series column.
        SeriesCellRenderer r = new SeriesCellRenderer(this);

        table.getColumnModel().getColumn(1).setCellRenderer(r);
        table.getColumnModel().getColumn(2).setCellRenderer(r);

        table.setRowHeight(20);
        table.getTableHeader().setDefaultRenderer(new HeaderRenderer());
        ColumnStyler.apply(table);

        c.gridx = 0;
        c.gridy = 1;

        c.gridheight = 1;
        c.gridwidth = 1;

        c.weighty = 1;

        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;

        c.insets = new Insets(10, 10, 0, 10);
        add(new JScrollPane(table), c);

        JPanel bottomPanel = buildButtonPanel();

        c.gridx = 0;
        c.gridy = 2;

        c.gridheight = 1;
        c.gridwidth = 1;

        c.weighty = 0;

        c.fill = GridBagConstraints.NONE;
        // The button row keeps its preferred size in the lower right.
        c.anchor = GridBagConstraints.SOUTHEAST;

        c.insets = new Insets(10, 10, 0, 10);
        add(bottomPanel, c);
    }

    private JPanel buildButtonPanel() {

        JPanel bottomPanel = new JPanel();

        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.LINE_AXIS));
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 0));

        // Glue pushes both buttons to the right edge.
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(saveButton);
        bottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        bottomPanel.add(closeButton);

        return bottomPanel;
    }

    private JPanel buildFilterPanel() {

        elementFilter = new JComboBox<>(elementNames.toArray(new String[0]));
        typeFilter = new JComboBox<>(typeNames.toArray(new String[0]));

        JPanel northPanel = new JPanel();

        northPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        northPanel.add(new JLabel(Messages.get("TS_Output_Controls_Element_Filter")));
        northPanel.add(elementFilter);
        northPanel.add(new JLabel(Messages.get("TS_Output_Controls_Type_Filter")));
        northPanel.add(typeFilter);

        return northPanel;
    }

    private void bindListeners() {

        // A change in either combo reapplies both filters together.
        elementFilter.addActionListener(this::onFilterChanged);
        typeFilter.addActionListener(this::onFilterChanged);
        // Save keeps the dialog open; only Close disposes it.
        saveButton.addActionListener(e -> save());
        closeButton.addActionListener(this::onCloseClicked);
    }

    private void onCloseClicked(ActionEvent e) {
        // Runs before dispose, so the prompt still has a live panel as its parent.
        confirmSave();
        dialog.dispose();
    }

    private void confirmSave() {

        // No prompt appears when nothing changed, and answering No discards the edits once the
        // dialog closes.
        if (seriesModel.hasUnsavedChanges()) {

            int v = JOptionPane.showConfirmDialog(this, Messages.get("TS_Output_Controls_Save_Warning"),
                    Messages.get("TS_Output_Controls_Save_Warning_Title"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (v == JOptionPane.YES_OPTION) {
                save();
            }
        }

    }

    private void save() {
        // Edits are written into the selector first, and then the project run log is saved.
        seriesModel.applyEdits();
        Hms.hmsEngine().project().saveRunLog();
    }

    private void onFilterChanged(ActionEvent event) {
        seriesModel.applyFilter(selectedElement(), selectedType());
    }

    private String selectedElement() {

        String elementName = null;

        Object name = elementFilter.getSelectedItem();

        // Index 0 is the none entry, so it and an empty selection both give null, meaning no
        // element filter.
        if (elementFilter.getSelectedIndex() > 0 && name != null) {
            elementName = name.toString();
        }

        return elementName;
    }

    private DataElement selectedType() {

        DataElement type = null;

        // Example: index 3 selects elements.get(2), while index 0 or -1 gives null.
        if (typeFilter.getSelectedIndex() > 0) {
            type = elements.get(typeFilter.getSelectedIndex() - 1);
        }

        return type;
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The dialog's own close operation runs after this listener, so the prompt comes before
        // the window goes.
        confirmSave();
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }
}
