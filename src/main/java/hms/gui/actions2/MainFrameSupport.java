package hms.gui.actions2;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.gui.diameter.ModelDialogListener;
import hms.gui.editor.BasinElementEditor;
import hms.gui.editor.ElementTableFrame;
import hms.gui.frame.EditorFrame;
import hms.gui.results.ResultsGraphFrame;
import hms.gui.results.ResultsTableFrame;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JToggleButton;

/**
 * The toolbar controls of the main window and the tests on its desktop that the window's build
 * and refresh code asks. File buttons do what the File menu's items do; the ten tool buttons of
 * the component toolbar choose the map tool (the constants of MainFrame.setMapTool: select 0,
 * zoom 2, the element tools 3 to 10), or the select or zoom tool of a results graph or table;
 * the compute toolbar holds the current compute and the run, stop and reset buttons with the
 * trial's series and export tools.
 */
final class MainFrameSupport {

	private MainFrameSupport() {
	}

	// ---- desktop state

	/** A map frame is open on the desktop. */
	static boolean isMapOpen() {
		MainFrame frame = Hms.hmsFrame();
		return frame != null && frame.getActiveMapFrame() != null;
	}

	/** The selected frame of the desktop is the map. */
	static boolean isMapActive() {
		JInternalFrame active = activeFrame();
		return active != null && active == Hms.hmsFrame().getActiveMapFrame();
	}

	/** The selected frame of the desktop is a results table. */
	static boolean isTableFrameActive() {
		return activeFrame() instanceof ResultsTableFrame;
	}

	/** The selected frame of the desktop is a results graph (not a table). */
	static boolean isGraphFrameActive() {
		JInternalFrame active = activeFrame();
		return active instanceof ResultsGraphFrame && !(active instanceof ResultsTableFrame);
	}

	/** An element editor frame is open on the desktop. */
	static boolean hasOpenEditorFrame() {
		return hasOpenFrame(EditorFrame.class);
	}

	/** The open element editor frame shows the elements selected now and comes to the front. */
	static void followSelection() {
		for (JInternalFrame f : Hms.hmsFrame().getDesktop().getFrames()) {
			if (f instanceof EditorFrame editor && editor.getEditor() instanceof BasinElementEditor basin) {
				basin.showElements(Arrays.asList(ModelRegistry.getSelectedNames()));
				editor.toFront();
			}
		}
	}

	/** An element table frame is open on the desktop. */
	static boolean hasOpenTableFrame() {
		return hasOpenFrame(ElementTableFrame.class);
	}

	private static boolean hasOpenFrame(Class<? extends JInternalFrame> type) {
		MainFrame frame = Hms.hmsFrame();
		if (frame == null || frame.getDesktop() == null || frame.getDesktop().getFrames() == null) {
			return false;
		}
		for (JInternalFrame f : frame.getDesktop().getFrames()) {
			if (type.isInstance(f)) {
				return true;
			}
		}
		return false;
	}

	private static JInternalFrame activeFrame() {
		MainFrame frame = Hms.hmsFrame();
		if (frame == null || frame.getDesktop() == null) {
			return null;
		}
		return frame.getDesktop().getActiveFrame();
	}

	// ---- file toolbar

	/** File > New: the first item of the File menu. */
	static AbstractButton newButton() {
		return toolButton(new JButton(), "TOOLBAR_New", e -> clickFileItem(0));
	}

	/** File > Open: the second item of the File menu. */
	static AbstractButton openButton() {
		return toolButton(new JButton(), "DIALOG_OpenFile", e -> clickFileItem(1));
	}

	/** File > Save (enabled with the save item). */
	static AbstractButton saveButton() {
		return toolButton(new JButton(), "TOOLBAR_Save", e -> {
			MainFrame frame = Hms.hmsFrame();
			if (frame.fileItem1.isEnabled()) {
				frame.fileItem1.doClick();
			}
		});
	}

	/** File > Print: prints the selected frame; off until a printable frame is selected. */
	static AbstractButton printButton() {
		AbstractButton b = toolButton(new JButton(), "TOOLBAR_Print_Default", e -> Hms.hmsFrame().runActiveFrameAction());
		b.setRolloverIcon(IconResources.getIcon("TOOLBAR_Print_Mouse"));
		b.setPressedIcon(IconResources.getIcon("TOOLBAR_Print_Pressed"));
		b.setEnabled(false);
		return b;
	}

	private static void clickFileItem(int index) {
		JMenuBar bar = Hms.hmsFrame().getJMenuBar();
		if (bar != null && bar.getMenuCount() > 0 && bar.getMenu(0).getItemCount() > index) {
			bar.getMenu(0).getItem(index).doClick();
		}
	}

	// ---- component toolbar

	static AbstractButton arrowToolButton() {
		AbstractButton b = tool("TOOLBAR_Pointer_Default", 0);
		b.setRolloverIcon(IconResources.getIcon("TOOLBAR_Pointer_MouseOver"));
		b.setSelectedIcon(IconResources.getIcon("TOOLBAR_Pointer_Selected"));
		return b;
	}

	static AbstractButton zoomToolButton() {
		AbstractButton b = tool("TOOLBAR_Zoom_Default", 2);
		b.setRolloverIcon(IconResources.getIcon("TOOLBAR_Zoom_MouseOver"));
		b.setSelectedIcon(IconResources.getIcon("TOOLBAR_Zoom_Selected"));
		return b;
	}

	static AbstractButton subbasinToolButton() {
		return tool("EX_Subbasin", 3);
	}

	static AbstractButton reachToolButton() {
		return tool("EX_Reach", 4);
	}

	static AbstractButton reservoirToolButton() {
		return tool("EX_Reservoir", 5);
	}

	static AbstractButton junctionToolButton() {
		return tool("EX_Junction", 6);
	}

	static AbstractButton diversionToolButton() {
		return tool("EX_Diversion", 7);
	}

	static AbstractButton sourceToolButton() {
		return tool("EX_Source", 8);
	}

	static AbstractButton sinkToolButton() {
		return tool("EX_Sink", 9);
	}

	static AbstractButton breakPointToolButton() {
		return tool("EX_BreakPoint", 10);
	}

	/**
	 * A tool button: choosing it sets the tool of the selected map, or the select (constant 0)
	 * or zoom (2) tool of a selected results graph or table. With no such frame it only stays
	 * chosen, and the next frame selected takes it.
	 */
	private static AbstractButton tool(String icon, int toolConstant) {
		return toolButton(new JToggleButton(), icon, e -> {
			MainFrame frame = Hms.hmsFrame();
			if (frame == null) {
				return;
			}
			if (isMapActive()) {
				frame.setMapTool(toolConstant);
			} else if (activeFrame() != null) {
				frame.updateResultsAction(toolConstant);
			}
		});
	}

	/** The zone configuration of the basin (index 10 of the component toolbar). */
	static JComboBox zoneConfigComboBox() {
		JComboBox combo = new JComboBox();
		combo.addItem(Messages.getString("MainFrame_CurrentZoneConfig_None"));
		combo.setEnabled(false);
		return combo;
	}

	// ---- compute toolbar

	/**
	 * The current compute (index 0 of the compute toolbar); ComboBoxSupport fills it, and a compute
	 * chosen in it becomes current (ComboBoxSupport.chosen).
	 */
	static JComboBox computeComboBox() {
		JComboBox combo = new JComboBox();
		combo.addItem(Messages.getString("MainFrame_CurrentCompute_None"));
		combo.setEnabled(false);
		combo.addActionListener(e -> ComboBoxSupport.chosen(Hms.hmsFrame()));
		return combo;
	}

	/** Computes the current compute, as Compute > Compute Current does. */
	static AbstractButton firstComputeButton() {
		AbstractButton b = computeTool(Hms.hmsFrame().getRunButton(), "Calculate_24");
		b.addActionListener(e -> Hms.hmsFrame().computeItem8.doClick());
		return b;
	}

	static AbstractButton secondComputeButton() {
		return computeTool(Hms.hmsFrame().getStopButton(), "TOOLBAR_StopEnabled");
	}

	static AbstractButton thirdComputeButton() {
		return computeTool(Hms.hmsFrame().getResetButton(), "TOOLBAR_Reset");
	}

	static AbstractButton fourthComputeButton() {
		return computeTool(Hms.hmsFrame().trialSeriesTool, "EX_TimeSeriesTable");
	}

	static AbstractButton fifthComputeButton() {
		return computeTool(Hms.hmsFrame().trialExportTool, "EX_SummaryTable");
	}

	private static AbstractButton computeTool(AbstractButton b, String icon) {
		if (b.getIcon() == null) {
			b.setIcon(IconResources.getIcon(icon));
		}
		b.setFocusable(false);
		b.setEnabled(false);
		return b;
	}

	private static AbstractButton toolButton(AbstractButton b, String icon, ActionListener l) {
		Icon i = IconResources.getIcon(icon);
		b.setIcon(i);
		b.setFocusable(false);
		b.addActionListener(l);
		return b;
	}

	// ---- open method editors

	/** The listeners of the method editors opened from the main window, kept while they are open. */
	private static final List<ModelDialogListener> modelDialogListeners =
			new CopyOnWriteArrayList<>();

	/** Keeps the listener of a newly opened method editor; listeners of closed editors are dropped. */
	static void addModelDialogListener(ModelDialogListener listener) {
		modelDialogListeners.removeIf(l -> !l.isOpen());
		modelDialogListeners.add(listener);
	}
}
