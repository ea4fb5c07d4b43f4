package hms.gui.combo;

import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.Run;
import hms.model.forecast.ForecastEntry;
import hms.model.frequency.FrequencyEntry;
import hms.model.montecarlo.MonteCarloEntry;
import hms.model.optimization.OptimizationEntry;
import hms.model.project.RunEntry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * A combo box for selecting a simulation to operate on.
 */
public class SimulationComboBox extends JComboBox<String> {

    /**
     * Maps each category code to its simulation names in insertion order. Only non-empty
     * categories are kept, and the map is null when there is nothing to list.
     */
    private final Map<String,List<String>> itemsByCategory;
    private DefaultComboBoxModel<String> model;


    public SimulationComboBox() {
        itemsByCategory = collectItems();
        // With no project or no simulations, an error dialog is shown and construction stops. The
        // default empty model stays in place and the model field stays null.
        if (itemsByCategory == null) {
            JOptionPane.showMessageDialog(
                    null,
                    Messages.get("SimulationCombo_No_Compute_Error"),
                    "Error",
                    JOptionPane.ERROR_MESSAGE
                    );
            return;
        }
        model = new DefaultComboBoxModel<>();
        // "None" is always the first item, ahead of every category.
        model.insertElementAt(Messages.get("SimulationCombo_None"), 0);
        itemsByCategory.forEach((category, keys) -> {
            keys.forEach((key) -> {
                // Items read "<category>: <name>", for example "RUN: Run 1".
                var label = label(category, key);
                model.addElement(label);
            });
        });
        setModel(model);

        // check if there is a selected compute spec, and if so select it.  Otherwise select "None"
        var spec = ModelRegistry.getComputeSpecification();
        // The compute spec is preselected only when its name appears in some category. Otherwise
        // the selection is "None".
        if (spec != null && categoryOf(spec.getName()) != null) {
            var computeName = spec.getName();
            var category = categoryOf(computeName);
            // The label is rebuilt so that it matches the model item exactly.
            setSelectedItem(label(category, computeName));
        } else {
            // set initial selection on "None"
            setSelectedItem(Messages.get("SimulationCombo_None"));
        }
    }

    private String label(String category, String key) {
        return category + ": " + key;
    }

    /**
     * Returns the first category containing the name, in insertion order. If a run and a forecast
     * share a name, RUN wins.
     */
    private String categoryOf(String key) {
        for (String category : itemsByCategory.keySet()) {
            var items = itemsByCategory.get(category);
            if (items.contains(key)) {
                return category;
            }
        }
        return null;
    }

    private Map<String,List<String>> collectItems() {
        var project = ModelRegistry.getProject();
        // No project means no items, and the caller treats null as that case.
        if (project == null) return null;
        var items = new LinkedHashMap<String,List<String>>();

        // runs
        items.put("RUN", project.getRunManager().getEntries().stream()
                .map(Run::getName)
                .collect(Collectors.toList()));

        // forecasts
        items.put("FOR", project.getForecastManager().getEntries().stream()
                .map(ForecastEntry::getName)
                .collect(Collectors.toList()));

        // optimizations
        items.put("OPT", project.getOptimizationManager().getEntries().stream()
                .map(OptimizationEntry::getName)
                .collect(Collectors.toList()));

        // depth area analysis
        items.put("DAA", project.getDepthAreaAnalysisManager().getEntries().stream()
                .map(DepthAreaAnalysis::getName)
                .collect(Collectors.toList()));

        // monte carlo
        items.put("MCA", project.getMonteCarloManager().getEntries().stream()
                .map(MonteCarloEntry::getName)
                .collect(Collectors.toList()));

        // frequency analysis
        items.put("FAC", project.getFrequencyAnalysisManager().getEntries().stream()
                .map(FrequencyEntry::getName)
                .collect(Collectors.toList()));

        // put the non-empty lists back into the map
        items.keySet().forEach(key -> {
            var keyItems = items.get(key);
            if (!keyItems.isEmpty()) {
                items.put(key, keyItems);
            }
        });
        // remove from the map those that are empty
        items.keySet().stream()
                .filter(key -> items.get(key).isEmpty())
                .collect(Collectors.toList())
                .forEach(items::remove);

        // Null means nothing to choose from. Otherwise every list in the map has at least one
        // name.
        if (items.isEmpty()) return null;
        return items;
    }


    /**
     * Return the category key of the selected simulation,
     * the first category key if "None" is selected,
     * or null if nothing is selected
     */
    public String selectedKey() {
        Object sel = getSelectedItem();
        if (sel == null) return null;
        var fullName = sel.toString();
        // The "None" label never contains a category, so it is handled before splitting.
        if (fullName.equals(Messages.get("SimulationCombo_None"))) {
            // fall back to the first category
            return itemsByCategory == null ? null : itemsByCategory.keySet().iterator().next();
        }
        // The text before the first ": " is the category code, so "RUN: Run 1" gives "RUN".
        return fullName.split(": ")[0];
    }

    /**
     * Return the name of the selected simulation,
     * the "None" label if "None" is selected,
     * or null if nothing is selected
     */
    public String selectedName() {
        Object sel = getSelectedItem();
        if (sel == null) return null;

        var fullName = sel.toString();
        if (fullName.equals(Messages.get("SimulationCombo_None"))) {
            return fullName;
        }
        // The text after the category is the name, so "RUN: Run 1" gives "Run 1".
        return fullName.split(": ", 2)[1];
    }

}
