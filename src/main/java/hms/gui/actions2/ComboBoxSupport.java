package hms.gui.actions2;

import hms.Messages;
import hms.gui.explorer.DepthAreaTree;
import hms.gui.explorer.DepthAreaTreeNode;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.tree.TreePath;

/**
 * Rebuilds the current compute box of the compute toolbar from the open project: the entry for
 * none first, then the project's runs, trials, forecasts, depth-area and uncertainty analyses
 * under their kind's prefix (ComputeCombo).
 */
final class ComboBoxSupport {

	private static final ComponentType[] KINDS = { ComponentType.RUN, ComponentType.TRIAL, ComponentType.FORECAST,
			ComponentType.DEPTH_AREA, ComponentType.MONTE_CARLO };
	/** The labels' keys of the kinds' groups in the explorer's compute tree. */
	private static final String[] GROUPS = { "PE2_Run", "PE2_Trial", "PE2_Forecast", "PE3_DepthArea", "PE2_Uncertainty" };

	private ComboBoxSupport() {
	}

	/** Empties the box and fills it again with the none entry and the project's computes. */
	@SuppressWarnings("unchecked")
	static void prepare(JComboBox computeComboBox) {
		computeComboBox.removeAllItems();
		computeComboBox.addItem(Messages.getString("MainFrame_CurrentCompute_None"));
		Project project = ModelRegistry.getProject();
		if (project == null) {
			return;
		}
		for (ComponentType kind : KINDS) {
			for (String name : names(project, kind)) {
				computeComboBox.addItem(ComputeCombo.text(kind, name));
			}
		}
	}

	/**
	 * The compute of the entry chosen in the box becomes current as when it is chosen in the
	 * explorer's compute tree: its node there is selected. Only a choice of the user's (a mouse or
	 * key event) counts, not the box's own updates (following the current compute, rebuilt); the
	 * entry for none, and that of the current compute, change nothing.
	 */
	static void chosen(MainFrame mainFrame) {
		JComboBox computeComboBox = mainFrame.getComputeComboBox();
		ComputeResult current = ModelRegistry.getCurrentCompute();
		Project project = ModelRegistry.getProject();
		if (project == null || !(EventQueue.getCurrentEvent() instanceof InputEvent) || current != null
				&& ComputeCombo.text(current.getComponentType(), current.getName()).equals(computeComboBox.getSelectedItem())) {
			return;
		}
		DepthAreaTree tree = mainFrame.getExplorer().getComputeTree();
		for (int k = 0; k < KINDS.length; k++) {
			for (String name : names(project, KINDS[k])) {
				if (ComputeCombo.text(KINDS[k], name).equals(computeComboBox.getSelectedItem())
						&& tree.findTopNode(Messages.getString(GROUPS[k]), name) instanceof DepthAreaTreeNode node) {
					tree.setSelectionPath(new TreePath(node.getPath()));
				}
			}
		}
	}

	/** Whether the box lists the computes of that kind. */
	static boolean lists(ComponentType kind) {
		return Arrays.asList(KINDS).contains(kind);
	}

	/** The text of the box entry a message key stands for. */
	static String keyText(String key) {
		return Messages.getString(key);
	}

	/** The box entry of the project's compute of that name; the name itself when there is none. */
	static String optionText(String option) {
		Project project = ModelRegistry.getProject();
		if (project != null) {
			for (ComponentType kind : KINDS) {
				if (names(project, kind).contains(option)) {
					return ComputeCombo.text(kind, option);
				}
			}
		}
		return option;
	}

	private static List<String> names(Project project, ComponentType kind) {
		List<String> result = new ArrayList<>();
		switch (kind) {
			case RUN -> project.getRunManager().getRuns().forEach(run -> result.add(run.getName()));
			case TRIAL -> project.getOptimizationManager().getTrials().forEach(trial -> result.add(trial.getName()));
			case FORECAST -> project.getForecastManager().getForecasts().forEach(f -> result.add(f.getName()));
			case DEPTH_AREA -> project.getDepthAreaAnalysisManager().getAnalyses().forEach(a -> result.add(a.getName()));
			case MONTE_CARLO -> project.getMonteCarloManager().getAnalyses().forEach(a -> result.add(a.getName()));
			default -> {
			}
		}
		return result;
	}
}
