package hms.gui.basin;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import hms.gui.widget.NumberField;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.ComponentFactory;
import hms.model.basin.CrossSectionShape;
import hms.model.basin.kwave.IndexMethod;
import hms.model.basin.kwave.KinematicWaveRoute;
import hms.model.basin.kwave.OutflowType;
import hms.model.data.DataComparators;
import hms.model.data.Units;

/**
 * Panel for input data of reaches that use the Kinematic Wave routing method.
 */
public class KinematicReachPanel extends ReachEditorPanel
	implements ActionListener
{

    /** Model of kinematic wave routing element for this dialog */
    KinematicWaveRoute reach = (KinematicWaveRoute) element.getRoute();

    JLabel nameLabel;

    SearchableComboBox<String> initMethodBox;

    hms.gui.widgets.LabeledField initDischargeLabel;

    NumberField initDischargeField;

    hms.gui.widgets.LabeledField invertLabel;

    NumberField invertField;

    hms.gui.widgets.LabeledField lengthLabel;

    NumberField lengthField;

    hms.gui.widgets.LabeledField slopeLabel;

    NumberField slopeField;

    hms.gui.widgets.LabeledField manningLabel;

    NumberField manningField;

    hms.gui.widgets.LabeledField subreachLabel;

    hms.gui.widgets.IntSpinner subreachSpinner;

    hms.gui.widgets.LabeledField indexMethodLabel;

    SearchableComboBox<String> indexMethodBox;

    hms.gui.widgets.LabeledField celerityLabel;

    NumberField celerityField;

    hms.gui.widgets.LabeledField flowLabel;

    NumberField flowField;

    hms.gui.widgets.LabeledField shapeLabel;

    SearchableComboBox<String> shapeBox;

    hms.gui.widgets.LabeledField dimensionLabel;

    NumberField dimensionField;

    hms.gui.widgets.LabeledField sideLabel;

    NumberField sideField;

    /**
     * Observer objects forward update events from the element and its routing model to methods in this object.
     */
    private ElementObserver reachObserver = new ElementObserver(this, this, element);

    private RouteObserver basinObserver = new RouteObserver(this, this, reach);

    /**
     * Construct the panel
     * @param aMdl the reach element represented by this panel
     * @param bsnMdl the Basin that contains the element represented by aMdl
     */

    public KinematicReachPanel(hms.model.basin.Reach aMdl, hms.model.basin.Basin bsnMdl)
    {
	// The superclass constructor sets element first; reach and the two observers are field
	// initializers, so they run after super(...) returns and before buildComponents, which reads
	// all three.
	super(aMdl, bsnMdl);
	buildComponents();
    }

    /**
     * Determine whether any changes to data represented by the controls on this dialog have been
     * made.
     * 
     * @param model
     * @return boolean
     */
    @Override
    public boolean hasChanges(hms.Category model)
    {
	// Check that refers the objects being represented
	if (model.equals(hms.Category.BASIN))
	{
	    // Check if any of the user editable fields have been modified
	    if (initMethodBox.isModified() || initDischargeField.isModified()
		    || lengthField.isModified() || slopeField.isModified()
		    || manningField.isModified() || subreachSpinner.isModified()
		    || indexMethodBox.isModified() || celerityField.isModified()
		    || flowField.isModified() || invertField.isModified()
		    || shapeBox.isModified() || dimensionField.isModified()
		    || sideField.isModified()) { return true; }
	}

	// Categories other than BASIN always report no changes, even when fields on this panel were
	// edited.
	return false;
    }

    /**
     * Called when the element represented by this dialog is being deleted. This forces the clean up
     * of listeners, foreign references and resources in general owned by this dialog.
     *  
     */
    @Override
    public void dispose()
    {
	super.dispose();

	// The null checks and the nulling below let dispose run more than once without detaching an
	// observer twice.
	if (reachObserver != null)
	{
	    reachObserver.detach();
	    reachObserver = null;
	}

	if (basinObserver != null)
	{
	    basinObserver.detach();
	    basinObserver = null;
	}

	// Any later call that reads reach, such as refreshFields or applyChanges, will fail after this
	// point.
	reach = null;
	disposed = true;

    }

    /**
     * Construct the basic GUI components for this panel.
     * 
     */
    @Override
    public void buildComponents()
    {
	// Call the superclass to build the standard components (if any)
	super.buildComponents();

	Font obF = this.getFont();
	// Same face and size as the panel font, only bold; used for the element name caption and
	// value.
	Font obFBld = new Font(obF.getName(), Font.BOLD, obF.getSize());
	// Name of routing element
	JLabel nameLbl = new JLabel(hms.Messages.getString("Element_Name_L"));
	nameLbl.setHorizontalTextPosition(SwingConstants.RIGHT);
	nameLbl.setToolTipText(hms.Messages.getString("Element_Name_TT"));
	nameLbl.setFont(obFBld);

	// The name is read once here; refreshFields does not update this label.
	nameLabel = new JLabel(element.getName());
	nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
	nameLabel.setFont(obFBld);

	// Initialize Method
	hms.gui.widgets.LabeledField initMethodLabel = new hms.gui.widgets.LabeledField(
		hms.Messages.getString("HKW_Init_L"), false);
	initMethodLabel.setToolTipText(hms.Messages.getString("HKW_Init_TT"));
	initMethodBox = new SearchableComboBox<String>(Units.TEXT.getType());

	// Add the items to the choice box. All items need to be localized.
	Vector<String> strings = new Vector<String>();
	strings.add(hms.Messages.getString("HKW_Init_SpecifiedDischarge"));
	strings.add(hms.Messages.getString("HKW_Init_DischargeEqualInflow"));

	// Sort the strings and set the model.
	Collections.sort(strings, DataComparators.stringComparator());
	// Items are sorted by their localized text, so list order depends on the language. Selection
	// elsewhere is always matched by localized string, never by index.
	initMethodBox.setModel(new DefaultComboBoxModel<String>(strings));
	// The selection has to be set after the model is installed, because setSelectedItem only
	// selects an item that is already in the model.
	syncInitMethod(true);
	initMethodBox.setActionCommand("initial");
	// The listener is registered after the initial selection, so building the panel does not fire
	// an "initial" action into actionPerformed.
	initMethodBox.addActionListener(this);

	// Initial Discharge
	String p = hms.Messages.getString("HKW_InitDischarge_L")
		.concat(" (" + reach.getInitialCondition().getDischargeUnits() + ")");

	initDischargeLabel = new hms.gui.widgets.LabeledField(p, true);
	initDischargeLabel.setToolTipText(hms.Messages.getString("HKW_InitDischarge_TT"));

	// An undefined model value shows as an empty field rather than a placeholder number. The same
	// pattern repeats for each numeric field below.
	if (reach.getInitialCondition().getDischarge().isDefined())
	{
	    initDischargeField = new NumberField(reach.getInitialCondition().getDischarge().toString(),
		    hms.model.data.Units.DECIMAL.getType());
	}
	else
	{
	    initDischargeField = new NumberField("",
		    hms.model.data.Units.DECIMAL.getType());
	}

	// Length
	p = hms.Messages.getString("HKW_Length_L").concat(" (" + reach.getLength().getUnitsLabel() + ")");
	lengthLabel = new hms.gui.widgets.LabeledField(p, true);
	lengthLabel.setToolTipText(hms.Messages.getString("HKW_Length_TT"));

	if (reach.getLength().isDefined())
	{
	    lengthField = new NumberField(reach.getLength().toString(),
		    hms.model.data.Units.DECIMAL.getType());
	}
	else
	{
	    lengthField = new NumberField("", Units.DECIMAL.getType());
	}

	// Slope
	p = hms.Messages.getString("HKW_Slope_L").concat(" (" + reach.getSlope().getUnitsLabel() + ")");
	slopeLabel = new hms.gui.widgets.LabeledField(p, true);
	slopeLabel.setToolTipText(hms.Messages.getString("HKW_Slope_TT"));

	if (reach.getSlope().isDefined())
	{
	    slopeField = new NumberField(reach.getSlope().toString(),
		    hms.model.data.Units.DECIMAL.getType());
	}
	else
	{
	    slopeField = new NumberField("", Units.DECIMAL.getType());
	}

	// Manning
	manningLabel = new hms.gui.widgets.LabeledField(hms.Messages.getString("HKW_Manning_L"), true);
	manningLabel.setToolTipText(hms.Messages.getString("HKW_Manning_TT"));

	if (reach.getManningN().isDefined())
	{
	    manningField = new NumberField(reach.getManningN().toString(),
		    hms.model.data.Units.DECIMAL.getType());
	}
	else
	{
	    manningField = new NumberField("", Units.DECIMAL.getType());
	}

	// Subreaches
	subreachLabel = new hms.gui.widgets.LabeledField(hms.Messages.getString("HKW_Subreach_L"), true);
	subreachLabel.setToolTipText(hms.Messages.getString("HKW_Subreach_TT"));

	if (reach.getSubreaches().isDefined())
	{
	    // A stored value outside 2..50 is clamped for display only, e.g. 1 shows as 2 and 60 shows
	    // as 50. The model is not changed until applyChanges writes the spinner value back.
	    int n = reach.getSubreaches().intValue();

	    // ensure valid range
	    if (n < 2)
		n = 2;
	    else if (n > 50) n = 50;

	    // The arguments are the initial value, the minimum 2, the maximum 50 and a step of 1.
	    SpinnerNumberModel model = new SpinnerNumberModel(n, 2, 50, 1);
	    subreachSpinner = new hms.gui.widgets.IntSpinner(model);
	}
	else
	{
	    // Without a stored count, the spinner starts at its minimum of 2.
	    SpinnerNumberModel model = new SpinnerNumberModel(2, 2, 50, 1);
	    subreachSpinner = new hms.gui.widgets.IntSpinner(model);
	}

	// Index Method 
	indexMethodLabel = new hms.gui.widgets.LabeledField(hms.Messages.getString("HKW_IndexMethod_L"),
		false);
	indexMethodLabel.setToolTipText(hms.Messages.getString("HKW_IndexMethod_TT"));

	// Add the items to the choice box. All items need to be localized.
	strings = new Vector<String>();
	strings.add(hms.Messages.getString("HKW_IndexMethod_Flow"));
	strings.add(hms.Messages.getString("HKW_IndexMethod_Celerity"));

	// Sort the strings and set the model.
	Collections.sort(strings, DataComparators.stringComparator());
	indexMethodBox = new SearchableComboBox<String>(Units.TEXT.getType());
	indexMethodBox.setModel(new DefaultComboBoxModel<String>(strings));
	syncIndexMethod(true);
	indexMethodBox.setActionCommand("index_method");
	indexMethodBox.addActionListener(this);

	// Index Flow 
	p = hms.Messages.getString("HKW_IndexFlow_L").concat(" (" + reach.getIndexFlow().getUnitsLabel() + ")");
	flowLabel = new hms.gui.widgets.LabeledField(p, true);
	flowLabel.setToolTipText(hms.Messages.getString("HKW_IndexFlow_TT"));

	if (reach.getIndexFlow().isDefined())
	{
	    flowField = new NumberField(reach.getIndexFlow().toString(),
		    hms.model.data.Units.DECIMAL.getType());
	}
	else
	{
	    flowField = new NumberField("", Units.DECIMAL.getType());
	}

	// Index Celerity   
	p = hms.Messages.getString("HKW_IndexCelerity_L").concat(" (" + reach.getIndexCelerity().getUnitsLabel() + ")");
	celerityLabel = new hms.gui.widgets.LabeledField(p, true);
	celerityLabel.setToolTipText(hms.Messages.getString("HKW_IndexCelerity_TT"));

	if (reach.getIndexCelerity().isDefined())
	{
	    celerityField = new NumberField(reach.getIndexCelerity().toString(),
		    hms.model.data.Units.DECIMAL.getType());
	}
	else
	{
	    celerityField = new NumberField("", Units.DECIMAL.getType());
	}

	// Invert
	p = hms.Messages.getString("HKW_Invert_L").concat(" (" + reach.getInvert().getUnitsLabel() + ")");
	invertLabel = new hms.gui.widgets.LabeledField(p, false);
	invertLabel.setToolTipText(hms.Messages.getString("HKW_Invert_TT"));

	if (reach.getInvert().isDefined())
	{
	    invertField = new NumberField(reach.getInvert().toString(),
		    hms.model.data.Units.DECIMAL.getType());
	}
	else
	{
	    invertField = new NumberField("", Units.DECIMAL.getType());
	}

	// Shape
	shapeLabel = new hms.gui.widgets.LabeledField(hms.Messages.getString("HKW_Shape_L"), false);
	shapeLabel.setToolTipText(hms.Messages.getString("HKW_Shape_TT"));
	String circular = hms.Messages.getString("HKW_Shape_Circle");
	String deep = hms.Messages.getString("HKW_Shape_Deep");
	String rectangle = hms.Messages.getString("HKW_Shape_Rectangle");
	String trapezoid = hms.Messages.getString("HKW_Shape_Trapezoid");
	String triangle = hms.Messages.getString("HKW_Shape_Triangle");

	// Add the items to the choice box. All items need to be localized.
	strings = new Vector<String>();
	strings.add(circular);
	strings.add(deep);
	strings.add(rectangle);
	strings.add(trapezoid);
	strings.add(triangle);

	// Sort the strings and set the model.
	Collections.sort(strings, DataComparators.stringComparator());
	shapeBox = new SearchableComboBox<String>(Units.TEXT.getType());
	shapeBox.setModel(new DefaultComboBoxModel<String>(strings));
	syncShape(true);

	shapeBox.setActionCommand("section");
	shapeBox.addActionListener(this);

	// These are created without text. updateDimensionLabels fills them from the selected shape, so
	// syncShape must run before it.
	dimensionLabel = new hms.gui.widgets.LabeledField();
	dimensionLabel.setRequired(true);
	dimensionField = new NumberField("", Units.DECIMAL.getType());

	sideLabel = new hms.gui.widgets.LabeledField();
	sideLabel.setRequired(true);
	sideField = new NumberField("", Units.DECIMAL.getType());

	// The labels and values read the shape through getShape(), which depends on the selection set
	// by syncShape above.
	updateDimensionLabels(true);
	updateDimensionValues(true);

	// Build the component layout
	ComponentFactory cf = new ComponentFactory(14, 2);
	cf.setColumnWidth(0, 0.75);
	cf.setColumnWidth(1, 0.5);

	cf.setColumnType(0, ComponentFactory.COLUMN_LABEL);
	cf.setColumnType(1, ComponentFactory.COLUMN_FIELD);
	cf.setRowType(0, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(1, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(2, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(3, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(4, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(5, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(6, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(7, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(8, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(9, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(10, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(11, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(12, ComponentFactory.ROW_PREFERRED);
	cf.setRowType(13, ComponentFactory.ROW_PREFERRED);
	cf.setInsets(12, 4, 4, 4);
	cf.setHorizontalGap(2);
	cf.setVerticalGap(4);

	cf
		.setCellAlignment(0, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(1, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(2, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(3, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(4, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(5, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(6, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(7, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(8, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(9, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(10, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(11, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(12, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAlignment(13, 0, ComponentFactory.ALIGN_LEFT);
	cf.setCellAnchor(0, 0, ComponentFactory.ALIGN_LEFT);
	cf.setColumnWeight(0, 0.0);
	cf.setColumnWeight(1, 1.0);

	this.setLayout(cf);
	// The six components added here (header, status, name caption, name, init method label and
	// box) are the fixed prefix that rebuildLayout keeps. Adding another fixed component here
	// means changing the 6 in rebuildLayout as well.
	this.add(headerPanel);
	this.add(statusPanel);

	this.add(nameLbl);
	this.add(nameLabel);

	this.add(initMethodLabel);
	this.add(initMethodBox);

	// Visibility is set before the first layout, so the side fields for shapes that do not use
	// them are added to the panel already hidden.
	updateFieldVisibility(true);

	// This adds all the controls that follow the init method box.
	rebuildLayout(true);
	setEditable(true);
    }

    /**
     * Rebuilds just the part of the panel below the initial method choice box
     * 
     */
    private void rebuildLayout(boolean first)
    {
	if (first)
	{
	    // Remove any previous controls.
	    int n = this.getComponentCount();

	    // Index 6 is the first component after the fixed prefix. Removing it repeatedly removes n
	    // - 6 components, e.g. 20 components leaves 6 after 14 removals.
	    if (n > 6)
	    {
		for (int i = n; i > 6; i--)
		{
		    this.remove(6);
		}
	    }

	    // If the initial method is set to specified discharge add the appropriate parameters
	    String action = (String) initMethodBox.getSelectedItem();

	    // The initial discharge pair appears only while the specified-discharge item is selected;
	    // otherwise the pair is left off the panel, not merely hidden.
	    if (action.compareTo(hms.Messages
		    .getString("HKW_Init_SpecifiedDischarge")) == 0)
	    {
		this.add(initDischargeLabel);
		this.add(initDischargeField);
	    }

	    // Add the length, slope and Manning's n parameters.
	    this.add(lengthLabel);
	    this.add(lengthField);

	    this.add(slopeLabel);
	    this.add(slopeField);

	    this.add(manningLabel);
	    this.add(manningField);

	    this.add(subreachLabel);
	    this.add(subreachSpinner);

	    this.add(indexMethodLabel);
	    this.add(indexMethodBox);

	    // At most one of the celerity or flow pairs is added, chosen by comparing the localized
	    // selection text against the message keys below.
	    String index = (String) indexMethodBox.getSelectedItem();

	    // If the method selected is celerity add the index celerity parameter
	    if (index.compareTo(hms.Messages
		    .getString("HKW_IndexMethod_Celerity")) == 0)
	    {
		this.add(celerityLabel);
		this.add(celerityField);
	    }
	    // If the method selected is flow add the index flow parameter
	    else if (index.compareTo(hms.Messages
		    .getString("HKW_IndexMethod_Flow")) == 0)
	    {
		this.add(flowLabel);
		this.add(flowField);
	    }

	    // Add the shape parameters.
	    this.add(shapeLabel);
	    this.add(shapeBox);

	    this.add(dimensionLabel);
	    this.add(dimensionField);

	    this.add(sideLabel);
	    this.add(sideField);

	    this.add(invertLabel);
	    this.add(invertField);

	    // Components were removed and added, so the layout is recomputed and the panel repainted
	    // right away.
	    this.invalidate();
	    this.validate();
	    this.repaint();
	}
	else
	{

	    // Some of the controls refresh data from the current reach model. These values may not have
	    // been defined yet, especially if the model is in the process of being loaded. We need to
	    // process the GUI controls after the current event queue has been processed to allow
	    // parameter definitions to be processed. Use invokeLater to allow this setup to be done.
	    SwingUtilities.invokeLater(() -> rebuildLayout(true));
	}
    }

    /** Make all of the user editable controls on the dialog align with current permissions. */
    public void setEditable(boolean first)
    {
	// Permission is read on the calling thread, and only the resulting flag is passed to the
	// deferred task.
	boolean edit = permissions.savePermitted();

	if (first)
	{

	    if (edit)
	    {
		initMethodBox.setEnabled(true);
		initDischargeField.setEnabled(true);

		lengthField.setEnabled(true);
		slopeField.setEnabled(true);
		manningField.setEnabled(true);
		subreachSpinner.setEnabled(true);

		indexMethodBox.setEnabled(true);
		flowField.setEnabled(true);
		celerityField.setEnabled(true);

		invertField.setEnabled(true);

		shapeBox.setEnabled(true);
		dimensionField.setEnabled(true);
		sideField.setEnabled(true);
	    }
	    else
	    {
		initMethodBox.setEnabled(false);
		initDischargeField.setEnabled(false);

		lengthField.setEnabled(false);
		slopeField.setEnabled(false);
		manningField.setEnabled(false);
		subreachSpinner.setEnabled(false);

		indexMethodBox.setEnabled(false);
		flowField.setEnabled(false);
		celerityField.setEnabled(false);

		invertField.setEnabled(false);

		shapeBox.setEnabled(false);
		dimensionField.setEnabled(false);
		sideField.setEnabled(false);
	    }
	}
	else
	{
	    // When called with false, only the deferred task applies the enabled state.
	    SwingUtilities.invokeLater(new SetEditableTask(this, edit));
	}
    }

    /**
     * Set the Shape combo box to the current contents of the model.
     */
    final void syncShape(boolean first)
    {
	if (first)
	{
	    // A shape not matched by any branch (for example UNSPECIFIED_SHAPE) leaves the current
	    // selection and initial value untouched.
	    CrossSectionShape shape = reach.getShape();

	    if (shape.equals(CrossSectionShape.CIRCULAR))
	    {
		this.shapeBox.setSelectedItem(hms.Messages.getString("HKW_Shape_Circle"));
		this.shapeBox.setInitialValue(hms.Messages.getString("HKW_Shape_Circle"));
	    }
	    else if (shape.equals(CrossSectionShape.DEEP))
	    {
		this.shapeBox.setSelectedItem(hms.Messages.getString("HKW_Shape_Deep"));
		this.shapeBox.setInitialValue(hms.Messages.getString("HKW_Shape_Deep"));
	    }
	    else if (shape.equals(CrossSectionShape.TRAPEZOID))
	    {
		this.shapeBox.setSelectedItem(hms.Messages.getString("HKW_Shape_Trapezoid"));
		this.shapeBox.setInitialValue(hms.Messages.getString("HKW_Shape_Trapezoid"));
	    }
	    else if (shape.equals(CrossSectionShape.TRIANGLE))
	    {
		this.shapeBox.setSelectedItem(hms.Messages.getString("HKW_Shape_Triangle"));
		this.shapeBox.setInitialValue(hms.Messages.getString("HKW_Shape_Triangle"));
	    }
	    else if (shape.equals(CrossSectionShape.RECTANGLE))
	    {
		this.shapeBox.setSelectedItem(hms.Messages.getString("HKW_Shape_Rectangle"));
		this.shapeBox.setInitialValue(hms.Messages.getString("HKW_Shape_Rectangle"));
	    }
	}
	else
	{

	    // Some of the controls refresh data from the current reach model. These values may not have
	    // been defined yet, especially if the model is in the process of being loaded. We need to
	    // process the GUI controls after the current event queue has been processed to allow
	    // parameter definitions to be processed. Use invokeLater to allow this setup to be done.
	    CrossSectionShape shape = reach.getShape();
	    // The shape is read from the model now, and the box is updated later on the event thread
	    // with that captured value.
	    SwingUtilities.invokeLater(new ShapeSelectionUpdater(this, shape));
	}
    }

    /**
     * Update the label for the dimension field associated with the currently selected parameter basin shape
     * 
     */
    private void updateDimensionLabels(boolean first)
    {
	if (first)
	{
	    // The labels follow the shape chosen in the box, not the shape stored in the model, so the
	    // labels can change before the choice is saved.
	    CrossSectionShape shape = this.getShape();
	    String u;

	    if (shape.equals(CrossSectionShape.CIRCULAR))
	    {
		u = hms.Messages.getString("HKW_Diameter_L").concat(" (" + reach.getWidth().getUnitsLabel() + ")");
		dimensionLabel.setLabelText(u);
		dimensionLabel.setToolTipText(hms.Messages.getString("HKW_Diameter_TT"));

	    }
	    else if (shape.equals(CrossSectionShape.DEEP))
	    {
		u = hms.Messages.getString("HKW_Width_L").concat(" (" + reach.getWidth().getUnitsLabel() + ")");
		dimensionLabel.setLabelText(u);
		dimensionLabel.setToolTipText(hms.Messages.getString("HKW_Width_TT"));

	    }
	    else if (shape.equals(CrossSectionShape.RECTANGLE))
	    {
		u = hms.Messages.getString("HKW_Width_L").concat(" (" + reach.getWidth().getUnitsLabel() + ")");
		dimensionLabel.setLabelText(u);
		dimensionLabel.setToolTipText(hms.Messages.getString("HKW_Width_TT"));

	    }
	    else if (shape.equals(CrossSectionShape.TRAPEZOID))
	    {
		u = hms.Messages.getString("HKW_Bwidth_L").concat(" (" + reach.getWidth().getUnitsLabel() + ")");
		dimensionLabel.setLabelText(u);
		dimensionLabel.setToolTipText(hms.Messages.getString("HKW_Bwidth_TT"));

		u = hms.Messages.getString("HKW_Side_L").concat(" (" + reach.getSideSlope().getUnitsLabel() + ")");
		sideLabel.setLabelText(u);
		sideLabel.setToolTipText(hms.Messages.getString("HKW_Side_TT"));

	    }
	    else if (shape.equals(CrossSectionShape.TRIANGLE))
	    {
		// A triangle has only one dimension, so the side-slope caption goes on dimensionLabel and
		// sideLabel keeps whatever text it had.
		u = hms.Messages.getString("HKW_Side_L").concat(" (" + reach.getSideSlope().getUnitsLabel() + ")");
		dimensionLabel.setLabelText(u);
		dimensionLabel.setToolTipText(hms.Messages.getString("HKW_Side_TT"));

	    }

	    this.invalidate();
	    this.validate();
	    this.repaint();
	}
	else
	{
	    // Some of the controls refresh data from the current reach model. These values may not have
	    // been defined yet, especially if the model is in the process of being loaded. We need to
	    // process the GUI controls after the current event queue has been processed to allow
	    // parameter definitions to be processed. Use invokeLater to allow this setup to be done.
	    SwingUtilities.invokeLater(new LabelUpdater(this));
	}
    }

    /**
     * Update the field associated with the currently selected parameter basin shape
     * 
     */
    final void updateDimensionValues(boolean first)
    {
	if (first)
	{
	    // Values come from the model, chosen by the shape in the box. Switching shapes shows the
	    // stored width or side slope under the new caption.
	    CrossSectionShape shape = this.getShape();
	    String t;

	    if (shape.equals(CrossSectionShape.CIRCULAR))
	    {
		if (reach.getWidth().isDefined())
		{
		    t = reach.getWidth().toString();
		}
		else
		{
		    t = "";
		}

		dimensionField.setValueText(t);

	    }
	    else if (shape.equals(CrossSectionShape.DEEP))
	    {
		if (reach.getWidth().isDefined())
		{
		    t = reach.getWidth().toString();
		}
		else
		{
		    t = "";
		}

		dimensionField.setValueText(t);

	    }
	    else if (shape.equals(CrossSectionShape.RECTANGLE))
	    {
		if (reach.getWidth().isDefined())
		{
		    t = reach.getWidth().toString();
		}
		else
		{
		    t = "";
		}

		dimensionField.setValueText(t);

	    }
	    else if (shape.equals(CrossSectionShape.TRAPEZOID))
	    {
		if (reach.getWidth().isDefined())
		{
		    t = reach.getWidth().toString();
		}
		else
		{
		    t = "";
		}

		dimensionField.setValueText(t);

		if (reach.getSideSlope().isDefined())
		{
		    t = reach.getSideSlope().toString();
		}
		else
		{
		    t = "";
		}

		sideField.setValueText(t);

	    }
	    else if (shape.equals(CrossSectionShape.TRIANGLE))
	    {
		// For a triangle, the side slope is shown in dimensionField, matching the caption set in
		// updateDimensionLabels.
		if (reach.getSideSlope().isDefined())
		{
		    t = reach.getSideSlope().toString();
		}
		else
		{
		    t = "";
		}

		dimensionField.setValueText(t);

	    }
	}
	else
	{
	    // Some of the controls refresh data from the current reach model. These values may not have
	    // been defined yet, especially if the model is in the process of being loaded. We need to
	    // process the GUI controls after the current event queue has been processed to allow
	    // parameter definitions to be processed. Use invokeLater to allow this setup to be done.
	    SwingUtilities.invokeLater(new ValueUpdater(this));
	}
    }

    /**
     * Show the dimension and side fields needed by the currently selected shape.
     */
    private void updateFieldVisibility(boolean first)
    {
	if (first)
	{
	    // Only the trapezoid shows the second (side) row. An unmatched shape leaves visibility as
	    // it was.
	    CrossSectionShape shape = this.getShape();

	    if (shape.equals(CrossSectionShape.CIRCULAR))
	    {
		dimensionLabel.setVisible(true);
		dimensionField.setVisible(true);
		sideLabel.setVisible(false);
		sideField.setVisible(false);

	    }
	    else if (shape.equals(CrossSectionShape.DEEP))
	    {
		dimensionLabel.setVisible(true);
		dimensionField.setVisible(true);
		sideLabel.setVisible(false);
		sideField.setVisible(false);

	    }
	    else if (shape.equals(CrossSectionShape.RECTANGLE))
	    {
		dimensionLabel.setVisible(true);
		dimensionField.setVisible(true);
		sideLabel.setVisible(false);
		sideField.setVisible(false);

	    }
	    else if (shape.equals(CrossSectionShape.TRAPEZOID))
	    {
		dimensionLabel.setVisible(true);
		dimensionField.setVisible(true);
		sideLabel.setVisible(true);
		sideField.setVisible(true);

	    }
	    else if (shape.equals(CrossSectionShape.TRIANGLE))
	    {
		dimensionLabel.setVisible(true);
		dimensionField.setVisible(true);
		sideLabel.setVisible(false);
		sideField.setVisible(false);

	    }
	}
	else
	{
	    SwingUtilities.invokeLater(new VisibilityUpdater(this));
	}
    }

    /**
     * Determine the CrossSectionShape represented by the current contents of the shape choice box.
     * 
     * @return CrossSectionShape
     */

    final CrossSectionShape getShape()
    {
	// Returned when nothing is selected or the text matches none of the shape captions.
	CrossSectionShape rval = CrossSectionShape.UNSPECIFIED_SHAPE;

	try
	{
	    // A null selection throws NullPointerException on compareTo, which the catch below turns
	    // into UNSPECIFIED_SHAPE.
	    String shape = (String) shapeBox.getSelectedItem(); // returns localized value of selected
	    // string
	    if (shape.compareTo(hms.Messages.getString("HKW_Shape_Circle")) == 0)
	    {
		rval = CrossSectionShape.CIRCULAR;
	    }
	    else if (shape
		    .compareTo(hms.Messages.getString("HKW_Shape_Deep")) == 0)
	    {
		rval = CrossSectionShape.DEEP;
	    }
	    else if (shape
		    .compareTo(hms.Messages.getString("HKW_Shape_Trapezoid")) == 0)
	    {
		rval = CrossSectionShape.TRAPEZOID;
	    }
	    else if (shape
		    .compareTo(hms.Messages.getString("HKW_Shape_Triangle")) == 0)
	    {
		rval = CrossSectionShape.TRIANGLE;
	    }
	    else if (shape
		    .compareTo(hms.Messages.getString("HKW_Shape_Rectangle")) == 0)
	    {
		rval = CrossSectionShape.RECTANGLE;
	    }
	}
	catch (NullPointerException npe)
	{ // No selection
	}

	return rval;
    }

    /**
     *  Save the current contents of the property fields to the model.
     */
    @Override
    public boolean applyChanges()
    {
	// Suspend notification from the routing model to our panel while saving changes to
	// reduce unnecessary processing.
	if (basinObserver != null)
	{
	    // Setters called below would otherwise notify this panel for each field. The observer is
	    // created again at the end of this method.
	    basinObserver.detach();
	    basinObserver = null;
	}

	// Initial Method
	String option = (String) initMethodBox.getSelectedItem(); // returns localized string
	if (option.compareTo(hms.Messages
		.getString("HKW_Init_SpecifiedDischarge")) == 0)
	{
	    reach.setInitialMethod(OutflowType.SPECIFIED_OUTFLOW);
	    // The discharge text is saved only for the specified-discharge method; otherwise the
	    // stored discharge is left as it is.
	    reach.setInitialDischarge(initDischargeField.getText());
	}
	else
	{
	    reach.setInitialMethod(OutflowType.COMBINED_INFLOW);
	}

	// Starts true and becomes false on any nonzero return from the length, slope, Manning's n,
	// subreach, index flow, index celerity, width or side slope setters. The initial method,
	// invert, index method and shape do not affect it.
	boolean no_change = true;

	// Invert
	reach.setInvert(invertField.getText());

	// Length
	int n1 = reach.setLength(lengthField.getText());
	// Each saved field is rewritten with the model's text, so the field shows what the model kept
	// after parsing the input.
	lengthField.setValueText(reach.getLength().toString());
	if (n1 != 0) no_change = false;

	// Slope
	n1 = reach.setSlope(slopeField.getText());
	slopeField.setValueText(reach.getSlope().toString());
	if (n1 != 0) no_change = false;

	// Manning's n
	n1 = reach.setManningN(manningField.getText());
	manningField.setValueText(reach.getManningN().toString());
	if (n1 != 0) no_change = false;

	// Subreaches
	try
	{
	    // This commits text typed into the spinner editor. If the text cannot be parsed, a warning
	    // is logged and the last committed value is saved instead.
	    subreachSpinner.commitEdit();
	}
	catch (ParseException pe)
	{
	    Logger.getAnonymousLogger().log(Level.WARNING, pe, pe::getMessage);
	}

	Integer i = (Integer) subreachSpinner.getValue();
	n1 = reach.setSubreaches(i.toString());
	// The spinner shows the count the model accepted, not the raw input.
	subreachSpinner.setValue(reach.getSubreaches().intValue());
	if (n1 != 0) no_change = false;

	// Index Flow
	n1 = reach.setIndexFlow(flowField.getText());
	// Index flow and index celerity are both saved whichever index method is selected. Their
	// fields are not rewritten from the model.
	if (n1 != 0) no_change = false;

	// Index Celerity
	n1 = reach.setIndexCelerity(celerityField.getText());
	if (n1 != 0) no_change = false;

	// Index Method
	option = (String) indexMethodBox.getSelectedItem(); // returns localized string
	if (option.compareTo(hms.Messages
		.getString("HKW_IndexMethod_Celerity")) == 0)
	{
	    reach.setIndexMethod(IndexMethod.INDEX_CELERITY);
	}
	else if (option.compareTo(hms.Messages
		.getString("HKW_IndexMethod_Flow")) == 0)
	{
	    reach.setIndexMethod(IndexMethod.INDEX_FLOW);
	}

	// Shape
	CrossSectionShape shape = this.getShape();

	// Shape names are passed as strings. Width is saved for the circular, deep, rectangle and
	// trapezoid shapes; side slope is saved for the trapezoid and triangle shapes.
	if (shape.equals(CrossSectionShape.CIRCULAR))
	{
	    reach.setShape("CIRCULAR");

	    // Save the value to the model
	    n1 = reach.setWidth(dimensionField.getText());
	    if (n1 != 0) no_change = false;

	    dimensionField.setValueText(reach.getWidth().toString());

	}
	else if (shape.equals(CrossSectionShape.DEEP))
	{
	    reach.setShape("DEEP");

	    // Save the value to the model
	    n1 = reach.setWidth(dimensionField.getText());
	    if (n1 != 0) no_change = false;

	    dimensionField.setValueText(reach.getWidth().toString());

	}
	else if (shape.equals(CrossSectionShape.RECTANGLE))
	{
	    reach.setShape("RECTANGLE");

	    // Save the value to the model
	    n1 = reach.setWidth(dimensionField.getText());
	    if (n1 != 0) no_change = false;

	    dimensionField.setValueText(reach.getWidth().toString());

	}
	else if (shape.equals(CrossSectionShape.TRAPEZOID))
	{
	    reach.setShape("TRAPEZOID");

	    // Save the value to the model
	    n1 = reach.setWidth(dimensionField.getText());
	    if (n1 != 0) no_change = false;

	    dimensionField.setValueText(reach.getWidth().toString());

	    // Save the value to the model
	    n1 = reach.setSideSlope(sideField.getText());
	    if (n1 != 0) no_change = false;

	    sideField.setValueText(reach.getSideSlope().toString());

	}
	else if (shape.equals(CrossSectionShape.TRIANGLE))
	{
	    reach.setShape("TRIANGLE");

	    // Save the value to the model
	    n1 = reach.setSideSlope(dimensionField.getText());
	    // For a triangle, the side slope is read from dimensionField, because that is where
	    // updateDimensionValues shows it.
	    if (n1 != 0) no_change = false;

	    dimensionField.setValueText(reach.getSideSlope().toString());

	}

	// Restore notification from the routing model to our panel.
	basinObserver = new RouteObserver(this, this, reach);

	// Notification was restored just above, after all setters ran, so this panel does not react to
	// its own save.
	return no_change;
    }

    /**
     * Update the optional message line.
     */
    @Override
    public void showMessage(String text)
    {
	// The message is always set on the event thread, whatever thread calls this.
	SwingUtilities.invokeLater(new ShowMessageTask(this, text));
    }

    /**
     * Update all property fields associated with the reach from the element parameter data.
     */
    @Override
    public void refreshFields()
    {
	// Each step queues a task with invokeLater, and the tasks run in this order. syncShape has to
	// stay ahead of the dimension and visibility updates, which act on the shape box selection.
	syncInitMethod(false);
	updateInitDischargeText();
	updateLengthText();
	updateSlopeText();
	updateManningText();
	updateSubreachSpinner();
	syncIndexMethod(false);
	updateIndexFlowText();
	updateIndexCelerityText();
	updateInvertText();
	syncShape(false);
	updateDimensionLabels(false);
	updateDimensionValues(false);
	updateFieldVisibility(false);
    }

    /**
     * Set the Initial Method combo box to the current contents of the model.
     */
    final void syncInitMethod(boolean first)
    {
	if (first)
	{

	    if (reach.getInitialMethod().equals(hms.model.basin.kwave.OutflowType.SPECIFIED_OUTFLOW))
	    {
		initMethodBox.setSelectedItem(hms.Messages.getString("HKW_Init_SpecifiedDischarge"));
		initMethodBox.setInitialValue(
			hms.Messages.getString("HKW_Init_SpecifiedDischarge"));
	    }
	    else
	    {
		initMethodBox.setSelectedItem(hms.Messages.getString("HKW_Init_DischargeEqualInflow"));
		initMethodBox.setInitialValue(
			hms.Messages.getString("HKW_Init_DischargeEqualInflow"));
	    }
	}
	else
	{
	    // Some of the controls refresh data from the current reach model. These values may not have
	    // been defined yet, especially if the model is in the process of being loaded. We need to
	    // process the GUI controls after the current event queue has been processed to allow
	    // parameter definitions to be processed. Use invokeLater to allow this setup to be done.
	    hms.model.basin.kwave.OutflowType f = reach.getInitialMethod();
	    // The model value is captured now; the box is set later on the event thread.
	    SwingUtilities.invokeLater(new DischargeTypeUpdater(this, f));
	}
    }

    /**
     * Set the Initial Discharge field to the current contents of the model.
     */
    final void updateInitDischargeText()
    {
	String t;
	if (reach.getInitialCondition().getDischarge().isDefined())
	{
	    t = reach.getInitialCondition().getDischarge().toString();
	}
	else
	{
	    t = "";
	}

	// The text is built from the model on the calling thread; only setting it on the field is
	// deferred.
	SwingUtilities.invokeLater(new NameTextUpdater(this, t));
    }

    /**
     * Set the Length field to the current contents of the model.
     */
    final void updateLengthText()
    {
	String t;
	if (reach.getLength().isDefined())
	{
	    t = reach.getLength().toString();
	}
	else
	{
	    t = "";
	}

	SwingUtilities.invokeLater(new LengthTextTask(this, t));
    }

    /**
     * Set the Slope field to the current contents of the model.
     */
    final void updateSlopeText()
    {
	String t;
	if (reach.getSlope().isDefined())
	{
	    t = reach.getSlope().toString();
	}
	else
	{
	    t = "";
	}

	SwingUtilities.invokeLater(new SlopeTextTask(this, t));
    }

    /**
     * Set the Index Method combo box to the current contents of the model.
     */
    final void syncIndexMethod(boolean first)
    {
	if (first)
	{
	    if (reach.getIndexMethod().equals(hms.model.basin.kwave.IndexMethod.INDEX_CELERITY))
	    {
		indexMethodBox.setSelectedItem(hms.Messages.getString("HKW_IndexMethod_Celerity"));
		indexMethodBox.setInitialValue(hms.Messages.getString("HKW_IndexMethod_Celerity"));
	    }
	    else
	    {
		indexMethodBox.setSelectedItem(hms.Messages.getString("HKW_IndexMethod_Flow"));
		indexMethodBox.setInitialValue(hms.Messages.getString("HKW_IndexMethod_Flow"));

	    }
	}
	else
	{

	    // Some of the controls refresh data from the current reach model. These values may not have
	    // been defined yet, especially if the model is in the process of being loaded. We need to
	    // process the GUI controls after the current event queue has been processed to allow
	    // parameter definitions to be processed. Use invokeLater to allow this setup to be done.
	    hms.model.basin.kwave.IndexMethod i = reach.getIndexMethod();
	    SwingUtilities.invokeLater(new SyncIndexMethodTask(this, i));
	}
    }

    /**
     * Set the Index Flow field to the current contents of the model.
     */
    final void updateIndexFlowText()
    {
	String t;
	if (reach.getIndexFlow().isDefined())
	{
	    t = reach.getIndexFlow().toString();
	}
	else
	{
	    t = "";
	}

	SwingUtilities.invokeLater(new IndexFlowTextTask(this, t));
    }

    /**
     * Set the Index Celerity field to the current contents of the model.
     */
    final void updateIndexCelerityText()
    {
	String t;
	if (reach.getIndexCelerity().isDefined())
	{
	    t = reach.getIndexCelerity().toString();
	}
	else
	{
	    t = "";
	}

	SwingUtilities.invokeLater(new IndexCelerityTextTask(this, t));
    }

    /**
     * Set the Invert field to the current contents of the model.
     */
    final void updateInvertText()
    {
	String t;
	if (reach.getInvert().isDefined())
	{
	    t = reach.getInvert().toString();
	}
	else
	{
	    t = "";
	}

	SwingUtilities.invokeLater(new InvertTextTask(this, t));
    }

    /**
     * Set the Manning's n field to the current contents of the model.
     */
    final void updateManningText()
    {
	String t;
	if (reach.getManningN().isDefined())
	{
	    t = reach.getManningN().toString();
	}
	else
	{
	    t = "";
	}

	SwingUtilities.invokeLater(new ManningTextTask(this, t));
    }

    /**
     * Set the Subreach field to the current contents of the model.
     */
    final void updateSubreachSpinner()
    {
	if (reach.getSubreaches().isDefined())
	{
	    Integer i = reach.getSubreaches().intValue();

	    // Unlike buildComponents, this path does not clamp the stored count into 2..50 before
	    // handing it on.
	    SwingUtilities.invokeLater(new SubreachValueTask(this, i));
	}
	else
	{
	    Integer i = 2;

	    SwingUtilities.invokeLater(new SubreachDefaultTask(this, i));
	}
    }

    /**
     * Listen for action events and change the panel appropriately based on those changes.
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
	// The commands are the strings set with setActionCommand in buildComponents; renaming one
	// there requires the same change here.
	String cmd = ae.getActionCommand();

	if (cmd.compareTo("initial") == 0)
	{
	    // Rebuild the field and label list to match the requested initial method.
	    rebuildLayout(true);
	}
	else if (cmd.compareTo("index_method") == 0)
	{
	    // Rebuild the field and label list to match the request index method.
	    rebuildLayout(true);
	}
	else if (cmd.compareTo("section") == 0)
	{
	    // Update the dimension labels, values and visibility to match the requested shape.
	    updateDimensionLabels(true);
	    // The labels are set before the values and visibility, the same order used when the panel
	    // is built.
	    updateDimensionValues(true);
	    updateFieldVisibility(true);
	}
    }

}
