package hms.gui.reservoir.guidecurve;

import hms.gui.reservoir.ElementBasinPanel;
import hms.model.basin.Basin;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.ReservoirModel;

import java.beans.PropertyChangeListener;

/**
 * Component view to edit the elevation guide curve.
 */
@SuppressWarnings("serial")
public class ElevationGuideCurvePanel extends ElementBasinPanel {

    private final transient GuideCurvePanel view;
    private final transient PropertyChangeListener modelListener;

    /**
     * Create a panel providing viewing and editing of the guide curve type.
     * @param element being edited
     * @param basin containing the reservoir element
     * @param model parameter of the reservoir element
     */
    public ElevationGuideCurvePanel(ReservoirElement element, Basin basin, ReservoirModel model) {
        super(element, basin);

        view = new GuideCurvePanel(model);
        // Any property change from the view rebuilds the rows, because the visible pattern row
        // depends on the selected type.
        modelListener = event -> setComponents(view.getComponents());
        view.addPropertyChangeListener(modelListener);
        initComponents();
        // The first layout is set after initComponents. Later layouts come through the listener.
        setComponents(view.getComponents());
    }

    @Override
    public boolean apply() {
        // Here apply reloads the view from the model. Writing to the model happens in
        // applyChanges.
        if (view != null)
            view.load();
        return true;
    }

    @Override
    public boolean applyChanges() {
        // This always reports success; the view's apply returns nothing to check.
        view.apply();
        return true;
    }

    @Override
    public boolean isModified() {
        return view.isModified();
    }

    @Override
    public void dispose() {
        super.dispose();
        if (view != null) {
            // The listener is removed before the view is disposed, so disposal cannot trigger a
            // rebuild on this panel.
            view.removePropertyChangeListener(modelListener);
            view.dispose();
        }
    }
}
