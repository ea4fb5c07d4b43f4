/*
 * Edits the elements of one basin model in a list-and-tabs view: choosing a name in the list
 * builds tabs for that element's kind and methods, and each tab registers an apply step and a
 * release step. Before any rebuild, every registered apply step writes a modified tab's edits into
 * the element, every release step runs, and the tabs are made again from the element as it now is.
 * A rebuild is started by a new list choice, a choice in the main tab's combo boxes or spinners, a
 * reservoir rule change, an erosion method change, or save. The showing flag keeps one rebuild
 * from starting another while it runs. Dispose runs the release steps and releases the basin
 * model.
 */
package hms.gui.editor;

import hms.Category;
import hms.Messages;
import hms.gui.basin.AnnualLoadPanel;
import hms.gui.basin.BasePanel;
import hms.gui.basin.BoundedRecessionPanel;
import hms.gui.basin.BoussinesqPanel;
import hms.gui.basin.ConstantChannelLossPanel;
import hms.gui.basin.ConstantDiversionPanel;
import hms.gui.basin.ConstantFlowPanel;
import hms.gui.basin.DeficitConstantPanel;
import hms.gui.basin.DiversionPanel;
import hms.gui.basin.EfficiencyPanel;
import hms.gui.basin.ExponentialLossPanel;
import hms.gui.basin.GageFlowPanel;
import hms.gui.basin.GageSedimentPanel;
import hms.gui.basin.InflowDiversionPanel;
import hms.gui.basin.InitialConstantPanel;
import hms.gui.basin.JunctionPanel;
import hms.gui.basin.KinematicReachPanel;
import hms.gui.basin.KinematicChannelPanel;
import hms.gui.basin.KinematicCollectorPanel;
import hms.gui.basin.KinematicPlanePanel;
import hms.gui.basin.LagAndKPanel;
import hms.gui.basin.LagPanel;
import hms.gui.basin.LateralWeirPanel;
import hms.gui.basin.LayeredGreenAmptPanel;
import hms.gui.basin.LinearReservoirPanel;
import hms.gui.basin.ModifiedPulsPanel;
import hms.gui.basin.MonthlyConstantPanel;
import hms.gui.basin.MuskingumCungePanel;
import hms.gui.basin.MuskingumPanel;
import hms.gui.basin.NormalDepthPanel;
import hms.gui.basin.OptionsPanel;
import hms.gui.basin.PercolationPanel;
import hms.gui.basin.PumpPanel;
import hms.gui.basin.ReachPanel;
import hms.gui.basin.RecessionPanel;
import hms.gui.basin.ReservoirPanel;
import hms.gui.basin.SGraphPanel;
import hms.gui.basin.ScsLossPanel;
import hms.gui.basin.ScsTransformPanel;
import hms.gui.basin.SinkPanel;
import hms.gui.basin.SmithParlangePanel;
import hms.gui.basin.SnyderPanel;
import hms.gui.basin.SoilMoisturePanel;
import hms.gui.basin.SourcePanel;
import hms.gui.basin.SpecifiedDiversionPanel;
import hms.gui.basin.SpecifiedLoadPanel;
import hms.gui.basin.StraddleStaggerPanel;
import hms.gui.basin.StructurePanel;
import hms.gui.basin.SubbasinPanel;
import hms.gui.basin.TabularTransformPanel;
import hms.gui.basin.TransformMethodPanel;
import hms.gui.basin.editor.SedimentTypePanel;
import hms.gui.basin.method.loss.LossParametersPanel;
import hms.gui.basin.method.surface.SurfacePanel;
import hms.gui.basin.method.transform.ClarkTransformPanel;
import hms.gui.g.f.canopy.CanopyModelPanel;
import hms.gui.reservoir.outlet.ControlledOutflowRouteEditor;
import hms.gui.reservoir.outlet2.SpillwayEditor;
import hms.gui.reservoir.outlet.ReservoirOutletSection;
import hms.gui.reservoir.release.ReleaseRuleView;
import hms.gui.reservoir.guidecurve.DailyElevationView;
import hms.gui.snowcomponent.SnowModelComponent;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;
import hms.model.basin.ErosionMethodModelListener;
import hms.model.basin.Reach;
import hms.model.basin.Reservoir;
import hms.model.basin.SnowMethod;
import hms.model.basin.RouteMethod;
import hms.model.basin.Source;
import hms.model.basin.SourceInflowMethod;
import hms.model.basin.SourceSedimentType;
import hms.model.basin.Subbasin2;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.diversion.SedimentMethod;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.hydraulics.GageRelease;
import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.basin.hydraulics.OutletTower;
import hms.model.basin.hydraulics.OvertopBreach;
import hms.model.basin.hydraulics.Pump;
import hms.model.basin.hydraulics.RatingCurveSpillwayStructure;
import hms.model.basin.hydraulics.Weir;
import hms.model.basin.sediment.DamSeepage;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.MonthlyEvaporation;
import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.basin.reservoir.ReservoirModelListener;
import hms.model.basin.reservoir.RuleBasedRoute;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.element.ElementType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * Editor of the elements of a basin model, opened from the main window on the elements selected
 * in the map (all elements of the basin when none is selected). The element chosen in the list
 * is shown in the tabs of the element editor window (ElementEditorFrame), made of the same panels
 * for its kind and methods. Each tab that holds edits writes them into the element when another
 * element is chosen, when a method is chosen in the main tab and when the editor saves.
 */
public class BasinElementEditor extends ElementEditor {

    private final Project project;
    private final BasinModel basinModel;
    /** The open basin, held from the editor's opening until it is disposed. */
    private final Basin basin;
    /**
     * A copy of the names given when opened or passed to showElements; when empty, the list shows
     * every element of the basin instead.
     */
    private final List names;
    /**
     * Only reported through isDialog; the editor itself does not act on it.
     */
    private final boolean dialog;
    private final JList elementList;
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
    /**
     * One entry per tab, run by applyTabs before the tabs are made again.
     */
    private final List<Runnable> applies = new ArrayList<>();
    /**
     * Holds each tab's deactivate step and the detach steps of the listeners that follow methods
     * and rules; all are run and cleared before tabs are rebuilt and on dispose.
     */
    private final List<Runnable> releases = new ArrayList<>();
    /** Set while the shown element's tabs are written and made again. */
    private boolean showing;

    /**
     * A null names list throws when it is copied. A null basinModel leaves basin null, so the list
     * shows the given names but no element is found and no tabs are made.
     */
    public BasinElementEditor(Project project, BasinModel basinModel, List names, boolean dialog) {
        this.project = project;
        this.basinModel = basinModel;
        this.basin = basinModel == null ? null : basinModel.getBasin();
        this.names = new ArrayList(names);
        this.dialog = dialog;
        DefaultListModel model = new DefaultListModel();
        for (Object name : editedNames()) {
            model.addElement(name);
        }
        this.elementList = new JList(model);
        // Only the final event of a selection change rebuilds the tabs. The listener is added
        // before the first row is selected, so that selection also builds the first element's
        // tabs.
        this.elementList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                showElement(this.elementList.getSelectedValue());
            }
        });
        setLayout(new BorderLayout());
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(this.elementList), this.tabs),
                BorderLayout.CENTER);
        if (!model.isEmpty()) {
            this.elementList.setSelectedIndex(0);
        }
    }

    /**
     * Lists the named elements (all of the basin when none is named) and shows the first, after
     * the edits of the element shown are written: the editor follows a new selection.
     */
    public void showElements(List selected) {
        this.names.clear();
        this.names.addAll(selected);
        DefaultListModel model = (DefaultListModel) this.elementList.getModel();
        // Clearing the selection fires the listener with a null value, so the shown element's
        // edits are written and its tabs removed before the list changes; selecting row 0 then
        // builds the first element's tabs.
        this.elementList.clearSelection();
        model.clear();
        for (Object name : editedNames()) {
            model.addElement(name);
        }
        if (!model.isEmpty()) {
            this.elementList.setSelectedIndex(0);
        }
    }

    /** The tabs of the element shown. */
    public JTabbedPane getTabs() {
        return this.tabs;
    }

    /** Writes the edits of the shown element, then shows the tabs of the named element. */
    private void showElement(Object name) {
        // a choice the tabs make themselves while they are written or made does not start another
        this.showing = true;
        try {
            showTabs(name);
        } finally {
            this.showing = false;
        }
    }

    /**
     * The order matters: edits are written while the panels are still in place, then the panels
     * are deactivated and listeners detached, and only then are the old tabs removed and new ones
     * made. Registering the new tabs' steps adds to lists that have just been emptied.
     */
    private void showTabs(Object name) {
        applyTabs();
        this.releases.forEach(Runnable::run);
        this.releases.clear();
        this.applies.clear();
        this.tabs.removeAll();
        // A null name (cleared selection), a missing basin or a name the basin does not know
        // leaves the tab pane empty.
        BasinElement4 element = name == null || this.basin == null ? null : this.basin.getElement(name.toString());
        if (element != null) {
            addTabs(element, this.basin);
        }
        // Only the main tab, always at index 0, is searched for method choosers.
        if (this.tabs.getTabCount() > 0) {
            followMethods(this.tabs.getComponentAt(0));
            this.tabs.setSelectedIndex(0);
        }
    }

    /** A method chosen (or a count set) in the main tab is written at once and the element's tabs are made again for it. */
    private void followMethods(Component main) {
        // A combo box or spinner is matched before the general Container case, so its inner parts
        // are not searched. Every combo box and spinner in the main tab gets a follower, not only
        // method choosers. A combo box choice rebuilds at once, and applyTabs writes the new
        // method first, so the rebuilt tabs match it.
        if (main instanceof JComboBox<?> box) {
            ActionListener follower = e -> {
                if (!this.showing) {
                    showElement(this.elementList.getSelectedValue());
                }
            };
            box.addActionListener(follower);
            this.releases.add(() -> box.removeActionListener(follower));
        } else if (main instanceof JSpinner spinner) {
            // a structure count is written by the spinner's own listener, told after this one: the tabs follow it
            ChangeListener follower = e -> {
                if (!this.showing) {
                    // Rebuilding at once would read the element before the spinner's own listener
                    // has written the new count, so the tabs would be made for the old count.
                    SwingUtilities.invokeLater(() -> showElement(this.elementList.getSelectedValue()));
                }
            };
            spinner.addChangeListener(follower);
            this.releases.add(() -> spinner.removeChangeListener(follower));
        } else if (main instanceof Container container) {
            // The search goes down through the tab's scroll pane and viewport to the panel and its
            // children, depth first.
            for (Component c : container.getComponents()) {
                followMethods(c);
            }
        }
    }

    /**
     * The tabs of the element's kind, with the panels of the element editor window
     * (ElementEditorFrame) for its methods, in the window's order: the main tab, the tabs of the
     * element's methods, the options tab.
     */
    private void addTabs(BasinElement4 element, Basin basin) {
        // Subbasin tabs in order: main, canopy, snow, surface, loss, transform, baseflow; sediment
        // and options tabs are added after the kind's own tabs.
        if (element instanceof Subbasin2 sub) {
            addTab("ElementSubbasin_Tab", new SubbasinPanel(sub, basin));
            // With the kinematic wave transform, the surface and loss tabs are made per plane. The
            // canopy tab is split only when the canopy method is also SIMPLE.
            boolean planes = sub.getTransformMethod() == TransformMethod.KINEMATIC_WAVE;
            GriddingMode canopy = sub.getCanopyMethod();
            // Because && binds tighter than ||, GRIDDED_SIMPLE gets a tab only without planes. For
            // example, KINEMATIC_WAVE with GRIDDED_SIMPLE gives no canopy tab, while
            // KINEMATIC_WAVE with DYNAMIC gives one tab for plane 1.
            if (canopy == GriddingMode.SIMPLE || canopy == GriddingMode.DYNAMIC
                    || canopy == GriddingMode.GRIDDED_SIMPLE && !planes) {
                addPlanes("ElementSubbasin_Canopy_Tab", planes && canopy == GriddingMode.SIMPLE,
                        part -> new CanopyModelPanel(sub, basin, part));
            }
            SnowMethod snow = sub.getSnowMethod();
            if (snow != null && snow != SnowMethod.NONE && snow != SnowMethod.UNDEFINED) {
                addTab("ElementSubbasin_Snow_Tab", new SnowModelComponent(sub, basin));
            }
            if (sub.getSurfaceMethod() != null && sub.getSurfaceMethod() != SurfaceMethod.NONE) {
                addPlanes("ElementSubbasin_Surface_Tab", planes, part -> new SurfacePanel(sub, basin, part));
            }
            // Null when the loss method has no panel here; see lossPanel.
            IntFunction<BasePanel> loss = lossPanel(sub, basin);
            if (loss != null) {
                addPlanes("ElementSubbasin_Loss_Tab", planes, loss);
            }
            TransformMethod transform = sub.getTransformMethod();
            // Five tabs: planes 1 and 2 under one message key, then collectors 1 and 2 and a
            // channel numbered 3 under another, so titles repeat.
            if (transform == TransformMethod.KINEMATIC_WAVE) {
                addTab("TKW_Plane_Name", new KinematicPlanePanel(sub, 1, basin));
                addTab("TKW_Plane_Name", new KinematicPlanePanel(sub, 2, basin));
                addTab("ElementSubbasin_Tran_Tab", new KinematicCollectorPanel(sub, 1, basin));
                addTab("ElementSubbasin_Tran_Tab", new KinematicCollectorPanel(sub, 2, basin));
                addTab("ElementSubbasin_Tran_Tab", new KinematicChannelPanel(sub, 3, basin));
            } else if (transform != null) {
                // Methods not listed give null, and addTab then makes no tab; the baseflow and
                // route switches below work the same way.
                BasePanel panel = switch (transform) {
                    case CLARK, MOD_CLARK -> new ClarkTransformPanel(sub, basin);
                    case SCS_TRANSFORM -> new ScsTransformPanel(sub, basin);
                    case SNYDER -> new SnyderPanel(sub, basin);
                    case S_GRAPH_TRANSFORM -> new SGraphPanel(sub, basin);
                    case TABULAR_TRANSFORM -> new TabularTransformPanel(sub, basin);
                    case TWO_D_DIFFUSION_WAVE -> new TransformMethodPanel(sub, basin);
                    default -> null;
                };
                addTab("ElementSubbasin_Tran_Tab", panel);
            }
            BaseflowMethod baseflow = sub.getBaseflowMethod();
            if (baseflow != null) {
                addTab("ElementSubbasin_Base_Tab", switch (baseflow) {
                    case BOUNDED_RECESSION -> new BoundedRecessionPanel(sub, basin);
                    case MONTHLY_CONSTANT -> new MonthlyConstantPanel(sub, basin);
                    case NL_BOUSSINESQ -> new BoussinesqPanel(sub, basin);
                    case RECESSION -> new RecessionPanel(sub, basin);
                    case LINEAR_RESERVOIR, MESH_LINEAR_RESERVOIR_INTERFLOW -> new LinearReservoirPanel(sub, basin);
                    default -> null;
                });
            }
        } else if (element instanceof Reach reach) {
            addTab("ElementReach_Tab", new ReachPanel(reach, basin));
            RouteMethod route = reach.getRouteMethod();
            if (route != null) {
                addTab("ElementReach_Route_Tab", switch (route) {
                    case KINEMATIC_WAVE_ROUTE -> new KinematicReachPanel(reach, basin);
                    case LAG -> new LagPanel(reach, basin);
                    case LAG_AND_K -> new LagAndKPanel(reach, basin);
                    case MODIFIED_PULS, SECTIONED_CONTINUITY -> new ModifiedPulsPanel(reach, basin);
                    case MUSKINGUM -> new MuskingumPanel(reach, basin);
                    case MUSKINGUM_CUNGE, MUSK_CUNGE_STD, MUSK_CUNGE_8PT -> new MuskingumCungePanel(reach, basin);
                    case NORMAL_DEPTH -> new NormalDepthPanel(reach, basin);
                    case STRADDLE_STAGGER -> new StraddleStaggerPanel(reach, basin);
                    default -> null;
                });
            }
            ChannelLossGainComponent loss = reach.getLossType();
            if (loss == ChannelLossGainComponent.CONSTANT) {
                addTab("ElementReach_ChannelLoss_Tab", new ConstantChannelLossPanel(reach, basin));
            } else if (loss == ChannelLossGainComponent.PERCOLATION) {
                addTab("ElementReach_ChannelLoss_Tab", new PercolationPanel(reach, basin));
            }
        } else if (element.getElementType() == ElementType.JUNCTION) {
            addTab("ElementJunction_Tab", new JunctionPanel(element, basin));
        } else if (element.getElementType() == ElementType.SINK) {
            addTab("ElementSink_Tab", new SinkPanel(element, basin));
        } else if (element instanceof Source source) {
            addTab("ElementSource_Tab", new SourcePanel(source, basin));
            if (source.getInflowMethod() == SourceInflowMethod.GAGE_FLOW) {
                addTab("ElementSource_Inflow_Tab", new GageFlowPanel(source, basin));
            } else if (source.getInflowMethod() == SourceInflowMethod.CONSTANT_FLOW) {
                addTab("ElementSource_Inflow_Tab", new ConstantFlowPanel(source, basin));
            }
        } else if (element instanceof Diversion diversion) {
            addTab("ElementDiversion_Tab", new DiversionPanel(diversion, basin));
            DiversionType divert = diversion.findComputationAncestor();
            if (divert == DiversionType.INFLOW_DIVERSION) {
                addTab("ElementDiversion_Divert_Tab", new InflowDiversionPanel(diversion, basin));
            } else if (divert == DiversionType.LATERAL_WEIR) {
                addTab("ElementDiversion_Divert_Tab", new LateralWeirPanel(diversion, basin));
            } else if (divert == DiversionType.PUMP) {
                addTab("ElementDiversion_Divert_Tab", new PumpPanel(diversion, basin));
            } else if (divert == DiversionType.CONSTANT) {
                addTab("ElementDiversion_Divert_Tab", new ConstantDiversionPanel(diversion, basin));
            } else if (divert == DiversionType.SPECIFIED) {
                addTab("ElementDiversion_Divert_Tab", new SpecifiedDiversionPanel(diversion, basin));
            }
        } else if (element instanceof Reservoir reservoir) {
            addTab("ElementReservoir_Tab", new ReservoirPanel(reservoir, basin));
            // Route tabs already carry resolved titles, so they use the four-argument addTab
            // directly rather than the message-key form.
            routeTabs(reservoir, basin).forEach((title, panel) -> addTab(title, panel, () -> applyEdits(panel), panel::deactivate));
            // a release rule added or removed in the rules tab makes the tabs again, one per rule
            ReservoirModelListener rules = new ReservoirModelListener(ReservoirModel.of(reservoir)) {
                @Override
                public void onRulesChanged(ReleaseRule rule) {
                    SwingUtilities.invokeLater(() -> showElement(elementList.getSelectedValue()));
                }
            };
            // Detaching goes with the tabs, so a rebuild adds a fresh listener and removes the old
            // one.
            this.releases.add(rules::detach);
        }
        addSedimentTab(element, basin);
        // An element that produced no tabs of its own, not even a sediment tab, gets no options
        // tab either.
        if (this.tabs.getTabCount() > 0) {
            addTab("ElementOptions_Tab", new OptionsPanel(element, basin));
        }
    }

    /**
     * The tabs of a reservoir's route, titled, in order (this editor and the element editor window
     * show them): a controlled-outflow route's outlets (an outlet tower's levels too) and one more, each
     * spillway's crest and a tab per gate with one more where choosing a gate method adds a gate,
     * each level dam top and pump, the overtop breach, the dam seepage's tables, the additional release's gage, the monthly evaporation; a rule-based route's daily elevation and release rules.
     */
    public static Map<String, BasePanel> routeTabs(Reservoir reservoir, Basin basin) {
        // Insertion order is tab order. For example, an outlet tower with 2 levels, a weir with a
        // spillway of 1 gate, and a pump give: conduit 1, 1.1, 1.2; spillway 1, 1.1, 1.2; pump 1;
        // then conduit 2 built for structure index 3.
        Map<String, BasePanel> tabs = new LinkedHashMap<>();
        if (reservoir.getRouteElement() instanceof ControlledOutflowRoute route) {
            int outlets = 0;
            int spillways = 0;
            int damTops = 0;
            int pumps = 0;
            // Outlets, spillways, dam tops and pumps each count from 1 in the order the structures
            // appear. Panels receive the structure's index in the route, except SpillwayEditor,
            // which gets the spillway count.
            for (int i = 0; i < route.getStructures().size(); i++) {
                HydraulicStructure structure = route.getStructure(i);
                if (structure.isOutlet()) {
                    String title = Messages.getString("ElementReservoir_Conduit") + " " + ++outlets;
                    tabs.put(title, new ControlledOutflowRouteEditor(reservoir, basin, i));
                    if (structure instanceof OutletTower tower) {
                        for (int level = 1; level <= tower.getLevelCount(); level++) {
                            tabs.put(title + "." + level, new ReservoirOutletSection(reservoir, basin, i, level));
                        }
                    }
                } else if (structure instanceof Weir weir && weir.getSpillway() != null) {
                    // k is the zero-based spillway number and is passed to SpillwayEditor.
                    // Rating-curve spillways advance the same counter, so both kinds share one
                    // numbering.
                    int k = spillways++;
                    String title = Messages.getString("ElementReservoir_Spillway") + " " + (k + 1);
                    tabs.put(title, new StructurePanel(reservoir, basin, structure));
                    // The bound includes one extra gate tab past the current gates; for example, 2
                    // gates give tabs .1, .2 and .3.
                    for (int gate = 1; gate <= weir.getSpillway().getGates().size() + 1; gate++) {
                        tabs.put(title + "." + gate, new SpillwayEditor(reservoir, basin, k, gate));
                    }
                } else if (structure instanceof RatingCurveSpillwayStructure) {
                    // A weir with a spillway is caught by the branch above, so this branch and the
                    // dam top branch take only the remaining weirs and rating-curve structures.
                    tabs.put(Messages.getString("ElementReservoir_Spillway") + " " + ++spillways,
                            new StructurePanel(reservoir, basin, structure));
                } else if (structure instanceof Weir) {
                    tabs.put(Messages.getString("ElementReservoir_DamTop") + " " + ++damTops,
                            new StructurePanel(reservoir, basin, structure));
                } else if (structure instanceof Pump) {
                    tabs.put(Messages.getString("ElementReservoir_Pump") + " " + ++pumps,
                            new StructurePanel(reservoir, basin, structure));
                }
            }
            if (route.getDamBreak() instanceof OvertopBreach breach) {
                tabs.put(Messages.getString("ElementReservoir_DamBreak"), new StructurePanel(reservoir, basin, breach));
            }
            if (route.getDamSeepage() instanceof DamSeepage seepage) {
                tabs.put(Messages.getString("ElementReservoir_DamSeepage"), new StructurePanel(reservoir, basin, seepage));
            }
            if (route.getAdditionalRelease() instanceof GageRelease release) {
                tabs.put(Messages.getString("ElementReservoir_GageRelease"), new StructurePanel(reservoir, basin, release));
            }
            if (route.getEvaporation() instanceof MonthlyEvaporation monthly) {
                tabs.put(Messages.getString("ElementReservoir_Evaporation"),
                        new StructurePanel(reservoir, basin, monthly));
            }
            // a tab for one more outlet, numbered after the outlets: the method chosen there adds it
            tabs.put(Messages.getString("ElementReservoir_Conduit") + " " + (outlets + 1),
                    new ControlledOutflowRouteEditor(reservoir, basin, route.getStructures().size()));
        }
        if (reservoir.getRouteElement() instanceof RuleBasedRoute) {
            // the reservoir's description, daily maximum elevation and number of release rules
            tabs.put(Messages.getString("ElementReservoir_Rules_Tab"),
                    new DailyElevationView(reservoir, basin, ReservoirModel.of(reservoir)));
            int n = 0;
            // Release rules are numbered from 1 in the order the reservoir model returns them.
            for (var rule : ReservoirModel.of(reservoir).getRules()) {
                tabs.put(Messages.getString("ElementReservoir_ReleaseRule_Tab") + " " + ++n,
                        new ReleaseRuleView(reservoir, basin, rule));
            }
        }
        return tabs;
    }

    /**
     * The sediment tab of a subbasin (erosion), reach, reservoir, source or diversion whose sediment method
     * gives one, as the element editor window adds it.
     */
    private void addSedimentTab(BasinElement4 element, Basin basin) {
        // At most one sediment tab is added, because an element matches only one of these kinds.
        if (element instanceof Subbasin2 sub && sub.isComputeSedimentEnabled()
                && sub.getErosionMethod() != ErosionMethod.UNSPECIFIED) {
            addTab("ElementSubbasin_Erosion_Tab", new SedimentTypePanel(sub, basin));
            // the tab edits the erosion model it was made with: a method chosen there makes the tabs again
            ErosionMethodModelListener follower = new ErosionMethodModelListener(sub) {
                @Override
                public void onMethodChanged(ErosionMethod method) {
                    SwingUtilities.invokeLater(() -> showElement(elementList.getSelectedValue()));
                }
            };
            this.releases.add(follower::detach);
        } else if (element instanceof Reach reach && reach.isSedimentEnabled()) {
            SedimentRouteMethod method;
            // A reach whose sediment method lookup throws NullPointerException is treated as
            // unspecified and gets no sediment tab.
            try {
                method = reach.getSedimentRouteMethod();
            } catch (NullPointerException e) {
                method = SedimentRouteMethod.UNSPECIFIED;
            }
            if (method != SedimentRouteMethod.UNSPECIFIED) {
                addTab("ElementReach_Sediment_Tab", new SedimentTypePanel(reach, basin));
            }
        } else if (element instanceof Reservoir reservoir && reservoir.isComputeSedimentEnabled()
                && reservoir.getSediment() != null
                && reservoir.getSediment().getMethod() != SedimentMethodType.UNSPECIFIED) {
            addTab("ElementReservoir_Sediment_Tab", new SedimentTypePanel(reservoir, basin));
        } else if (element instanceof Source source && source.getSedimentMethod() != null) {
            SourceSedimentType type = source.getSedimentMethod().getType();
            if (type == SourceSedimentType.ANNUAL_LOAD) {
                addTab("ElementSource_Sediment_Tab", new AnnualLoadPanel(source, basin));
            } else if (type == SourceSedimentType.GAGE_SEDIMENT) {
                addTab("ElementSource_Sediment_Tab", new GageSedimentPanel(source, basin));
            }
        } else if (element instanceof Diversion diversion && diversion.enableRouting() != null) {
            SedimentMethod type = diversion.enableRouting().getType();
            if (type == SedimentMethod.EFFICIENCY) {
                addTab("ElementDiversion_Sediment_Tab", new EfficiencyPanel(diversion, basin));
            } else if (type == SedimentMethod.SPECIFIED_LOAD) {
                addTab("ElementDiversion_Sediment_Tab", new SpecifiedLoadPanel(diversion, basin));
            }
        }
    }

    /** The loss panel of the subbasin's loss method, by plane; null for a method with none. */
    private static IntFunction<BasePanel> lossPanel(Subbasin2 sub, Basin basin) {
        LossMethodType loss = sub.getLossRateMethod();
        if (loss == null) {
            return null;
        }
        // The result builds one panel per plane number (1 or 2), which addPlanes supplies.
        return switch (loss) {
            case DEFICIT_CONSTANT -> part -> new DeficitConstantPanel(sub, part, basin);
            case SMITH_PARLANGE -> part -> new SmithParlangePanel(sub, part, basin);
            case EXPONENTIAL -> part -> new ExponentialLossPanel(sub, part, basin);
            case INITIAL_CONSTANT -> part -> new InitialConstantPanel(sub, part, basin);
            case SCS_LOSS -> part -> new ScsLossPanel(sub, part, basin);
            case SOIL_MOISTURE_ACCOUNT -> part -> new SoilMoisturePanel(sub, part, basin);
            case LAYERED_GREEN_AMPT -> part -> new LayeredGreenAmptPanel(sub, part, basin);
            case LINEAR_DEFICIT_CONSTANT, GREEN_AMPT -> part -> new LossParametersPanel(sub, basin, part);
            // With the kinematic wave transform, these gridded methods have no loss panel, so no
            // loss tab is shown.
            case GRIDDED_SCS_LOSS, GRIDDED_SOIL_MOISTURE_ACCOUNT, GRIDDED_DEFICIT_CONSTANT, GRIDDED_GREEN_AMPT ->
                sub.getTransformMethod() == TransformMethod.KINEMATIC_WAVE ? null
                        : part -> new LossParametersPanel(sub, basin, part);
            default -> null;
        };
    }

    /** A tab of each plane (titled 1 and 2) when there are two, else one tab of the first. */
    private void addPlanes(String key, boolean planes, IntFunction<BasePanel> panel) {
        // The plane number is appended to the message key, not the title; for example,
        // ElementSubbasin_Loss_Tab1 and ElementSubbasin_Loss_Tab2 are looked up as two separate
        // messages.
        if (planes) {
            addTab(key + "1", panel.apply(1));
            addTab(key + "2", panel.apply(2));
        } else {
            addTab(key, panel.apply(1));
        }
    }

    /** A tab of the panel, titled by the message key; applied and deactivated with the others. */
    private void addTab(String key, BasePanel panel) {
        // A null panel from a method with no panel adds no tab and registers no apply or release
        // step.
        if (panel != null) {
            addTab(Messages.getString(key), panel, () -> applyEdits(panel), panel::deactivate);
        }
    }

    /** A tab that holds edits writes them; an untouched tab leaves the element as it is. */
    private static void applyEdits(BasePanel panel) {
        // A panel flagged modified either for the basin category or in general writes its changes;
        // otherwise applyChanges is not called, and an untouched tab cannot overwrite the element.
        if (panel.isModified(Category.BASIN) || panel.isModified()) {
            panel.applyChanges();
        }
    }

    private void addTab(String title, Component panel, Runnable apply, Runnable release) {
        // Each panel is wrapped in a scroll pane, so the tab's component is the scroll pane, not
        // the panel.
        JScrollPane scroll = new JScrollPane(panel);
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.tabs.addTab(title, null, scroll, null);
        this.applies.add(apply);
        this.releases.add(release);
    }

    private void applyTabs() {
        this.applies.forEach(Runnable::run);
    }

    private List editedNames() {
        // When names were given, or there is no basin model, the stored names list itself is
        // returned; otherwise a new list holds every element name in the order the basin returns
        // them.
        if (!this.names.isEmpty() || this.basinModel == null) {
            return this.names;
        }
        List all = new ArrayList();
        for (BasinElement4 element : this.basin.getElements()) {
            all.add(element.getName());
        }
        return all;
    }

    public Project getProject() {
        return this.project;
    }

    public boolean isDialog() {
        return this.dialog;
    }

    @Override
    public String getTitle() {
        return this.basinModel == null ? "" : this.basinModel.getName();
    }

    @Override
    public boolean isBasinEditor() {
        return true;
    }

    @Override
    public void save() {
        // a basin closed under the window (renamed or deleted) has released its elements: nothing is written
        if (this.basinModel != null && !this.basinModel.isLoaded()) {
            return;
        }
        // the tabs are made again, for the methods the element has now; the tab shown stays shown
        int shown = this.tabs.getSelectedIndex();
        // Rebuilding also runs applyTabs, so the shown element's edits are written into the model
        // before the basin model is saved.
        showElement(this.elementList.getSelectedValue());
        // The old tab index is clamped to the new count. For example, tab 5 shown with 3 tabs now
        // gives index 2; with no tabs, the index becomes -1, which leaves no tab selected.
        this.tabs.setSelectedIndex(Math.min(shown, this.tabs.getTabCount() - 1));
        if (this.basinModel != null) {
            this.basinModel.save();
        }
    }

    @Override
    public void dispose() {
        // Release steps run without applyTabs, so edits not yet written by a new choice or save
        // are not applied here.
        this.releases.forEach(Runnable::run);
        this.releases.clear();
        this.applies.clear();
        if (this.basinModel != null) {
            // Pairs with the basin held since the editor opened; see the basin field.
            this.basinModel.release();
        }
        super.dispose();
    }
}
