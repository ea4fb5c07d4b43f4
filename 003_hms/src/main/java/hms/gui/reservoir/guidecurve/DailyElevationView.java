package hms.gui.reservoir.guidecurve;

import hms.gui.reservoir.ElementBasinPanel;
import hms.model.basin.Basin;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.ReservoirModel;

/**
 * Reservoir view hosting the components of a {@link DailyElevationPanel}.
 */
@SuppressWarnings("serial")
public class DailyElevationView extends ElementBasinPanel {

    /**
     * Container panel for the low level configurable components.
     */
    private final transient DailyElevationPanel panel;

    /**
     * Create a panel for the rules available for the reservoir.
     *
     * @param element being edited
     * @param basin containing the reservoir element
     * @param model parameter of the reservoir element
     */
    public DailyElevationView(ReservoirElement element, Basin basin, ReservoirModel model) {
        super(element, basin);
        // The panel is built before initComponents, and its fixed rows are placed after.
        panel = new DailyElevationPanel(model);
        initComponents();
        setComponents(panel.getComponents());
    }

    @Override
    public boolean apply() {
        // Here apply reloads the panel from the model. Writing to the model happens in
        // applyChanges.
        if (panel != null)
            panel.load();
        return true;
    }

    @Override
    public boolean isModified() {
        return panel.isModified();
    }

    @Override
    public boolean applyChanges() {
        panel.apply();
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        // DailyElevationPanel takes no property change listener, so nothing needs removing before
        // it is disposed.
        panel.dispose();
    }
}
