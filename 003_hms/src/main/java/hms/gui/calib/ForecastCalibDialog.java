/*
 * Calibration dialog for one basin element's series. A selector picks the series, its segments
 * appear as ItemRowPanel rows with editable amounts, and each non-empty display group of the
 * series opens a RunResultsWindow beside the dialog. Apply writes the values of checked rows into
 * the segments and, with the compute option on, runs the current forecast compute as a background
 * task; reset asks every row to reset. Listeners created in the constructors call back into
 * refresh and refreshResults, and most UI updates are posted to the event thread with
 * SwingUtilities.invokeLater.
 */
package hms.gui.calib;

import hms.Hms;
import hms.IconResources;
import hms.ParamRange;
import hms.gui.BaseDialog;
import hms.gui.OpenWindow;
import hms.gui.results.DataDisplayInfo;
import hms.gui.selection.SeriesNameSource;
import hms.gui.selection.ValueSelector;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinSegment;
import hms.model.basin.BasinSeries;
import hms.model.basin.DisplayGroup;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.project.RunEntry;
import hms.fileutil.TaskExecutor;
import hms.tasks.DataTaskAction;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ForecastCalibDialog extends CalibEditor
        implements SeriesNameSource, ActionListener {
    // Native components of the edit panel
    ValueSelector<String> runSelector;
    /**
     * None of these components is assigned in the constructors; runSelector, itemPanel and
     * computeCheckBox must exist before actionPerformed or showSeries runs.
     */
    JCheckBox computeCheckBox;
    JScrollPane scrollPane;
    JPanel itemPanel;
    JButton applyButton;
    JButton resetButton;
    JButton closeButton;

    // Data members of this class
    BasinModel basin;
    Basin basinSettings;

    /**
     * Result windows for the series now shown; they are closed and the list is emptied whenever a
     * different series is shown.
     */
    Vector<OpenWindow> openWindows;

    SettingsListener settingsListener;
    BasinWatcher basinWatcher;
    BasinDefListener basinDefListener;
    CurrentSeries currentSeries;

    /**
     * Rebuilt by collectRowPanels, which disposes each old SegmentPanel before clearing the list.
     */
    Vector<SegmentPanel> segmentPanels;
    EngineListener engineListener;
    ProgramListener programListener;

    /**
     * All three constructors set up the same state: editedRun is looked up by id before the
     * listeners are made, and each listener gets this dialog as both owner and editor.
     */
    public ForecastCalibDialog(Frame mcw, BasinModel b, String id) {
        super(mcw);

        basin = b;
        basinSettings = basin.getBasin();
        editedRun = basinSettings.getElement(id);

        basinWatcher = new BasinWatcher(this, this, basin);

        // Listener on the basin model
        basinDefListener = new BasinDefListener(this, this, basinSettings);

        settingsListener = new SettingsListener(this, this);
        engineListener = new EngineListener(this, this, Hms.hmsEngine());
        programListener = new ProgramListener(this, this, Hms.hmsEngine().programSettings());

        openWindows = new Vector<>();
        segmentPanels = new Vector<>();

        // Make sure we catch window events
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    public ForecastCalibDialog(Dialog mcw, BasinModel b, String id) {
        super(mcw);

        basin = b;
        basinSettings = basin.getBasin();
        editedRun = basinSettings.getElement(id);

        basinWatcher = new BasinWatcher(this, this, basin);

        // Listener on the basin model
        basinDefListener = new BasinDefListener(this, this, basinSettings);

        settingsListener = new SettingsListener(this, this);
        engineListener = new EngineListener(this, this, Hms.hmsEngine());
        programListener = new ProgramListener(this, this, Hms.hmsEngine().programSettings());

        openWindows = new Vector<>();
        segmentPanels = new Vector<>();

        // Make sure we catch window events
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    public ForecastCalibDialog(BasinModel b, String id) {
        super();

        basin = b;
        basinSettings = basin.getBasin();
        editedRun = basinSettings.getElement(id);

        basinWatcher = new BasinWatcher(this, this, basin);

        // Listener on the basin model
        basinDefListener = new BasinDefListener(this, this, basinSettings);

        settingsListener = new SettingsListener(this, this);
        engineListener = new EngineListener(this, this, Hms.hmsEngine());
        programListener = new ProgramListener(this, this, Hms.hmsEngine().programSettings());

        openWindows = new Vector<>();
        segmentPanels = new Vector<>();

        // Make sure we catch window events
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // Only the constructor without an owner window sets the dialog icon.
        setIconImage(IconResources.getIcon("PROG_16").getImage());
    }

    /**
     * Like the other refresh methods below, this only posts an action to the event thread and
     * returns at once.
     */
    public void close() {
        SwingUtilities.invokeLater(new CloseAction(this));
    }

    final void updateTitle() {
        SwingUtilities.invokeLater(new UpdateTitleAction(this));
    }

    public void refreshView() {
        SwingUtilities.invokeLater(new RefreshViewAction(this, this));
    }

    final void refreshItems() {
        SwingUtilities.invokeLater(new RefreshItemsAction(this));
    }

    /**
     * The program setting is read on the calling thread, and its value is handed to the action,
     * which applies it on the event thread.
     */
    final void refreshComputeOption() {
        boolean compute = Hms.hmsEngine().programSettings().isComputeOption();
        SwingUtilities.invokeLater(new RefreshComputeOptionAction(this, compute));
    }

    private void showSeries(String name) {
        // Null or empty names are ignored.
        if (name == null || name.length() < 1) return;

        // Redisplaying the run is skipped when the run the user wants
        //   to display has the same name as the one that is currently
        //   displayed and we already have an associated current run stored.
        if (currentSeries != null && DataComparators.nameComparator().equals(name, currentSeries.getName())) {
            return;
        }

        // Remove the old series and all related display windows
        if (currentSeries != null) {
            // Release the current series before dropping it.
            currentSeries.dispose();
            currentSeries = null;
        }
        // Every result window and row of the previous series is torn down before the new one is
        // built; components that are not an ItemRowPanel are skipped when disposing but are still
        // removed.
        for (OpenWindow window : openWindows) {
            window.close();
        }
        openWindows.clear();
        Component[] comp = itemPanel.getComponents();
        for (int i = 0; i < comp.length; i++) {
            try {
                ((ItemRowPanel) comp[i]).dispose();
            } catch (ClassCastException ex) {
                // unknown component: do nothing
            }
        }
        itemPanel.removeAll();

        // editedRun follows the selection, so CalibModelListener reacts to changes of the element
        // now shown.
        editedRun = basinSettings.getElement(name);
        BasinSeries series = editedRun.getSeries();
        currentSeries = new CurrentSeries(this, this, series);

        // Set up the new series
        int w = 0;
        // Rows come from segment list 1. The widest label is tracked so that every row can then
        // use the same label width: labels 80, 120 and 95 pixels wide all get 120.
        Iterator<BasinSegment> e = series.getSegments(1).iterator();
        while (e.hasNext()) {
            BasinSegment seg = e.next();
            ItemRowPanel row = createRowPanel(seg);
            itemPanel.add(row);
            if (w < row.getLabelWidth()) {
                w = row.getLabelWidth();
            }
        }
        comp = itemPanel.getComponents();
        for (int i = 0; i < comp.length; i++) {
            try {
                ((ItemRowPanel) comp[i]).setLabelWidth(w);
            } catch (ClassCastException ex) {
                // unknown component: do nothing
            }
        }
        itemPanel.revalidate();
        itemPanel.repaint();

        Iterator<DisplayGroup> groupIter = series.getDisplayGroups().iterator();

        // Open related display windows
        RunEntry run = new RunEntry(ModelRegistry.getCurrentCompute().getName());
        // The compute name is taken from the current compute and stamped into every display below.
        String runID = run.getName();
        int firstWindow = 1;
        if (run.isPrimary()) {
            firstWindow = 0;
        }
        // Windows start at the dialog's right edge and cascade 30 pixels per window: the third one
        // (windowsOpen 2) opens 60 pixels right of and 60 below that point.
        Point p = getLocation();
        p.x += getWidth();
        int windowsOpen = 0;
        while (groupIter.hasNext()) {
            DisplayGroup group = groupIter.next();
            List<DataDisplayInfo> list = group.getDisplays();
            // If a display group contains zero data displays ignore it
            //  don't display an empty window
            if (list.size() < 1)
                continue;
            // Make a new list so we don't clobber the old one
            List<DataDisplayInfo> resampled = new ArrayList<>(list);
            // Make sure every result is for this particular run
            for (DataDisplayInfo ddi : resampled) {
                // Only the list is copied; the DataDisplayInfo objects are shared with the group,
                // so these setters change the group's entries too.
                ddi.setComputeKind(ComponentType.FORECAST);
                ddi.setComputeName(runID);
            }
            Point windowLoc = new Point(p);
            windowLoc.x += (30 * windowsOpen);
            windowLoc.y += (30 * windowsOpen);
            RunResultsWindow newWindow = new RunResultsWindow(windowLoc, resampled);
            openWindows.add(newWindow);
            newWindow.open();
            windowsOpen++;
        }

    }

    private ItemRowPanel createRowPanel(BasinSegment seg) {
        ItemRowPanel row = new ItemRowPanel(this, seg);
        row.build();
        return row;
    }

    // Returns the number of runs that were checked at the time of the apply
    public int applyCheckedRuns() {
        // Checked rows are counted before any value is written; apply starts a compute only when
        // this count is above zero.
        Component[] comp = itemPanel.getComponents();
        int numberChecked = 0;
        for (Component component : comp) {
            if (((ItemRowPanel) component).isChecked())
                numberChecked++;
        }
        // Go through and get the item values. Just set up the new values
        //  in the item but don't compute anything yet.
        for (int i = 0; i < comp.length; i++) {
            if (comp[i] instanceof ItemRowPanel && ((ItemRowPanel) comp[i]).isChecked()) {
                ItemRowPanel row = (ItemRowPanel) comp[i];
                BasinSegment segment = row.getSegment();
                ParamRange value = new ParamRange(segment.getAmount());
                // Set the edited value in the current unit system.
                int vu = ModelRegistry.getSettings().getUnitSystem();
                value.set(row.getEditedValue(), vu);
                // Set the item value
                segment.setAmount(value.toAmount());
                // Clear the item of changes
                row.setEditedValue(null);
            }
        }
        return numberChecked;
    }

    // Run this run's compute
    protected void runSelectedCompute() {
        // Busy is cleared in the finally block, even on failure or interrupt, while the
        // compute-requested flag stays set.
        Hms.hmsDialogManager().setComputeRequested(true);
        Hms.hmsDialogManager().setBusy(true);
        try {
            ComputeResult cs = ModelRegistry.getCurrentCompute();
            // For a compute that is not a forecast, nothing is submitted and only the busy flag is
            // toggled.
            if (cs.getKind().equals(ComponentType.FORECAST)) {
                String basinID = cs.getName();
                String runID = (String) runSelector.getSelectedItem();
                // Only forecasts launch a task. Waiting on the submitted task blocks the
                // calling thread until the compute ends.
                DataTaskAction task = new DataTaskAction(basinID, runID, false);
                // Launch the compute.
                TaskExecutor.submitSingle(task).get();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the thread running this task can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Logs the exception thrown by the task itself, not the ExecutionException wrapper.
            Logger.getLogger(ForecastCalibDialog.class.getName()).log(Level.WARNING,
                    "Forecast compute failed", e.getCause());
        } finally {
            Hms.hmsDialogManager().setBusy(false);
        }
    }

    /**
     * Both row updates are deferred to the event thread; refreshRow passes only the segment to its
     * action.
     */
    final void updateRow(BasinSegment segment, int primaryIndex) {
        SwingUtilities.invokeLater(
                new UpdateRowAction(this, segment, primaryIndex));
    }

    final void refreshRow(BasinSegment segment, int seriesIndex) {
        SwingUtilities.invokeLater(new RefreshRowAction(this, segment));
    }

    /**
     * Disposes the previous SegmentPanels, makes one for each series in the basin and returns the
     * element names in the same order; getSeriesNames returns display names instead.
     */
    final Vector<String> collectRowPanels() {
        // Remove old listeners
        for (int i = 0; i < segmentPanels.size(); i++) {
            segmentPanels.get(i).dispose();
        }
        segmentPanels.clear();

        List<BasinSeries> series = basinSettings.getSeriesList();
        Vector<String> alternates = new Vector<>(series.size());
        for (BasinSeries series1 : series) {
            alternates.add(series1.getElement().getName());
            segmentPanels.add(new SegmentPanel(this,
                    runSelector,
                    series1.getElement()));
        }
        return alternates;
    }

    // Implementation of SeriesNameSource.
    @Override
    public Vector<String> getSeriesNames() {
        List<BasinSeries> series = basinSettings.getSeriesList();
        Vector<String> alternates = new Vector<>(series.size());
        for (BasinSeries series1 : series) {
            alternates.add(series1.getElement().getDisplayName());
        }
        return alternates;
    }

    /**
     * Falls back to the first entry when the name is not among the selector's items.
     */
    final void selectRun(String name) {
        runSelector.setSelectedItem(name);
        if (runSelector.getSelectedIndex() < 0)
            runSelector.setSelectedIndex(0);
    }

    // Implementation of CalibEditor: the rows after a change of the element shown, the result
    // windows after a compute.
    @Override
    void refresh() {
        // refreshItems defers the row refresh to the event thread.
        refreshItems();
    }

    @Override
    void refreshResults() {
        // Each result window is redrawn by closing and reopening it on the event thread.
        SwingUtilities.invokeLater(() -> {
            for (OpenWindow window : openWindows) {
                window.close();
                window.open();
            }
        });
    }

    public void processWindowEvent(WindowEvent e) {
        // On activation the dialog and its visible owned windows are brought to the front, keeping
        // those windows above the dialog.
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            this.toFront();
            Window children[] = getOwnedWindows();
            if (children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    if (children[i].isVisible()) children[i].toFront();
                }
            }
            super.processWindowEvent(e);
        }
        else if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Closing goes through close() and is not passed to the superclass, so the default
            // close handling does not run.
            close();
        } else {
            super.processWindowEvent(e);
        }
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().compareTo("apply") == 0) {
            // With the compute option, a changed parameter recomputes the forecast away from the
            // event thread.
            if (applyCheckedRuns() > 0 && computeCheckBox.isSelected()) {
                // Executors.callable wraps the void method as a task, so the blocking wait inside
                // runSelectedCompute holds a worker thread, not the event thread.
                TaskExecutor.submit(Executors.callable(this::runSelectedCompute));
            }
        } else if (ae.getActionCommand().compareTo("reset") == 0) {
            // Reset applies to every row, checked or not.
            Component[] comp = itemPanel.getComponents();
            for (int i = 0; i < comp.length; i++) {
                ((ItemRowPanel) comp[i]).reset();
            }
        } else if (ae.getActionCommand().compareTo("close") == 0) {
            close();
        } else if (ae.getActionCommand().compareTo("select_point") == 0) {
            // The selected name becomes the series shown; showSeries returns at once when that
            // series is already shown.
            String name = (String) runSelector.getSelectedItem();
            showSeries(name);
        } else if (ae.getActionCommand().compareTo("compute_option") == 0) {
            // The check box state is stored in the program settings, where refreshComputeOption
            // reads it back.
            boolean newComputeFlag = computeCheckBox.isSelected();
            Hms.hmsEngine().programSettings().setComputeOption(newComputeFlag);
        }
    }
}
