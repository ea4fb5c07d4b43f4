/*
 * Basin element adapter, built on a Reservoir, that forwards element, link and connection change
 * callbacks to the editor field, the constructor's afterEditor argument. Each callback calls the
 * editor's enable setters with false, and element and connection changes also clear the dirty
 * flag. dispose clears the editor reference, after which the caught NullPointerException turns
 * every callback into a no-op.
 */
package hms.gui.editor;

import hms.model.basin.BasinConnection;
import hms.model.basin.BasinElementAdapter;
import hms.model.basin.Reservoir;
import hms.model.basin.BasinElement4;
import hms.model.basin.ConnectionLink;

class BasinElementListener extends BasinElementAdapter { 
		
		protected ReservoirEditor editor;
		
		public BasinElementListener(ReservoirEditor currentEditor, ReservoirEditor afterEditor, Reservoir basin) {
			super(basin);
			this.pendingEditor = currentEditor;
			this.editor = afterEditor;
		}
		
		final ReservoirEditor pendingEditor;
		
		@Override
		public void dispose() {
			super.dispose();
			editor = null;
		}
		
		@Override
		public void onElementChanged(BasinElement4 element) {
			try {
				editor.setElement(element);
				editor.setElementsEnabled(false);
				editor.setInflowEnabled(false);
				editor.setOutflowTypeEnabled(false);
				editor.setTableTypeEnabled(false);
				editor.setValueFieldsEnabled(false);
				editor.setDirty(false);
			} catch (NullPointerException npe) {}
		}
		@Override
		public void onLinkChanged(ConnectionLink link) {
			try {
				editor.setLinkEnabled(false);
			} catch (NullPointerException npe) {}
		}
		@Override
		public void onConnectionChanged(BasinConnection connection) {
			try {
				editor.setConnectionEnabled(false);
				editor.setDirty(false);
			} catch (NullPointerException npe) {}
		}
	}
