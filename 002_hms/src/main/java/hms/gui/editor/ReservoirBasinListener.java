/*
 * Basin listener that makes pendingEditor do a full refreshAll whenever an element is added or
 * removed or the basin's name changes. It clears the editor's dirty flag on any dirty-state
 * change, whatever the new value. Once dispose nulls pendingEditor, the caught
 * NullPointerException turns each callback into a no-op.
 */
package hms.gui.editor;

import hms.model.basin.BasinElement4;
import hms.model.basin.BasinListener;
import hms.model.basin.Basin;

 class ReservoirBasinListener extends BasinListener {
	
	final ReservoirEditor editor;
	
	public ReservoirBasinListener(ReservoirEditor editor, ReservoirEditor currentEditor, Basin basin) {
		super(basin);
		this.editor = editor;
		this.pendingEditor = currentEditor;
	}
	
	/** @supplierCardinality 0..1 */
	private ReservoirEditor pendingEditor;
	
	@Override
	public void dispose() {
		super.dispose();
		pendingEditor = null;
	}

	@Override
	public void onElementAdded(BasinElement4 element) {
		try {
			pendingEditor.refreshAll();
		} catch (NullPointerException npe) {}
	}
	
	@Override
	public void onNameChanged(String oldName, String newName) {
		try {
			pendingEditor.refreshAll();
		} catch (NullPointerException npe) {}
	}
	
	@Override
	public void onElementRemoved(BasinElement4 element) {
		try {
			pendingEditor.refreshAll();
		} catch (NullPointerException npe) {}
	}

	@Override
	public void onDirtyChanged(boolean dirty) {
		try {
			pendingEditor.setDirty(false);
		} catch (NullPointerException npe) {}
	}
}
