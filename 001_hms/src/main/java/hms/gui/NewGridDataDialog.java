/*
 * Collects a name, a description and a grid type from the user and, on OK, builds a GridDefinition
 * of the matching GridType and passes it to GridRegistry.register. The selected combo-box text is
 * turned into a GridType by comparing it with localized labels from Messages. The same chain of
 * labels is repeated in onOk, getDefaultValue and isNameTaken, so a new type must be added to all
 * three. The document-listener callbacks keep okButton disabled while the name is empty or already
 * used for the selected type. Showing is queued through invokeLater tasks, and every closing path,
 * including the window X-button, goes through close so the onDispose hook runs before dispose.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.copy.GridRegistry;
import hms.copy.GridDefinition;
import hms.gui.components.NameTextField;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.TextField;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class creates a dialog to input a new grid.
 */
public class NewGridDataDialog extends JDialog implements DocumentListener
{
    /**
     * Name of the new grid. When this dialog is registered on its document, edits here drive the
     * OK-button state through insertUpdate and removeUpdate. onOk, onCompute and both callbacks
     * read it without a null check, so it must be set before any of them can run.
     */
    protected NameTextField nameField;
    /**
     * Its text goes unchanged into the GridDefinition built in onOk; onCompute also hands the
     * field itself to DescriptionEditor.
     */
    protected TextField descriptionField;
    
    /**
     * Its selected item must equal one of the Messages labels tested in onOk, getDefaultValue and
     * isNameTaken, or no GridType is chosen.
     */
    protected SearchableComboBox<String> typeComboBox;
    
    protected JButton cancelButton;
    /**
     * Enabled and disabled only by insertUpdate and removeUpdate in this class. onOk does not
     * repeat the duplicate-name check, so a name already in use is refused only through this
     * button's state.
     */
    protected JButton okButton;
    protected JButton helpButton;

    /*
     * constructor but not visible until showDialog() is called
     */
    public NewGridDataDialog(Frame owner)
    {
        // The false flag makes the dialog modeless, so its owner stays usable while it is open.
        super(owner, false);

        // Turns on window-event delivery so processWindowEvent receives WINDOW_CLOSING even when
        // no WindowListener is attached.
        enableEvents(
            java.awt.AWTEvent.WINDOW_EVENT_MASK);
    }

    /*
     * constructor but not visible until showDialog() is called
     */
    public NewGridDataDialog(Dialog owner)
    {
        // Same as the Frame constructor, for a dialog owned by another dialog: modeless, shown
        // only through showDialog or showForType.
        super(owner, false);

        // Needed here as well, or the X-button would bypass close and onDispose for dialogs with a
        // Dialog owner.
        enableEvents(
            java.awt.AWTEvent.WINDOW_EVENT_MASK);
    }

    /*
     * allow the dialog to be closed via code
     */
    public void close()
    {
        // Hides first, then runs the subclass hook, and only then releases the window's native
        // resources, so the hook still sees the dialog as it was before dispose.
        setVisible(false);
        onDispose();
        dispose();
    }
    
    /*
     * invoked when the dialog is disposed
     */
    protected void onDispose()
    {
    }

    /*
     * show the dialog in a thread safe way
     */
    public void showDialog()
    {
        // invokeLater returns at once and runs ShowDialogTask later on the event dispatch thread,
        // so the dialog is not yet visible when this method returns; this dialog is passed as both
        // arguments.
        SwingUtilities.invokeLater(new ShowDialogTask(this, this));
    }

    /*
     * callback for the cancel button
     */
    protected void onCancel(ActionEvent evt)
    {
        // Cancel registers nothing; it closes through the same path as OK, so onDispose still
        // runs.
        close();
    }

    /*
     * callback for the ok button
     */
    protected void onOk(ActionEvent evt)
    {
        // These reads assume the fields are set. The cast assumes the combo box holds Strings, and
        // a null selection would throw at the first equals below.
        String name = nameField.getText();
        String description = descriptionField.getText();
        String type = (String)typeComboBox.getSelectedItem();

        // Only an empty name is rejected; a name made only of spaces has a length above zero and
        // passes.
        if (name.length() > 0)
        {
            // Stays null when the selected text matches none of the labels below, for example a
            // label shown in the combo box but missing from this chain.
            GridDefinition newGrid = null;

            //precipitation
            if (type.equals(Messages.get("GDMD_Precip")))
                newGrid = new GridDefinition(
                    name, description, GridType.PRECIPITATION);
            else if (type.equals(Messages.get("GDMD_Temp")))
                newGrid = new GridDefinition(
                    name, description, GridType.TEMPERATURE);
            else if (type.equals(Messages.get("GDMD_Radiation")))
                newGrid = new GridDefinition(
                    name, description, GridType.RADIATION);
            else if (type.equals(Messages.get("GDMD_Crop")))
                newGrid = new GridDefinition(
                    name, description, GridType.CROP_COEFFICIENT);
            else if (type.equals(Messages.get("GDMD_Stor")))
                newGrid = new GridDefinition(
                    name, description, GridType.STORAGE_CAPACITY);
            else if (type.equals(Messages.get("GDMD_Perc")))
                newGrid = new GridDefinition(
                    name, description, GridType.PERCOLATION_RATE);
            else if (type.equals(Messages.get("GDMD_StorCoef")))
                newGrid = new GridDefinition(
                    name, description, GridType.STORAGE_COEFFICIENT);
            else if (type.equals(Messages.get("GDMD_MoistDef")))
                newGrid = new GridDefinition(
                    name, description, GridType.MOISTURE_DEFICIT);
            else if (type.equals(Messages.get("GDMD_ImpArea")))
                newGrid = new GridDefinition(
                    name, description, GridType.IMPERVIOUS_AREA);
            else if (type.equals(Messages.get("GDMD_SCS")))
                newGrid = new GridDefinition(
                    name, description, GridType.SCS_CURVE_NUMBER);
            else if (type.equals(Messages.get("GDMD_Elev")))
                newGrid = new GridDefinition(
                    name, description, GridType.ELEVATION);
            else if (type.equals(Messages.get("GDMD_Aspect")))
                newGrid = new GridDefinition(
                    name, description, GridType.ASPECT);
            else if (type.equals(Messages.get("GDMD_ColdCont")))
                newGrid = new GridDefinition(
                    name, description, GridType.COLD_CONTENT);
            else if (type.equals(Messages.get("GDMD_ColdAti")))
                newGrid = new GridDefinition(
                    name, description, GridType.COLD_CONTENT_ATI);
            else if (type.equals(Messages.get("GDMD_MeltAti")))
                newGrid = new GridDefinition(
                    name, description, GridType.MELT_RATE_ATI);
            else if (type.equals(Messages.get("GDMD_LiqWater")))
                newGrid = new GridDefinition(
                    name, description, GridType.LIQUID_WATER_CONTENT);
            else if (type.equals(Messages.get("GDMD_SnowWater")))
                newGrid = new GridDefinition(
                    name, description, GridType.SNOW_WATER_EQUIVALENT);
            else if (type.equals(Messages.get("GDMD_WaterContent")))
                newGrid = new GridDefinition(
                    name, description, GridType.WATER_CONTENT);
            else if (type.equals(Messages.get("GDMD_WaterPotential")))
                newGrid = new GridDefinition(
                    name, description, GridType.WATER_POTENTIAL);
            else if (type.equals(Messages.get("GDMD_AirPressure")))
                newGrid = new GridDefinition(
                    name, description, GridType.AIR_PRESSURE);
            else if (type.equals(Messages.get("GDMD_Humidity")))
                newGrid = new GridDefinition(
                    name, description, GridType.HUMIDITY);
            else if (type.equals(Messages.get("GDMD_Windspeed")))
                newGrid = new GridDefinition(
                    name, description, GridType.WIND_SPEED);
            else if (type.equals(Messages.get("GDMD_Energy")))
                newGrid = new GridDefinition(
                    name, description, GridType.ENERGY);
            else if (type.equals(Messages.get("GDMD_Albedo")))
                newGrid = new GridDefinition(
                    name, description, GridType.ALBEDO);
            else if (type.equals(Messages.get("GDMD_SnowDepth")))
                newGrid = new GridDefinition(
                    name, description, GridType.SNOW_DEPTH);
            else if (type.equals(Messages.get("GDMD_FlowLength")))
                newGrid = new GridDefinition(
                    name, description, GridType.FLOW_LENGTH);
            else if (type.equals(Messages.get("GDMD_Slope")))
                newGrid = new GridDefinition(
                    name, description, GridType.SLOPE);
            else if (type.equals(Messages.get("GDMD_PrecipFreq")))
                newGrid = new GridDefinition(
                    name, description, GridType.PRECIPITATION_FREQUENCY);
            else if (type.equals(Messages.get("GDMD_PrecipNorm")))
                newGrid = new GridDefinition(
                    name, description, GridType.PRECIPITATION_NORMAL);
            else if (type.equals(Messages.get("GDMD_PrecipDuration")))
                newGrid = new GridDefinition(name, description,
                    GridType.PRECIPITATION_STORM_DURATION);
            else if (type.equals(Messages.get("GDMD_PrecipTimeToPeak")))
                newGrid = new GridDefinition(name, description,
                    GridType.PRECIPITATION_STORM_TIME_TO_PEAK);
            else if (type.equals(Messages.get("GDMD_Roughness")))
                newGrid = new GridDefinition(
                    name, description, GridType.ROUGHNESS);

            // With no match nothing is registered, and the dialog still closes below without a
            // message.
            if (newGrid != null)
            {
                GridRegistry.register(newGrid);
            }

            // Closing happens only on the non-empty-name path, so after the warning in the else
            // branch the user can still correct the name.
            close();
        }
        else
        {
            // The warning goes to the display list and the dialog stays open with its input
            // intact.
            ErrorProcessor.notifyError(Messages.get("NewGridData_Message"), ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }

    /**
     * Opens a DescriptionEditor given this dialog, the description field, the name text as it
     * stands now and a localized string.
     */
    protected void onCompute(ActionEvent evt)
    {
        DescriptionEditor descriptionEditor = null;
        
        descriptionEditor = new DescriptionEditor(
            this, descriptionField, nameField.getText(), 
            Messages.get("NewGridData_CompDesc"));

        // A NullPointerException from createContent or display is caught and reported to the
        // display list; any other exception reaches the caller.
        try
        {
            descriptionEditor.createContent();
            descriptionEditor.display(true);
        }
        catch (NullPointerException npe)
        {
            ErrorProcessor.notifyError(String.valueOf(npe), ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }

    /*
     * show the dialog in a thread safe way for the given grid type
     */
    public void showForType(GridType type)
    {
        // Queued with invokeLater like showDialog; ShowForTypeTask gets this dialog and the given
        // GridType and runs later on the event dispatch thread.
        SwingUtilities.invokeLater(new ShowForTypeTask(this, type));
    }

    /**
     * Returns the same localized string on every call; nothing here depends on the dialog's state.
     */
    final String getDialogTitle()
    {
        String name = "";
        
        return Messages.get("NewGridData_Title");
    }

    /**
     * Maps the selected label to its GridType through the same chain as onOk and asks the record
     * store for that type's default name, always with an empty string as the second argument. If
     * no label matches, the initial empty string is returned. A null selection throws at the first
     * equals, unlike in isNameTaken.
     */
    final String getDefaultValue()
    {
        String defaultValue = ("");
        String type = (String) typeComboBox.getSelectedItem();

        // precipitation
        if (type.equals(Messages.get("GDMD_Precip")))
        {
            // Each branch differs only in the GridType; keep the labels and their order in step
            // with onOk and isNameTaken.
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.PRECIPITATION, "");
        }
        else if (type.equals(Messages.get("GDMD_Temp")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.TEMPERATURE, "");
        }
        else if (type.equals(Messages.get("GDMD_Radiation")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.RADIATION, "");
        }
        else if (type.equals(Messages.get("GDMD_Crop")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.CROP_COEFFICIENT, "");
        }
        else if (type.equals(Messages.get("GDMD_Stor")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.STORAGE_CAPACITY, "");
        }
        else if (type.equals(Messages.get("GDMD_Perc")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.PERCOLATION_RATE, "");
        }
        else if (type.equals(Messages.get("GDMD_StorCoef")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.STORAGE_COEFFICIENT, "");
        }
        else if (type.equals(Messages.get("GDMD_MoistDef")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.MOISTURE_DEFICIT, "");
        }
        else if (type.equals(Messages.get("GDMD_ImpArea")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.IMPERVIOUS_AREA, "");
        }
        else if (type.equals(Messages.get("GDMD_SCS")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.SCS_CURVE_NUMBER, "");
        }
        else if (type.equals(Messages.get("GDMD_Elev")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.ELEVATION, "");
        }
        else if (type.equals(Messages.get("GDMD_Aspect")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(GridType.ASPECT,
                "");
        }
        else if (type.equals(Messages.get("GDMD_ColdCont")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.COLD_CONTENT, "");
        }
        else if (type.equals(Messages.get("GDMD_ColdAti")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.COLD_CONTENT_ATI, "");
        }
        else if (type.equals(Messages.get("GDMD_MeltAti")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.MELT_RATE_ATI, "");
        }
        else if (type.equals(Messages.get("GDMD_LiqWater")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.LIQUID_WATER_CONTENT, "");
        }
        else if (type.equals(Messages.get("GDMD_SnowWater")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.SNOW_WATER_EQUIVALENT, "");
        }
        else if (type.equals(Messages.get("GDMD_WaterContent")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.WATER_CONTENT, "");
        }
        else if (type.equals(Messages.get("GDMD_WaterPotential")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.WATER_POTENTIAL, "");
        }
        else if (type.equals(Messages.get("GDMD_AirPressure")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.AIR_PRESSURE, "");
        }
        else if (type.equals(Messages.get("GDMD_Humidity")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(GridType.HUMIDITY,
                "");
        }
        else if (type.equals(Messages.get("GDMD_Windspeed")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.WIND_SPEED, "");
        }
        else if (type.equals(Messages.get("GDMD_Energy")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(GridType.ENERGY,
                "");
        }
        else if (type.equals(Messages.get("GDMD_Albedo")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(GridType.ALBEDO,
                "");
        }
        else if (type.equals(Messages.get("GDMD_SnowDepth")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.SNOW_DEPTH, "");
        }
        else if (type.equals(Messages.get("GDMD_FlowLength")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.FLOW_LENGTH, "");
        }
        else if (type.equals(Messages.get("GDMD_Slope")))
        {
            defaultValue = ModelRegistry.getRecordStore()
                .getDefaultName(GridType.SLOPE, "");
        }
        else if (type.equals(Messages.get("GDMD_PrecipFreq")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.PRECIPITATION_FREQUENCY, "");
        }
        else if (type.equals(Messages.get("GDMD_PrecipNorm")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.PRECIPITATION_NORMAL, "");
        }
        else if (type.equals(Messages.get("GDMD_PrecipDuration")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.PRECIPITATION_STORM_DURATION, "");
        }
        else if (type.equals(Messages.get("GDMD_PrecipTimeToPeak")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.PRECIPITATION_STORM_TIME_TO_PEAK, "");
        }
        else if (type.equals(Messages.get("GDMD_Roughness")))
        {
            defaultValue = ModelRegistry.getRecordStore().getDefaultName(
                GridType.ROUGHNESS, "");
        }

        // Either the record store's answer for the matched type or the empty string set at the
        // start.
        return defaultValue;
    }

    /**
     * Receives window events because the constructors enabled WINDOW_EVENT_MASK.
     */
    @Override
    public void processWindowEvent(WindowEvent evt)
    {
        // be sure to close when the X-button is clicked
        if (evt.getID() == WindowEvent.WINDOW_CLOSING)
        {
            // WINDOW_CLOSING is handled here instead of in super, so the X-button takes the same
            // path as Cancel, including onDispose. All other window events keep their normal
            // handling.
            close();
        }
        else
        {
            super.processWindowEvent(evt);
        }
    }

    /**
     * Swing raises this only for attribute changes, which leave the text as it was, so the OK
     * state needs no update.
     */
    @Override
    public void changedUpdate(javax.swing.event.DocumentEvent evt)
    {
    }

    /**
     * Recomputes the OK state after each insertion: disabled for an empty name, disabled when
     * isNameTaken finds the name under the selected type, enabled otherwise. Example: typing one
     * character into an empty field gives length 1, so the outcome depends only on isNameTaken.
     */
    @Override
    public void insertUpdate(javax.swing.event.DocumentEvent evt)
    {
        // if the text field is empty, disable the ok button
        if (nameField.getText().length() < 1)
            okButton.setEnabled(false);
        else if (isNameTaken(nameField.getText()))
            okButton.setEnabled(false);
        else
            okButton.setEnabled(true);
    }

    /**
     * Same rule as insertUpdate; deleting the last character gives length 0 and disables OK. The
     * state is recomputed only on text changes, so changing the combo selection alone does not
     * rerun this check.
     */
    @Override
    public void removeUpdate(javax.swing.event.DocumentEvent evt)
    {
        // if the text field is empty, disable the ok button
        if (nameField.getText().length() < 1)
            okButton.setEnabled(false);
        else if (isNameTaken(nameField.getText()))
            okButton.setEnabled(false);
        else
            okButton.setEnabled(true);
    }

    /**
     * Returns true when the record store's findGrid returns a non-null result for this name and
     * the GridType of the selected label. The type is part of the lookup, so the same name can
     * give different answers under different selected types. Returns false when no label matches.
     */
    private boolean isNameTaken(String name)
    {
        boolean rc = false;

        // String.valueOf turns a null selection into the text null instead of throwing, unlike the
        // casts in onOk and getDefaultValue.
        String type = String.valueOf(typeComboBox.getSelectedItem());

        // precipitation
        if (type.equals(Messages.get("GDMD_Precip")))
        {
            // Each branch changes only the GridType passed to findGrid; a label missing from this
            // chain leaves rc false, so any name counts as free for that type.
            rc = (ModelRegistry.getRecordStore()
                .findGrid(name, GridType.PRECIPITATION) != null);
        }// temp
        else if (type.equals(Messages.get("GDMD_Temp")))
        {
            rc = (ModelRegistry.getRecordStore()
                .findGrid(name, GridType.TEMPERATURE) != null);
        }// radiation
        else if (type.equals(Messages.get("GDMD_Radiation")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name, GridType.RADIATION) != null);
        }// crop
        else if (type.equals(Messages.get("GDMD_Crop")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.CROP_COEFFICIENT) != null);
        }// storage capacity
        else if (type.equals(Messages.get("GDMD_Stor")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.STORAGE_CAPACITY) != null);
        }// percolation
        else if (type.equals(Messages.get("GDMD_Perc")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.PERCOLATION_RATE) != null);
        }// storage coefficient
        else if (type.equals(Messages.get("GDMD_StorCoef")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.STORAGE_COEFFICIENT) != null);
        }// moisture deficit
        else if (type.equals(Messages.get("GDMD_MoistDef")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.MOISTURE_DEFICIT) != null);
        }// impervious area
        else if (type.equals(Messages.get("GDMD_ImpArea")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.IMPERVIOUS_AREA) != null);
        }// SCS
        else if (type.equals(Messages.get("GDMD_SCS")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.SCS_CURVE_NUMBER) != null);
        }// elevation
        else if (type.equals(Messages.get("GDMD_Elev")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name, GridType.ELEVATION) != null);
        }// Aspect
        else if (type.equals(Messages.get("GDMD_Aspect")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name, GridType.ASPECT) != null);
        }// Cold Content
        else if (type.equals(Messages.get("GDMD_ColdCont")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.COLD_CONTENT) != null);
        }// Cold Content ATI
        else if (type.equals(Messages.get("GDMD_ColdAti")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.COLD_CONTENT_ATI) != null);
        }// Melt Rate ATI
        else if (type.equals(Messages.get("GDMD_MeltAti")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.MELT_RATE_ATI) != null);
        }// Liquid Water Content
        else if (type.equals(Messages.get("GDMD_LiqWater")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.LIQUID_WATER_CONTENT) != null);
        }// Snow Water Equivalent
        else if (type.equals(Messages.get("GDMD_SnowWater")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.SNOW_WATER_EQUIVALENT) != null);
        }// Water Content
        else if (type.equals(Messages.get("GDMD_WaterContent")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.WATER_CONTENT) != null);
        }// Water Potential
        else if (type.equals(Messages.get("GDMD_WaterPotential")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.WATER_POTENTIAL) != null);
        }// Air Pressure
        else if (type.equals(Messages.get("GDMD_AirPressure")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.AIR_PRESSURE) != null);
        }// Humiditiy
        else if (type.equals(Messages.get("GDMD_Humidity")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name, GridType.HUMIDITY) != null);
        }// Windspeed
        else if (type.equals(Messages.get("GDMD_Windspeed")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name, GridType.WIND_SPEED) != null);
        }// Energy
        else if (type.equals(Messages.get("GDMD_Energy")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name, GridType.ENERGY) != null);
        }// Albedo
        else if (type.equals(Messages.get("GDMD_Albedo")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name, GridType.ALBEDO) != null);
        }// Snow Depth
        else if (type.equals(Messages.get("GDMD_SnowDepth")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name, GridType.SNOW_DEPTH) != null);
        }// Flow Length
        else if (type.equals(Messages.get("GDMD_FlowLength")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name, GridType.FLOW_LENGTH) != null);
        }// Slope
        else if (type.equals(Messages.get("GDMD_Slope")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name, GridType.SLOPE) != null);
        }// Precipitation Frequency
        else if (type.equals(Messages.get("GDMD_PrecipFreq")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.PRECIPITATION_FREQUENCY) != null);
        }// Precipitation Normal
        else if (type.equals(Messages.get("GDMD_PrecipNorm")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.PRECIPITATION_NORMAL) != null);
        }// Storm Duration
        else if (type.equals(Messages.get("GDMD_PrecipDuration")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.PRECIPITATION_STORM_DURATION) != null);
        }// Time to Peak
        else if (type.equals(Messages.get("GDMD_PrecipTimeToPeak")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name,
                GridType.PRECIPITATION_STORM_TIME_TO_PEAK) != null);
        }// Roughness
        else if (type.equals(Messages.get("GDMD_Roughness")))
        {
            rc = (ModelRegistry.getRecordStore().findGrid(name, GridType.ROUGHNESS) != null);
        }

        // False unless a branch matched and findGrid returned a grid.
        return rc;
    }
}
