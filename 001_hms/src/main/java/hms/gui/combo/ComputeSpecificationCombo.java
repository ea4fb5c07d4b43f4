/*
 * Lists the project's compute specifications as group-prefixed labels such as RUN: name, with a
 * localized none entry first. buildGroups reads six managers of the current project into an
 * insertion-ordered map keyed by a three-letter prefix and drops empty groups. The constructor
 * turns that map into the model and preselects the registry's current specification when some
 * group contains it. The getters split the selected label back into its prefix and its name.
 */
package hms.gui.combo;

import hms.Messages;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.Run;
import hms.model.forecast.Forecast;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.montecarlo.EnsembleSpecification;
import hms.model.optimization.Optimization;
import hms.model.element.ComputeResult;
import hms.model.project.Project2;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/** Combo box containing available simulations */
public class ComputeSpecificationCombo extends JComboBox<String> {


    /** Map of compute specification groups and their respective names */
    private final Map<String, List<String>> groups;

    /** Combo box model */
    private DefaultComboBoxModel<String> model;

    /** Create a new ComputeSpecificationCombo object */
    public ComputeSpecificationCombo() {
        // Get compute specifications
        groups = buildGroups();
        // With no project or no specifications at all, an error dialog is shown and the
        // constructor returns before any model is built, so groups stays null.
        if(groups == null) {
            JOptionPane.showMessageDialog(null, Messages.getString("SimulationCombo_No_Compute_Error"), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Create model
        model = new DefaultComboBoxModel<>();
        // The none entry goes in at index 0, so it always comes before every group.
        model.insertElementAt(Messages.getString("SimulationCombo_None"), 0);
        // LinkedHashMap order puts RUN entries first, then FOR, OPT, DAA, MCA and FAC, each group
        // in its manager's order.
        groups.forEach((type, list) -> list.forEach(name -> model.addElement(joinLabel(type, name))));

        // Set model
        setModel(model);

        // Set selection
        ComputeResult spec = ModelRegistry.getComputeSpecification();
        // The current specification is selected only when its name is found in some group;
        // otherwise the none entry is chosen.
        if (spec == null || findGroup(spec.getName()) == null) {
            setSelectedItem(Messages.getString("SimulationCombo_None"));
        } else {
            String name = spec.getName();
            setSelectedItem(joinLabel(findGroup(name), name));
        }
    }

    /** Join Label
     * @param type Compute specification group
     * @param name simulation/compute specification name
     * @return group and name joined as a single string
     */
    private String joinLabel(String type, String name) {
        // The getters split on this exact separator and take part 0 as the prefix and part 1 as
        // the name.
        return type + ": " + name;
    }

    /** Find a compute specification's group
     * @param name compute specification name
     * @return the computes specification's group
     */
    private String findGroup(String name) {
        String group = null;
        // Groups are checked in map order and the first match wins, so a name held by both RUN and
        // OPT resolves to RUN.
        for(String type : groups.keySet()) {
            if(groups.get(type).contains(name)) {
                group = type;
                break;
            }
        }
        return group;
    }

    /** Build group list */
    private Map<String, List<String>> buildGroups() {
        Project project = ModelRegistry.getProject();
        // Returning null makes the constructor show the error dialog.
        if(project == null) {
            return null;
        }
        // Collect groups and assign their names and prefixes
        Map<String, List<String>> groups = new LinkedHashMap<>();
        groups.put("RUN", project.getRunManager().getRuns().stream().map(Run::getName).collect(Collectors.toList()));
        groups.put("FOR", project.getForecastManager().getSpecifications().stream().map(Forecast::getName).collect(Collectors.toList()));
        groups.put("OPT", project.getOptimizationManager().getSpecifications().stream().map(Optimization::getName).collect(Collectors.toList()));
        groups.put("DAA", project.getDepthAreaAnalysisManager().getAnalyses().stream().map(DepthAreaAnalysis::getName).collect(Collectors.toList()));
        groups.put("MCA", project.getMonteCarloManager().getSpecifications().stream().map(EnsembleSpecification::getName).collect(Collectors.toList()));
        groups.put("FAC", project.getFrequencyAnalysisManager().getAnalyses().stream().map(FrequencyAnalysis::getName).collect(Collectors.toList()));

        // Check each group and remove groups with an empty list
        for(String group : groups.keySet()) {
            List<String> groupList = groups.get(group);
            if(!groupList.isEmpty()) {
                groups.put(group, groupList);
            }
        }
        // Keys are collected first and removed afterwards, because removing while iterating keySet
        // would throw ConcurrentModificationException.
        List<String> removeKeys = groups.keySet().stream().filter(key -> groups.get(key).isEmpty()).collect(Collectors.toList());
        removeKeys.forEach(groups::remove);
        // An empty map is reported as null, the same result as a missing project.
        return groups.isEmpty() ? null : groups;
    }

    /**
     * Gets the group of the selected simulation, or the first group if none is selected
     *
     * @return group prefix
     */
    public String getSelectedRunId() {
        Object selection = getSelectedItem();
        if(selection == null) {
            return null;
        }
        String[] selectionArray = selection.toString().split(": ");
        // For the none entry, the prefix of the first group is returned, or null if no groups were
        // built.
        if(selection.toString().equals(Messages.getString("SimulationCombo_None"))) {
            return groups == null ? null : groups.keySet().iterator().next();
        }
        // Example: RUN: Storm A splits into RUN and Storm A, so RUN is returned.
        return selectionArray[0];
    }

    /**
     * Gets the name of the selected simulation
     *
     * @return name
     */
    public String getSelectedName() {
        Object selection = getSelectedItem();
        if(selection == null) {
            return null;
        }
        String[] selectionArray = selection.toString().split(": ", 2);
        String name;
        // The none entry is returned whole rather than split, since it has no prefix.
        if(selection.toString().equals(Messages.getString("SimulationCombo_None"))) {
            name = selection.toString();
        } else {
            name = selectionArray[1];
        }
        return name;
    }

}
