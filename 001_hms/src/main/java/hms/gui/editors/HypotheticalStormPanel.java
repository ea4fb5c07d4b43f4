/*
 * Provides a Swing editor that shows and edits a meteorologic model's hypothetical storm: its
 * pattern method, duration, depth source and depth, area reduction, area, uniform-depth choice and
 * a table of area-dependent patterns. The constructor attaches listener helpers to the storm and
 * then calls buildComponents, which creates every control, fills each from the stored storm, and
 * lets rebuildLayout decide which rows appear from the current combo selections. The update
 * methods copy model values back into controls, either at once or by posting a task to the Swing
 * event thread, and refresh runs them all. applyToModel works the other way: it detaches helpers,
 * writes every control into the storm and then reattaches helpers. dispose releases the helpers
 * and sets isDisposed so late deferred work stops.
 */
package hms.gui.editors;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.IconResources;
import hms.Hms;
import hms.Messages;
import hms.ObjectType;
import hms.ParamRange;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataChooserDialog;
import hms.gui.widgets.LabeledField;
import hms.gui.components.Layouts;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.TextField;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.components.table.CellEditor;
import hms.gui.components.table.CellEditorFactory;
import hms.gui.components.table.ComboCellEditor;
import hms.gui.met.table.MetTableLauncher;
import hms.gui.components.table.HeaderRenderer;
import hms.gui.components.table.RatioTable;
import hms.gui.table.model.SedimentTableModel;
import hms.gui.components.table.TextHeaderRenderer;
import hms.gui.combo.DataSourceCombo;
import hms.gui.explorer.ExplorerPane;
import hms.model.data.DataComparators;
import hms.model.data.FieldLimits;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.data.grid.DataItem;
import hms.model.met.MetModel;
import hms.model.met.frequency.AreaDependentPattern;
import hms.model.met.storm.AreaEntry;
import hms.model.met.storm.AreaPattern;
import hms.model.met.frequency.DepthAreaReduction;
import hms.model.met.frequency.DepthSourceType;
import hms.model.met.frequency.HypotheticalStorm;
import hms.model.met.frequency.RainfallType;
import hms.model.met.frequency.SpecifiedPattern;
import hms.model.met.frequency.StormPatternType;
import hms.model.met.frequency.TableAreaReduction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Serves PanelSaver through isDirty and applyToModel, and ActionListener for the four action
 * commands that buildComponents sets on the method combo, the area reduction combo and the two
 * browse buttons.
 */
public class HypotheticalStormPanel extends BaseMetPanel implements
		PanelSaver, ActionListener {

	private static final Logger logger = Logger.getLogger(HypotheticalStormPanel.class.getName());

	/**
	 * The model being edited. It supplies the storm, the basin names used for computation points
	 * and savePermitted, which decides whether controls and the table are editable. dispose sets
	 * it to null.
	 */
	private transient MetModel metModel;

	/**
	 * Taken from metModel.getPrecipitation at construction. Nearly every update method and
	 * applyToModel read or write it, so it must be set before any helper or component is built.
	 */
	private transient HypotheticalStorm stormModel;

	private JPanel topPanel;

	private JLabel nameLabel;

	JLabel nameValueLabel;

	private LabeledField methodLabel;

	/**
	 * Holds the six method texts sorted by name. The chosen text, matched against the message
	 * strings, decides the storm type in applyToModel and which rows rebuildLayout shows.
	 */
	SearchableComboBox<String> methodCombo;

	private LabeledField patternLabel;

	/**
	 * Lists the none entry first, then the percent table names sorted by name. When it holds only
	 * the none entry, setControlsEnabled disables it and patternButton.
	 */
	SearchableComboBox<String> patternCombo;

	JButton patternButton;

	private LabeledField durationLabel;

	TextField durationField;

	private LabeledField precipMethodLabel;

	/**
	 * Its items are the DepthSourceType values as strings. Selections are compared by toString,
	 * both when rows are chosen and when the source is stored.
	 */
	private SearchableComboBox<String> precipMethodCombo;

	LabeledField depthLabel;

	TextField depthField;

	protected LabeledField precipFreqLabel;

	/**
	 * Selects a precipitation frequency grid by name. applyToModel looks the name up in the record
	 * store unless it is the no-grid text.
	 */
	protected DataSourceCombo precipFreqCombo;

	protected JButton gridButton;

	private LabeledField areaReductionLabel;

	/**
	 * Holds the none, TP40 and user reduction texts. Its selection decides whether the area and
	 * reduction table rows are shown, and which RainfallType applyToModel stores.
	 */
	SearchableComboBox<String> areaReductionCombo;

	private LabeledField areaLabel;

	TextField areaField;

	protected LabeledField computationPointLabel;

	/**
	 * Entries have the form "Basin: <basin>, Element: <element>", with the no-point entry first.
	 * applyToModel splits this text back into the basin and element names.
	 */
	protected SearchableComboBox<String> computationPointCombo;

	private LabeledField arUserLabel;

	/**
	 * Lists the none entry first, then the area reduction factor table names. It is used only when
	 * the user reduction is selected.
	 */
	SearchableComboBox<String> arUserCombo;

	JButton arUserButton;

	private LabeledField uniformLabel;

	SearchableComboBox<String> uniformCombo;

	/**
	 * A two-column table of area text and pattern name. It is visible only when the area-dependent
	 * method is selected.
	 */
	RatioTable ratioTable;

	private JScrollPane tableScrollPane;

	/**
	 * These helpers tie the panel to model changes. dispose releases all of them, while
	 * applyToModel replaces only patternHelper and the three helpers that depend on the storm's
	 * pattern and reduction types.
	 */
	private transient StateListener stateListener;

	private transient MetListenerB methodHelper;

	private transient MetListenerA patternHelper;

	/**
	 * Exists only while the storm's depth-area reduction is user specified. initUserSpecified
	 * rebuilds it.
	 */
	private transient MetFlagListener userSpecifiedHelper;

	/**
	 * Exists only for a specified-pattern storm. initPatternHelper rebuilds it.
	 */
	private transient MetRefreshListener patternSpecHelper;

	/**
	 * Exists only for an area-dependent pattern storm. initAreaDependentHelper rebuilds it.
	 */
	private transient AreaDependentHelper areaDependentHelper;

	private transient DataListener metHelper;

	/**
	 * Order matters here. stormModel is read from the model before the helpers that watch it and
	 * before the three init methods, which inspect its reduction and pattern types.
	 * buildComponents comes last because it reads the storm to fill every control. A precipitation
	 * that is not a HypotheticalStorm fails the cast with ClassCastException.
	 */
	public HypotheticalStormPanel(MetModel metModel) {
		super();
		this.metModel = metModel;
		methodHelper = new MetListenerB(this, this.metModel);
		stormModel = (HypotheticalStorm) this.metModel.getPrecipitation();
		patternHelper = new MetListenerA(this, stormModel);
		stateListener = new StateListener(this, this.metModel);
		metHelper = new DataListener(this, ModelRegistry.getPointStore());
		initUserSpecified();
		initPatternHelper();
		initAreaDependentHelper();
		buildComponents();
	}

	@Override
	public boolean isDirty(ObjectType objectType) {
		if (objectType.equals(ObjectType.MET)) {
			if (((SedimentTableModel) ratioTable.getModel()).isModified()
					|| methodCombo.isModified() || depthField.isModified()
					|| patternCombo.isModified() || durationField.isModified()
					|| areaReductionCombo.isModified()
					|| areaField.isModified() || uniformCombo.isModified()
					|| arUserCombo.isModified()
					|| precipMethodCombo.isModified()
					|| precipFreqCombo.isModified()
					|| computationPointCombo.isModified()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		if (stateListener != null) {
			stateListener.release();
			stateListener = null;
		}
		if (methodHelper != null) {
			methodHelper.release();
			methodHelper = null;
		}
		if (patternHelper != null) {
			patternHelper.release();
			patternHelper = null;
		}
		if (userSpecifiedHelper != null) {
			userSpecifiedHelper.release();
			userSpecifiedHelper = null;
		}
		if (patternSpecHelper != null) {
			patternSpecHelper.notifyChanged();
			patternSpecHelper = null;
		}
		if (areaDependentHelper != null) {
			areaDependentHelper.release();
			areaDependentHelper = null;
		}
		if (metHelper != null) {
			metHelper.release();
			metHelper = null;
		}
		precipFreqCombo.dispose();
		metModel = null;
		stormModel = null;
		isDisposed = true;
	}

	/**
	 * Drops any previous MetFlagListener before deciding whether to create a new one, so at most
	 * one is attached. A new one is created only when the current reduction is user specified,
	 * because only then can the reduction be cast to UserSpecifiedReduction. Called from the
	 * constructor and again at the end of applyToModel, after the reduction type may have changed.
	 */
	final void initUserSpecified() {
		if (userSpecifiedHelper != null) {
			userSpecifiedHelper.release();
			userSpecifiedHelper = null;
		}
		DepthAreaReduction dar = stormModel.getDepthAreaReduction();
		if (dar.getType().equals(RainfallType.USER_SPECIFIED))
			userSpecifiedHelper = new MetFlagListener(this, (TableAreaReduction) dar);

	}

	/**
	 * Follows the same replace-then-maybe-create pattern as initUserSpecified. A new
	 * MetRefreshListener is created only when the storm type is SPECIFIED_PATTERN, since only then
	 * does the pattern cast to SpecifiedPattern.
	 */
	final void initPatternHelper() {
		if (patternSpecHelper != null) {
			patternSpecHelper.notifyChanged();
			patternSpecHelper = null;
		}

		if (stormModel.getStormType().equals(
				StormPatternType.SPECIFIED_PATTERN)) {
			SpecifiedPattern sp = (SpecifiedPattern) stormModel
					.getStormPattern();
			patternSpecHelper = new MetRefreshListener(this, sp);
		}
	}

	/**
	 * Replaces the area-dependent helper. A new one is attached only when the storm type is
	 * AREA_DEPENDENT_PATTERN, which is the only type whose pattern casts to AreaDependentPattern.
	 */
	final void initAreaDependentHelper() {
		if (areaDependentHelper != null) {
			areaDependentHelper.release();
			areaDependentHelper = null;
		}
		if (stormModel.getStormType().equals(
				StormPatternType.AREA_DEPENDENT_PATTERN)) {
			AreaDependentPattern ap = (AreaDependentPattern) stormModel
					.getStormPattern();
			areaDependentHelper = new AreaDependentHelper(this, ap);
		}
	}

	/**
	 * Creates every control once. Each control is filled from the stored storm, and where the
	 * control supports it, both its shown and its original value are set. The panel is then
	 * assembled. Later layout changes go through rebuildLayout, which only removes and re-adds
	 * these same components.
	 */
	public void buildComponents() {
		// First, set up the determinate components.
		final Font df = getFont();
		final Font bdf = new Font(df.getName(), Font.BOLD, df.getSize());

		nameLabel = new JLabel(Messages.getString("Met_Name_L"));
		nameLabel.setHorizontalTextPosition(JLabel.RIGHT);
		nameLabel.setToolTipText(Messages.getString("Met_Name_TT"));
		nameLabel.setFont(bdf);

		nameValueLabel = new JLabel(metModel.name());
		nameValueLabel.setHorizontalAlignment(JLabel.LEADING);
		nameValueLabel.setFont(bdf);

		methodLabel = new LabeledField(Messages.getString("Hypothetical_Method_L"),
				false);
		methodLabel.setToolTipText(Messages.getString("Hypothetical_Method_TT"));

		// The six method texts are sorted by name, so their order in the combo follows the message
		// text rather than the order of the storm types.
		List<String> items = new ArrayList<>();
		items.add(Messages.getString("Hypothetical_Method_Scs1"));
		items.add(Messages.getString("Hypothetical_Method_Scs1A"));
		items.add(Messages.getString("Hypothetical_Method_Scs2"));
		items.add(Messages.getString("Hypothetical_Method_Scs3"));
		items.add(Messages.getString("Hypothetical_Method_UserSimple"));
		items.add(Messages.getString("Hypothetical_Method_UserArea"));
		items.sort(DataComparators.nameComparator());

		methodCombo = new SearchableComboBox<>(FieldLimits.NAME.getLength());
		methodCombo.setModel(new DefaultComboBoxModel<>(items.toArray(new String[] {})));
		// The stored storm type is selected before the action listener is added, so this first
		// selection never reaches actionPerformed.
		updateMethod(true);
		methodCombo.setActionCommand("storm_type");
		methodCombo.addActionListener(this);

		patternLabel = new LabeledField(Messages.getString("Hypothetical_Pattern_L")
				+ ":", true);
		patternLabel.setToolTipText(Messages.getString("Hypothetical_Pattern_TT"));

		patternCombo = new SearchableComboBox<>(FieldLimits.NAME
				.getLength());

		patternButton = new JButton(IconResources.get("DIALOG_PairedDataChooser"));

		// The browse button is made square and follows the combo's maximum, minimum, preferred and
		// current heights. For example, a preferred combo height of 22 gives the button a
		// preferred size of 22 by 22.
		int height = (int) patternCombo.getMaximumSize().getHeight();

		int work = (int) patternCombo.getMinimumSize().getHeight();

		patternButton.setMaximumSize(new Dimension(height, height));
		patternButton.setMinimumSize(new Dimension(work, work));

		work = (int) patternCombo.getPreferredSize().getHeight();

		patternButton.setPreferredSize(new Dimension(work, work));
		work = (int) patternCombo.getSize().getHeight();

		patternButton.setSize(work, work);
		patternButton.setToolTipText(Messages
				.getString("Hypothetical_Pattern_Button"));
		patternButton.setActionCommand("pattern_browse");
		patternButton.addActionListener(this);

		// The percent tables must be in the combo before updatePatternSelection runs, because it
		// picks the stored pattern name out of this list.
		loadPatternTables();
		updatePatternSelection(true);

		final String durationLabelString = Messages.getString("Hypothetical_Duration_L");

		durationLabel = new LabeledField(durationLabelString, true);
		durationLabel.setToolTipText(Messages.getString("Hypothetical_Duration_TT"));
		durationField = new TextField("", FieldLimits.NUMBER
				.getLength());

		// Only the two user pattern types carry a duration. For the SCS types the field stays
		// blank.
		if (stormModel.getStormType().equals(
				StormPatternType.SPECIFIED_PATTERN)) {
			SpecifiedPattern sp = (SpecifiedPattern) stormModel
					.getStormPattern();
			if (sp.getStormDuration().hasValue()) {
				durationField.setOriginalText(sp.getStormDuration().toString());
			}
		} else if (stormModel.getStormType().equals(
				StormPatternType.AREA_DEPENDENT_PATTERN)) {
			AreaDependentPattern ap = (AreaDependentPattern) stormModel
					.getStormPattern();
			if (ap.getStormDuration().hasValue()) {
				durationField.setOriginalText(ap.getStormDuration().toString());
			}
		}

		precipMethodLabel = new LabeledField(
				Messages.getString("Hypothetical_Precip_Method_L"), true);
		precipMethodLabel.setToolTipText(Messages
				.getString("Hypothetical_Precip_Method_TT"));

		precipMethodCombo = new SearchableComboBox<>(Arrays
				.stream(DepthSourceType.values()).map(Object::toString)
				.toArray(String[]::new));

		// Only the layout reacts to a new depth source here. The source reaches the storm only
		// when applyToModel runs.
		precipMethodCombo.addActionListener(event -> rebuildLayout());

		// The depth label shows the units of the storm's depth value, so the label text depends on
		// the model's unit system when the panel is built.
		final String depthLabelString = Messages.getString("Hypothetical_Depth_L").concat(
				" (" + stormModel.getDepthValue().getUnits() + "):");
		depthLabel = new LabeledField(depthLabelString, true);
		depthLabel.setToolTipText(Messages.getString("Hypothetical_Depth_TT"));

		if (stormModel.getDepthValue().hasValue())
			depthField = new TextField(stormModel.getDepthValue()
					.toString(), FieldLimits.NUMBER.getLength());
		else
			depthField = new TextField("", FieldLimits.NUMBER.getLength());

		precipFreqLabel = new LabeledField(
				Messages.getString("Hypothetical_PrecipFreq_L"), true);
		precipFreqLabel.setToolTipText(Messages
				.getString("Hypothetical_PrecipFreq_TT"));

		precipFreqCombo = new DataSourceCombo(GridType.PRECIPITATION_FREQUENCY);

		gridButton = new JButton(IconResources.get("DIALOG_GridChooser"));
		int gridHeight = (int) precipFreqCombo.getMaximumSize().getHeight();
		int gridWork = (int) precipFreqCombo.getMinimumSize().getHeight();
		gridButton.setMaximumSize(new Dimension(gridHeight, gridHeight));
		gridButton.setMinimumSize(new Dimension(gridWork, gridWork));
		gridWork = (int) precipFreqCombo.getPreferredSize().getHeight();
		gridButton.setPreferredSize(new Dimension(gridWork, gridWork));
		gridWork = (int) precipFreqCombo.getSize().getHeight();
		gridButton.setSize(gridWork, gridWork);
		gridButton.setToolTipText(Messages
				.getString("Hypothetical_PrecipFreqChooser_TT"));

		// The grid list is read once, here. Each time the button is pressed, the listener rebuilds
		// its name-to-description map from this same list, so grids stored after the panel is
		// built do not appear in the chooser.
		List<DataItem> recordList = ModelRegistry.getRecordStore().getGrids(GridType.PRECIPITATION_FREQUENCY);

		gridButton.addActionListener(event -> {
            TreeMap<String, String> validMaps = new TreeMap<>(DataComparators.nameComparator());
            recordList.forEach(dataItem -> validMaps.put(dataItem.getName3(), dataItem.getDescription()));
            ChooserDialog dialog = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GRID, precipFreqCombo, validMaps);
            dialog.showDialog();
        });
		// With no stored grid the combo keeps its own default selection and original item.
		if (stormModel.getPrecipFreqGrid() != null) {
			precipFreqCombo.setSelectedItem(stormModel.getPrecipFreqGrid().getName3());
			precipFreqCombo.setOriginalItem(stormModel.getPrecipFreqGrid().getName3());
		}

		areaReductionLabel = new LabeledField(
				Messages.getString("Hypothetical_AreaReduction_L"), false);
		areaReductionLabel.setToolTipText(Messages
				.getString("Hypothetical_AreaReduction_TT"));

		// The TP40 and user entries are sorted by name first, then the none entry is inserted at
		// index 0, so it always comes first whatever the message texts are.
		Vector<String> amList = new Vector<>();
		amList.add(Messages.getString("Hypothetical_AreaReduction_TP40"));
		amList.add(Messages.getString("Hypothetical_AreaReduction_User"));
		Collections.sort(amList, DataComparators.nameComparator());
		amList.add(0, Messages.getString("Hypothetical_AreaReduction_None"));

		areaReductionCombo = new SearchableComboBox<>(FieldLimits.NAME.getLength());

		areaReductionCombo.setModel(new DefaultComboBoxModel<>(amList));
		// As with the method combo, the stored reduction is selected before the listener is
		// attached.
		updateAreaReduction(true);
		areaReductionCombo.setActionCommand("area_reduction");
		areaReductionCombo.addActionListener(this);

		arUserLabel = new LabeledField(Messages.getString("Hypothetical_ARUser_L"),
				true);
		arUserLabel.setToolTipText(Messages.getString("Hypothetical_ARUser_TT"));

		arUserCombo = new SearchableComboBox<>(
				FieldLimits.NAME.getLength());
		arUserButton = new JButton(IconResources.get("DIALOG_PairedDataChooser"));

		// Sizes the reduction browse button with the same square rule as the pattern button,
		// reusing the height and work variables.
		height = (int) arUserCombo.getMaximumSize().getHeight();

		work = (int) arUserCombo.getMinimumSize().getHeight();

		arUserButton.setMaximumSize(new Dimension(height, height));
		arUserButton.setMinimumSize(new Dimension(work, work));

		work = (int) arUserCombo.getPreferredSize().getHeight();

		arUserButton.setPreferredSize(new Dimension(work, work));
		work = (int) arUserCombo.getSize().getHeight();

		arUserButton.setSize(work, work);
		arUserButton.setToolTipText(Messages.getString("Hypothetical_ARUser_Button"));

		// The reduction tables must be in the combo before updateArUser looks up the stored table
		// name.
		loadAreaReductionFactors();
		updateArUser(true);
		arUserButton.setActionCommand("area_reduce_browse");
		arUserButton.addActionListener(this);

		final String areaLabelString = Messages.getString("Hypothetical_Area_L").concat(
				" (" + stormModel.getAreaValue().getUnits() + ")");
		areaLabel = new LabeledField(areaLabelString, true);
		areaLabel.setToolTipText(Messages.getString("Hypothetical_Area_TT"));

		if (stormModel.getAreaValue().hasValue())
			areaField = new TextField(stormModel.getAreaValue().toString(),
					FieldLimits.NUMBER.getLength());
		else
			areaField = new TextField("", FieldLimits.NUMBER.getLength());

		computationPointLabel = new LabeledField(
				Messages.getString("Hypothetical_ComputationPoint_L"), true);
		computationPointLabel.setToolTipText(Messages
				.getString("Hypothetical_ComputationPoint_TT"));

		computationPointCombo = new SearchableComboBox<>(FieldLimits.NAME.getLength());
		// Adds one entry for each element of every basin of the met model (those it names, else its
		// runs' or the project's, as MetTableLauncher.basinNames gives them). The no-point entry
		// is then placed at index 0.
		List<String> computationPoints = new ArrayList<>();
		MetTableLauncher.basinNames(metModel).forEach(basinName -> ModelRegistry.getProject().getBasinProxy(basinName).getModel()
				.getNetwork().getElements()
				.forEach(element -> computationPoints.add("Basin: " + basinName + ", Element: " + element.getName())));
		computationPoints.add(0, Messages.getString("Hypothetical_ComputationPoint_NoPoint"));

		computationPointCombo.setModel(new DefaultComboBoxModel<>(computationPoints.toArray(new String[]{})));

		String basinName = stormModel.getBasinName();
		String elementName = stormModel.getElementName();
		// Both names are needed to rebuild the entry text. If either is null, the combo keeps its
		// first entry, the no-point choice.
		if (basinName != null && elementName != null) {
			computationPointCombo.setSelectedItem("Basin: " + basinName + ", Element: " + elementName);
			computationPointCombo.setOriginalItem("Basin: " + basinName + ", Element: " + elementName);
		}

		uniformLabel = new LabeledField(Messages.getString("Hypothetical_Uniform_L"),
				false);
		uniformLabel.setToolTipText(Messages.getString("Hypothetical_Uniform_TT"));

		items = new ArrayList<>();
		items.add(Messages.getString("Hypothetical_Uniform_Yes"));
		items.add(Messages.getString("Hypothetical_Uniform_No"));
		uniformCombo = new SearchableComboBox<>(
				FieldLimits.NAME.getLength());
		uniformCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(items)));

		updateUniformSelection(true);

		// Switching uniform depth can show or hide the depth row and blanks or refills the depth
		// field. It also reapplies table editability.
		uniformCombo.addActionListener(event -> {
            rebuildLayout();
            updateDepthField();
            setTableEditable(ratioTable);
        });

		// Set up the layout.
		Layouts lo = new Layouts(11, 3);
		// Each row holds three components, a label, a control, and a filler or browse button,
		// matching the three columns set here. Eleven rows is the most rebuildLayout can add:
		// name, method, pattern, duration, depth source, grid, computation point, area reduction,
		// area, reduction table and uniform.
		lo.setColumnWidth(0, 0.75d);
		lo.setColumnWidth(1, 0.5d);
		lo.setColumnWidth(2, 1.0d);
		lo.setColumnAlignment(0, Layouts.RIGHT);
		lo.setColumnAlignment(1, Layouts.FILL);
		lo.setColumnAlignment(2, Layouts.LEFT);
		lo.setRowAlignment(0, Layouts.CENTER);
		lo.setRowAlignment(1, Layouts.CENTER);
		lo.setRowAlignment(2, Layouts.CENTER);
		lo.setRowAlignment(3, Layouts.CENTER);
		lo.setRowAlignment(4, Layouts.CENTER);
		lo.setRowAlignment(5, Layouts.CENTER);
		lo.setRowAlignment(6, Layouts.CENTER);
		lo.setRowAlignment(7, Layouts.CENTER);
		lo.setInsets(12, 4, 4, 4);
		lo.setHorizontalGap(2);
		lo.setVerticalGap(4);
		lo.setCellAlignment(0, 0, Layouts.TOP);
		lo.setCellAlignment(1, 0, Layouts.TOP);
		lo.setCellAlignment(2, 0, Layouts.TOP);
		lo.setCellAlignment(3, 0, Layouts.TOP);
		lo.setCellAlignment(4, 0, Layouts.TOP);
		lo.setCellAlignment(5, 0, Layouts.TOP);
		lo.setCellAlignment(6, 0, Layouts.TOP);
		lo.setCellAlignment(7, 0, Layouts.TOP);
		lo.setCellVerticalAlignment(0, 0, Layouts.TOP);
		// Only the control column takes extra width. The label and button columns keep their own
		// widths.
		lo.setColumnWeight(0, 0.0d);
		lo.setColumnWeight(1, 1.0d);
		lo.setColumnWeight(2, 0.0d);

		topPanel = new JPanel();
		topPanel.setLayout(lo);

		// Create the table model from the stored entries (at least one row).
		SedimentTableModel tableModel = new SedimentTableModel(getTableRows(), getAreaDependentLabels());

		// Make a new table with the new table model.
		ratioTable = new RatioTable(tableModel);
		// Columns get their renderers and editors before editability is applied.
		// updatePatternChoices later relies on the editor that setupColumns puts on column 1.
		setupColumns(ratioTable);
		setupTable(ratioTable);
		setTableEditable(ratioTable);
		ratioTable.updateLayout();

		// Build the scroll pane for the table.
		tableScrollPane = new JScrollPane(ratioTable);
		// The table never scrolls sideways. The vertical bar appears only when the rows exceed the
		// view.
		tableScrollPane.setMinimumSize(new Dimension(80, 80));
		tableScrollPane.setPreferredSize(new Dimension(160, 120));
		tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		tableScrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		// Build the whole panel.
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(tableScrollPane, BorderLayout.CENTER);

		// The depth source is selected after the panel is assembled. setSelectedItem fires the
		// combo's listener, which calls rebuildLayout, and topPanel exists by this point. With a
		// null stored method, the combo keeps its first item.
		if (stormModel.getPrecipMethod() != null) {
			if (stormModel.getPrecipMethod().equals(DepthSourceType.PRECIP_FREQ_GRID)) {
				precipMethodCombo.setSelectedItem(DepthSourceType.PRECIP_FREQ_GRID.toString());
				precipMethodCombo.setOriginalItem(DepthSourceType.PRECIP_FREQ_GRID.toString());
			}
			if (stormModel.getPrecipMethod().equals(DepthSourceType.POINT_DEPTH)) {
				precipMethodCombo.setSelectedItem(DepthSourceType.POINT_DEPTH.toString());
				precipMethodCombo.setOriginalItem(DepthSourceType.POINT_DEPTH.toString());
			}
		}

		// Rebuilds the layout even when the depth source selection fired nothing, so the first
		// layout always reflects every combo.
		rebuildLayout();

		setControlsEnabled(true);

		// The table and its header are shown only for the area-dependent method.
		updateTableVisibility(true);
	}

	/**
	 * Returns the two column headers, area then pattern.
	 */
	private String[] getAreaDependentLabels() {
		String[] labels = new String[2];
		// Unit system 1 selects the U.S. customary area label.
		if (stormModel.getUnitSystem() == 1) {
			labels[0] = Messages.getString("Hypothetical_AreaDependent_AreaUS");
		} else {
			labels[0] = Messages.getString("Hypothetical_AreaDependent_AreaSI");
		}
		labels[1] = Messages.getString("Hypothetical_AreaDependent_Pattern");
		return labels;
	}

	/**
	 * Computes the headers on the calling thread and applies them later on the event thread
	 * through AreaLabelsTask.
	 */
	final void refreshAreaDependentLabels() {
		String[] labels = getAreaDependentLabels();
		SwingUtilities.invokeLater(new AreaLabelsTask(this, labels));
	}

	/**
	 * Builds the rows as pairs of area text and pattern name. It always returns at least one row:
	 * for any other storm type, or for an area-dependent pattern with no entries, the single row
	 * holds two empty strings, which applyToModel skips. For example, entries with areas 10 and 50
	 * and patterns P1 and P2 give two rows, each with the area's toString and the pattern name.
	 */
	private Object[][] getTableRows() {
		Object[][] rows = null;
		int nRows;
		if (stormModel.getStormType().equals(
				StormPatternType.AREA_DEPENDENT_PATTERN)) {
			AreaDependentPattern areaDependentPattern = (AreaDependentPattern) stormModel
					.getStormPattern();
			List<AreaPattern> table = areaDependentPattern
					.getAreaPatterns();
			int nEntries = table.size();
			if (nEntries == 0) {
				nRows = 1;
				rows = new Object[nRows][2];
				rows[0][0] = "";
				rows[0][1] = "";
			} else {
				nRows = nEntries;
				rows = new Object[nRows][2];
				for (int i = 0; i < nRows; i++) {
					AreaPattern entry = table
							.get(i);
					rows[i][0] = entry.getArea().toString();
					rows[i][1] = entry.getPatternName();
				}
			}
		} else {
			nRows = 1;
			rows = new Object[nRows][2];
			rows[0][0] = "";
			rows[0][1] = "";
		}
		return rows;
	}

	/**
	 * Grows or shrinks the table to the row count from getTableRows, then writes every cell's
	 * original and current value from the stored rows, so a reload replaces any unsaved cell
	 * edits. Example: a table with 5 rows and 2 stored entries loses 3 rows, then rows 0 and 1 are
	 * written. With no entries, one blank row remains.
	 */
	final void reloadTableRows() {
		Object[][] rows = getTableRows();
		int nRows = rows.length;
		if (nRows > ratioTable.getRowCount()) {
			int newRows = nRows - ratioTable.getRowCount();
			ratioTable.addRows(newRows);
		} else if (nRows < ratioTable.getRowCount()) {
			int unusedRows = ratioTable.getRowCount() - nRows;
			ratioTable.removeRows(unusedRows);
		}
		SedimentTableModel sedimentTableModel = (SedimentTableModel) ratioTable
				.getModel();
		for (int i = 0; i < nRows; i++) {
			sedimentTableModel.setOriginalValueAt(rows[i][0], i, 0);
			sedimentTableModel.setValueAt(rows[i][0], i, 0);
			sedimentTableModel.setOriginalValueAt(rows[i][1], i, 1);
			sedimentTableModel.setValueAt(rows[i][1], i, 1);
		}
		ratioTable.updateLayout();
		ratioTable.repaint();
	}

	/**
	 * Rebuilds the pattern column's dropdown with the same content that setupColumns gives it: the
	 * none entry first, then percent tables in PairedDataComparator order. It depends on column 1
	 * having a CellEditor that wraps a ComboCellEditor; any other editor fails the cast.
	 */
	final void updatePatternChoices() {
		Vector<String> uList = new Vector<>();

		// Collect the available percent tables for the pattern column.
		List<PairedData> list = ModelRegistry.listPoints(PairedDataType.PERCENT_TABLE);

		Collections.sort(list, new PairedDataComparator());

		int size = list.size();
		for (int i = 0; i < size; i++)
			uList.add(list.get(i).getFullName());

		uList.add(0, Messages.getString("Hypothetical_Pattern_None"));

		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(uList);

		ComboCellEditor comboEditor = (ComboCellEditor) ((CellEditor) ratioTable
				.getColumnModel().getColumn(1).getCellEditor()).getEditor();

		comboEditor.setModel(model);
	}

	private void setupTable(RatioTable table) {
		table.setRowMode(1);
		table.setAutoResizeMode(RatioTable.AUTO_RESIZE_ALL_COLUMNS);
	}

	/**
	 * Column 0 holds area text, left aligned and edited through the factory editor. Column 1 holds
	 * pattern names, right aligned and chosen from a combo with the none entry first, followed by
	 * the percent tables.
	 */
	private void setupColumns(RatioTable table) {
		// Get the column model from the table.
		TableColumnModel columnModel = table.getColumnModel();

		// First get the first column from the table column model.
		TableColumn column = columnModel.getColumn(0);

		AlignedCellRenderer alignedRenderer = new AlignedCellRenderer();
		alignedRenderer.setHorizontalAlignment(JLabel.LEADING);
		alignedRenderer.setEditable(true);

		column.setCellRenderer(alignedRenderer);
		column.setHeaderRenderer(new TextHeaderRenderer());
		CellEditorFactory f = new CellEditorFactory();
		column.setCellEditor(new CellEditor(f));

		Vector<String> uList = new Vector<>();

		// Collect the available percent tables for the pattern column.
		List<PairedData> list = ModelRegistry.listPoints(PairedDataType.PERCENT_TABLE);

		Collections.sort(list, new PairedDataComparator());

		uList.add(Messages.getString("Hypothetical_Pattern_None"));

		int sz = list.size();
		for (int i = 0; i < sz; i++)
			uList.add(list.get(i).getFullName());

		column = columnModel.getColumn(1);

		alignedRenderer = new AlignedCellRenderer();
		alignedRenderer.setHorizontalAlignment(JLabel.TRAILING);
		alignedRenderer.setEditable(true);

		column.setCellRenderer(alignedRenderer);
		column.setHeaderRenderer(new HeaderRenderer());

		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(uList);

		ComboCellEditor comboEditor = new ComboCellEditor<>(
				model);
		column.setCellEditor(new CellEditor(comboEditor));
	}

	/**
	 * Cell selection is enabled in both branches. Only column editing, insert, paste and delete
	 * follow savePermitted.
	 */
	protected void setTableEditable(RatioTable table) {
		// The table is editable only when saving is permitted.
		if (metModel.savePermitted()) {
			table.setCellSelectionEnabled(true);

			SedimentTableModel stableModel = (SedimentTableModel) table
					.getModel();
			stableModel.setColumnEditable(true, 0);
			stableModel.setColumnEditable(true, 1);
			table.setInsertEnabled(true);
			table.setPasteEnabled(true);
			table.setDeleteEnabled(true);
		} else {
			table.setCellSelectionEnabled(true);
			SedimentTableModel stableModel = (SedimentTableModel) table
					.getModel();
			stableModel.setColumnEditable(false, 0);
			stableModel.setColumnEditable(false, 1);
			table.setInsertEnabled(false);
			table.setPasteEnabled(false);
			table.setDeleteEnabled(false);
		}
	}

	/**
	 * With doNow false, the same decision is posted as a SetControlsEnabledTask, using the
	 * permission read on the calling thread.
	 */
	private void setControlsEnabled(boolean doNow) {
		boolean allowSave = metModel.savePermitted();

		if (doNow) {
			// The controls are enabled only when saving is permitted.
			if (allowSave) {
				methodCombo.setEnabled(true);
				uniformCombo.setEnabled(true);

				// A size below 2 means the combo holds only the none entry, so there is nothing to
				// pick or browse.
				if (patternCombo.getModel().getSize() < 2) {
					patternCombo.setEnabled(false);
					patternButton.setEnabled(false);
				} else {
					patternCombo.setEnabled(true);
					patternButton.setEnabled(true);
				}

				durationField.setEnabled(true);
				depthField.setEnabled(true);
				areaReductionCombo.setEnabled(true);

				if (arUserCombo.getModel().getSize() < 2) {
					arUserCombo.setEnabled(false);
					arUserButton.setEnabled(false);
				} else {
					arUserCombo.setEnabled(true);
					arUserButton.setEnabled(true);
				}
				areaField.setEnabled(true);
			} else {
				methodCombo.setEnabled(false);
				patternCombo.setEnabled(false);
				patternButton.setEnabled(false);
				durationField.setEnabled(false);
				depthField.setEnabled(false);
				areaReductionCombo.setEnabled(false);
				arUserCombo.setEnabled(false);
				arUserButton.setEnabled(false);
				areaField.setEnabled(false);
				uniformCombo.setEnabled(false);
			}
		} else {
			SwingUtilities.invokeLater(new SetControlsEnabledTask(this, allowSave));
		}

	}

	/**
	 * The table shows only when the method text equals the area-dependent method text. The
	 * deferred path reads the selection now and lets TableVisibilityTask apply it on the event
	 * thread.
	 */
	private void updateTableVisibility(boolean doNow) {
		if (doNow) {
			if (((String) methodCombo.getSelectedItem()).compareTo(Messages
					.getString("Hypothetical_Method_UserArea")) == 0) {
				ratioTable.setVisible(true);
				ratioTable.getTableHeader().setVisible(true);
			} else {
				// Make the table invisible (along with its header).
				ratioTable.setVisible(false);
				ratioTable.getTableHeader().setVisible(false);
			}
		} else {
			String method = (String) methodCombo.getSelectedItem();
			SwingUtilities.invokeLater(new TableVisibilityTask(this, method));
		}
	}

	/**
	 * Empties topPanel and re-adds rows in a fixed order, so the visible rows always match the
	 * current method, depth source, uniform and reduction selections. Example: an SCS method with
	 * uniform Yes and no reduction shows name, method, depth, area reduction and uniform. The user
	 * simple method with the grid source adds pattern, duration, depth source, grid and
	 * computation point rows and drops depth.
	 */
	private void rebuildLayout() {
		// Combo listeners can still call this after dispose. Returning here keeps a disposed panel
		// from being rebuilt.
		if (isDisposed)
			return;

		// Remove all components from the panel.
		while (topPanel.getComponentCount() > 0)
			topPanel.remove(0);

		topPanel.add(nameLabel);
		topPanel.add(nameValueLabel);
		topPanel.add(createFiller());
		topPanel.add(methodLabel);
		topPanel.add(methodCombo);
		topPanel.add(createFiller());

		// Determine the visible components.

		String methodStr = String.valueOf(methodCombo.getSelectedItem());
		if (methodStr.equals(Messages
				.getString("Hypothetical_Method_UserSimple"))) {
			topPanel.add(patternLabel);
			topPanel.add(patternCombo);
			topPanel.add(patternButton);
		}

		String precipMethodStr = String.valueOf(precipMethodCombo.getSelectedItem());
		String uniformStr = String.valueOf(uniformCombo.getSelectedItem());

		// The depth source choice is offered only for the two user pattern methods. For the SCS
		// methods, the depth row depends only on the uniform choice.
		if (methodStr.equals(Messages
				.getString("Hypothetical_Method_UserSimple"))
				|| methodStr.equals(Messages
						.getString("Hypothetical_Method_UserArea"))) {
			topPanel.add(durationLabel);
			topPanel.add(durationField);
			topPanel.add(createFiller());

			topPanel.add(precipMethodLabel);
			topPanel.add(precipMethodCombo);
			topPanel.add(createFiller());

			if (precipMethodStr.equals(DepthSourceType.PRECIP_FREQ_GRID.toString())) {
				topPanel.add(precipFreqLabel);
				topPanel.add(precipFreqCombo);
				topPanel.add(gridButton);

				topPanel.add(computationPointLabel);
				topPanel.add(computationPointCombo);
				topPanel.add(createFiller());
			} else {
				if (uniformStr.equals(Messages
						.getString("Hypothetical_Uniform_Yes"))) {
					topPanel.add(depthLabel);
					topPanel.add(depthField);
					topPanel.add(createFiller());
				}
			}
		} else {
			if (uniformStr.equals(Messages
					.getString("Hypothetical_Uniform_Yes"))) {
				topPanel.add(depthLabel);
				topPanel.add(depthField);
				topPanel.add(createFiller());
			}
		}

		topPanel.add(areaReductionLabel);
		topPanel.add(areaReductionCombo);
		topPanel.add(createFiller());

		// An empty reduction selection throws NullPointerException here.
		String arStr = Objects.requireNonNull((String) areaReductionCombo.getSelectedItem());

		// Shows the area row under the same condition that makes applyToModel keep the area text:
		// the area-dependent method, or a TP40 or user reduction.
		if (methodStr.equals(Messages
				.getString("Hypothetical_Method_UserArea"))
				|| arStr.equals(Messages
						.getString("Hypothetical_AreaReduction_TP40"))
				|| arStr.equals(Messages
						.getString("Hypothetical_AreaReduction_User"))) {
			topPanel.add(areaLabel);
			topPanel.add(areaField);
			topPanel.add(createFiller());
		}
		if (arStr
				.equals(Messages
						.getString("Hypothetical_AreaReduction_User"))) {
			topPanel.add(arUserLabel);
			topPanel.add(arUserCombo);
			topPanel.add(arUserButton);
		}
		// The area flag and tooltips follow the depth source selection even when the method hides
		// that combo. applyToModel stores this flag through setAreaFlag.
		if (precipMethodStr.equals(DepthSourceType.PRECIP_FREQ_GRID.toString())) {
			areaLabel.setFlag(false);
			areaLabel.setToolTipText(Messages
					.getString("Hypothetical_PrecipFreqGridArea_TT"));
			areaField.setToolTipText(Messages
					.getString("Hypothetical_PrecipFreqGridArea_TT"));
		} else {
			areaLabel.setFlag(true);
			areaLabel.setToolTipText(Messages.getString("Hypothetical_Area_TT"));
			areaField.setToolTipText(null);
		}

		topPanel.add(uniformLabel);
		topPanel.add(uniformCombo);
		topPanel.add(createFiller());

		// Revalidate & repaint the top panel.
		topPanel.revalidate();
		topPanel.repaint();
	}

	@SuppressWarnings("unchecked")
	protected void loadAreaReductionFactors() {
		try {
			List<TableData> list = ModelRegistry.getPointStore()
					.getTables(PairedDataType.AREA_REDUCTION_FACTOR);
			int size = list.size();
			Vector<String> uList = new Vector<>(size);
			for (int i = 0; i < size; i++)
				uList.add(list.get(i).getName());
			Collections.sort(uList, DataComparators.nameComparator());
			uList.add(0, Messages.getString("Hypothetical_ARUser_None"));
			arUserCombo.setModel(new DefaultComboBoxModel<>(uList));
			setControlsEnabled(true);
		} catch (NullPointerException npE) {
			// No Area reduction factors.
		}
	}

	/**
	 * Selects the stored user reduction table name. The none entry is selected instead when the
	 * reduction is not user specified or the name is null or empty. With doNow false, the name is
	 * read now and SyncArUserTask applies it on the event thread.
	 */
	protected void updateArUser(boolean doNow) {
		if (doNow) {
			String tableName = "";
			DepthAreaReduction dar = stormModel.getDepthAreaReduction();
			if (dar.getType().equals(RainfallType.USER_SPECIFIED))
				tableName = ((TableAreaReduction) dar).getTableName();
			if (tableName != null && tableName.length() > 0) {
				arUserCombo.setSelectedItem(tableName);
				arUserCombo.setOriginalItem(tableName);
				if (arUserCombo.getSelectedItem() == null) {
					// There was no match of tableName within the combo box.
					// Table isn't there any more, so select the None entry.
					arUserCombo
							.setSelectedItem(Messages
									.getString("Hypothetical_ARUser_None"));
					arUserCombo
							.setOriginalItem(Messages
									.getString("Hypothetical_ARUser_None"));
				}
			} else {
				// There is no table name. Select the None entry.
				arUserCombo.setSelectedItem(Messages
						.getString("Hypothetical_ARUser_None"));
				arUserCombo
						.setOriginalItem(Messages
								.getString("Hypothetical_ARUser_None"));
			}
		} else {
			// Need to protect combo box with Java Swing.
			String tName = "";
			final DepthAreaReduction dar = stormModel.getDepthAreaReduction();
			if (dar.getType().equals(RainfallType.USER_SPECIFIED))
				tName = ((TableAreaReduction) dar).getTableName();
			final String tableName = tName;
			SwingUtilities.invokeLater(new SyncArUserTask(this, tableName));
		}
	}

	/**
	 * Shows Yes or No from isUniformDepth, setting both the selection and the original value. The
	 * deferred path reads the flag on the calling thread and applies it on the event thread.
	 */
	private void updateUniformSelection(boolean doNow) {
		if (doNow) {
			if (stormModel.isUniformDepth()) {
				uniformCombo.setSelectedItem(Messages
						.getString("Hypothetical_Uniform_Yes"));
				uniformCombo.setOriginalItem(Messages
						.getString("Hypothetical_Uniform_Yes"));
			} else {
				uniformCombo.setSelectedItem(Messages
						.getString("Hypothetical_Uniform_No"));
				uniformCombo.setOriginalItem(Messages
						.getString("Hypothetical_Uniform_No"));
			}
		} else {
			final boolean uniformFlag = stormModel.isUniformDepth();

			SwingUtilities.invokeLater(() -> {
                if (uniformFlag) {
                    uniformCombo.setSelectedItem(Messages
                            .getString("Hypothetical_Uniform_Yes"));
                    uniformCombo.setOriginalItem(Messages
                            .getString("Hypothetical_Uniform_Yes"));
                } else {
                    uniformCombo.setSelectedItem(Messages
                            .getString("Hypothetical_Uniform_No"));
                    uniformCombo.setOriginalItem(Messages
                            .getString("Hypothetical_Uniform_No"));
                }
            });
		}
	}

	protected void refreshAreaReduction() {
		// Always defers. RefreshAreaReductionTask performs the work on the event thread.
		SwingUtilities.invokeLater(new RefreshAreaReductionTask(this));
	}

	@SuppressWarnings("unchecked")
	protected void loadPatternTables() {
		try {
			List<TableData> list = ModelRegistry.getPointStore()
					.getTables(PairedDataType.PERCENT_TABLE);
			int size = list.size();
			Vector<String> uList = new Vector<>(size);
			for (int i = 0; i < size; i++)
				uList.add(list.get(i).getName());
			Collections.sort(uList, DataComparators.nameComparator());
			uList.add(0, Messages.getString("Hypothetical_Pattern_None"));
			patternCombo.setModel(new DefaultComboBoxModel<>(uList));
			setControlsEnabled(true);
		} catch (NullPointerException npE) {
			// No percent tables.
		}
	}

	/**
	 * Only a specified-pattern storm carries a pattern name. Every other storm type, and a null or
	 * empty name, selects the none entry.
	 */
	protected void updatePatternSelection(boolean doNow) {
		if (doNow) {
			String pName = "";
			if (stormModel.getStormType().equals(
					StormPatternType.SPECIFIED_PATTERN)) {
				SpecifiedPattern sp = (SpecifiedPattern) stormModel
						.getStormPattern();
				pName = sp.getPatternName();
			}
			String patternName = pName;
			if (patternName != null && patternName.length() > 0) {
				patternCombo.setSelectedItem(patternName);
				patternCombo.setOriginalItem(patternName);
				if (patternCombo.getSelectedItem() == null) {
					// There was no match of patternName within the combo box.
					// Pattern isn't there any more, so select the None entry.
					patternCombo.setSelectedItem(Messages
							.getString("Hypothetical_Pattern_None"));
					patternCombo.setOriginalItem(Messages
							.getString("Hypothetical_Pattern_None"));
				}
			} else {
				// There is no pattern. Select the None entry.
				patternCombo.setSelectedItem(Messages
						.getString("Hypothetical_Pattern_None"));
				patternCombo.setOriginalItem(Messages
						.getString("Hypothetical_Pattern_None"));
			}
		} else {
			// Need to protect combo box with Java Swing.
			String eName = "";
			if (stormModel.getStormType().equals(
					StormPatternType.SPECIFIED_PATTERN)) {
				SpecifiedPattern sp = (SpecifiedPattern) stormModel
						.getStormPattern();
				eName = sp.getPatternName();
			}
			final String patternName = eName;
			SwingUtilities.invokeLater(new SyncPatternTask(this,
					patternName));
		}
	}

	protected void refreshPattern() {
		// Always defers the pattern refresh to the event thread through RefreshPatternTask.
		SwingUtilities.invokeLater(new RefreshPatternTask(this));
	}

	@Override
	public boolean applyToModel() {
		// Detach the model listeners while the changes are applied.
		if (patternHelper != null) {
			patternHelper.release();
			patternHelper = null;
		}
		if (userSpecifiedHelper != null) {
			userSpecifiedHelper.release();
			userSpecifiedHelper = null;
		}
		if (patternSpecHelper != null) {
			patternSpecHelper.notifyChanged();
			patternSpecHelper = null;
		}
		if (areaDependentHelper != null) {
			areaDependentHelper.release();
			areaDependentHelper = null;
		}

		boolean noErrors = true;
		int depthError = 0;
		int areaError = 0;

		// Each method text maps to one storm type. Text that matches none of them leaves the
		// stored type unchanged.
		String methodName = String.valueOf(methodCombo.getSelectedItem());
		if (methodName.compareTo(Messages
				.getString("Hypothetical_Method_Scs1")) == 0) {
			stormModel.setStormType(StormPatternType.SCS_TYPE_I);
		} else if (methodName.compareTo(Messages
				.getString("Hypothetical_Method_Scs1A")) == 0) {
			stormModel.setStormType(StormPatternType.SCS_TYPE_IA);
		} else if (methodName.compareTo(Messages
				.getString("Hypothetical_Method_Scs2")) == 0) {
			stormModel.setStormType(StormPatternType.SCS_TYPE_II);
		} else if (methodName.compareTo(Messages
				.getString("Hypothetical_Method_Scs3")) == 0) {
			stormModel.setStormType(StormPatternType.SCS_TYPE_III);
		} else if (methodName.compareTo(Messages
				.getString("Hypothetical_Method_UserSimple")) == 0) {
			stormModel.setStormType(StormPatternType.SPECIFIED_PATTERN);
			SpecifiedPattern sp = (SpecifiedPattern) stormModel
					.getStormPattern();

			sp.setStormDurationUnits(durationField.getText());
			// The none entry is stored as an empty pattern name, which updatePatternSelection
			// turns back into the none entry.
			String patternName = (String) patternCombo.getSelectedItem();
			if (patternName.compareTo(Messages
					.getString("Hypothetical_Pattern_None")) == 0) {
				sp.setPatternName("");
			} else {
				sp.setPatternName(patternName);
			}
		} else if (methodName.compareTo(Messages
				.getString("Hypothetical_Method_UserArea")) == 0) {
			stormModel.setStormType(StormPatternType.AREA_DEPENDENT_PATTERN);
			AreaDependentPattern areaDependentPattern = (AreaDependentPattern) stormModel.getStormPattern();

			areaDependentPattern.setDuration(durationField.getText());
			// Commits any open cell edit, so the loop below reads the latest text rather than the
			// value from before editing.
			ratioTable.commitEdit(true);
			List<AreaEntry> newEntries = new ArrayList<>();
			SedimentTableModel atModel = (SedimentTableModel) ratioTable.getModel();
			int nRows = atModel.getRowCount();
			// Rows with an empty area or pattern are skipped, which drops the blank placeholder
			// row from getTableRows. Example: rows ("10", "P1"), ("", "P2") and ("50", "P3") give
			// two entries, with areas 10 and 50.
			for (int rowId = 0; rowId < nRows; rowId++) {
				String areaString = (String) atModel.getValueAt(rowId, 0);
				String patternName = (String) atModel.getValueAt(rowId, 1);
				if (areaString.isEmpty() || patternName.isEmpty())
					continue;
				ParamRange q = new ParamRange();
				q.setValue(areaString);
				newEntries.add(new AreaEntry(q, patternName));
			}
			List<AreaEntry> areaList = areaDependentPattern
					.getAreaEntries();
			// Both lists are sorted by area value, so row order in the table does not count as a
			// change. The stored patterns are cleared and rebuilt only when the sorted lists
			// differ by equals.
			newEntries.sort(Comparator.comparingDouble(entry -> entry.getArea()
					.getValue().value()));
			areaList.sort(Comparator.comparingDouble(entry -> entry.getArea()
					.getValue().value()));

			if (!newEntries.equals(areaList)) {
				// New area dependent patterns
				areaDependentPattern.clearEntries();
				Iterator<AreaEntry> iE = newEntries.iterator();
				while (iE.hasNext()) {
					areaDependentPattern.addAreaPattern(areaDependentPattern.toAreaPattern(iE.next()));
				}
			}
		}

		// The depth text is written for every method. In grid mode it is overwritten further down.
		depthError = stormModel.setDepthString(depthField.getText());

		// The area is only used with area dependent patterns or an area reduction.
		String areaStr = String.valueOf(areaReductionCombo.getSelectedItem());
		// The area text is kept only for the area-dependent method or a TP40 or user reduction.
		// Otherwise the area is stored as an empty string. These comparisons ignore case.
		if (!methodName.equalsIgnoreCase(Messages
				.getString("Hypothetical_Method_UserArea"))
				&& !areaStr.equalsIgnoreCase(Messages
						.getString("Hypothetical_AreaReduction_TP40"))
				&& !areaStr
						.equalsIgnoreCase(Messages
								.getString("Hypothetical_AreaReduction_User"))) {
			areaError = stormModel.setAreaString("");
		} else {
			areaError = stormModel.setAreaString(areaField.getText());
		}

		if (areaStr.compareTo(Messages
				.getString("Hypothetical_AreaReduction_TP40")) == 0) {
			stormModel.setDepthAreaReduction(RainfallType.TP_40_TP_49);
		} else if (areaStr.compareTo(Messages
				.getString("Hypothetical_AreaReduction_User")) == 0) {
			stormModel.setDepthAreaReduction(RainfallType.USER_SPECIFIED);
			// The none entry is stored as an empty table name.
			String tableName = String.valueOf(arUserCombo.getSelectedItem());
			DepthAreaReduction dar = stormModel.getDepthAreaReduction();
			if(tableName.equals(Messages.getString("Hypothetical_ARUser_None"))){
				((TableAreaReduction) dar).setTableName("");
			} else {
				((TableAreaReduction) dar).setTableName(tableName);
			}
		} else {
			stormModel.setDepthAreaReduction(RainfallType.NONE);
		}

		// rebuildLayout sets this flag to false when the grid depth source is selected, and to
		// true otherwise.
		stormModel.setAreaFlag(areaLabel.getFlag());

		if (depthError != 0 || areaError != 0) {
			noErrors = false;
			// each text that is no number is named in the message list; the fields show what the storm keeps
			refused(depthError, depthLabel, depthField);
			refused(areaError, areaLabel, areaField);
			updateDepthField();
			updateAreaField();
		}

		String precipMethodSel = String.valueOf(precipMethodCombo.getSelectedItem());
		// The grid source is used only with the two user pattern methods. Example: an SCS method
		// with the grid item still selected falls to the last branch, which stores POINT_DEPTH
		// without updating the combo's original item.
		if ((methodName.equals(Messages
				.getString("Hypothetical_Method_UserSimple"))
				|| methodName.equals(Messages
						.getString("Hypothetical_Method_UserArea")))
				&& precipMethodSel.equals(DepthSourceType.PRECIP_FREQ_GRID.toString())) {
			stormModel.setPrecipMethod(DepthSourceType.PRECIP_FREQ_GRID);
			precipMethodCombo.setOriginalItem(precipMethodSel);

			String gridID = Objects
					.requireNonNull((String) precipFreqCombo.getSelectedItem());
			// The no-grid text clears the stored grid. Any other name is looked up among the
			// precipitation frequency grids.
			if (!gridID.equals(Messages
					.getString("Hypothetical_PrecipFreq_NoGrid"))) {
				DataItem gr = ModelRegistry.getRecordStore().getGrid(gridID, GridType.PRECIPITATION_FREQUENCY);
				stormModel.setPrecipFreqGrid(gr);
			} else {
				stormModel.setPrecipFreqGrid((DataItem) null);
			}
			precipFreqCombo.setOriginalItem(gridID);

			String computationPoint = Objects.requireNonNull((String) computationPointCombo.getSelectedItem());
			if (!computationPoint.equals(Messages
					.getString("Hypothetical_ComputationPoint_NoPoint"))) {
				// Parses the entry format built in buildComponents. For example, "Basin: B1,
				// Element: J2" splits at the comma into "Basin: B1" and " Element: J2", and each
				// part split at the colon and trimmed gives "B1" and "J2".
				String[] nameStrings = computationPoint.split(",");
				String basinString = nameStrings[0];
				String elemString = nameStrings[1];
				String[] basinStrings = basinString.split(":");
				String basinName = basinStrings[1].trim();
				String[] elemStrings = elemString.split(":");
				String elementName = elemStrings[1].trim();
				stormModel.setBasinName(basinName);
				stormModel.setElementName(elementName);
			} else {
				stormModel.setBasinName((String) null);
				stormModel.setElementName((String) null);
			}
			computationPointCombo.setOriginalItem(computationPoint);

			// This replaces the depth written from depthField earlier in this method, so in grid
			// mode the typed depth is not kept.
			stormModel.setDepthValue(new HecDouble(-3.4028234663852886E38)); // Most negative float value.
		} else if (precipMethodSel.equals(DepthSourceType.POINT_DEPTH.toString())) {
			stormModel.setPrecipMethod(DepthSourceType.POINT_DEPTH);
			precipMethodCombo.setOriginalItem(precipMethodSel);
		} else {
			stormModel.setPrecipMethod(DepthSourceType.POINT_DEPTH);
		}
		
		String uniformStr = String.valueOf(uniformCombo.getSelectedItem());	
			// Only the Yes text stores true. Any other selection stores false.
			if(uniformStr.equals(Messages.getString("Hypothetical_Uniform_Yes"))){
				stormModel.setUniformDepth(true);
			}  else {
				stormModel.setUniformDepth(false);
			}

		// Reattach the model listeners.
		patternHelper = new MetListenerA(this, stormModel);
		// patternHelper is always recreated. The other three helpers come from the init methods,
		// which check the storm's new types.
		initUserSpecified();
		initPatternHelper();
		initAreaDependentHelper();

		return noErrors;
	}

	/** Names a field's text that the storm refused (status not 0) in the message list. */
	private static void refused(int status, LabeledField label, TextField field) {
		if (status != 0) {
			ErrorProcessor.notifyError(MessageFormat.format(Messages.getString("Hypothetical_NotANumber"),
					label.getText(), field.getText()), ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
	}

	@Override
	public void setMetName(String name) {
		// Always defers the name change to the event thread through SetMetNameTask.
		SwingUtilities.invokeLater(new SetMetNameTask(this, name));
	}

	@Override
	public void refresh() {
		updateMethod(false);
		updatePatternSelection(false);
		updatePatternText();
		updateDepthField();
		updateAreaField();
		updateAreaReduction(false);
		updateArUser(false);
		updateUniformSelection(false);
		reloadTableRows();
	}

	/**
	 * TP_40_TP_49 and USER_SPECIFIED map to their own texts. Any other reduction type shows the
	 * none entry. The deferred path reads the type now and SyncAreaReductionTask applies it.
	 */
	final void updateAreaReduction(boolean doNow){
		if (doNow) {
			RainfallType rt = stormModel.getDepthAreaReductionType();
			if (rt.equals(RainfallType.TP_40_TP_49)) {
				areaReductionCombo.setSelectedItem(Messages
						.getString("Hypothetical_AreaReduction_TP40"));
				areaReductionCombo.setOriginalItem(Messages
						.getString("Hypothetical_AreaReduction_TP40"));
			} else if (rt.equals(RainfallType.USER_SPECIFIED)) {
				areaReductionCombo.setSelectedItem(Messages
						.getString("Hypothetical_AreaReduction_User"));
				areaReductionCombo
						.setOriginalItem(Messages
								.getString("Hypothetical_AreaReduction_User"));
			} else {
				areaReductionCombo.setSelectedItem(Messages
						.getString("Hypothetical_AreaReduction_None"));
				areaReductionCombo
						.setOriginalItem(Messages
								.getString("Hypothetical_AreaReduction_None"));
			}
		} else {
			final RainfallType rt = stormModel.getDepthAreaReductionType();
			SwingUtilities.invokeLater(new SyncAreaReductionTask(this, rt));
		}
	}

	/**
	 * Maps each of the six storm types to its method text, setting both the selection and the
	 * original value. Any other type leaves the combo as it is. The deferred path reads the type
	 * on the calling thread.
	 */
	final void updateMethod(boolean doNow) {
		if (doNow) {
			StormPatternType stormType = stormModel.getStormType();
			if (stormType.equals(StormPatternType.SCS_TYPE_I)) {
				methodCombo.setSelectedItem(Messages
						.getString("Hypothetical_Method_Scs1"));
				methodCombo.setOriginalItem(Messages
						.getString("Hypothetical_Method_Scs1"));
			} else if (stormType.equals(StormPatternType.SCS_TYPE_IA)) {
				methodCombo.setSelectedItem(Messages
						.getString("Hypothetical_Method_Scs1A"));
				methodCombo.setOriginalItem(Messages
						.getString("Hypothetical_Method_Scs1A"));
			} else if (stormType.equals(StormPatternType.SCS_TYPE_II)) {
				methodCombo.setSelectedItem(Messages
						.getString("Hypothetical_Method_Scs2"));
				methodCombo.setOriginalItem(Messages
						.getString("Hypothetical_Method_Scs2"));
			} else if (stormType.equals(StormPatternType.SCS_TYPE_III)) {
				methodCombo.setSelectedItem(Messages
						.getString("Hypothetical_Method_Scs3"));
				methodCombo.setOriginalItem(Messages
						.getString("Hypothetical_Method_Scs3"));
			} else if (stormType.equals(StormPatternType.SPECIFIED_PATTERN)) {
				methodCombo.setSelectedItem(Messages
						.getString("Hypothetical_Method_UserSimple"));
				methodCombo.setOriginalItem(Messages
						.getString("Hypothetical_Method_UserSimple"));
			} else if (stormType
					.equals(StormPatternType.AREA_DEPENDENT_PATTERN)) {
				methodCombo.setSelectedItem(Messages
						.getString("Hypothetical_Method_UserArea"));
				methodCombo.setOriginalItem(Messages
						.getString("Hypothetical_Method_UserArea"));
			}
		} else {
			// Need to protect combo box with Java Swing.
			final StormPatternType stormType = stormModel.getStormType();
			SwingUtilities.invokeLater(new SyncMethodTask(this, stormType));
		}

	}

	/**
	 * Reads the duration of a specified or area-dependent pattern and posts it to
	 * SyncPatternTextTask. Other storm types post an empty string. It always defers, whatever
	 * thread it is called on.
	 */
	final void updatePatternText() {
		String pdStr = "";
		if (stormModel.getStormType().equals(
				StormPatternType.SPECIFIED_PATTERN)) {
			SpecifiedPattern sp = (SpecifiedPattern) stormModel.getStormPattern();
			pdStr = sp.getStormDuration().toString();
		} else if (stormModel.getStormType().equals(
				StormPatternType.AREA_DEPENDENT_PATTERN)) {
			AreaDependentPattern ap = (AreaDependentPattern) stormModel.getStormPattern();
			pdStr = ap.getStormDuration().toString();
		}
		final String patternDuration = pdStr;
		SwingUtilities.invokeLater(new SyncPatternTextTask(this,
				patternDuration));
	}

	/**
	 * Rebuilds the depth label text with the current depth units and applies it later on the event
	 * thread.
	 */
	final void updatePrecipDepthLabel() {
		final String depthStr = Messages.getString("Hypothetical_Depth_L").concat(
				" (" + stormModel.getDepthValue().getUnits() + ")");
		SwingUtilities.invokeLater(new SyncDepthLabelTask(this, depthStr));
	}

	/**
	 * The field is blank unless the uniform combo shows Yes and the storm has a depth. The value
	 * is written on the event thread, and skipped after dispose, and the table's open edit is
	 * committed just before it.
	 */
	final void updateDepthField() {
		String df = "";
		if (String.valueOf(uniformCombo.getSelectedItem()).equals(Messages.getString("Hypothetical_Uniform_Yes"))) {
			if (stormModel.getDepthValue().hasValue()) {
				df = stormModel.getDepthValue().toString();
			}
		}
		final String depthFieldValue = df;
		
		SwingUtilities.invokeLater(() -> {
            if (isDisposed)
                return;
            // Protect text field with Java Swing.
            ratioTable.commitEdit(true);
            depthField.setOriginalText(depthFieldValue);
        });
	}

	/**
	 * Rebuilds the area label with the current area units. The deferred step is skipped if the
	 * panel was disposed in the meantime.
	 */
	final void updateAreaLabel() {
		final String areaStr = Messages.getString("Hypothetical_Area_L").concat(
				" (" + stormModel.getAreaValue().getUnits() + ")");
		SwingUtilities.invokeLater(() -> {
            if (isDisposed)
                return;
            areaLabel.setLabelText(areaStr);
        });
	}

	/**
	 * Shows the stored area, or blank when the area has no value, by setting the field's original
	 * text on the event thread.
	 */
	final void updateAreaField() {
		String af = "";
		if (stormModel.getAreaValue().hasValue()) {
			af = stormModel.getAreaValue().toString();
		}
		final String areaFieldValue = af;
		
		SwingUtilities.invokeLater(() -> {
            if (isDisposed)
                return;
            // Protect text field with Java Swing.
            areaField.setOriginalText(areaFieldValue);
        });
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("storm_type")) {
			rebuildLayout();
			updateTableVisibility(true);
		} else if (e.getActionCommand().equals("area_reduction")) {
			rebuildLayout();
		} else if (e.getActionCommand().equals("area_reduce_browse")) {

			TreeMap<String, String> validMaps = new TreeMap<>(DataComparators.nameComparator());

			int size = arUserCombo.getModel().getSize();
			TableData tData;

			// Starts at 1 to skip the none entry at index 0, so the chooser lists only real
			// reduction tables by name and description.
			for (int i = 1; i < size; i++) {
				tData = ModelRegistry.findPointAlt(arUserCombo.getModel().getElementAt(i), PairedDataType.AREA_REDUCTION_FACTOR);
				validMaps.put(tData.getName(), tData.getDescription());
			}
			// The chooser's owner is found four parents up. Inside an EditorPane, the main frame
			// owns the dialog. Inside a plain JPanel, the component three parents above that is
			// cast to Frame. In any other container, no dialog is shown.
			Component topContainer = getParent().getParent()
					.getParent().getParent();
			PairedDataChooserDialog dialog = null;
			if (topContainer instanceof ExplorerPane) {
				dialog = new PairedDataChooserDialog(Hms.hmsFrame(), ChooserDialog.PAIRED_DATA,
						arUserCombo, validMaps, PairedDataType.AREA_REDUCTION_FACTOR);
			} else {
				if (topContainer instanceof JPanel) {
					Frame frame = (Frame) topContainer.getParent()
							.getParent().getParent();
					dialog = new PairedDataChooserDialog(frame, ChooserDialog.PAIRED_DATA,
							arUserCombo, validMaps, PairedDataType.AREA_REDUCTION_FACTOR);
				}
			}
			if (dialog != null) {
				dialog.showDialog();
			}
		} else if (e.getActionCommand().equals("pattern_browse")) {

			TreeMap<String, String> validMaps = new TreeMap<>(DataComparators.nameComparator());

			int size = patternCombo.getModel().getSize();
			TableData tData;
			// Starts at 1 for the same reason as the reduction browse: index 0 is the none entry,
			// not a percent table.
			for (int i = 1; i < size; i++) {
				tData = ModelRegistry.findPointAlt(patternCombo.getModel().getElementAt(i), PairedDataType.PERCENT_TABLE);
				validMaps.put(tData.getName(), tData.getDescription());
			}
			Component topContainer = getParent().getParent()
					.getParent().getParent();
			PairedDataChooserDialog dialog = null;
			if (topContainer instanceof ExplorerPane) {
				dialog = new PairedDataChooserDialog(Hms.hmsFrame(), ChooserDialog.PAIRED_DATA,
						patternCombo, validMaps, PairedDataType.PERCENT_TABLE);
			} else {
				if (topContainer instanceof JPanel) {
					Frame frame = (Frame) topContainer.getParent()
							.getParent().getParent();
					dialog = new PairedDataChooserDialog(frame, ChooserDialog.PAIRED_DATA,
							patternCombo, validMaps, PairedDataType.PERCENT_TABLE);
				}
			}
			if (dialog != null) {
				dialog.showDialog();
			}
		}

	}

}
