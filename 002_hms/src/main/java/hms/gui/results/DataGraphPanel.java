/*
 * Keeps an ordered list of DataDisplayInfo entries and draws them as a stacked time-series plot in
 * a G2dPanel; entries arrive through addDisplayInfo or by drag and drop. Each rebuildGraph looks
 * up every entry's SeriesSource in ModelRegistry by component type and reads the first series that
 * matches the entry's variable (and part, if one is set). It converts that series through
 * convertToDisplayUnits and files it into one of 27 slots picked by DataDisplayInfo.getSlot. It
 * then adds one viewport per slot group, in a fixed order. The unitSystem field is shared by
 * addInfoIfNew, applySelection and convertToDisplayUnits, and 0 means no unit system has been
 * chosen yet.
 */
package hms.gui.results;

import hec.gfx2d.G2dComponent;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.PlotPropertiesDialog;
import hec.gfx2d.PrintProperties;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.HecDataConversion;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.data.SeriesSource;
import hms.gui.Refreshable;
import hms.model.Project;
import hms.model.data.DataCategory;
import hms.model.data.ModelRegistry;
import hms.model.data.DisplayDataSet;
import hms.model.data.HmsTimeSeries;
import hms.model.data.DataComparators;
import hms.model.element.ComponentType;
import hms.model.element.DataSelection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 Builds the component graphics which are shown on DataDisplayInfo drop
 */
public class DataGraphPanel extends JPanel
        implements DropTargetListener, Printable {
    /**
     * Plotting surface that rebuildGraph fills; print, the properties dialog and both
     * mouse-adapter switches act on it.
     */
    protected G2dPanel graph;
    /**
     * Set by the constructor and cleared by dispose.
     */
    protected Refreshable owner;
    protected PrintProperties printProperties;
    protected Project project;
    /**
     * Raw list of DataDisplayInfo in insertion order, with no two entries that satisfy matches.
     * Index 0 matters: addInfoIfNew and applySelection read the unit system only from that entry's
     * source.
     */
    protected ArrayList displayInfos;
    /**
     * Each of these four listeners is built with this panel and one ModelRegistry source
     * collection: run, trial, forecast or depth-area. dispose releases them.
     */
    private SeriesListener runListener;
    private SeriesListener trialListener;
    private SeriesListener forecastListener;
    private SeriesListener depthAreaListener;
    /**
     * Display unit system code compared against HecDataConversion.getUnitSystem results; 0 means
     * unset, so the first converted series picks it, and code 1 has its own branch in
     * convertToDisplayUnits.
     */
    protected int unitSystem;


    public DataGraphPanel(Refreshable owner, Project project) {
        super();
        this.owner = owner;
        this.project = project;
        displayInfos = new ArrayList();
        unitSystem = 0;
        // The listeners are created before the graph exists, but rebuildGraph below still runs on
        // the constructor's thread with an empty list.
        runListener = new SeriesListener(this, ModelRegistry.runSources(), this);
        trialListener = new SeriesListener(this, ModelRegistry.trialSources(), this);
        forecastListener = new SeriesListener(this, ModelRegistry.forecastSources(), this);
        depthAreaListener = new SeriesListener(this, ModelRegistry.depthAreaSources(),
                this);

        printProperties = new PrintProperties();

        graph = new G2dPanel();
        // The G2dPanel is told to ignore popup plot events, so the panel's plot-level popup
        // handling is switched off here.
        graph.setIgnorePopupPlotEvents(true);
        setLayout(new BorderLayout());
        add(graph, BorderLayout.CENTER);


        // With an empty list every distinct count is 0, so the layout block is skipped and only
        // paintGfx runs.
        rebuildGraph();        //creates a blank graph
        // The DropTarget constructor registers itself on this component, so the unkept object
        // stays live and routes drag events to the DropTargetListener methods below.
        new DropTarget(this, this);
    }

    /**
     * Hides the panel, releases the four listeners and drops the owner reference; a second call
     * finds null fields and does nothing more.
     */
    public void dispose() {
        // The panel is hidden before the listeners go, so it is no longer shown while they are
        // released.
        this.setVisible(false);

        // Each listener gets its own try, so a field that is already null raises a
        // NullPointerException that is caught, and the remaining listeners are still disposed.
        try {
            runListener.dispose();
            // Nulling after dispose makes a repeated dispose land in the catch rather than dispose
            // the same listener twice.
            runListener = null;
        } catch (NullPointerException npe) {
            // do nothing
        }
        try {
            trialListener.dispose();
            trialListener = null;
        } catch (NullPointerException npe) {
            // do nothing
        }
        try {
            forecastListener.dispose();
            forecastListener = null;
        } catch (NullPointerException npe) {
            // do nothing
        }
        try {
            depthAreaListener.dispose();
            depthAreaListener = null;
        } catch (NullPointerException npe) {
            // do nothing
        }
        owner = null;
    }


    /**
     Adds the DataDisplayInfo object to the list if not already in the
     list.

     @param displayInfo  A DataDisplayInfo object indentifying the data to be
     graphed.

     @see DataDisplayInfo
     @see PlotLayout
     */
    public synchronized void addDisplayInfo(DataDisplayInfo displayInfo) {
        // Synchronized with rebuildGraph, so an entry cannot be added while a rebuild walks the
        // list. Duplicates by matches are ignored silently.
        addInfoIfNew(displayInfo);
    }

    /**
     If the DataDisplayInfo is not in the list, it is added. The unit system
     is taken from the source of the first DataDisplayInfo in the list.

     @param displayInfo The object describing the graph to be built.
     @returns always true.
     @see DataDisplayInfo
     */
    private boolean addInfoIfNew(DataDisplayInfo displayInfo) {
        // A duplicate leaves both the list and unitSystem untouched, even if it would have been
        // first.
        if (containsInfo(displayInfo)) return true;
        displayInfos.add(displayInfo);

        SeriesSource source = null;
        // Only the entry that makes the list one long picks the unit system. Later entries are
        // converted to that system in rebuildGraph.
        if (displayInfos.size() == 1) {
            // Each type uses its own registry lookup key: run and trial by name and run, forecast
            // adds the forecast, depth-area adds the element. The final boolean is false in each
            // call.
            if (displayInfo.getType().equals(ComponentType.RUN)) {
                source = ModelRegistry.runSources().getSource(displayInfo.getName(),
                        displayInfo.getRun(), false);
            } else if (displayInfo.getType().equals(ComponentType.TRIAL)) {
                source = ModelRegistry.trialSources().getSource(displayInfo.getName(),
                        displayInfo.getRun(), false);
            } else if (displayInfo.getType().equals(ComponentType.FORECAST)) {
                source = ModelRegistry.forecastSources().getSource(displayInfo.getName(),
                        displayInfo.getForecast(), displayInfo.getRun(), false);
            } else if (displayInfo.getType().equals(ComponentType.DEPTH_AREA)) {
                // Monte Carlo and any other type fall through with source still null.
                source =
                        ModelRegistry.depthAreaSources().getSource(displayInfo.getName(),
                                displayInfo.getElement(), displayInfo.getRun(),
                                false);
            } else if (displayInfo.getType().equals(ComponentType.MONTE_CARLO)) {
                // no source for Monte Carlo data
            }
            // A null source throws here and is caught, so unitSystem keeps its earlier value. If
            // that value is 0, the first series converted in rebuildGraph chooses the system
            // instead.
            try {
                unitSystem = source.getUnitSystem();
            } catch (NullPointerException e) {
                // no source found, keep the current unit system
            }
        }

        // Both paths return true, so callers can't learn from the result whether the entry was
        // new.
        return true;
    }

    /**
     Checks if the DataDisplayInfo is already in the List

     @param displayInfo The object describing the graph to be built.
     @returns true if there was already a DataDisplayInfo in the list that
     matches the supplied DataDisplayInfo.
     @see DataDisplayInfo
     */
    private boolean containsInfo(DataDisplayInfo displayInfo) {
        // Linear scan with DataDisplayInfo.matches rather than equals, so "already present" means
        // whatever matches decides. Cost grows with the list length.
        boolean contained = false;
        // Unchecked cast of the raw list; it relies on every element being a DataDisplayInfo,
        // which holds because entries enter only through addInfoIfNew.
        for (DataDisplayInfo displayInfo1 : (ArrayList<DataDisplayInfo>) displayInfos) {
            // check if list already contains displayInfo
            DataDisplayInfo testDisplay = displayInfo1;
            if (testDisplay.matches(displayInfo)) {
                contained = true;
                break;
            }
        }
        return contained;
    }

    /**
     * Opens a properties dialog bound to the live graph panel, so changes made there act on the
     * graph currently shown. A later rebuildGraph builds new components from a fresh layout.
     */
    public void showPropertiesDialog() {
        // The dialog is parented on the application frame from Hms.hmsFrame, with true as the
        // second argument.
        PlotPropertiesDialog dlg = new PlotPropertiesDialog(Hms.hmsFrame(), true);
        dlg.setTitle("Graph Properties");
        dlg.setG2dPanel(graph);
        // pack sizes the dialog to its contents before it is shown.
        dlg.pack();
        dlg.setVisible(true);
    }

    /**
     Builds a task to update the graph this ensures it runs in the Swing
     thread.
     */
    protected void refreshLater() {
        // invokeLater posts a RefreshTask holding this panel to the Swing event thread, so this
        // method can be called from any thread and returns at once.
        SwingUtilities.invokeLater(new RefreshTask(this));
    }

    protected void repaintLater() {
        // Same as refreshLater but posts a ResetTask. Order between the two follows the order in
        // which they are posted.
        SwingUtilities.invokeLater(new ResetTask(this));
    }

    /** Checks whether a graphed DataDisplayInfo matches the selection; if the
      first one matches, the unit system is read again from its source.
      */
    protected boolean applySelection(DataSelection dataSelection) {
        // The result only reports whether a graphed entry matches by type and name; the graph
        // itself is not rebuilt here.
        boolean found = false;
        // Names are compared with the shared collator from DataComparators rather than
        // String.equals, so the match follows that collator's rules.
        Collator coll = DataComparators.getCollator();
        for (int i = 0; i < displayInfos.size(); ++i) {
            DataDisplayInfo displayInfo = (DataDisplayInfo) displayInfos.get(i);
            // Type must be equal first. A name match under a different type does not count, and
            // the scan goes on.
            if (displayInfo.getType().equals(dataSelection.getType())) {
                if (coll.equals(displayInfo.getName(), dataSelection.getName())) {
                    found = true;
                    // Only the entry at index 0 re-reads unitSystem, the same rule addInfoIfNew
                    // uses. For example, with [RUN A, RUN B] and a selection of RUN B, the result
                    // is true but unitSystem is unchanged.
                    if (i == 0) {
                        SeriesSource source = null;
                        // Same per-type lookup as in addInfoIfNew; Monte Carlo and unknown types
                        // leave source null.
                        if (displayInfo.getType().equals(ComponentType.RUN)) {
                            source = ModelRegistry.runSources().getSource(displayInfo.getName(),
                                    displayInfo.getRun(), false);
                        } else if (displayInfo.getType().equals(ComponentType.TRIAL)) {
                            source = ModelRegistry.trialSources().getSource(displayInfo.getName(),
                                    displayInfo.getRun(), false);
                        } else if (displayInfo.getType().equals(ComponentType.FORECAST)) {
                            source = ModelRegistry.forecastSources().getSource(displayInfo.getName(),
                                    displayInfo.getForecast(), displayInfo.getRun(), false);
                        } else if (displayInfo.getType().equals(ComponentType.DEPTH_AREA)) {
                            source =
                                    ModelRegistry.depthAreaSources().getSource(displayInfo.getName(),
                                            displayInfo.getElement(), displayInfo.getRun(),
                                            false);
                        } else if (displayInfo.getType().equals(ComponentType.MONTE_CARLO)) {
                            // no source for Monte Carlo data
                        }
                        // A null source is caught and unitSystem keeps its value.
                        try {
                            unitSystem = source.getUnitSystem();
                        } catch (NullPointerException e) {
                            // no source found, keep the current unit system
                        }

                    }
                    // Stops at the first matching entry, so later duplicates by name are never
                    // checked.
                    break;
                }
            }
        }
        return found;
    }

    /**
     Creates a graph using the current DataDisplayInfo objects in the
     ArrayList.
     @see DataDisplayInfo
     @see PlotLayout
     */
    public synchronized void rebuildGraph() {
        // Each map is used as a set of distinct values over all entries. The four sizes then
        // choose the plot title and gate the build. HashMap accepts a null key, so null values
        // count as one distinct value.
        HashMap<String, Boolean> names = new HashMap<String, Boolean>();
        HashMap<String, Boolean> elements = new HashMap<String, Boolean>();
        HashMap<String, Boolean> runs = new HashMap<String, Boolean>();
        HashMap<String, Boolean> vars = new HashMap<String, Boolean>();

        // one curve list per parameter slot
        List<Vector<TimeSeriesDataSet>> curveVectorList = new
                ArrayList<Vector<TimeSeriesDataSet>>(27);
        for (int i = 0; i < 27; ++i) {
            Vector<TimeSeriesDataSet> v = new Vector<TimeSeriesDataSet>();
            curveVectorList.add(v);
        }

        // Set only in the RUN branch below, and it only adds the expired note to the legend title.
        // Other types still flag their own entry with setExpired.
        boolean expired = false;

        Iterator<DataDisplayInfo> iter = displayInfos.iterator();
        while (iter.hasNext()) {
            DataDisplayInfo cur = iter.next();
            names.put(cur.getName(), true);
            elements.put(cur.getElement(), true);
            runs.put(cur.getRun(), true);
            vars.put(cur.getVariable(), true);
        }

        String curveTitle = null;

        // For example, two entries with the same run and element but different variables give
        // numRuns 1, numElements 1 and numVars 2.
        int numNames = names.size();
        int numElements = elements.size();
        int numRuns = runs.size();
        int numVars = vars.size();

        //must select at least one component, run and parameter
        if (numNames > 0 && numRuns > 0 && numVars > 0) {
            Iterator it = displayInfos.iterator();

            int sz = displayInfos.size();
            for (int i = 0; i < sz; ++i) {
                DataDisplayInfo curInfo = (DataDisplayInfo) displayInfos.get(i);
                SeriesSource source = null;
                // For every type, validity is checked first and then the source is fetched anyway,
                // so an expired entry can still draw if its source returns series.
                if (curInfo.getType().equals(ComponentType.RUN)) {
                    if (ModelRegistry.runSources()
                            .isValid(curInfo.getName(), curInfo.getRun())
                            == false) {
                        expired = true;
                        curInfo.setExpired(true);
                    } else {
                        curInfo.setExpired(false);
                    }
                    // Run and trial lookups key on name and run, depth-area adds the element and
                    // forecast adds the forecast, as in addInfoIfNew.
                    source = ModelRegistry.runSources()
                        .getSource(curInfo.getName(), curInfo.getRun(), false);
                } else if (curInfo.getType().equals(ComponentType.TRIAL)) {
                    if (ModelRegistry.trialSources()
                            .isValid(curInfo.getName(), curInfo.getRun())
                            == false) {
                        curInfo.setExpired(true);
                    } else {
                        curInfo.setExpired(false);
                    }
                    source = ModelRegistry.trialSources()
                        .getSource(curInfo.getName(), curInfo.getRun(), false);
                } else if (curInfo.getType().equals(ComponentType.DEPTH_AREA)) {
                    if (ModelRegistry.depthAreaSources()
                            .isValid(curInfo.getName(), curInfo.getElement(),
                            curInfo.getRun())
                            == false) {
                        curInfo.setExpired(true);
                    } else {
                        curInfo.setExpired(false);
                    }
                    source = ModelRegistry.depthAreaSources()
                        .getSource(curInfo.getName(), curInfo.getElement(),
                        curInfo.getRun(), false);
                } else if (curInfo.getType().equals(ComponentType.FORECAST)) {
                    if (ModelRegistry.forecastSources()
                            .isValid(curInfo.getName(), curInfo.getForecast(),
                            curInfo.getRun())
                            == false) {
                        curInfo.setExpired(true);
                    } else {
                        curInfo.setExpired(false);
                    }
                    source =
                            ModelRegistry.forecastSources().getSource(curInfo.getName(),
                                    curInfo.getForecast(), curInfo.getRun(), false);
                }

                // Monte Carlo and unknown types leave source null, so those entries add no curve
                // but still count toward the distinct-value maps.
                if (source != null) {
                    // Walks every series of the source, with category ALL, until the first match.
                    Iterator<HmsTimeSeries> psIt =
                            source.getSeries(DataCategory.ALL).iterator();
                    String partName = curInfo.getPart();
                    while (psIt.hasNext()) {

                        HmsTimeSeries tempPS = psIt.next();
                        String dataSet = tempPS.getDataType().toString();
                        boolean matched = false;
                        // With a non-empty part, both the series part and its data type must equal
                        // the entry's part and variable, ignoring case. With no part, only the
                        // data type must match.
                        if (partName != null && !partName.isEmpty()) {
                            if (tempPS.bPart().equalsIgnoreCase(partName)) {
                                if (dataSet.equalsIgnoreCase(curInfo.getVariable())) {
                                    matched = true;
                                }
                            }
                        } else if (dataSet.equalsIgnoreCase(curInfo.getVariable())) {
                            matched = true;
                        }
                        if (matched == true) {
                            // Title precedence: one distinct run, then one variable, then one
                            // element, then one name, else empty. With a part, the one-run case
                            // shows the part name; without one, it shows the run. For example, two
                            // runs with one variable FLOW give the title FLOW. The value is
                            // overwritten on each match, so the last matched entry sets it.
                            if (partName != null && !partName.isEmpty()) {
                                if (numRuns == 1) {
                                    curveTitle = partName;
                                } else if (numVars == 1) {
                                    curveTitle = curInfo.getVariable();
                                } else if (numElements == 1) {
                                    curveTitle = curInfo.getElement();
                                } else if (numNames == 1) {
                                    curveTitle = curInfo.getName();
                                } else {
                                    curveTitle = "";
                                }
                            } else //Don't have PartName
                            {
                                if (numRuns == 1) {
                                    curveTitle = curInfo.getRun();
                                } else if (numVars == 1) {
                                    curveTitle = curInfo.getVariable();
                                } else if (numElements == 1) {
                                    curveTitle = curInfo.getElement();
                                } else if (numNames == 1) {
                                    curveTitle = curInfo.getName();
                                } else {
                                    curveTitle = "";
                                }
                            }

                            // A fresh container per match; read fills it from the series, with
                            // false as the second argument.
                            TimeSeriesContainer tsc = new TimeSeriesContainer();
                            tempPS.read(tsc, false);

                            // A series with no values adds no curve, but the break below still
                            // ends the search, so a later matching series for the same entry is
                            // never tried.
                            if (tsc.numberValues > 0) {
                                // Conversion changes the container in place, and may set the
                                // display unit system, before it is wrapped for plotting.
                                convertToDisplayUnits(tsc);
                                DisplayDataSet ptDataSet =
                                        new DisplayDataSet(tsc, curInfo);
                                if (ptDataSet != null) {
                                    // The slot comes from the entry's parameter, not from the
                                    // series data type that was matched above.
                                    int slot =
                                            DataDisplayInfo.getSlot(curInfo.getParameter());
                                    if (slot >= 0) {
                                        ((Vector) curveVectorList.get(slot))
                                            .add(ptDataSet);
                                    }
                                }
                            }
                            // Only the first matching series per entry is used.
                            break;
                        }
                    }
                }
            }
            // Viewports are added in the order of the blocks below, and curves in slot-list order.
            // A slot group gets a viewport only when one of its slots has curves.
            PlotLayout layout = new PlotLayout();
            layout.setHasToolbar(false);
            layout.setHasLegend(true);
            // Most groups pair a primary slot with a partner slot. If the primary viewport exists,
            // the partner goes on Y2 of the same viewport; otherwise the partner opens its own
            // viewport on Y1.
            ViewportLayout visRunoff = null;
            ViewportLayout visPrecip = null;
            ViewportLayout visDiff = null;
            ViewportLayout visRatio = null;
            ViewportLayout visStorage = null;
            ViewportLayout visBalance = null;
            ViewportLayout visFlow = null;
            ViewportLayout visDamWSEL = null;
            ViewportLayout visFrequency = null;
            ViewportLayout visSaturationArea = null;
            ViewportLayout visDepth = null;
            ViewportLayout visSnowMelt = null;
            ViewportLayout visSurfSeepage = null;
            ViewportLayout visBaseSeepage = null;
            ViewportLayout visRecession = null;
            ViewportLayout visPolygonLoss = null;
            ViewportLayout visPrecipFreq = null;
            // getStyle gets the series type and the slot number, so the same series type can be
            // styled differently per slot.
            CurveStyleFactory curveStyleFactory = new CurveStyleFactory();
            // Create the precip incremental graph
            if (!curveVectorList.get(2).isEmpty()) {
                // Incremental precipitation, slot 2, goes on Y1. Both the axis name and the axis
                // label are reset for each curve, so the last curve's units label the axis.
                visPrecip = layout.addViewport(0.5);
                for (int j = 0; j < curveVectorList.get(2).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(2).get(j);
                    visPrecip.addCurve("Y1",
                            curDataSet, curveStyleFactory.getStyle(
                            curDataSet._timeSeries.type, 2));
                    visPrecip.setAxisName("Y1",
                            "Precip-Inc");
                    visPrecip.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }

            }
            // Create the precip cumulative graph
            if (!curveVectorList.get(17).isEmpty()) {
                // For example, if slot 2 is empty and slot 17 holds one set, a new viewport is
                // made with that set on Y1 named Precip-Cum. If slot 2 had curves, the slot 17
                // curves go to Y2 of that viewport.
                if (visPrecip == null) {
                    visPrecip = layout.addViewport(0.5);
                    for (int j = 0; j < curveVectorList.get(17).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(17).get(j);
                        visPrecip.addCurve("Y1",
                                curDataSet, curveStyleFactory.getStyle(
                                curDataSet._timeSeries.type, 17));
                        visPrecip.setAxisName("Y1",
                                "Precip-Cum");
                        visPrecip.setAxisLabel("Y1",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }

                } else {
                    for (int j = 0;
                         j < curveVectorList.get(17).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(17).get(j);
                        visPrecip.addCurve("Y2",
                                curDataSet, curveStyleFactory.getStyle(
                                curDataSet._timeSeries.type, 17));
                        visPrecip.setAxisName("Y2",
                                "Precip-Cum");
                        visPrecip.setAxisLabel("Y2",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }

                }
            }

            // Slot 13 is primary here and slot 12 is its partner. As elsewhere, the axis label
            // comes from the last curve added.
            if (!curveVectorList.get(13).isEmpty()) {
                visRunoff = layout.addViewport(0.5);
                for (int j = 0; j < curveVectorList.get(13).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(13).get(j);
                    visRunoff.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                    13));
                    visRunoff.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }

            }
            if (!curveVectorList.get(12).isEmpty()) {
                // Without slot 13 curves, slot 12 gets its own viewport on Y1; otherwise it goes
                // to Y2 beside slot 13.
                if (visRunoff == null) {
                    visRunoff = layout.addViewport(0.5);
                    for (int j = 0; j < curveVectorList.get(12).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(12).get(j);
                        visRunoff.addCurve("Y1", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        12));
                        visRunoff.setAxisLabel("Y1",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }

                } else {
                    for (int j = 0;
                         j < curveVectorList.get(12).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(12).get(j);
                        visRunoff.addCurve("Y2", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        12));
                        visRunoff.setAxisLabel("Y2",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }

                }
            }

            // Slot 23 stands alone on Y1 with no partner slot.
            if (!curveVectorList.get(23).isEmpty()) {
                visFrequency = layout.addViewport(0.5f);
                for (int j = 0; j < curveVectorList.get(23).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(23).get(j);
                    visFrequency.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(
                                    curDataSet._timeSeries.type, 23));
                    visFrequency.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }

            }
            // Slot 19 is primary here and slot 20 is its partner, following the same Y1/Y2 rule.
            if (!curveVectorList.get(19).isEmpty()) {
                visSaturationArea = layout.addViewport(0.5f);
                for (int j = 0; j < curveVectorList.get(19).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(19).get(j);
                    visSaturationArea.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(
                                    curDataSet._timeSeries.type, 19));
                    visSaturationArea.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }
            }
            if (!curveVectorList.get(20).isEmpty()) {
                if (visSaturationArea == null) {
                    visSaturationArea = layout.addViewport(0.5);
                    for (int j = 0; j < curveVectorList.get(20).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(20).get(j);
                        visSaturationArea.addCurve("Y1", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        20));
                        visSaturationArea.setAxisLabel("Y1",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }
                } else {
                    for (int j = 0;
                         j < curveVectorList.get(20).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(20).get(j);
                        visSaturationArea.addCurve("Y2", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        20));
                        visSaturationArea.setAxisLabel("Y2",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }
                }
            }
            // Slot 21 is primary here and slot 22 is its partner.
            if (!curveVectorList.get(21).isEmpty()) {
                visSurfSeepage = layout.addViewport(0.5f);
                for (int j = 0; j < curveVectorList.get(21).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(21).get(j);
                    visSurfSeepage.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                    21));
                    visSurfSeepage.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }
            }
            if (!curveVectorList.get(22).isEmpty()) {
                if (visSurfSeepage == null) {
                    visSurfSeepage = layout.addViewport(0.5);
                    for (int j = 0; j < curveVectorList.get(22).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(22).get(j);
                        visSurfSeepage.addCurve("Y1", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        22));
                        visSurfSeepage.setAxisLabel("Y1",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }
                } else {
                    for (int j = 0;
                         j < curveVectorList.get(22).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(22).get(j);
                        visSurfSeepage.addCurve("Y2", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        22));
                        visSurfSeepage.setAxisLabel("Y2",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }
                }
            }
            // Slot 25 is primary and slot 24 is the partner, so the higher slot number is drawn
            // first here.
            if (!curveVectorList.get(25).isEmpty()) {
                visBaseSeepage = layout.addViewport(0.5f);
                for (int j = 0; j < curveVectorList.get(25).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(25).get(j);
                    visBaseSeepage.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                    25));
                    visBaseSeepage.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");

                }
            }
            if (!curveVectorList.get(24).isEmpty()) {
                if (visBaseSeepage == null) {
                    visBaseSeepage = layout.addViewport(0.5);
                    for (int j = 0; j < curveVectorList.get(24).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(24).get(j);
                        visBaseSeepage.addCurve("Y1", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        24));
                        visBaseSeepage.setAxisLabel("Y1",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }
                } else {
                    for (int j = 0;
                         j < curveVectorList.get(24).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(24).get(j);
                        visBaseSeepage.addCurve("Y2", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        24));
                        visBaseSeepage.setAxisLabel("Y2",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }
                }
            }
            // Slot 6 is primary here and slot 7 is its partner.
            if (!curveVectorList.get(6).isEmpty()) {
                visRatio = layout.addViewport(0.5);
                for (int j = 0; j < curveVectorList.get(6).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(6).get(j);
                    visRatio.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                    6));
                    visRatio.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }
            }
            if (!curveVectorList.get(7).isEmpty()) {
                if (visRatio == null) {
                    visRatio = layout.addViewport(0.5);
                    for (int j = 0; j < curveVectorList.get(7).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(7).get(j);
                        visRatio.addCurve("Y1", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        7));
                        visRatio.setAxisLabel("Y1",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }
                } else {
                    for (int j = 0;
                         j < curveVectorList.get(7).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(7).get(j);
                        visRatio.addCurve("Y2", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        7));
                        visRatio.setAxisLabel("Y2",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }
                }
            }

            // axis label without units
            if (!curveVectorList.get(14).isEmpty()) {
                // Slot 14 stands alone; its label is only the Y axis name, with no unit suffix.
                visPolygonLoss = layout.addViewport(0.5);
                for (int j = 0; j < curveVectorList.get(14).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(14).get(j);
                    visPolygonLoss.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                    14));
                    visPolygonLoss.setAxisLabel("Y1",
                            curDataSet.getYAxisName());
                }

            }
            // Slot 8 is primary here and slot 9 is its partner.
            if (!curveVectorList.get(8).isEmpty()) {
                visDiff = layout.addViewport(0.5);
                for (int j = 0; j < curveVectorList.get(8).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(8).get(j);
                    visDiff.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                    8));
                    visDiff.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }

            }
            if (!curveVectorList.get(9).isEmpty()) {
                if (visDiff == null) {
                    visDiff = layout.addViewport(0.5);
                    for (int j = 0; j < curveVectorList.get(9).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(9).get(j);
                        visDiff.addCurve("Y1", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        9));
                        visDiff.setAxisLabel("Y1",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }

                } else {
                    for (int j = 0;
                         j < curveVectorList.get(9).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(9).get(j);
                        visDiff.addCurve("Y2", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        9));
                        visDiff.setAxisLabel("Y2",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }

                }
            }

            // Slot 10 is primary here and slot 11 is its partner.
            if (!curveVectorList.get(10).isEmpty()) {
                visStorage = layout.addViewport(0.5);
                for (int j = 0; j < curveVectorList.get(10).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(10).get(j);
                    visStorage.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                    10));
                    visStorage.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }

            }
            if (!curveVectorList.get(11).isEmpty()) {
                if (visStorage == null) {
                    visStorage = layout.addViewport(0.5);
                    for (int j = 0; j < curveVectorList.get(11).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(11).get(j);
                        visStorage.addCurve("Y1", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        11));
                        visStorage.setAxisLabel("Y1",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }

                } else {
                    for (int j = 0;
                         j < curveVectorList.get(11).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(11).get(j);
                        visStorage.addCurve("Y2", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        11));
                        visStorage.setAxisLabel("Y2",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }

                }
            }
            // Slot 4 stands alone on Y1.
            if (!curveVectorList.get(4).isEmpty()) {
                visSnowMelt = layout.addViewport(0.5f);
                for (int j = 0; j < curveVectorList.get(4).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(4).get(j);
                    visSnowMelt.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(
                                    curDataSet._timeSeries.type, 4));
                    visSnowMelt.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }
            }

            // Slot 3 is primary and slot 5 is its partner, so slot 4 sits outside this pair.
            if (!curveVectorList.get(3).isEmpty()) {
                visBalance = layout.addViewport(0.5);
                for (int j = 0; j < curveVectorList.get(3).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(3).get(j);
                    visBalance.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                    3));
                    visBalance.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }
            }
            if (!curveVectorList.get(5).isEmpty()) {
                if (visBalance == null) {
                    visBalance = layout.addViewport(0.5);
                    for (int j = 0; j < curveVectorList.get(5).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(5).get(j);
                        visBalance.addCurve("Y1", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        5));
                        visBalance.setAxisLabel("Y1",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }

                } else {
                    for (int j = 0;
                         j < curveVectorList.get(5).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(5).get(j);
                        visBalance.addCurve("Y2", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        5));
                        visBalance.setAxisLabel("Y2",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }

                }
            }
            // Slots 0 and 26 share one viewport and its Y1 axis, and the axis label comes from the
            // last curve added. This group passes 1.0 to addViewport where most groups pass 0.5.
            if (!curveVectorList.get(0).isEmpty() || !curveVectorList.get(26).isEmpty()) {
                visFlow = layout.addViewport(1.0f);
                for (int j = 0; j < curveVectorList.get(0).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(0).get(j);
                    visFlow.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                    0));
                    visFlow.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }
                for (int j = 0; j < curveVectorList.get(26).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(26).get(j);
                    visFlow.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                    26));
                    visFlow.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }

            }
            // Slot 1 goes on Y2 when slot 0 or 26 opened the viewport; otherwise it gets its own
            // viewport on Y1.
            if (!curveVectorList.get(1).isEmpty()) {
                if (visFlow == null) {
                    visFlow = layout.addViewport(1.0);
                    for (int j = 0; j < curveVectorList.get(1).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(1).get(j);
                        visFlow.addCurve("Y1", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        1));
                        visFlow.setAxisLabel("Y1",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }

                } else {
                    for (int j = 0;
                         j < curveVectorList.get(1).size(); ++j) {
                        TimeSeriesDataSet curDataSet =
                                curveVectorList.get(1).get(j);
                        visFlow.addCurve("Y2", curDataSet,
                                curveStyleFactory.getStyle(curDataSet._timeSeries.type,
                                        1));
                        visFlow.setAxisLabel("Y2",
                                curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                        + ")");
                    }

                }
            }

            // The visDepth variable is reused for slots 18, 15 and 16, but each non-empty slot
            // opens its own viewport, so these three are never paired.
            if (!curveVectorList.get(18).isEmpty()) {
                visDepth = layout.addViewport(0.5f);
                for (int j = 0; j < curveVectorList.get(18).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(18).get(j);
                    visDepth.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(
                                    curDataSet._timeSeries.type, 18));
                    visDepth.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }

            }
            // Slots 15 and 16 pass 1.0 to addViewport; slot 18 passes 0.5.
            if (!curveVectorList.get(15).isEmpty()) {
                visDepth = layout.addViewport(1.0f);
                for (int j = 0; j < curveVectorList.get(15).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(15).get(j);
                    visDepth.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(
                                    curDataSet._timeSeries.type, 15));
                    visDepth.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }

            }

            if (!curveVectorList.get(16).isEmpty()) {
                visDepth = layout.addViewport(1.0f);
                for (int j = 0; j < curveVectorList.get(16).size(); ++j) {
                    TimeSeriesDataSet curDataSet =
                            curveVectorList.get(16).get(j);
                    visDepth.addCurve("Y1", curDataSet,
                            curveStyleFactory.getStyle(
                                    curDataSet._timeSeries.type, 16));
                    visDepth.setAxisLabel("Y1",
                            curDataSet.getYAxisName() + " (" + curDataSet.yunits
                                    + ")");
                }

            }

            // Components are rebuilt only when at least one viewport exists. If every entry failed
            // to match or had no values, the graph keeps what it showed before. curveTitle is
            // non-null here, because a viewport implies at least one matched series.
            if (layout.getViewportCount() > 0) {
                graph.buildComponents(layout);
                // The legend border title comes from Messages. The expired suffix is added only
                // when a RUN entry failed its validity check.
                String legend = Messages.get("Graph_Legend");
                if (expired) {
                    legend = legend.concat(
                            " - " + Messages.get("ElemGraph_ExecutionExpired"));
                }
                graph.getLegendPanel().setBorder(BorderFactory
                        .createTitledBorder(legend));

                // Label, tic and title font sizes are set after buildComponents, on the components
                // it has just made.
                graph.setLabelFontSizes(12, 8, 12, 16);
                graph.setTicFontSizes(12, 8, 12, 16);
                graph.getTitlePanel().setFontSizes(14, 10, 14, 18);
                graph.setTitle(curveTitle);
            }
        }
        // Runs on every call, including the empty and no-viewport cases.
        graph.paintGfx();

    }

    /**
     * Switches the mouse adapter, by class name, on the G2dComponents that are direct children of
     * the graph when this is called. Components created by a later rebuild, or nested deeper, are
     * not changed.
     */
    public void setZoomMouseAdapter() {
        Component[] cs = graph.getComponents();
        if (cs == null) {
            return;
        }
        for (int i = 0; i < cs.length; ++i) {
            Component c = cs[i];
            if (c instanceof G2dComponent) {
                ((G2dComponent) c)
                    .setMouseAdapter("hms.gui.results.HmsGraphZoomAdapter");
            }
        }
    }

    /**
     * Same walk as setZoomMouseAdapter but installs the G2dPointerAdapter class by name.
     */
    public void setPointerMouseAdapter() {
        Component[] cs = graph.getComponents();
        if (cs == null) {
            return;
        }
        for (int i = 0; i < cs.length; ++i) {
            Component c = cs[i];
            if (c instanceof G2dComponent) {
                ((G2dComponent) c)
                    .setMouseAdapter("hec.gfx2d.G2dPointerAdapter");
            }
        }
    }

    //implements Printable
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
        // Page handling, including the return code for a page index past the end, is left to the
        // G2dPanel.
        return graph.print(graphics, pageFormat, pageIndex);
    }

    /**
     Converts the TimeSeriesContainer to the unit system of the display. The
     display unit system is taken from the first container if not yet set.
     @param tsc A timeSeriesContainer read in from the SeriesSource
     @returns nothing the timeSeriesContainer is modified
     */

    private void convertToDisplayUnits(TimeSeriesContainer tsc) {
        // Matching below uses this lower-cased copy, so unit names match regardless of case.
        // tsc.units must be non-null.
        String units = tsc.units.toLowerCase();
        int toUnits = HecDataConversion.getUnitSystem(units);
        // The first series converted while the system is unset sets it. For example, with
        // unitSystem 0 and a container whose units map to system 1, unitSystem becomes 1 and the
        // container is returned unchanged.
        if (unitSystem == 0) {
            unitSystem = toUnits;
        }
        if (toUnits == unitSystem) {
            return; //component unit system matches display
        } else if (toUnits == 1) { //component units in unit system 1
            if (units.compareTo("acft") == 0) {
                // After the library conversion each value is divided by 1000 and relabeled THOU
                // M3. For example, a converted value of 5000 becomes 5.
                HecDataConversion.convertUnits(tsc, unitSystem);
                //convert to thousand m3
                for (int i = 0; i < tsc.numberValues; i++) {
                    tsc.values[i] = tsc.values[i] / 1000.;
                }
                tsc.units = new String("THOU M3");
                return;
            }
            // Same pattern for area: convert, divide by 1000, then relabel THOU M2.
            if (units.compareTo("acre") == 0) {
                HecDataConversion.convertUnits(tsc, unitSystem);
                for (int i = 0; i < tsc.numberValues; i++) {
                    tsc.values[i] = tsc.values[i] / 1000.;
                }
                tsc.units = new String("THOU M2");
                return;
            }
            // Converted by the library, then the label is set to M explicitly.
            if (units.compareTo("ft") == 0) {
                HecDataConversion.convertUnits(tsc, unitSystem);
                tsc.units = new String("M");
                return;
            }
            // A unitless ratio: only the label changes to MM/MM, and the values are kept as they
            // are.
            if (units.compareTo("in/in") == 0) {
                tsc.units = new String("MM/MM");
                return;
            }
            // Concentration in mg/l is left unconverted and keeps its label.
            if (units.compareTo("mg/l") == 0) {
                return;
            }
            // Any other unit from system 1 gets the library conversion with no relabel here.
            HecDataConversion.convertUnits(tsc, unitSystem);
        } else { //component units in the other unit system
            if (units.compareTo("m") == 0) {
                HecDataConversion.convertUnits(tsc, unitSystem);
                tsc.units = new String("FT");
                return;
            }
            // The thousand-square-metre and thousand-cubic-metre cases are converted by the
            // library and relabeled ACRE or ACFT, with no division by 1000.
            if (units.compareTo("thou m2") == 0) {
                HecDataConversion.convertUnits(tsc, unitSystem);
                tsc.units = new String("ACRE");
                return;
            }
            if (units.compareTo("thou m3") == 0) {
                HecDataConversion.convertUnits(tsc, unitSystem);
                tsc.units = new String("ACFT");
                return;
            }
            // A unitless ratio again: only the label changes to IN/IN.
            if (units.compareTo("mm/mm") == 0) {
                tsc.units = new String("IN/IN");
                return;
            }
            if (units.compareTo("mg/l") == 0) {
                return;
            }
            // Any other unit gets the library conversion to the display system.
            HecDataConversion.convertUnits(tsc, unitSystem);
        }
    }


    /**
     * Shared by the drag callbacks: only the copy action is accepted, and move or link drags are
     * rejected while the cursor is over the panel.
     */
    private void updateDropAction(DropTargetDragEvent dtde) {
        int action = dtde.getDropAction();
        if (action == DnDConstants.ACTION_COPY) {
            dtde.acceptDrag(action);
        } else {
            dtde.rejectDrag();
        }
    }


    // DropTargetListener
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        updateDropAction(dtde);
    }

    /**
     * No drag state is kept, so leaving the panel needs no cleanup.
     */
    @Override
    public void dragExit(DropTargetEvent dropTargetEvent) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        updateDropAction(dtde);
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        updateDropAction(dtde);
    }

    /**
     * Accepts only a copy drop carrying the DataDisplayInfo flavor. All new entries are added
     * first and rebuildGraph runs once at the end.
     */
    @Override
    public void drop(DropTargetDropEvent dtde) {
        int action = dtde.getDropAction();
        Transferable transferable = dtde.getTransferable();
        if ((action == DnDConstants.ACTION_COPY) &&
                (transferable.isDataFlavorSupported(DataDisplayInfo.getDataInfoFlavor()))) {
            // The drop must be accepted before getTransferData is read, as the AWT drop protocol
            // requires.
            dtde.acceptDrop(action);

            try {
                // The transfer data is expected to be a List; a different type throws
                // ClassCastException, which the outer catch turns into a rejected drop.
                List dataList =
                        (List) transferable.getTransferData(DataDisplayInfo.getDataInfoFlavor());
                DataDisplayInfo dataInfo = null;
                for (int i = 0; i < dataList.size(); ++i) {
                    try {
                        // Each element is cast on its own, so an element that is not a
                        // DataDisplayInfo is skipped and the rest are still added.
                        dataInfo = (DataDisplayInfo) dataList.get(i);
                        // The duplicate check here is also done inside addDisplayInfo, so the
                        // entry is added only if both checks pass.
                        if (!containsInfo(dataInfo)) {
                            addDisplayInfo(dataInfo);
                        }
                    } catch (ClassCastException cce) {
                    }
                }
                // One rebuild for the whole drop. Any exception from reading the data or from the
                // rebuild goes to the catch and rejects the drop.
                rebuildGraph();
                dtde.dropComplete(true);

            } catch (Exception e) {
                dtde.rejectDrop();
            }
        } else {
            // A wrong action or an unsupported flavor is rejected without reading the transfer
            // data.
            dtde.rejectDrop();
        }
    }
}
