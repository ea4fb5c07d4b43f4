package hms.gui.basin;

import hms.model.ModelListener;
import hms.model.basin.Basin;

/** Keeps the title of a basin table window when its basin is renamed. */
class ModelListenerImpl extends ModelListener {

    private final BasinFrame view;

    ModelListenerImpl(BasinFrame view, Basin basin) {
        super(null);
        this.view = view;
    }

    @Override
    public void nameChanged(String group, String name) {
        view.updateTitle();
    }
}
