/*
 * Combo box of the names from one kind of simulation in the current project. The kind is the first
 * non-empty one among runs, forecasts, optimization trials, depth-area analyses and Monte Carlo
 * analyses, in that order. Its key is kept for getSimulationType, and a --None Selected-- entry is
 * placed ahead of the names. Construction fails with IllegalArgumentException when every kind is
 * empty. The registry's selected compute result, if any, sets the first selection.
 */
package hms.gui.combo;

import hms.model.Project;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.forecast.DataRecord;
import hms.model.series.SeriesEvent;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;
import hms.model.element.Run;
import hms.model.optimization.OptimizationEvent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

// it is a  combobox that contains the simulation ids and simulation Type     
public class SimulationTypeComboBox extends JComboBox {

    private String simulationType; // type can be RUN , MCA, FOR,  OPT, DAA
    private List simulationIds; // list of ids corresponds with the simulation type

    public SimulationTypeComboBox() {

        Project project = ModelRegistry.getProject();
        // LinkedHashMap keeps insertion order, which is the priority order the loop below relies
        // on.
        Map<String, List<String>> itemMap = new LinkedHashMap<>();
        itemMap.put("RUN", project.getRunManager().getRuns()
                .stream()
                .map(Run::getName)
                .collect(Collectors.toList()));
        itemMap.put("FOR", project.getForecastManager().getForecasts()
                .stream()
                .map(DataRecord::getName)
                .collect(Collectors.toList()));
        itemMap.put("OPT", project.getOptimizationManager().getTrials()
                .stream()
                .map(OptimizationEvent::getName)
                .collect(Collectors.toList()));
        itemMap.put("DAA", project.getDepthAreaAnalysisManager().getAnalyses()
                .stream()
                .map(DepthAreaAnalysis::getName)
                .collect(Collectors.toList()));
        itemMap.put("MCA", project.getMonteCarloManager().getAnalyses()
                .stream()
                .map(SeriesEvent::getName)
                .collect(Collectors.toList()));
        // the first simulation type that has any entries is used
        for (String key : itemMap.keySet()) {
            List<String> strings = itemMap.get(key);
            if (!strings.isEmpty()) {
                simulationType = key;
                simulationIds = strings;
                break;
            }
        }
        // Example: no runs and forecasts F1, F2 give type FOR and items --None Selected--, F1, F2.
        // If all five lists are empty, simulationType stays null and the throw is reached.
        if (simulationType == null || simulationType.isEmpty() || simulationIds == null || simulationIds.isEmpty()) {
            throw new IllegalArgumentException("None Simulation Type is Available");
        }
        DefaultComboBoxModel model = new DefaultComboBoxModel(simulationIds.toArray(new String[0]));
        // The model built from the array has already selected its first name, and inserting at
        // index 0 leaves that selection in place.
        model.insertElementAt("--None Selected--", 0);
        setModel(model);
        ComputeResult result = ModelRegistry.getSelectedComputeResult();
        if (result != null) {
            // This combo is not editable, so a name not among the items leaves the selection on
            // the first simulation name.
            setSelectedItem(result.getName());
        } else {
            // Index 0 is the --None Selected-- entry.
            setSelectedIndex(0);
        }
    }

    /**
     * One of RUN, FOR, OPT, DAA or MCA once construction has succeeded.
     */
    public String getSimulationType() {
        return simulationType;
    }

}
