/*
 * Relays changes of one FrequencyEntry, handed to the superclass constructor, to an ActionHandler
 * by calling the matching setter for each property.
 */
package hms.gui.basin;

import hms.model.frequency.FrequencyEntry;
import hms.model.frequency.EntryObserver;

import java.util.logging.Level;

// Forwards entry changes to the handler; calls after dispose() only log the missing target
class EventForwarder extends EntryObserver {
	/**
	 * Set to null by dispose(); each callback relies on the resulting NullPointerException instead
	 * of checking for null.
	 */
	private ActionHandler target;
	
	public EventForwarder(FrequencyEntry entry, ActionHandler target) {
		super(entry);
		this.target = target;
	}
	
	/**
	 * Runs the superclass cleanup before dropping the handler reference.
	 */
	@Override
	public void dispose() {
		// Super class
		super.dispose();
		
		// Clean up
		this.target = null;
	}
	
	@Override
	public void onChannelChanged(String unit, String channel) {		
		try {
			// The unit argument is not forwarded; only the channel reaches the handler.
			this.target.setChannel(channel);
		} catch (NullPointerException ex) {
			// A null target after dispose() ends up here, and the supplier builds the message only
			// when the warning is logged.
			ActionHandler.LOG.log(Level.WARNING, ex, ex::getMessage);
		}
	}

	// Name
	@Override
	public void onNameChanged(String name) {
		try {
			this.target.setName(name);
		} catch (NullPointerException ex) {
			ActionHandler.LOG.log(Level.WARNING, ex, ex::getMessage);
		}
	}

	// Serial
	@Override
	public void onSerialChanged(String serial) {
		try {
			this.target.setSerial(serial);
		} catch (NullPointerException ex) {
			ActionHandler.LOG.log(Level.WARNING, ex, ex::getMessage);
		}
	}

	@Override
	public void onValueChanged(int value) {	
		try {
			this.target.setValue(value);
		} catch (NullPointerException ex) {
			ActionHandler.LOG.log(Level.WARNING, ex, ex::getMessage);
		}
	}	
}
