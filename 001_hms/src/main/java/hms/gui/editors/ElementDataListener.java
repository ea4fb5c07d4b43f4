/*
 * Watches a met event source and asks the basin editor to refresh its value on every parameter
 * event, without reading the event's object. release detaches the listener and clears owner, so
 * later events hit the caught NullPointerException and are ignored.
 */
package hms.gui.editors;

import hms.ParamRange;
import hms.model.met.events.MetEventListener;
import hms.model.met.events.MetEventSource;

/**
 * A class to implement event watching for the value of the editor
 */
class ElementDataListener extends MetEventListener
{
	/** the editor to refresh with the event updates */
	private BasinEditorPanel owner;
final BasinEditorPanel outer;

	/**
	 * Create and install a new model watcher
	 */
	public ElementDataListener(BasinEditorPanel outer, BasinEditorPanel target, MetEventSource instance )
	{
		super(instance);
		this.outer=outer;
		owner=target;
	}

	/**
	 * Stop and release the managed event source
	 */
	@Override
	public void release()
	{
		super.release();
		owner=null;
	}

	/**
	 * When a parameter of the model is updated then the editor's value needs to be refreshed
	 * @param obj the updated instance
	 */
	@Override
	public void onEvent(ParamRange obj)
	{
		try {
			owner.refreshValue();
		} catch (NullPointerException ex) { /* component disposed */ }
	}
}
