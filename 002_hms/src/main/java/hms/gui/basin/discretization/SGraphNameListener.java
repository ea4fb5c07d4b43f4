package hms.gui.basin.discretization;

import hms.model.BasinChangeListener;
import hms.model.ModelElement;

/**
 * Listener for changes to the name of a discretization element.
 */
class SGraphNameListener extends BasinChangeListener {
    /** {@link SGraphRowModel}. */
    final SGraphRowModel owner;

    /**
     * Constructor.
     *
     * @param rowModel the row model.
     * @param element the source to listen to.
     */
    SGraphNameListener(final SGraphRowModel rowModel,
                       final ModelElement element) {
        super(element);
        this.owner = rowModel;
    }

    /** {@inheritDoc} */
    @Override
    public void onNameChanged(final String oldName,
                              final String newName) {
        // The row has no name setter, so the field is written directly. It is set before the event
        // fires so listeners that call getName see the new name.
        owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
