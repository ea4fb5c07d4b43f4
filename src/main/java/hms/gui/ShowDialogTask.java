/*
 * Builds the new-grid dialog's form the first time it is needed and shows the dialog centred on
 * its owner. A static ordered map ties message keys to grid types, and build turns each key into
 * its displayed label in that order, so the combo box items follow the map. build stores every
 * widget it makes in the dialog's own fields, and a non-null name field marks the form as built,
 * so it may be called any number of times. The name field is filled from the dialog's default
 * value, with the name listener already attached.
 */
package hms.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

import hms.Messages;
import hms.gui.components.NameTextField;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.TextField;
import hms.model.data.FieldLimits;
import hms.model.data.GridType;

/**
 * Shows the new-grid dialog on the event thread (NewGridDataDialog.showDialog): the first time it
 * builds the dialog's form (name, description with its editor button, grid type; OK and Cancel),
 * with the name listener on the name's text so OK follows it. The name starts as the store's
 * default name for the chosen type and follows a change of type until the user types another.
 */
class ShowDialogTask implements Runnable
{
    /** The grid types the dialog offers, by the label keys its OK and name checks compare with. */
    static final Map<String, GridType> TYPE_LABELS = new LinkedHashMap<>();
    /**
     * The insertion order of this LinkedHashMap is the order of the combo box items and of the
     * search by type in ShowForTypeTask; a new grid type needs one entry here with its message
     * key.
     */
    static
    {
	TYPE_LABELS.put( "GDMD_Precip", GridType.PRECIPITATION );
	TYPE_LABELS.put( "GDMD_Temp", GridType.TEMPERATURE );
	TYPE_LABELS.put( "GDMD_Radiation", GridType.RADIATION );
	TYPE_LABELS.put( "GDMD_Crop", GridType.CROP_COEFFICIENT );
	TYPE_LABELS.put( "GDMD_Stor", GridType.STORAGE_CAPACITY );
	TYPE_LABELS.put( "GDMD_Perc", GridType.PERCOLATION_RATE );
	TYPE_LABELS.put( "GDMD_StorCoef", GridType.STORAGE_COEFFICIENT );
	TYPE_LABELS.put( "GDMD_MoistDef", GridType.MOISTURE_DEFICIT );
	TYPE_LABELS.put( "GDMD_ImpArea", GridType.IMPERVIOUS_AREA );
	TYPE_LABELS.put( "GDMD_SCS", GridType.SCS_CURVE_NUMBER );
	TYPE_LABELS.put( "GDMD_Elev", GridType.ELEVATION );
	TYPE_LABELS.put( "GDMD_Aspect", GridType.ASPECT );
	TYPE_LABELS.put( "GDMD_ColdCont", GridType.COLD_CONTENT );
	TYPE_LABELS.put( "GDMD_ColdAti", GridType.COLD_CONTENT_ATI );
	TYPE_LABELS.put( "GDMD_MeltAti", GridType.MELT_RATE_ATI );
	TYPE_LABELS.put( "GDMD_LiqWater", GridType.LIQUID_WATER_CONTENT );
	TYPE_LABELS.put( "GDMD_SnowWater", GridType.SNOW_WATER_EQUIVALENT );
	TYPE_LABELS.put( "GDMD_WaterContent", GridType.WATER_CONTENT );
	TYPE_LABELS.put( "GDMD_WaterPotential", GridType.WATER_POTENTIAL );
	TYPE_LABELS.put( "GDMD_AirPressure", GridType.AIR_PRESSURE );
	TYPE_LABELS.put( "GDMD_Humidity", GridType.HUMIDITY );
	TYPE_LABELS.put( "GDMD_Windspeed", GridType.WIND_SPEED );
	TYPE_LABELS.put( "GDMD_Energy", GridType.ENERGY );
	TYPE_LABELS.put( "GDMD_Albedo", GridType.ALBEDO );
	TYPE_LABELS.put( "GDMD_SnowDepth", GridType.SNOW_DEPTH );
	TYPE_LABELS.put( "GDMD_FlowLength", GridType.FLOW_LENGTH );
	TYPE_LABELS.put( "GDMD_Slope", GridType.SLOPE );
	TYPE_LABELS.put( "GDMD_PrecipFreq", GridType.PRECIPITATION_FREQUENCY );
	TYPE_LABELS.put( "GDMD_PrecipNorm", GridType.PRECIPITATION_NORMAL );
	TYPE_LABELS.put( "GDMD_PrecipDuration", GridType.PRECIPITATION_STORM_DURATION );
	TYPE_LABELS.put( "GDMD_PrecipTimeToPeak", GridType.PRECIPITATION_STORM_TIME_TO_PEAK );
	TYPE_LABELS.put( "GDMD_Roughness", GridType.ROUGHNESS );
    }

    private final NewGridDataDialog dialog;
    private final DocumentListener nameListener;

    ShowDialogTask( NewGridDataDialog dialog, DocumentListener nameListener )
    {
	this.dialog = dialog;
	this.nameListener = nameListener;
    }

    @Override
    public void run()
    {
	// build does nothing after the first call, so showing the dialog again reuses the same widgets
	// with whatever they still hold.
	build();
	// The dialog is centred over the owner each time it is shown, not only when it is built.
	dialog.setLocationRelativeTo( dialog.getOwner() );
	dialog.setVisible( true );
    }

    /** Builds the form once; later calls leave it as it is. */
    void build()
    {
	// The name field is the marker of a built form: it stays null until this method creates it.
	if ( dialog.nameField != null )
	    return;
	dialog.setTitle( dialog.getDialogTitle() );

	// The combo box holds the translated texts, so a selected label maps back to its type only by
	// comparing it with Messages.get of each key.
	String[] labels = new String[TYPE_LABELS.size()];
	int i = 0;
	for ( String key : TYPE_LABELS.keySet() )
	    labels[i++] = Messages.get( key );
	dialog.typeComboBox = new SearchableComboBox<>( labels );
	dialog.nameField = new NameTextField( "", FieldLimits.GRID_NAME.getLength() );
	dialog.descriptionField = new TextField( "", FieldLimits.DESCRIPTION.getLength() );
	JButton descriptionButton = new JButton( "..." );
	descriptionButton.addActionListener( dialog::onCompute );

	dialog.okButton = new JButton( Messages.get( "NewGridData_OK" ) );
	dialog.okButton.addActionListener( dialog::onOk );
	dialog.cancelButton = new JButton( Messages.get( "NewGridData_Cancel" ) );
	dialog.cancelButton.addActionListener( dialog::onCancel );

	// The listener is attached before the first setText, so it is told of the default name as well
	// as of later typing.
	dialog.nameField.getDocument().addDocumentListener( nameListener );
	// A one-element array lets the lambda below replace the remembered default, since a captured
	// local must be effectively final.
	String[] defaultName = { dialog.getDefaultValue() };
	dialog.nameField.setText( defaultName[0] );
	// a name the user typed stays when the type changes
	dialog.typeComboBox.addActionListener( e -> {
	    // Example: type A's default is in the field and the user picks type B; the text equals the
	    // remembered default, so it becomes B's default and that is remembered. If the user had
	    // typed any other name, the comparison fails and the text stays.
	    if ( dialog.nameField.getText().equals( defaultName[0] ) )
		dialog.nameField.setText( defaultName[0] = dialog.getDefaultValue() );
	} );

	JPanel form = new JPanel( new GridBagLayout() );
	form.setBorder( BorderFactory.createEmptyBorder( 10, 10, 5, 10 ) );
	// Rows 0 to 2 run top to bottom; only the description row has a third column, its editor
	// button.
	addRow( form, 0, "NewGridData_Name", dialog.nameField, null );
	addRow( form, 1, "NewGridData_Description", dialog.descriptionField, descriptionButton );
	addRow( form, 2, "NewGridData_Type", dialog.typeComboBox, null );

	JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
	buttons.add( dialog.okButton );
	buttons.add( dialog.cancelButton );
	// Pressing Enter in the form presses OK.
	dialog.getRootPane().setDefaultButton( dialog.okButton );

	dialog.getContentPane().setLayout( new BorderLayout() );
	dialog.getContentPane().add( form, BorderLayout.CENTER );
	dialog.getContentPane().add( buttons, BorderLayout.SOUTH );
	dialog.pack();
    }

    private static void addRow( JPanel form, int row, String labelKey, Component field,
				Component extra )
    {
	// GridBagLayout copies the constraints when a component is added, so one object is changed and
	// reused for each cell of the row.
	GridBagConstraints c = new GridBagConstraints();
	// gridx keeps its default RELATIVE here, which puts the label first in its row.
	c.gridy = row;
	c.insets = new Insets( 2, 2, 2, 2 );
	c.anchor = GridBagConstraints.WEST;
	form.add( new JLabel( Messages.get( labelKey ) ), c );
	c.gridx = 1;
	// Only the field takes extra width when the dialog grows; the label and the button keep their
	// preferred widths.
	c.weightx = 1;
	c.fill = GridBagConstraints.HORIZONTAL;
	form.add( field, c );
	if ( extra != null )
	{
	    c.gridx = 2;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    form.add( extra, c );
	}
    }
}
