/*
 * Keeps a GreenAmptParameters row in step with renames of its model element: the new name is
 * written straight into the row's package-private field, and a "name" property change is fired
 * through the row's own support.
 */
package hms.gui.basin.discretization;

import hms.model.BasinChangeListener;
import hms.model.ModelElement;

/**
 * Defines a model element name listener.
 */
class GreenAmptNameListener extends BasinChangeListener {

    final GreenAmptParameters greenAmpt;

    GreenAmptNameListener( GreenAmptParameters greenAmpt,
                           ModelElement element ) {
        super( element );
        this.greenAmpt = greenAmpt;
    }

    @Override
    public void onNameChange( String oldName,
                              String newName ) {
        this.greenAmpt.name = newName;
        this.greenAmpt.support.firePropertyChange( "name", oldName, newName );
    }
}
