/*
 * Watches basin data for property changes and passes the new name to the editor's applyName;
 * changes of other properties are ignored. release detaches and clears panel, after which calls
 * end in the caught NullPointerException.
 */
package hms.gui.editors;

import hms.model.basin.BasinData;
import hms.model.basin.BasinDataListener;

/**
 * A class to implement event watching for the name field of the editor
 */
public class BasinPropertyListener extends BasinDataListener
{

	/** the editor to refresh with the event updates */
	protected BasinPanelBase panel;
final BasinPanelBase outer;	

	/**
	 * Create and install a new model watcher
	 */
	public BasinPropertyListener( BasinPanelBase instance,BasinPanelBase parent, BasinData model )
	{
		super(model);
		outer = instance;
		panel=parent;
	}
	
	/**
	 * Stop and release the managed event source
	 */
	@Override
	public void release()
	{
		super.release();
		panel=null;
	}

	/**
	 * When the name of the model is updated then the editor's name needs to be changed
	 * @param obj the property
	 * @param value property value
	 */
	@Override
	public void onPropertyChanged(String obj,String value)
	{
		try {
			if (NAME.equals(obj))
				panel.applyName(value);
		} catch (NullPointerException ex) { /* component disposed */ }
	}
}
