package hms.gui.reservoir.release;

import hms.gui.reservoir.ElementBasinPanel;
import hms.model.basin.Basin;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.ReleaseRule;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Optional;

/**
 * Base panel to display the release rule type and its related values.
 */
@SuppressWarnings("serial")
public class ReleaseRuleView extends ElementBasinPanel {

    /**
     * The rule type panel providing the displayed components.
     */
    private final transient ReleaseRulePanel panel;
    private final transient PropertyChangeListener modelListener;

    /**
     * Create a panel for the release rule type view, refreshed when the rule panel publishes a change.
     * @param element reservoir being viewed
     * @param basin associated to the reservoir element
     * @param ruleModel data holding the rule attributes for displays
     */
    public ReleaseRuleView(ReservoirElement element, Basin basin, ReleaseRule ruleModel) {
        super(element, basin);
        panel = new ReleaseRulePanel(element, ruleModel);
        // This calls this view's getComponents, which delegates to the panel, so each refresh
        // rebuilds the rows for the selected type.
        modelListener = event -> setComponents(getComponents());
        panel.addPropertyChangeListener(modelListener);
        initComponents();
        // The first layout is set after initComponents. Later layouts come through the listener.
        setComponents(getComponents());
    }

    /**
     * Reload the rule values into the panel.
     */
    @Override
    public boolean apply() {
        // Here apply reloads the panel from the rule. Writing to the rule happens in applyChanges.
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
        final Optional<ReleaseRulePanel> optPanel = optionalPanel();
        // Without a panel nothing is written, and success is still reported.
        optPanel.ifPresent(ReleaseRulePanel::apply);
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (panel != null) {
            // Disposing the panel detaches its rule listener, so rule events no longer reach the
            // refresh this view listens for.
            panel.dispose();
            panel.removePropertyChangeListener(modelListener);
        }
    }

    /**
     * Wrap the rule panel, which may be missing.
     * @return the rule panel if present
     */
    private Optional<ReleaseRulePanel> optionalPanel() {
        return Optional.ofNullable(panel);
    }

    @Override
    public Component[] getComponents() {
        // With no panel this returns an empty array, so setComponents gets no rows.
        return optionalPanel().map(ReleaseRulePanel::getComponents).orElse(new Component[0]);
    }
}
