package hms.gui;

import java.util.Map;

import hms.Messages;
import hms.model.data.GridType;

/**
 * Shows the new-grid dialog on the event thread with a grid type chosen
 * (NewGridDataDialog.showForType): the form is built as by showDialog, the type's label selected
 * (so the name becomes that type's default name), then the dialog is shown.
 */
class ShowForTypeTask implements Runnable
{
    private final NewGridDataDialog dialog;
    private final GridType type;

    ShowForTypeTask( NewGridDataDialog dialog, GridType type )
    {
	this.dialog = dialog;
	this.type = type;
    }

    @Override
    public void run()
    {
	new ShowDialogTask( dialog, dialog ).build();
	for ( Map.Entry<String, GridType> entry : ShowDialogTask.TYPE_LABELS.entrySet() )
	{
	    if ( entry.getValue() == type )
		dialog.typeComboBox.setSelectedItem( Messages.get( entry.getKey() ) );
	}
	dialog.setLocationRelativeTo( dialog.getOwner() );
	dialog.setVisible( true );
    }
}
