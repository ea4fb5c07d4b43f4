/*
 * Relays change events from an ElementListener to its SedimentLoadMethod, whose resetState then
 * notifies that method's listeners.
 */
package hms.model.basin.diverter;

import hms.model.basin.sediment2.ElementListener;
import hms.model.basin.sediment2.ElementListenerAdapter;

class MethodLink extends ElementListenerAdapter {
	SedimentLoadMethod owner;

	MethodLink(SedimentLoadMethod method, ElementListener listener) {
		super(listener);
		owner = method;
	}

	@Override
	public void onChanged() {
		owner.resetState();
	}
}
