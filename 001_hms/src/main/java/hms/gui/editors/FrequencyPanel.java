/*
 * Swing editor for a frequency-storm meteorologic model: combo boxes and a fifteen-row duration
 * table show the FrequencyHypotheticalMethod held by the model, and apply() writes every selection
 * and table cell back into it. Choices are kept as localized message strings, so each sync method
 * maps a stored value to an item and apply() maps the item back through matching if-chains. Storm
 * and intensity durations decide which table rows take input, the area-reduction and storm-area
 * choices decide which input rows are shown, and the uniform choice decides whether depths appear
 * at all. Refreshes that may start off the event thread read the model first and then queue widget
 * updates, which stop once dispose() has set the disposed flag.
 */
package hms.gui.editors;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.IconResources;
import hms.Messages;
import hms.ObjectType;
import hms.ParamRange;
import hms.util.DataTimeUtil;
import hms.gui.combo.ComboCellEditorFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.components.Layouts;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.TextField;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.components.table.CellEditor;
import hms.gui.components.table.CellEditorFactory;
import hms.gui.components.table.HeaderRenderer;
import hms.gui.components.table.RatioTable;
import hms.gui.table.model.SedimentTableModel;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.DataComparators;
import hms.model.data.FieldLimits;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.frequency.DepthAreaReduction;
import hms.model.met.frequency.FrequencyHypotheticalMethod;
import hms.model.met.frequency.RainfallType;
import hms.model.met.frequency.UserDepthAreaReduction;
import hms.model.element.ElementType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Serves as its own ActionListener for the combo boxes whose action commands are set in buildUi;
 * isModified, apply, refresh, setStatus and dispose are the overridden hooks through which the
 * surrounding editor drives it.
 */
public class FrequencyPanel extends BaseMetPanel implements PanelSaver, ActionListener {
    static final Logger LOGGER = Logger.getLogger(FrequencyPanel.class.getName());

    /**
     * Fifteen labels for column 0 of the table. depthLabelFor picks one by the position of a
     * minute count in FrequencyHypotheticalMethod.DURATIONS_MINUTES, so the order here has to
     * follow the order of that array.
     */
    static final String[] depthLabels = {
            Messages.get("Frequency_Depth_5min"), Messages.get("Frequency_Depth_10min"), Messages.get("Frequency_Depth_15min"),
            Messages.get("Frequency_Depth_30min"), Messages.get("Frequency_Depth_1hr"), Messages.get("Frequency_Depth_2hr"),
            Messages.get("Frequency_Depth_3hr"), Messages.get("Frequency_Depth_6hr"), Messages.get("Frequency_Depth_12hr"),
            Messages.get("Frequency_Depth_1day"), Messages.get("Frequency_Depth_2day"), Messages.get("Frequency_Depth_3day"),
            Messages.get("Frequency_Depth_4day"), Messages.get("Frequency_Depth_7day"), Messages.get("Frequency_Depth_10day")
    };

    /**
     * The edited model and its parameters, the latter cast once in the constructor. dispose() sets
     * both to null, so any task queued for later must test the disposed flag before it reaches
     * them.
     */
    protected transient MetModel metModel;
    protected transient FrequencyHypotheticalMethod metParams;
    /**
     * Shows the model name at build time; setStatus later replaces its text.
     */
    protected JLabel nameLabel;
    /**
     * Holds label, control and filler triples. The first eighteen components never change;
     * rebuildInputPanel strips and re-adds everything after them.
     */
    protected JPanel inputPanel;

    protected SearchableComboBox<String> annualPartialBox;
    /**
     * Shows a ratio derived only from the annualPartialBox selection. setControlsEnabled disables
     * it in every case, and apply() never reads it.
     */
    protected TextField apRatioField;
    protected SearchableComboBox<String> stormDurationBox;
    protected SearchableComboBox<String> intensityDurationBox;
    protected SearchableComboBox<String> centerBox;
    protected SearchableComboBox<String> areaReductionBox;
    /**
     * Kept as fields, unlike most other labels, because rebuildInputPanel adds and removes these
     * rows again each time the area-reduction or storm-area choice changes.
     */
    protected LabeledField areaReductionLabel;
    protected LabeledField areaLabel;
    protected SearchableComboBox<String> stormAreaBox;
    protected LabeledField stormAreaLabel;
    protected TextField areaField;
    protected LabeledField uniformLabel;
    protected SearchableComboBox<String> uniformBox;

    /**
     * Fifteen rows by three columns: the duration label, the depth text and the name of a user
     * area-reduction table. Row r always stands for DURATIONS_MINUTES[r].
     */
    protected RatioTable table;
    protected JScrollPane scrollPane;

    /**
     * Helpers built in the constructor and released in dispose(); calcUpdater is also dropped at
     * the start of apply() and rebuilt at its end.
     */
    private transient StateListener presenter;
    private transient CalcUpdater calcUpdater;
    transient RowSync rowSync;

    /**
     * Sets metModel, then builds rowSync, casts the parameters, and builds calcUpdater and
     * presenter before buildUi, because buildUi reads metModel and metParams throughout.
     */
    public FrequencyPanel(MetModel metModel) {
        this.metModel = metModel;
        this.rowSync = new RowSync(this, this.metModel);
        // The cast throws ClassCastException unless the model's parameters are a
        // FrequencyHypotheticalMethod, so this panel only fits models using that method.
        this.metParams = (FrequencyHypotheticalMethod) this.metModel.getPrecipitation();
        this.calcUpdater = new CalcUpdater(this, metParams);
        this.presenter = new StateListener(this, this.metModel);
        buildUi();
    }

    /**
     * Answers only for the MET object type; for any other type it reports no change. For MET it is
     * true once the table model is flagged edited or any input control reports its own
     * modification.
     */
    @Override
    public boolean isModified(ObjectType type) {
        if (type.equals(ObjectType.MET)) {
            return ((SedimentTableModel) table.getModel()).isEdited()
                    || annualPartialBox.isModified()
                    || apRatioField.isModified()
                    || stormDurationBox.isModified()
                    || intensityDurationBox.isModified()
                    || centerBox.isModified()
                    || areaReductionBox.isModified()
                    || stormAreaBox.isModified()
                    || areaField.isModified()
                    || uniformBox.isModified();
        }
        return false;
    }

    /**
     * Each helper is disposed only when still present and then set to null, so a second call does
     * nothing beyond resetting the fields and the flag.
     */
    @Override
    public void dispose() {
        if (presenter != null) {
            presenter.dispose();
            presenter = null;
        }
        if (rowSync != null) {
            rowSync.dispose();
            rowSync = null;
        }
        if (calcUpdater != null) {
            calcUpdater.dispose();
            calcUpdater = null;
        }
        metModel = null;
        metParams = null;
        // The queued tasks that test this inherited flag return early once it is set, so they no
        // longer touch widgets or the now-null parameters.
        disposed = true;
    }

    /**
     * Builds every control from the current parameters, lays them out, then builds the table and
     * the calculate button. Each combo box is filled and synced with immediate=true on the calling
     * thread before its listener is attached, so setting the initial selection runs none of the
     * handlers in actionPerformed.
     */
    public void buildUi() {
        // General Parameters
        Font f = getFont();
        // Bold copy of the panel font, used for the name caption and the name itself.
        Font f1 = new Font(f.getName(), Font.BOLD, f.getSize());
        JLabel metNameLabel = new JLabel(Messages.get("Met_Name_L"));
        metNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        metNameLabel.setToolTipText(Messages.get("Met_Name_TT"));
        metNameLabel.setFont(f1);
        nameLabel = new JLabel(metModel.name());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(f1);
        LabeledField annualPartialLabel = new LabeledField(Messages.get("Frequency_AnnualPartial_L"), false);
        annualPartialLabel.setToolTipText(Messages.get("Frequency_AnnualPartial_TT"));
        // Apply and the sync methods compare items by their text, not their index, so the order of
        // these lists only affects what the user sees.
        List<String> itemList = new ArrayList<>();
        itemList.add(Messages.get("Frequency_AnnualPartial_None"));
        itemList.add(Messages.get("Frequency_AnnualPartial_10AP"));
        itemList.add(Messages.get("Frequency_AnnualPartial_20AP"));
        itemList.add(Messages.get("Frequency_AnnualPartial_50AP"));
        itemList.add(Messages.get("Frequency_AnnualPartial_10PA"));
        itemList.add(Messages.get("Frequency_AnnualPartial_20PA"));
        itemList.add(Messages.get("Frequency_AnnualPartial_50PA"));
        annualPartialBox = new SearchableComboBox<String>(FieldLimits.COMBO.getLimits());
        // A DefaultComboBoxModel built from a non-empty Vector starts with its first item
        // selected, so a stored value that matches no branch of the sync method leaves this first
        // item showing.
        annualPartialBox.setModel(new DefaultComboBoxModel<>(new Vector<>(itemList)));
        syncAnnualPartial(true);
        LabeledField apRatioLabel = new LabeledField(Messages.get("Frequency_APRatio_L"), false);
        apRatioLabel.setToolTipText(Messages.get("Frequency_APRatio_TT"));
        apRatioField = new TextField("", FieldLimits.TEXT.getLimits());
        // Runs after syncAnnualPartial(true) and reads the selection just made, so the ratio shown
        // matches the stored series setting; for example a stored 50 partial-to-annual choice
        // shows 0.88.
        updateApRatio(true);
        // Attached only after both syncs above, so the initial setSelectedItem did not reach
        // actionPerformed.
        annualPartialBox.setActionCommand("annual_partial_choice");
        annualPartialBox.addActionListener(this);
        LabeledField stormDurationLabel = new LabeledField(Messages.get("Frequency_StormDuration_L"), false);
        stormDurationLabel.setToolTipText(Messages.get("Frequency_StormDuration_TT"));
        itemList = new ArrayList<>();
        itemList.add(Messages.get("Frequency_Duration_1hr"));
        itemList.add(Messages.get("Frequency_Duration_2hr"));
        itemList.add(Messages.get("Frequency_Duration_3hr"));
        itemList.add(Messages.get("Frequency_Duration_6hr"));
        itemList.add(Messages.get("Frequency_Duration_12hr"));
        itemList.add(Messages.get("Frequency_Duration_1day"));
        itemList.add(Messages.get("Frequency_Duration_2day"));
        itemList.add(Messages.get("Frequency_Duration_3day"));
        itemList.add(Messages.get("Frequency_Duration_4day"));
        itemList.add(Messages.get("Frequency_Duration_7day"));
        itemList.add(Messages.get("Frequency_Duration_10day"));
        stormDurationBox = new SearchableComboBox<String>(FieldLimits.COMBO.getLimits());
        stormDurationBox.setModel(new DefaultComboBoxModel<>(new Vector<>(itemList)));
        // A stored total duration that matches none of the eleven options leaves the first item,
        // one hour, selected, which updateRowEditability then treats as the last usable row 4.
        syncStormDuration(true);
        stormDurationBox.setActionCommand("storm_duration");
        stormDurationBox.addActionListener(this);
        LabeledField intensityDurationLabel = new LabeledField(Messages.get("Frequency_IntensityDuration_L"), false);
        intensityDurationLabel.setToolTipText(Messages.get("Frequency_IntensityDuration_TT"));
        itemList = new ArrayList<>();
        itemList.add(Messages.get("Frequency_Duration_5min"));
        itemList.add(Messages.get("Frequency_Duration_10min"));
        itemList.add(Messages.get("Frequency_Duration_15min"));
        itemList.add(Messages.get("Frequency_Duration_30min"));
        itemList.add(Messages.get("Frequency_Duration_1hr"));
        itemList.add(Messages.get("Frequency_Duration_2hr"));
        itemList.add(Messages.get("Frequency_Duration_3hr"));
        itemList.add(Messages.get("Frequency_Duration_6hr"));
        // Offers only 5 minutes to 6 hours; these eight items line up with table rows 0 to 7,
        // which updateRowEditability uses as the first usable row.
        intensityDurationBox = new SearchableComboBox<String>(FieldLimits.COMBO.getLimits());
        intensityDurationBox.setModel(new DefaultComboBoxModel<>(new Vector<>(itemList)));
        syncIntensityDuration(true);
        intensityDurationBox.setActionCommand("intensity_duration");
        intensityDurationBox.addActionListener(this);
        LabeledField centerLabel = new LabeledField(Messages.get("Frequency_Center_L"), false);
        centerLabel.setToolTipText(Messages.get("Frequency_Center_TT"));
        itemList = new ArrayList<>();
        itemList.add(Messages.get("Frequency_Center_25"));
        itemList.add(Messages.get("Frequency_Center_33"));
        itemList.add(Messages.get("Frequency_Center_50"));
        itemList.add(Messages.get("Frequency_Center_67"));
        itemList.add(Messages.get("Frequency_Center_75"));
        // No listener and no action command: the center selection only matters when apply() reads
        // it.
        centerBox = new SearchableComboBox<String>(FieldLimits.COMBO.getLimits());
        centerBox.setModel(new DefaultComboBoxModel<>(new Vector<>(itemList)));
        syncCenter(true);
        areaReductionLabel = new LabeledField(Messages.get("Frequency_AreaReduction_L"), false);
        areaReductionLabel.setToolTipText(Messages.get("Frequency_AreaReduction_TT"));
        itemList = new ArrayList<>();
        itemList.add(Messages.get("Frequency_AreaReduction_TP40TP49"));
        itemList.add(Messages.get("Frequency_AreaReduction_User"));
        // Sorting the two named methods by display order and then inserting None at index 0 keeps
        // None as the first item whatever the comparator does.
        itemList.sort(DataComparators.displayOrder());
        itemList.add(0, Messages.get("Frequency_AreaReduction_None"));
        areaReductionBox = new SearchableComboBox<String>(FieldLimits.COMBO.getLimits());
        areaReductionBox.setModel(new DefaultComboBoxModel<>(new Vector<>(itemList)));
        syncAreaReduction(true);
        areaReductionBox.setActionCommand("area_reduction");
        areaReductionBox.addActionListener(this);
        stormAreaLabel = new LabeledField(Messages.get("Frequency_StormAreaChoice_L"), false);
        stormAreaLabel.setToolTipText(Messages.get("Frequency_StormAreaChoice_TT"));
        itemList = new ArrayList<>();
        itemList.add(Messages.get("Frequency_StormAreaChoice_Basin"));
        itemList.add(Messages.get("Frequency_StormAreaChoice_User"));
        stormAreaBox = new SearchableComboBox<String>(FieldLimits.COMBO.getLimits());
        stormAreaBox.setModel(new DefaultComboBoxModel<>(new Vector<>(itemList)));
        syncStormArea(true);
        stormAreaBox.setActionCommand("storm_area_choice");
        stormAreaBox.addActionListener(this);
        String labelText;
        // The unit text comes from the stored storm size at build time; the label is not rebuilt
        // later when the unit system changes.
        labelText = Messages.get("Frequency_Area_L").concat(" (" + metParams.getStormSize().getUnits() + ")");
        areaLabel = new LabeledField(labelText, true);
        areaLabel.setToolTipText(Messages.get("Frequency_Area_TT"));
        areaField = new TextField("", FieldLimits.TEXT.getLimits());
        // Has to follow the storm-area sync because it reads getStormAreaChoice; it shows the
        // stored storm size only when the user choice is selected, and sets the field text in a
        // queued task.
        updateAreaLabel();
        uniformLabel = new LabeledField(Messages.get("Frequency_Uniform_L"), false);
        uniformLabel.setToolTipText(Messages.get("Frequency_Uniform_TT"));
        itemList = new ArrayList<>();
        itemList.add(Messages.get("Frequency_Uniform_Yes"));
        itemList.add(Messages.get("Frequency_Uniform_No"));
        uniformBox = new SearchableComboBox<String>(FieldLimits.COMBO.getLimits());
        uniformBox.setModel(new DefaultComboBoxModel<>(new Vector<>(itemList)));
        syncUniform(true);
        // Attached after syncUniform(true), so the initial selection runs neither step; the table
        // these steps touch is only built further down this method.
        uniformBox.addActionListener(e -> {
            // update grid
            refreshUniformValues();
            // update editability
            updateRowEditability(table);
        });
        // Twelve rows by three columns: each row takes a label, its control and a filler, added in
        // that order; the caption row and the next two rows get their own weights, and only the
        // middle column grows horizontally.
        Layouts layout = new Layouts(12, 3);
        layout.setRowWeight(0, 0.75);
        layout.setRowWeight(1, 0.5);
        layout.setRowWeight(2, 1.0);
        layout.setColumnAnchor(0, Layouts.LEFT);
        layout.setColumnAnchor(1, Layouts.CENTER);
        layout.setColumnAnchor(2, Layouts.RIGHT);
        layout.setRowAnchor(0, Layouts.FILL);
        layout.setRowAnchor(1, Layouts.FILL);
        layout.setRowAnchor(2, Layouts.FILL);
        layout.setRowAnchor(3, Layouts.FILL);
        layout.setRowAnchor(4, Layouts.FILL);
        layout.setRowAnchor(5, Layouts.FILL);
        layout.setRowAnchor(6, Layouts.FILL);
        layout.setRowAnchor(7, Layouts.FILL);
        layout.setRowAnchor(8, Layouts.FILL);
        layout.setRowAnchor(9, Layouts.FILL);
        layout.setGaps(12, 4, 4, 4);
        layout.setSpanRows(2);
        layout.setSpanColumns(4);
        layout.setCellAnchor(0, 0, Layouts.FULL);
        layout.setCellAnchor(1, 0, Layouts.FULL);
        layout.setCellAnchor(2, 0, Layouts.FULL);
        layout.setCellAnchor(3, 0, Layouts.FULL);
        layout.setCellAnchor(4, 0, Layouts.FULL);
        layout.setCellAnchor(5, 0, Layouts.FULL);
        layout.setCellAnchor(6, 0, Layouts.FULL);
        layout.setCellAnchor(7, 0, Layouts.FULL);
        layout.setCellAnchor(8, 0, Layouts.FULL);
        layout.setCellAnchor(9, 0, Layouts.FULL);
        layout.setCellFill(0, 0, Layouts.FULL);
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        layout.setColumnWeight(2, 0.0);
        // The six fixed rows below add exactly eighteen components, the count that
        // rebuildInputPanel keeps when it strips the optional rows.
        inputPanel = new JPanel();
        inputPanel.setLayout(layout);
        inputPanel.add(metNameLabel);
        inputPanel.add(nameLabel);
        inputPanel.add(createFiller());
        inputPanel.add(annualPartialLabel);
        inputPanel.add(annualPartialBox);
        inputPanel.add(createFiller());
        inputPanel.add(apRatioLabel);
        inputPanel.add(apRatioField);
        inputPanel.add(createFiller());
        inputPanel.add(stormDurationLabel);
        inputPanel.add(stormDurationBox);
        inputPanel.add(createFiller());
        inputPanel.add(intensityDurationLabel);
        inputPanel.add(intensityDurationBox);
        inputPanel.add(createFiller());
        inputPanel.add(centerLabel);
        inputPanel.add(centerBox);
        inputPanel.add(createFiller());

        // Table
        Object[][] data = buildTableData();
        String[] columnNames = buildColumnHeaders();
        SedimentTableModel tableModel = new SedimentTableModel(data, columnNames);
        table = new RatioTable(tableModel);
        configureColumns(table);
        configureTable(table);
        configureCellEditing(table);
        // Editability must be set before the loop below, which loads only column-2 cells that are
        // editable, and those are editable only when the user area-reduction method is selected.
        updateRowEditability(table);
        table.setSyncing(true);

        // Retrieve values for tables
        for (int i = 0; i < FrequencyHypotheticalMethod.DURATIONS_MINUTES.length; i++) {
            int id = FrequencyHypotheticalMethod.DURATIONS_MINUTES[i];
            boolean edit = tableModel.isCellEditable(i, 2);
            if (edit) {
                setAreaValue(true, id);
            }
        }
        scrollPane = new JScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        JPanel tablePanel = new JPanel(new BorderLayout());
        // Applies the current inputs before opening FrequencyResults, so the results always use
        // what is on screen rather than the last saved parameters.
        JButton calcB = new JButton(IconResources.get("Calculate_16"));
        calcB.setToolTipText(Messages.get("Frequency_Calculate_TT"));
        Dimension d = new Dimension(24, 24);
        calcB.setPreferredSize(d);
        calcB.addActionListener(e -> {
            apply();
            new FrequencyResults(metParams);
        });
        // True when any basin named by the basin source holds a subbasin; with no basin names
        // anyMatch is false and the button stays disabled. Each basin is released in finally, so a
        // failing hasElement call still releases it.
        boolean basinHasSubbasins = metParams.getMetModel().getBasinNames().stream().anyMatch(basinName -> {
            BasinModel basinModel = ModelRegistry.getProject().getBasinProxy(basinName);
            Basin basin = basinModel.acquire();
            try {
                return basin.hasElement(ElementType.SUBBASIN);
            } finally {
                basinModel.release();
            }
        });
        calcB.setEnabled(basinHasSubbasins);
        JPanel calcPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        calcPanel.add(calcB);
        tablePanel.add(scrollPane, BorderLayout.CENTER);
        tablePanel.add(calcPanel, BorderLayout.EAST);
        // The input panel sits at the top and the table with its button fills the rest;
        // rebuildInputPanel then appends the optional rows and setControlsEnabled applies the save
        // permission.
        setLayout(new BorderLayout());
        add(inputPanel, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
        rebuildInputPanel();
        setControlsEnabled();
    }

    /**
     * Row r takes its label and its depth from position r, so the depth array is read in the same
     * order as DURATIONS_MINUTES; depths that formatValue rejects show as empty text, and so do the
     * table names until the user-specified method fills them.
     */
    private Object[][] buildTableData() {
        HecDoubleArray depths = metParams.getDepthArray();
        Object[][] data = new Object[FrequencyHypotheticalMethod.DURATIONS_MINUTES.length][3];
        for (int r = 0; r < FrequencyHypotheticalMethod.DURATIONS_MINUTES.length; r++) {
            data[r][0] = depthLabelFor(FrequencyHypotheticalMethod.DURATIONS_MINUTES[r]);
            data[r][1] = formatValue(depths.element(r));
            data[r][2] = "";
        } // each duration
        return data;
    }

    /**
     * Arrays.binarySearch only gives a defined result on an array sorted ascending, and a minute
     * count missing from it yields a negative index; buildTableData only passes values taken from
     * that array.
     */
    private String depthLabelFor(int minutes) {
        int index = Arrays.binarySearch(FrequencyHypotheticalMethod.DURATIONS_MINUTES, minutes);
        return depthLabels[index];
    }

    /**
     * Column 1 names the depth unit: unit system 1 gets the US header and any other value, for
     * example 2, gets the SI header.
     */
    private String[] buildColumnHeaders() {
        String[] columns = new String[3];
        columns[0] = Messages.get("Frequency_DurationHeader");
        if (metParams.getUnitSystem() == 1) {
            columns[1] = Messages.get("Frequency_DepthHeader_US");
        } else {
            columns[1] = Messages.get("Frequency_DepthHeader_SI");
        }
        columns[2] = Messages.get("Frequency_DarHeader");
        return columns;
    }

    /**
     * Headers are computed on the calling thread and applied in a queued task, then the panel
     * repaints so the header row shows the change.
     */
    protected void refreshColumnHeaders() {
        String[] columnHeaders = buildColumnHeaders();
        SwingUtilities.invokeLater(() -> {
            final TableColumnModel columnModel = table.getColumnModel();
            columnModel.getColumn(0).setHeaderValue(columnHeaders[0]);
            columnModel.getColumn(1).setHeaderValue(columnHeaders[1]);
            columnModel.getColumn(2).setHeaderValue(columnHeaders[2]);
            repaint();
        });
    }

    /**
     * No frozen columns; all three columns share width changes when the table is resized.
     */
    protected void configureTable(RatioTable table) {
        table.setFrozenColumns(0);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Duration labels align leading while depth and table-name cells align trailing. Columns 0 and
     * 1 get plain cell editors, while column 2 gets an editor built by a combo-based factory; each
     * column receives its own renderer, factory and editor instance.
     */
    protected void configureColumns(RatioTable table) {
        final TableColumnModel columnModel = table.getColumnModel();

        TableColumn col0 = columnModel.getColumn(0);
        AlignedCellRenderer cellRenderer0 = new AlignedCellRenderer();
        cellRenderer0.setHorizontalAlignment(SwingConstants.LEADING);
        cellRenderer0.setFormatted(true);
        col0.setCellRenderer(cellRenderer0);
        col0.setHeaderRenderer(new HeaderRenderer());
        CellEditorFactory editorFactory0 = new CellEditorFactory();
        CellEditor cellEditor0 = new CellEditor(editorFactory0);
        col0.setCellEditor(cellEditor0);

        TableColumn col1 = columnModel.getColumn(1);
        AlignedCellRenderer cellRenderer1 = new AlignedCellRenderer();
        cellRenderer1.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer1.setFormatted(true);
        col1.setCellRenderer(cellRenderer1);
        col1.setHeaderRenderer(new HeaderRenderer());
        CellEditorFactory editorFactory1 = new CellEditorFactory();
        CellEditor cellEditor1 = new CellEditor(editorFactory1);
        col1.setCellEditor(cellEditor1);

        TableColumn col2 = columnModel.getColumn(2);
        AlignedCellRenderer cellRenderer2 = new AlignedCellRenderer();
        cellRenderer2.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer2.setFormatted(true);
        col2.setCellRenderer(cellRenderer2);
        col2.setHeaderRenderer(new HeaderRenderer());
        ComboCellEditorFactory editorFactory2 = new ComboCellEditorFactory();
        CellEditor cellEditor2 = new CellEditor(editorFactory2);
        col2.setCellEditor(cellEditor2);
    }

    /**
     * The duration column is never editable; depth and table-name columns are editable only when
     * the model permits saving. Sorting, resizing and moving are off in both branches, so the rows
     * stay in the fixed duration order that apply() and setAreaValue index by.
     */
    protected void configureCellEditing(RatioTable table) {
        if (metModel.savePermitted()) {
            table.setCellSelectionEnabled(true);
            SedimentTableModel model = (SedimentTableModel) table.getModel();
            model.setColumnEditable(false, 0);
            model.setColumnEditable(true, 1);
            model.setColumnEditable(true, 2);
            table.setSortable(false);
            table.setResizable(false);
            table.setMovable(false);
        } else {
            table.setCellSelectionEnabled(true);
            SedimentTableModel model = (SedimentTableModel) table.getModel();
            model.setColumnEditable(false, 0);
            model.setColumnEditable(false, 1);
            model.setColumnEditable(false, 2);
            table.setSortable(false);
            table.setResizable(false);
            table.setMovable(false);
        }
    }

    /**
     * Works out a window of usable rows: the storm duration gives the last row, the intensity
     * duration the first, and the uniform choice decides whether depths are usable at all.
     * Example: 6 hours gives last row 7 and 15 minutes gives first row 2, so rows 2 to 7 take
     * depths, and take table names too when the user method is selected; all other rows are
     * locked.
     */
    private void updateRowEditability(RatioTable table) {
        // Storm Duration
        int lastDepthRow = 0;
        String str = String.valueOf(stormDurationBox.getSelectedItem());
        // The row numbers follow the minute-to-row mapping in setAreaValue: 60 minutes is row 4
        // and 14400 minutes is row 14. An unmatched storm duration leaves the last row at 0.
        if (str.equals(Messages.get("Frequency_Duration_1hr"))) {
            lastDepthRow = 4;
        } else if (str.equals(Messages.get("Frequency_Duration_2hr"))) {
            lastDepthRow = 5;
        } else if (str.equals(Messages.get("Frequency_Duration_3hr"))) {
            lastDepthRow = 6;
        } else if (str.equals(Messages.get("Frequency_Duration_6hr"))) {
            lastDepthRow = 7;
        } else if (str.equals(Messages.get("Frequency_Duration_12hr"))) {
            lastDepthRow = 8;
        } else if (str.equals(Messages.get("Frequency_Duration_1day"))) {
            lastDepthRow = 9;
        } else if (str.equals(Messages.get("Frequency_Duration_2day"))) {
            lastDepthRow = 10;
        } else if (str.equals(Messages.get("Frequency_Duration_3day"))) {
            lastDepthRow = 11;
        } else if (str.equals(Messages.get("Frequency_Duration_4day"))) {
            lastDepthRow = 12;
        } else if (str.equals(Messages.get("Frequency_Duration_7day"))) {
            lastDepthRow = 13;
        } else if (str.equals(Messages.get("Frequency_Duration_10day"))) {
            lastDepthRow = 14;
        }
        SedimentTableModel model = (SedimentTableModel) table.getModel();
        String selectedItem = String.valueOf(areaReductionBox.getSelectedItem());
        // Table-name cells inside the window follow the area-reduction choice; outside the window
        // both columns are locked.
        for (int r = 0; r <= lastDepthRow; r++) {
            model.setCellEditable(true, r, 1);
            model.setCellEditable(selectedItem.equals(Messages.get("Frequency_AreaReduction_User")), r, 2);
        } // use depth and area value cells
        for (int r = lastDepthRow + 1; r <= 14; r++) {
            model.setCellEditable(false, r, 1);
            model.setCellEditable(false, r, 2);
        } // no depth-area value
        // Intensity Duration; an unmatched selection keeps the storm duration row
        str = String.valueOf(intensityDurationBox.getSelectedItem());
        int firstDepthRow = lastDepthRow;
        if (str.equals(Messages.get("Frequency_Duration_5min"))) {
            firstDepthRow = 0;
        } else if (str.equals(Messages.get("Frequency_Duration_10min"))) {
            firstDepthRow = 1;
        } else if (str.equals(Messages.get("Frequency_Duration_15min"))) {
            firstDepthRow = 2;
        } else if (str.equals(Messages.get("Frequency_Duration_30min"))) {
            firstDepthRow = 3;
        } else if (str.equals(Messages.get("Frequency_Duration_1hr"))) {
            firstDepthRow = 4;
        } else if (str.equals(Messages.get("Frequency_Duration_2hr"))) {
            firstDepthRow = 5;
        } else if (str.equals(Messages.get("Frequency_Duration_3hr"))) {
            firstDepthRow = 6;
        } else if (str.equals(Messages.get("Frequency_Duration_6hr"))) {
            firstDepthRow = 7;
        }
        // Locks rows before the first usable row; rows from the first row through the last keep
        // what the loops above set.
        for (int r = 0; r < firstDepthRow; r++) {
            model.setCellEditable(false, r, 1);
            model.setCellEditable(false, r, 2);
        } // no depth-area value
        // Uniform
        str = String.valueOf(uniformBox.getSelectedItem());
        // Choosing No locks the depth column in all fifteen rows, whatever the durations selected,
        // while table-name cells keep their editability.
        if (str.equals(Messages.get("Frequency_Uniform_No"))) {
            for (int r = 0; r < 15; r++) {
                model.setCellEditable(false, r, 1);
            } // no depth value
        }
        table.repaint();
    }

    /**
     * Every input follows the model's save permission except the ratio field, which is disabled in
     * both branches and so only ever displays a value.
     */
    private void setControlsEnabled() {
        if (metModel.savePermitted()) {
            annualPartialBox.setEnabled(true);
            apRatioField.setEnabled(false);
            stormDurationBox.setEnabled(true);
            intensityDurationBox.setEnabled(true);
            centerBox.setEnabled(true);
            stormAreaBox.setEnabled(true);
            areaField.setEnabled(true);
            areaReductionBox.setEnabled(true);
            uniformBox.setEnabled(true);
        } else {
            annualPartialBox.setEnabled(false);
            apRatioField.setEnabled(false);
            stormDurationBox.setEnabled(false);
            intensityDurationBox.setEnabled(false);
            centerBox.setEnabled(false);
            stormAreaBox.setEnabled(false);
            areaField.setEnabled(false);
            areaReductionBox.setEnabled(false);
            uniformBox.setEnabled(false);
        }
    }

    /**
     * Rows after the six fixed ones depend on the choices: None shows only area reduction and
     * uniform; a named method adds the storm-area row; a user storm area also adds the area field
     * row. Returns at once after dispose.
     */
    private void rebuildInputPanel() {
        if (disposed) {
            return;
        }
        int itemCount = inputPanel.getComponentCount();
        // Removing index 18 repeatedly shifts the later components down, so the loop runs
        // itemCount minus 18 times; with 30 components it removes twelve and keeps the first
        // eighteen.
        if (itemCount > 18) {
            for (int i = itemCount; i > 18; i--) {
                inputPanel.remove(18);
            }
        }
        inputPanel.add(areaReductionLabel);
        inputPanel.add(areaReductionBox);
        inputPanel.add(createFiller());
        String areaReductionChoice = String.valueOf(areaReductionBox.getSelectedItem());
        if (!areaReductionChoice.equals(Messages.get("Frequency_AreaReduction_None"))) {
            inputPanel.add(stormAreaLabel);
            inputPanel.add(stormAreaBox);
            inputPanel.add(createFiller());
            String stormAreaChoice = String.valueOf(stormAreaBox.getSelectedItem());
            // The area field is shown only when the storm-area choice is anything other than the
            // basin option, so it appears only when a reduction method other than None is also
            // chosen.
            if (!stormAreaChoice.equals(Messages.get("Frequency_StormAreaChoice_Basin"))) {
                inputPanel.add(areaLabel);
                inputPanel.add(areaField);
                inputPanel.add(createFiller());
            }
        }
        inputPanel.add(uniformLabel);
        inputPanel.add(uniformBox);
        inputPanel.add(createFiller());
        // Rerun here because the area-reduction choice decides whether table-name cells are
        // editable.
        updateRowEditability(table);
        // Invalidating and validating makes the layout place the added or removed rows before the
        // repaint.
        invalidate();
        validate();
        repaint();
    }

    /**
     * Writes every control and every usable table cell into metParams, then builds a new
     * calcUpdater over the updated parameters, so none exists while the setters run. Always
     * returns true.
     */
    @Override
    public boolean apply() {
        // Release the calculation updater; it is recreated at the end of apply()
        if (calcUpdater != null) {
            calcUpdater.dispose();
            calcUpdater = null;
        }
        // Annual/Partial
        String item = String.valueOf(annualPartialBox.getSelectedItem());
        HecDouble freq = new HecDouble();
        if (item.equals(Messages.get("Frequency_AnnualPartial_None"))) {
            metParams.setConvertFromAnnualSeries(true);
            metParams.setConvertToAnnualSeries(true);
            metParams.setExceedenceFrequency(freq);
        } else if (item.equals(Messages.get("Frequency_AnnualPartial_10AP"))) {
            metParams.setConvertFromAnnualSeries(true);
            metParams.setConvertToAnnualSeries(false);
            freq.set(10.0);
            metParams.setExceedenceFrequency(freq);
        } else if (item.equals(Messages.get("Frequency_AnnualPartial_20AP"))) {
            metParams.setConvertFromAnnualSeries(true);
            metParams.setConvertToAnnualSeries(false);
            freq.set(20.0);
            metParams.setExceedenceFrequency(freq);
        } else if (item.equals(Messages.get("Frequency_AnnualPartial_50AP"))) {
            metParams.setConvertFromAnnualSeries(true);
            metParams.setConvertToAnnualSeries(false);
            freq.set(50.0);
            metParams.setExceedenceFrequency(freq);
        } else if (item.equals(Messages.get("Frequency_AnnualPartial_10PA"))) {
            metParams.setConvertFromAnnualSeries(false);
            metParams.setConvertToAnnualSeries(true);
            freq.set(10.0);
            metParams.setExceedenceFrequency(freq);
        } else if (item.equals(Messages.get("Frequency_AnnualPartial_20PA"))) {
            metParams.setConvertFromAnnualSeries(false);
            metParams.setConvertToAnnualSeries(true);
            freq.set(20.0);
            metParams.setExceedenceFrequency(freq);
        } else if (item.equals(Messages.get("Frequency_AnnualPartial_50PA"))) {
            metParams.setConvertFromAnnualSeries(false);
            metParams.setConvertToAnnualSeries(true);
            freq.set(50.0);
            metParams.setExceedenceFrequency(freq);
        }
        // Storm Duration
        item = String.valueOf(stormDurationBox.getSelectedItem());
        if (item.equals(Messages.get("Frequency_Duration_1hr"))) {
            metParams.setTotalDuration(new HecDouble(60, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_2hr"))) {
            metParams.setTotalDuration(new HecDouble(120, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_3hr"))) {
            metParams.setTotalDuration(new HecDouble(180, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_6hr"))) {
            metParams.setTotalDuration(new HecDouble(360, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_12hr"))) {
            metParams.setTotalDuration(new HecDouble(720, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_1day"))) {
            metParams.setTotalDuration(new HecDouble(24 * 60, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_2day"))) {
            metParams.setTotalDuration(new HecDouble(2 * 24 * 60, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_3day"))) {
            metParams.setTotalDuration(new HecDouble(3 * 24 * 60, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_4day"))) {
            metParams.setTotalDuration(new HecDouble(4 * 24 * 60, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_7day"))) {
            metParams.setTotalDuration(new HecDouble(7 * 24 * 60, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_10day"))) {
            metParams.setTotalDuration(new HecDouble(10 * 24 * 60, 0));
        }
        // Intensity Duration
        item = String.valueOf(intensityDurationBox.getSelectedItem());
        if (item.equals(Messages.get("Frequency_Duration_5min"))) {
            metParams.setTimeInterval(new HecDouble(5, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_10min"))) {
            metParams.setTimeInterval(new HecDouble(10, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_15min"))) {
            metParams.setTimeInterval(new HecDouble(15, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_30min"))) {
            metParams.setTimeInterval(new HecDouble(30, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_1hr"))) {
            metParams.setTimeInterval(new HecDouble(60, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_2hr"))) {
            metParams.setTimeInterval(new HecDouble(120, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_3hr"))) {
            metParams.setTimeInterval(new HecDouble(180, 0));
        } else if (item.equals(Messages.get("Frequency_Duration_6hr"))) {
            metParams.setTimeInterval(new HecDouble(360, 0));
        }
        // Center
        item = String.valueOf(centerBox.getSelectedItem());
        HecDouble d = new HecDouble();
        if (item.equals(Messages.get("Frequency_Center_25"))) {
            d.set(25);
            metParams.setPercentBeforePeakRainfall(d);
        } else if (item.equals(Messages.get("Frequency_Center_33"))) {
            d.set(33);
            metParams.setPercentBeforePeakRainfall(d);
        } else if (item.equals(Messages.get("Frequency_Center_50"))) {
            d.set(50);
            metParams.setPercentBeforePeakRainfall(d);
        } else if (item.equals(Messages.get("Frequency_Center_67"))) {
            d.set(67);
            metParams.setPercentBeforePeakRainfall(d);
        } else if (item.equals(Messages.get("Frequency_Center_75"))) {
            d.set(75);
            metParams.setPercentBeforePeakRainfall(d);
        }
        // Area Reduction
        String reductionChoice = String.valueOf(areaReductionBox.getSelectedItem());
        // Read before the branches, but only stored when a reduction method is chosen; choosing
        // None always forces the storm-area flag to false.
        boolean userSpecifiedStormArea = String.valueOf(stormAreaBox.getSelectedItem()).equals(Messages.get("Frequency_StormAreaChoice_User"));
        // The reduction method has to be set before the table loop, which casts
        // getDepthAreaReduction() to UserDepthAreaReduction whenever the user method is selected;
        // that cast only succeeds when the object really is of that type.
        if (reductionChoice.equals(Messages.get("Frequency_AreaReduction_TP40TP49"))) {
            metParams.setDepthAreaReductionMethod(RainfallType.TP_40_TP_49);
            metParams.setUserSpecifiedStormArea(userSpecifiedStormArea);
        } else if (reductionChoice.compareTo(Messages.get("Frequency_AreaReduction_User")) == 0) {
            metParams.setDepthAreaReductionMethod(RainfallType.USER_SPECIFIED);
            metParams.setUserSpecifiedStormArea(userSpecifiedStormArea);
        } else {
            metParams.setDepthAreaReductionMethod(RainfallType.NONE);
            metParams.setUserSpecifiedStormArea(false);
        }
        // Storm Size
        metParams.setStormSizeText(areaField.getText());
        // Uniform
        item = String.valueOf(uniformBox.getSelectedItem());
        boolean uniform = item.equals(Messages.get("Frequency_Uniform_Yes"));
        metParams.setUniformDepthDurationCurve(uniform);
        // Table
        table.setSyncing(true);
        SedimentTableModel model = (SedimentTableModel) table.getModel();
        int depthCount = model.getRowCount();
        HecDoubleArray doubleArray = new HecDoubleArray(depthCount);
        int dataIndex;
        ParamRange range = new ParamRange();
        int highPrecision = 0;
        for (int r = 0; r < depthCount; r++) {
            dataIndex = r;
            // Every slot starts with this fixed value and keeps it when the depth cell is locked
            // or its text does not parse as a valid range.
            doubleArray.set(dataIndex, -3.4028234663852886E38);
            if (model.isCellEditable(r, 1)) {
                // Example: "2.5" in one row and "3.125" in another give values 2.5 and 3.125, and
                // the tracked precision ends at 3, the larger of the two.
                range.parse((String) model.getValueAt(r, 1));
                if (range.isValid()) {
                    doubleArray.set(dataIndex, range.getValue().value());
                    // save highest precision
                    if (range.getValue().precision() > highPrecision) {
                        highPrecision = range.getValue().precision();
                    }
                }
            }
            DepthAreaReduction areaReduction = metParams.getDepthAreaReduction();
            // For an editable table-name cell under the user method, the cell's text is stored as
            // the table name for this row's minute count; a null cell value stores nothing.
            if (model.isCellEditable(r, 2)) {
                if (reductionChoice.compareTo(Messages.get("Frequency_AreaReduction_User")) == 0) {
                    int minutes = FrequencyHypotheticalMethod.DURATIONS_MINUTES[r];
                    String areaName = getAreaValue((double) minutes);
                    if (areaName != null) {
                        // the no-table entry names no table
                        ((UserDepthAreaReduction) areaReduction).setTableName(
                                areaName.equals(Messages.get("Frequency_ARUser_None")) ? "" : areaName, minutes);
                    }
                }
            } else if (!model.isCellEditable(r, 2)) {
                double depth = FrequencyHypotheticalMethod.DURATIONS_MINUTES[r];
                setAreaValue("", depth);
                if (reductionChoice.compareTo(Messages.get("Frequency_AreaReduction_User")) == 0) {
                    ((UserDepthAreaReduction) areaReduction).setTableName("", depth);
                }
            }
        }
        // set precision equal to the largest number of decimal places entered by the user
        doubleArray.setPrecision(highPrecision);

        // Row i was built from DURATIONS_MINUTES[i], so each value goes back to the duration of
        // the row it came from.
        for (int i = 0; i < doubleArray.numberElements(); i++) {
            int minutes = FrequencyHypotheticalMethod.DURATIONS_MINUTES[i];
            metParams.setDepth(minutes, doubleArray.element(i));
        }
        // Recreate the calculation updater
        calcUpdater = new CalcUpdater(this, metParams);
        return true;
    }

    @Override
    public void setStatus(String s) {
        // The label is changed in a queued task that stops after dispose, so callers on any thread
        // can use this.
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            nameLabel.setText(s);
        });
    }

    /**
     * Each sync runs with immediate=false: model values are read now and the combo boxes updated
     * in queued tasks. Depth text, table names and column headers are reloaded after the
     * selections.
     */
    @Override
    public void refresh() {
        syncAnnualPartial(false);
        updateApRatio(false);
        syncStormDuration(false);
        syncIntensityDuration(false);
        syncCenter(false);
        syncAreaReduction(false);
        syncStormArea(false);
        updateAreaLabel();
        syncUniform(false);
        refreshUniformValues();
        refreshTable();
        refreshColumnHeaders();
    }

    /**
     * Reloads the user-specified area reduction table names into the editable cells of the table;
     * the other cells show no table name.
     */
    public void refreshTable() {
        // setAreaValue(false, ...) queues a second task per row, so the table names land in the
        // cells only after this task has finished.
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            table.setSyncing(true);
            SedimentTableModel model = (SedimentTableModel) table.getModel();
            for (int r = 0; r < FrequencyHypotheticalMethod.DURATIONS_MINUTES.length; r++) {
                int duration = FrequencyHypotheticalMethod.DURATIONS_MINUTES[r];
                boolean edit = model.isCellEditable(r, 2);
                if (edit) {
                    setAreaValue(false, (double) duration);
                } else {
                    setAreaValue("", duration);
                }
            } // each duration
        });
    }

    /**
     * String.valueOf turns a missing selection into the text "null", which equals neither
     * storm-area option.
     */
    public String getStormAreaChoice() {
        return String.valueOf(stormAreaBox.getSelectedItem());
    }

    /**
     * Depths are read on the calling thread and written in a queued task. With Yes selected, a
     * defined depth above zero is shown through formatValue, for example 2.50 as "2.5"; a zero,
     * negative or undefined depth, or the No choice, shows empty text.
     */
    public void refreshUniformValues() {
        HecDoubleArray depths = metParams.getDepthArray();
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            String type = String.valueOf(uniformBox.getSelectedItem());
            table.setSyncing(true);
            SedimentTableModel model = (SedimentTableModel) table.getModel();
            for (int r = 0; r < depths.numberElements(); r++) {
                if (type.equals(Messages.get("Frequency_Uniform_Yes")) && depths.element(r).isDefined() && depths.element(r).value() > 0) {
                    String value = formatValue(depths.element(r));
                    model.setValueAt(value, r, 1);
                    model.setCellText(value, r, 1);
                } else {
                    model.setValueAt("", r, 1);
                    model.setCellText("", r, 1);
                }
            }
        });
    }

    /**
     * Drops trailing zeros and never uses exponent notation: 2.50 becomes "2.5" and 100.0 becomes
     * "100". Values DataTimeUtil rejects become empty text.
     */
    private String formatValue(HecDouble d) {
        if (!DataTimeUtil.isValidValue(d.value())) {
            return "";
        }
        return BigDecimal.valueOf(d.value()).stripTrailingZeros().toPlainString();
    }

    /**
     * An unset frequency selects None. From-annual-only with 10, 20 or 50 selects the matching AP
     * item, to-annual-only selects the matching PA item, and any other frequency selects None.
     * When both flags match neither pattern and the frequency is set, the selection is left as it
     * is.
     */
    private void syncAnnualPartial(boolean immediate) {
        if (immediate) {
            boolean convertFromAnnual = metParams.isConvertFromAnnualSeries();
            boolean convertToAnnual = metParams.isConvertToAnnualSeries();
            HecDouble exceedenceFrequency = metParams.getExceedenceFrequency().getValue();
            if (!exceedenceFrequency.isDefined()) {
                annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_None"));
                annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_None"));
            } else if (convertFromAnnual && !convertToAnnual) {
                if (exceedenceFrequency.equal(10, 1)) {
                    annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_10AP"));
                    annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_10AP"));
                } else if (exceedenceFrequency.equal(20, 1)) {
                    annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_20AP"));
                    annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_20AP"));
                } else if (exceedenceFrequency.equal(50, 1)) {
                    annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_50AP"));
                    annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_50AP"));
                } else {
                    annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_None"));
                    annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_None"));
                }
            } else if (!convertFromAnnual && convertToAnnual) {
                if (exceedenceFrequency.equal(10, 1)) {
                    annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_10PA"));
                    annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_10PA"));
                } else if (exceedenceFrequency.equal(20, 1)) {
                    annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_20PA"));
                    annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_20PA"));
                } else if (exceedenceFrequency.equal(50, 1)) {
                    annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_50PA"));
                    annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_50PA"));
                } else {
                    annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_None"));
                    annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_None"));
                }
            }
        } else {
            // actions must occur on EDT
            boolean convertFromAnnual = metParams.isConvertFromAnnualSeries();
            boolean convertToAnnual = metParams.isConvertToAnnualSeries();
            HecDouble exceedenceFrequency = metParams.getExceedenceFrequency().getValue();
            SwingUtilities.invokeLater(() -> {
                if (disposed) {
                    return;
                }
                if (!exceedenceFrequency.isDefined()) {
                    annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_None"));
                    annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_None"));
                } else if (convertFromAnnual && !convertToAnnual) {
                    if (exceedenceFrequency.equal(10, 1)) {
                        annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_10AP"));
                        annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_10AP"));
                    } else if (exceedenceFrequency.equal(20, 1)) {
                        annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_20AP"));
                        annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_20AP"));
                    } else if (exceedenceFrequency.equal(50, 1)) {
                        annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_50AP"));
                        annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_50AP"));
                    } else {
                        annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_None"));
                        annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_None"));
                    }
                } else if (!convertFromAnnual && convertToAnnual) {
                    if (exceedenceFrequency.equal(10, 1)) {
                        annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_10PA"));
                        annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_10PA"));
                    } else if (exceedenceFrequency.equal(20, 1)) {
                        annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_20PA"));
                        annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_20PA"));
                    } else if (exceedenceFrequency.equal(50, 1)) {
                        annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_50PA"));
                        annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_50PA"));
                    } else {
                        annualPartialBox.setSelectedItem(Messages.get("Frequency_AnnualPartial_None"));
                        annualPartialBox.setActionCommandText(Messages.get("Frequency_AnnualPartial_None"));
                    }
                }
            });
        }
    }

    /**
     * Maps the current annual/partial selection to a fixed ratio: 10, 20 and 50 AP give 1.01, 1.04
     * and 1.14; 10, 20 and 50 PA give 0.99, 0.96 and 0.88; None or unmatched text gives 1.00.
     */
    private void updateApRatio(boolean immediate) {
        if (immediate) {
            String selectedItem = String.valueOf(annualPartialBox.getSelectedItem());
            String value = "1.00";
            if (selectedItem.compareTo(Messages.get("Frequency_AnnualPartial_10AP")) == 0) {
                value = "1.01";
            } else if (selectedItem.compareTo(Messages.get("Frequency_AnnualPartial_20AP")) == 0) {
                value = "1.04";
            } else if (selectedItem.compareTo(Messages.get("Frequency_AnnualPartial_50AP")) == 0) {
                value = "1.14";
            } else if (selectedItem.compareTo(Messages.get("Frequency_AnnualPartial_10PA")) == 0) {
                value = "0.99";
            } else if (selectedItem.compareTo(Messages.get("Frequency_AnnualPartial_20PA")) == 0) {
                value = "0.96";
            } else if (selectedItem.compareTo(Messages.get("Frequency_AnnualPartial_50PA")) == 0) {
                value = "0.88";
            }
            apRatioField.setFieldText(value);
        } else {
            // The deferred form works the ratio out from the selection present now and only queues
            // the text update.
            String selectedItem = String.valueOf(annualPartialBox.getSelectedItem());
            String value = "1.00";
            if (selectedItem.compareTo(Messages.get("Frequency_AnnualPartial_10AP")) == 0) {
                value = "1.01";
            } else if (selectedItem.compareTo(Messages.get("Frequency_AnnualPartial_20AP")) == 0) {
                value = "1.04";
            } else if (selectedItem.compareTo(Messages.get("Frequency_AnnualPartial_50AP")) == 0) {
                value = "1.14";
            } else if (selectedItem.compareTo(Messages.get("Frequency_AnnualPartial_10PA")) == 0) {
                value = "0.99";
            } else if (selectedItem.compareTo(Messages.get("Frequency_AnnualPartial_20PA")) == 0) {
                value = "0.96";
            } else if (selectedItem.compareTo(Messages.get("Frequency_AnnualPartial_50PA")) == 0) {
                value = "0.88";
            }
            final String ratio = value;
            SwingUtilities.invokeLater(() -> {
                if (disposed) {
                    return;
                }
                apRatioField.setFieldText(ratio);
            });
        }
    }

    /**
     * Shows the stored storm size only when it is valid and the user storm-area option is
     * selected; otherwise it queues empty text. Either way the field is set in a queued task that
     * stops after dispose.
     */
    final void updateAreaLabel() {
        final String labelText;
        if (metParams.getStormSize().isValid()) {
            labelText = metParams.getStormSize().toString();
        } else {
            labelText = "";
        }
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            areaField.setFieldText(getStormAreaChoice().equals(Messages.get("Frequency_StormAreaChoice_User")) ? labelText : "");
        });
    }

    /**
     * The value named depth is a minute count from DURATIONS_MINUTES. The immediate form writes a
     * cell only under the user method; the deferred form always writes, so under another method
     * its name stays empty and the no-table message is shown.
     */
    protected void setAreaValue(boolean immediate, double depth) {
        if (immediate) {
            DepthAreaReduction areaReduction = metParams.getDepthAreaReduction();
            if (areaReduction.getReductionType().equals(RainfallType.USER_SPECIFIED)) {
                String areaReductionName = ((UserDepthAreaReduction) areaReduction).getTableName(depth);
                // A null or empty table name shows the no-table message rather than a blank cell.
                if (areaReductionName != null && !areaReductionName.isEmpty()) {
                    setAreaValue(areaReductionName, depth);
                } else {
                    setAreaValue(Messages.get("Frequency_ARUser_None"), depth);
                }
            }
        } else {
            String areaReductionName = "";
            DepthAreaReduction areaReduction = metParams.getDepthAreaReduction();
            if (areaReduction.getReductionType().equals(RainfallType.USER_SPECIFIED)) {
                areaReductionName = ((UserDepthAreaReduction) areaReduction).getTableName(depth);
            }
            final String areaReductionName2 = areaReductionName;
            SwingUtilities.invokeLater(() -> {
                if (disposed) {
                    return;
                }
                if (areaReductionName2 != null && !areaReductionName2.isEmpty()) {
                    setAreaValue(areaReductionName2, depth);
                } else {
                    setAreaValue(Messages.get("Frequency_ARUser_None"), depth);
                }
            });
        }
    }

    /**
     * Maps a minute count to its row and sets the column-2 value and its cell text together; a
     * minute count outside the fifteen listed, or a fractional count truncated by the int cast to
     * an unlisted value, changes nothing.
     */
    private void setAreaValue(String value, double depth) {
        SedimentTableModel model = (SedimentTableModel) table.getModel();
        switch ((int) depth) {
            case 5 -> {
                model.setValueAt(value, 0, 2);
                model.setCellText(value, 0, 2);
            }
            case 10 -> {
                model.setValueAt(value, 1, 2);
                model.setCellText(value, 1, 2);
            }
            case 15 -> {
                model.setValueAt(value, 2, 2);
                model.setCellText(value, 2, 2);
            }
            case 30 -> {
                model.setValueAt(value, 3, 2);
                model.setCellText(value, 3, 2);
            }
            case 60 -> {
                model.setValueAt(value, 4, 2);
                model.setCellText(value, 4, 2);
            }
            case 120 -> {
                model.setValueAt(value, 5, 2);
                model.setCellText(value, 5, 2);
            }
            case 180 -> {
                model.setValueAt(value, 6, 2);
                model.setCellText(value, 6, 2);
            }
            case 360 -> {
                model.setValueAt(value, 7, 2);
                model.setCellText(value, 7, 2);
            }
            case 720 -> {
                model.setValueAt(value, 8, 2);
                model.setCellText(value, 8, 2);
            }
            case 1440 -> {
                model.setValueAt(value, 9, 2);
                model.setCellText(value, 9, 2);
            }
            case 2880 -> {
                model.setValueAt(value, 10, 2);
                model.setCellText(value, 10, 2);
            }
            case 4320 -> {
                model.setValueAt(value, 11, 2);
                model.setCellText(value, 11, 2);
            }
            case 5760 -> {
                model.setValueAt(value, 12, 2);
                model.setCellText(value, 12, 2);
            }
            case 10080 -> {
                model.setValueAt(value, 13, 2);
                model.setCellText(value, 13, 2);
            }
            case 14400 -> {
                model.setValueAt(value, 14, 2);
                model.setCellText(value, 14, 2);
            }
        }
    }

    /**
     * Uses the same minute-to-row mapping as the setter and returns null for any unlisted count;
     * the cast fails if the cell holds a value that is not a String.
     */
    private String getAreaValue(double depth) {
        String value = null;
        switch ((int) depth) {
            case 5 -> value = (String) table.getModel().getValueAt(0, 2);
            case 10 -> value = (String) table.getModel().getValueAt(1, 2);
            case 15 -> value = (String) table.getModel().getValueAt(2, 2);
            case 30 -> value = (String) table.getModel().getValueAt(3, 2);
            case 60 -> value = (String) table.getModel().getValueAt(4, 2);
            case 120 -> value = (String) table.getModel().getValueAt(5, 2);
            case 180 -> value = (String) table.getModel().getValueAt(6, 2);
            case 360 -> value = (String) table.getModel().getValueAt(7, 2);
            case 720 -> value = (String) table.getModel().getValueAt(8, 2);
            case 1440 -> value = (String) table.getModel().getValueAt(9, 2);
            case 2880 -> value = (String) table.getModel().getValueAt(10, 2);
            case 4320 -> value = (String) table.getModel().getValueAt(11, 2);
            case 5760 -> value = (String) table.getModel().getValueAt(12, 2);
            case 10080 -> value = (String) table.getModel().getValueAt(13, 2);
            case 14400 -> value = (String) table.getModel().getValueAt(14, 2);
        }
        return value;
    }

    /**
     * TP-40/TP-49 and user-specified select their items; any other method, including NONE, selects
     * the None item.
     */
    private void syncAreaReduction(boolean immediate) {
        if (immediate) {
            RainfallType areaRedMethod = metParams.getDepthAreaReductionMethod();
            if (areaRedMethod.equals(RainfallType.TP_40_TP_49)) {
                areaReductionBox.setSelectedItem(Messages.get("Frequency_AreaReduction_TP40TP49"));
                areaReductionBox.setActionCommandText(Messages.get("Frequency_AreaReduction_TP40TP49"));
            } else if (areaRedMethod.equals(RainfallType.USER_SPECIFIED)) {
                areaReductionBox.setSelectedItem(Messages.get("Frequency_AreaReduction_User"));
                areaReductionBox.setActionCommandText(Messages.get("Frequency_AreaReduction_User"));
            } else {
                areaReductionBox.setSelectedItem(Messages.get("Frequency_AreaReduction_None"));
                areaReductionBox.setActionCommandText(Messages.get("Frequency_AreaReduction_None"));
            }
        } else {
            RainfallType areaRedMethod = metParams.getDepthAreaReductionMethod();
            SwingUtilities.invokeLater(() -> {
                if (disposed) {
                    return;
                }
                if (areaRedMethod.equals(RainfallType.TP_40_TP_49)) {
                    areaReductionBox.setSelectedItem(Messages.get("Frequency_AreaReduction_TP40TP49"));
                    areaReductionBox.setActionCommandText(Messages.get("Frequency_AreaReduction_TP40TP49"));
                } else if (areaRedMethod.equals(RainfallType.USER_SPECIFIED)) {
                    areaReductionBox.setSelectedItem(Messages.get("Frequency_AreaReduction_User"));
                    areaReductionBox.setActionCommandText(Messages.get("Frequency_AreaReduction_User"));
                } else {
                    areaReductionBox.setSelectedItem(Messages.get("Frequency_AreaReduction_None"));
                    areaReductionBox.setActionCommandText(Messages.get("Frequency_AreaReduction_None"));
                }
            });
        }
    }

    /**
     * Selects the user option when the stored flag is set and the basin option otherwise; the
     * deferred form reads the flag now and sets the box in a queued task.
     */
    private void syncStormArea(boolean immediate) {
        if (immediate) {
            if (metParams.isUserSpecifiedStormArea()) {
                stormAreaBox.setSelectedItem(Messages.get("Frequency_StormAreaChoice_User"));
                stormAreaBox.setActionCommandText(Messages.get("Frequency_StormAreaChoice_User"));
            } else {
                stormAreaBox.setSelectedItem(Messages.get("Frequency_StormAreaChoice_Basin"));
                stormAreaBox.setActionCommandText(Messages.get("Frequency_StormAreaChoice_Basin"));
            }
        } else {
            boolean userSpecifiedStormArea = metParams.isUserSpecifiedStormArea();
            SwingUtilities.invokeLater(() -> {
                if (userSpecifiedStormArea) {
                    stormAreaBox.setSelectedItem(Messages.get("Frequency_StormAreaChoice_User"));
                    stormAreaBox.setActionCommandText(Messages.get("Frequency_StormAreaChoice_User"));
                } else {
                    stormAreaBox.setSelectedItem(Messages.get("Frequency_StormAreaChoice_Basin"));
                    stormAreaBox.setActionCommandText(Messages.get("Frequency_StormAreaChoice_Basin"));
                }
            });
        }
    }

    /**
     * Selects Yes or No from the stored uniform flag; in the deferred form the flag is captured
     * before queuing.
     */
    final void syncUniform(boolean immediate) {
        if (immediate) {
            if (metParams.isUniformDepthDurationCurve()) {
                uniformBox.setSelectedItem(Messages.get("Frequency_Uniform_Yes"));
                uniformBox.setActionCommandText(Messages.get("Frequency_Uniform_Yes"));
            } else {
                uniformBox.setSelectedItem(Messages.get("Frequency_Uniform_No"));
                uniformBox.setActionCommandText(Messages.get("Frequency_Uniform_No"));
            }
        } else {
            boolean uniform = metParams.isUniformDepthDurationCurve();
            SwingUtilities.invokeLater(() -> {
                if (disposed) {
                    return;
                }
                if (uniform) {
                    uniformBox.setSelectedItem(Messages.get("Frequency_Uniform_Yes"));
                    uniformBox.setActionCommandText(Messages.get("Frequency_Uniform_Yes"));
                } else {
                    uniformBox.setSelectedItem(Messages.get("Frequency_Uniform_No"));
                    uniformBox.setActionCommandText(Messages.get("Frequency_Uniform_No"));
                }
            });
        }
    }

    /**
     * Matches the stored total duration in minutes exactly, for example 1440 selects the one-day
     * item; any other count leaves the current selection unchanged.
     */
    final void syncStormDuration(boolean immediate) {
        if (immediate) {
            int totalDurationMin = metParams.getTotalDuration().toMinutes();
            if (totalDurationMin == 60) {
                stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_1hr"));
                stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_1hr"));
            } else if (totalDurationMin == 120) {
                stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_2hr"));
                stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_2hr"));
            } else if (totalDurationMin == 180) {
                stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_3hr"));
                stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_3hr"));
            } else if (totalDurationMin == 360) {
                stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_6hr"));
                stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_6hr"));
            } else if (totalDurationMin == 720) {
                stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_12hr"));
                stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_12hr"));
            } else if (totalDurationMin == 24 * 60) {
                stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_1day"));
                stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_1day"));
            } else if (totalDurationMin == 2 * 24 * 60) {
                stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_2day"));
                stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_2day"));
            } else if (totalDurationMin == 3 * 24 * 60) {
                stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_3day"));
                stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_3day"));
            } else if (totalDurationMin == 4 * 24 * 60) {
                stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_4day"));
                stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_4day"));
            } else if (totalDurationMin == 7 * 24 * 60) {
                stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_7day"));
                stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_7day"));
            } else if (totalDurationMin == 10 * 24 * 60) {
                stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_10day"));
                stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_10day"));
            }
        } else {
            int totalDurationMin = metParams.getTotalDuration().toMinutes();
            SwingUtilities.invokeLater(() -> {
                // Storm Duration
                if (disposed) {
                    return;
                }
                if (totalDurationMin == 60) {
                    stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_1hr"));
                    stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_1hr"));
                } else if (totalDurationMin == 120) {
                    stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_2hr"));
                    stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_2hr"));
                } else if (totalDurationMin == 180) {
                    stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_3hr"));
                    stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_3hr"));
                } else if (totalDurationMin == 360) {
                    stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_6hr"));
                    stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_6hr"));
                } else if (totalDurationMin == 720) {
                    stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_12hr"));
                    stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_12hr"));
                } else if (totalDurationMin == 24 * 60) {
                    stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_1day"));
                    stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_1day"));
                } else if (totalDurationMin == 2 * 24 * 60) {
                    stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_2day"));
                    stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_2day"));
                } else if (totalDurationMin == 3 * 24 * 60) {
                    stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_3day"));
                    stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_3day"));
                } else if (totalDurationMin == 4 * 24 * 60) {
                    stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_4day"));
                    stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_4day"));
                } else if (totalDurationMin == 7 * 24 * 60) {
                    stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_7day"));
                    stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_7day"));
                } else if (totalDurationMin == 10 * 24 * 60) {
                    stormDurationBox.setSelectedItem(Messages.get("Frequency_Duration_10day"));
                    stormDurationBox.setActionCommandText(Messages.get("Frequency_Duration_10day"));
                }
            });
        }
    }

    /**
     * Matches the stored time step in minutes exactly against 5 to 360; any other step leaves the
     * current selection unchanged.
     */
    final void syncIntensityDuration(boolean immediate) {
        if (immediate) {
            int intensityDurationMin = metParams.getTimeInterval().toMinutes();
            if (intensityDurationMin == 5) {
                intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_5min"));
                intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_5min"));
            } else if (intensityDurationMin == 10) {
                intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_10min"));
                intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_10min"));
            } else if (intensityDurationMin == 15) {
                intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_15min"));
                intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_15min"));
            } else if (intensityDurationMin == 30) {
                intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_30min"));
                intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_30min"));
            } else if (intensityDurationMin == 60) {
                intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_1hr"));
                intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_1hr"));
            } else if (intensityDurationMin == 120) {
                intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_2hr"));
                intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_2hr"));
            } else if (intensityDurationMin == 180) {
                intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_3hr"));
                intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_3hr"));
            } else if (intensityDurationMin == 360) {
                intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_6hr"));
                intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_6hr"));
            }
        } else {
            int intensityDurationMin = metParams.getTimeInterval().toMinutes();
            SwingUtilities.invokeLater(() -> {
                // Intensity Duration
                if (disposed) {
                    return;
                }
                if (intensityDurationMin == 5) {
                    intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_5min"));
                    intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_5min"));
                } else if (intensityDurationMin == 10) {
                    intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_10min"));
                    intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_10min"));
                } else if (intensityDurationMin == 15) {
                    intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_15min"));
                    intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_15min"));
                } else if (intensityDurationMin == 30) {
                    intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_30min"));
                    intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_30min"));
                } else if (intensityDurationMin == 60) {
                    intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_1hr"));
                    intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_1hr"));
                } else if (intensityDurationMin == 120) {
                    intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_2hr"));
                    intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_2hr"));
                } else if (intensityDurationMin == 180) {
                    intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_3hr"));
                    intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_3hr"));
                } else if (intensityDurationMin == 360) {
                    intensityDurationBox.setSelectedItem(Messages.get("Frequency_Duration_6hr"));
                    intensityDurationBox.setActionCommandText(Messages.get("Frequency_Duration_6hr"));
                }
            });
        }
    }

    /**
     * An invalid stored value counts as 50. Thresholds pick the nearest option: above 74 gives 75,
     * above 66 gives 67, above 49 gives 50, above 32 gives 33, and anything else gives 25, so a
     * stored 60 selects 50.
     */
    final void syncCenter(boolean immediate) {
        if (immediate) {
            double center = 50;
            if (metParams.getPercentBeforePeakRainfall().isValid()) {
                center = metParams.getPercentBeforePeakRainfall().asDouble();
            }
            if (center > 74.0) {
                centerBox.setSelectedItem(Messages.get("Frequency_Center_75"));
                centerBox.setActionCommandText(Messages.get("Frequency_Center_75"));
            } else if (center > 66.0) {
                centerBox.setSelectedItem(Messages.get("Frequency_Center_67"));
                centerBox.setActionCommandText(Messages.get("Frequency_Center_67"));
            } else if (center > 49.0) {
                centerBox.setSelectedItem(Messages.get("Frequency_Center_50"));
                centerBox.setActionCommandText(Messages.get("Frequency_Center_50"));
            } else if (center > 32.0) {
                centerBox.setSelectedItem(Messages.get("Frequency_Center_33"));
                centerBox.setActionCommandText(Messages.get("Frequency_Center_33"));
            } else {
                centerBox.setSelectedItem(Messages.get("Frequency_Center_25"));
                centerBox.setActionCommandText(Messages.get("Frequency_Center_25"));
            }
        } else {
            double center = 50;
            if (metParams.getPercentBeforePeakRainfall().isValid()) {
                center = metParams.getPercentBeforePeakRainfall().asDouble();
            }
            final double centerValue = center;
            SwingUtilities.invokeLater(() -> {
                if (disposed) {
                    return;
                }
                if (centerValue > 74.0) {
                    centerBox.setSelectedItem(Messages.get("Frequency_Center_75"));
                    centerBox.setActionCommandText(Messages.get("Frequency_Center_75"));
                } else if (centerValue > 66.0) {
                    centerBox.setSelectedItem(Messages.get("Frequency_Center_67"));
                    centerBox.setActionCommandText(Messages.get("Frequency_Center_67"));
                } else if (centerValue > 49.0) {
                    centerBox.setSelectedItem(Messages.get("Frequency_Center_50"));
                    centerBox.setActionCommandText(Messages.get("Frequency_Center_50"));
                } else if (centerValue > 32.0) {
                    centerBox.setSelectedItem(Messages.get("Frequency_Center_33"));
                    centerBox.setActionCommandText(Messages.get("Frequency_Center_33"));
                } else {
                    centerBox.setSelectedItem(Messages.get("Frequency_Center_25"));
                    centerBox.setActionCommandText(Messages.get("Frequency_Center_25"));
                }
            });
        }
    }

    /**
     * Dispatches on the commands set in buildUi: a new annual/partial choice only updates the
     * ratio, area choices rebuild the optional rows, and duration choices recompute row
     * editability. The uniform box has its own listener and the center box none, so neither
     * reaches this method.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        final String actionCommand = event.getActionCommand();
        switch (actionCommand) {
            case "annual_partial_choice" -> updateApRatio(true);
            case "area_reduction" -> {
                rebuildInputPanel();
                // the user method's cells show their tables, or the no-table entry
                refreshTable();
            }
            case "storm_area_choice" -> rebuildInputPanel();
            case "storm_duration", "intensity_duration" -> updateRowEditability(table);
        }
    }
}
