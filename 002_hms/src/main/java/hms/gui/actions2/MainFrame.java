/*
 * Builds and runs the main window: the constructor creates the menu items, actions and empty
 * toolbars, and buildLayout fills the toolbars, installs the menus, places explorer and desktop in
 * a split pane and restores saved geometry. Most refresh, enable and disable methods only queue a
 * task on the event thread, and that task reads model state when it runs. Listeners bound to the
 * project, basin, met model, compute managers and data selection are detached and rebuilt when
 * those change. Toolbar controls are fetched by position, so buildLayout's add order is a
 * contract. Cut, copy and paste go to the focused SelectionHandler, else to basin element
 * commands.
 */
package hms.gui.actions2;

import hec.appInterface.AppDaddy;
import hec.appInterface.ApplicationFrame;
import hec.appInterface.ApplicationModule;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.UserInterface;

import hms.ErrorProcessor;
import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.VersionInfo;
import hms.dss.migrate.MigrateDialog;
import hms.gui.AboutDialog;
import hms.gui.AutoForecastWizard;
import hms.gui.BaseFrame;
import hms.gui.ChangeBaseflowDialog;
import hms.gui.ChangeCanopyDialog;
import hms.gui.ChangeChannelLossDialog;
import hms.gui.ChangeDiscretizationDialog;
import hms.gui.ChangeErosionDialog;
import hms.gui.ChangeLossDialog;
import hms.gui.ChangeRouteDialog;
import hms.gui.ChangeSedimentDialog;
import hms.gui.ChangeSurfaceDialog;
import hms.gui.ChangeTransformDialog;
import hms.gui.Host;
import hms.gui.NormalizerWizard;
import hms.gui.PrintableFrame;
import hms.gui.ScreenUtil;
import hms.gui.SelectionHandler;
import hms.gui.ShowableFrame;
import hms.gui.UserPreferences;
import hms.gui.actions.BaseflowSlidersAction;
import hms.gui.actions.BasinModelManagerAction;
import hms.gui.actions.BreakPointManagerAction;
import hms.gui.actions.CalibrationAidsAction;
import hms.gui.actions.CompareResultsAction;
import hms.gui.actions.ComputeCurrentAction;
import hms.gui.actions.ComputeReachCharacteristicsAction;
import hms.gui.actions.ControlSpecsManagerAction;
import hms.gui.actions.CreateBasinModelAction;
import hms.gui.actions.CreateControlSpecsAction;
import hms.gui.actions.CreateDepthAreaAnalysisAction;
import hms.gui.actions.CreateEnsembleAnalysisAction;
import hms.gui.actions.CreateForecastAlternativeAction;
import hms.gui.actions.CreateFrequencyAnalysisAction;
import hms.gui.actions.CreateGridDataAction;
import hms.gui.actions.CreateMetModelAction;
import hms.gui.actions.CreateOptimizationTrialAction;
import hms.gui.actions.CreatePairedDataAction;
import hms.gui.actions.CreateSimulationRunAction;
import hms.gui.actions.CreateTerrainDataAction;
import hms.gui.actions.CreateTimeSeriesAction;
import hms.gui.actions.CreateUncertaintyAnalysisAction;
import hms.gui.actions.DeleteElementsAction;
import hms.gui.actions.DepthAreaAnalysisManagerAction;
import hms.gui.actions.DepthAreaGraphAction;
import hms.gui.actions.DepthAreaPointGraphAction;
import hms.gui.actions.DepthAreaPointSummaryAction;
import hms.gui.actions.DepthAreaPointTableAction;
import hms.gui.actions.ElementGraphAction;
import hms.gui.actions.ElementSummaryAction;
import hms.gui.actions.ElementTimeSeriesAction;
import hms.gui.actions.ExportAction;
import hms.gui.actions.ExportParametersAction;
import hms.gui.actions.ForecastAlternativeManagerAction;
import hms.gui.actions.ForecastBlendingAction;
import hms.gui.actions.GraphAction;
import hms.gui.actions.SummaryTableAction;
import hms.gui.actions.TimeSeriesTableAction;
import hms.gui.actions.ForecastZonesAction;
import hms.gui.actions.GlobalSummaryAction;
import hms.gui.actions.GridDataManagerAction;
import hms.gui.actions.ImportBasinMapAction;
import hms.gui.actions.ImportBasinModelAction;
import hms.gui.actions.ImportControlAction;
import hms.gui.actions.ImportElevationAction;
import hms.gui.actions.ImportGageAction;
import hms.gui.actions.ImportGridAction;
import hms.gui.actions.ImportHdfAction;
import hms.gui.actions.ImportHmsProjectAction;
import hms.gui.actions.ImportParametersAction;
import hms.gui.actions.InitialBaseflowAction;
import hms.gui.actions.InitialReachesAction;
import hms.gui.actions.MetModelManagerAction;
import hms.gui.actions.ObservedFlowAction;
import hms.gui.actions.OptimizationTrialManagerAction;
import hms.gui.actions.PairedDataManagerAction;
import hms.gui.actions.PeakFlowGraphAction;
import hms.gui.actions.PreviewGraphAction;
import hms.gui.actions.ReservoirsAction;
import hms.gui.actions.SimulationRunManagerAction;
import hms.gui.actions.SpatialAnimationAction;
import hms.gui.actions.SpatialResultsAction;
import hms.gui.actions.SpatialStatisticsAction;
import hms.gui.actions.TerrainDataManagerAction;
import hms.gui.actions.TerrainReconditioningAction;
import hms.gui.actions.TimeSeriesManagerAction;
import hms.gui.actions.UncertaintyAnalysisManagerAction;
import hms.gui.actions.UncertaintyStatisticsAction;
import hms.gui.actions.ViewMapAction;
import hms.gui.editor.BasinElementEditor;
import hms.gui.frame.EditorFrame;
import hms.gui.editor.ElementEditor;
import hms.gui.editor.ElementTableFrame;
import hms.gui.explorer.ExplorerPane;
import hms.gui.layout.ToolbarLayout;
import hms.gui.plot.PlotDefaults;
import hms.gui.results.ResultsGraphFrame;
import hms.gui.results.ResultsTableFrame;
import hms.gui.results.animation.AnimationToolbar;
import hms.io.DialogUtil;
import hms.util.DataTimeUtil;
import hms.fileutil.TaskExecutor;
import hms.io.commands.CopyCommand;
import hms.io.commands.DeleteCommand;
import hms.io.commands.PasteCommand;
import hms.map.ElementMouseAdapter;
import hms.map.MapFrame;
import hms.map.MapMouseAdapter;
import hms.map.MapView;
import hms.map.ReachMouseAdapter;
import hms.map.SelectMouseAdapter;
import hms.map.ZoomMouseAdapter;
import hms.map.MapView;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinFileManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.ZoneConfigurationComparator;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.type.DiscretizationType;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.ModelRegistry;
import hms.model.data.DataComparators;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.deptharea.DepthAreaAnalysisManager;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.DataSelection;
import hms.model.element.ElementType;
import hms.model.element.RecentProject;
import hms.model.forecast.Forecast;
import hms.model.forecast.ForecastManager;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.snow.SnowMethod;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.desktop.AboutEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Serves as the application frame and as a UserInterface whose message, status and progress
 * methods below do nothing. It also listens to permanent focus changes, to the internal frames it
 * registers and to selections in explorer tree 2, and implements ClipboardOwner with an empty
 * lostOwnership.
 */
public class MainFrame extends BaseFrame implements ApplicationFrame,
    UserInterface, ClipboardOwner, PropertyChangeListener, InternalFrameListener, TreeSelectionListener {
  /**
   * Shared by the help-menu handlers: browser failures are logged at SEVERE, and failures while
   * unpacking sample projects are logged at WARNING.
   */
  private static Logger logger = Logger.getLogger(MainFrame.class.getName());
  /**
   * Source of the current project, program settings and recent-project list. restoreWindowState
   * reads its public window fields at startup, and saveWindowState writes them at exit and
   * persists them with saveValues.
   */
  ProjectManager projectManager;
  private JPanel contentPanel;
  JMenuBar menuBar;
  private JMenu fileMenu;
  private JMenuItem newItem;
  private JMenuItem openItem;
  /**
   * Import items are numbered by creation, not by menu position: buildFileMenu places items 1 to 4
   * and an unnamed HDF item, then 5 and 6 after a separator, and 7 last after another separator.
   */
  JMenu importMenu;
  JMenuItem importItem1;
  JMenuItem importItem2;
  JMenuItem importItem3;
  JMenuItem importItem4;
  JMenuItem importItem5;
  JMenuItem importItem6;
  JMenuItem importItem7;
  JMenu exportMenu;
  private JMenuItem exportItem;
  /**
   * Save, save-as, rename and delete project items, in that order. fileItem5 is the print item: it
   * is built disabled and is switched together with the print toolbar button by updatePrintItems
   * and internalFrameDeactivated.
   */
  JMenuItem fileItem1;
  JMenuItem fileItem2;
  JMenuItem fileItem3;
  JMenuItem fileItem4;
  private JMenuItem fileItem5;
  private JMenuItem exitItem;
  /**
   * Null until refreshRecentProjects first runs. Each run removes these four items from the file
   * menu and puts new ones in their place, so any reference taken earlier goes stale.
   */
  private JMenuItem recentProjectItem1;
  private JMenuItem recentProjectItem2;
  private JMenuItem recentProjectItem3;
  private JMenuItem recentProjectItem4;
  private JMenu editMenu;
  JMenuItem cutItem;
  JMenuItem copyItem;
  JMenuItem pasteItem;
  JMenuItem selectAllItem;
  JMenuItem selectUpstreamItem;
  JMenuItem invertSelectionItem;
  JMenuItem clearItem;
  JMenuItem removeItem;
  private JMenu viewMenu;
  JMenuItem viewItem1;
  JMenuItem viewItem2;
  JMenuItem viewItem3;
  JMenuItem viewItem4;
  /**
   * clearSelectionAction clicks this item instead of calling its action, so the item's enabled
   * state decides whether clearing can happen.
   */
  JMenuItem clearSelectionItem;
  private JMenu toolbarsMenu;
  /**
   * These check items mirror the toolbar preferences. Their listeners in buildViewMenu only write
   * UserPreferences; they leave the toolbar panel itself untouched.
   */
  private JCheckBoxMenuItem fileToolbarItem;
  private JCheckBoxMenuItem componentToolbarItem;
  private JCheckBoxMenuItem computeToolbarItem;
  private JCheckBoxMenuItem twoDToolbarItem;
  private JCheckBoxMenuItem spatialToolbarItem;
  private JMenuItem clearMessageItem;
  JMenu elementLabelsMenu;
  /**
   * Both label items start checked and the flow item starts cleared; buildViewMenu then builds the
   * label submenu and the flow item disabled.
   */
  JCheckBoxMenuItem noLabelItem;
  JCheckBoxMenuItem nameLabelItem;
  JCheckBoxMenuItem flowItem;
  private JMenu componentsMenu;
  JMenu createComponentsMenu;
  private JMenuItem componentItem1;
  private JMenuItem componentItem2;
  private JMenuItem componentItem3;
  private JMenuItem componentItem4;
  private JMenuItem componentItem5;
  private JMenuItem componentItem6;
  private JMenuItem componentItem7;
  JMenuItem componentItem8;
  JMenuItem componentItem9;
  JMenuItem componentItem10;
  JMenuItem componentItem11;
  JMenuItem componentItem12;
  JMenuItem componentItem13;
  JMenuItem componentItem14;
  private JMenu gisMenu;
  JMenuItem gisItem1;
  JMenuItem gisItem2;
  JMenuItem gisItem3;
  JMenuItem gisItem4;
  JMenuItem gisItem5;
  JMenuItem gisItem6;
  JMenuItem gisItem7;
  JMenuItem gisItem8;
  JMenuItem gisItem9;
  JMenuItem gisItem10;
  JMenuItem gisItem11;
  JMenuItem gisItem12;
  JMenuItem gisItem13;
  /**
   * GIS submenu holding the subbasin and reach characteristic computes. The top-level Compute menu
   * is computeMenuCO.
   */
  private JMenu computeMenu;
  JMenuItem computeItem1;
  JMenuItem computeItem2;
  private JMenu parametersMenu;
  JMenuItem areaEditorItem;
  JMenuItem characteristicsMenu;
  JMenuItem subbasinCharItem;
  public JMenuItem reachCharItem;
  JMenu discretizationMenu;
  /**
   * refreshDiscretizationItems enables these three items from the basin's use of each
   * discretization type for the selected names.
   */
  private JMenuItem structuredItem;
  private JMenuItem unstructuredItem;
  private JMenuItem fileSpecifiedItem;
  /**
   * Every method item from here through the channel-loss items wraps a SetMethodAction built from
   * a message label and one method constant, so a single action class serves all of these menus.
   */
  JMenu canopyMenu;
  JMenuItem simpleCanopyItem;
  JMenuItem simpleGriddedCanopyItem;
  JMenuItem dynamicCanopyItem;
  JMenu surfaceMenu;
  JMenuItem simpleSurfaceItem;
  JMenuItem simpleGriddedSurfaceItem;
  JMenu lossMenu;
  JMenuItem defConstItem;
  JMenuItem exponentialItem;
  JMenuItem greenAmptItem;
  JMenuItem gridDefConstItem;
  JMenuItem gridGreenAmptItem;
  JMenuItem gridScsItem;
  JMenuItem gridSmaItem;
  JMenuItem initConstItem;
  JMenuItem scsItem;
  JMenuItem layeredGreenAmptItem;
  JMenuItem smithParlangeItem;
  JMenuItem smaItem;
  JMenu transformMenu;
  JMenuItem clarkItem;
  JMenuItem waveItem;
  JMenuItem modClarkItem;
  JMenuItem snyderItem;
  JMenuItem scsTransformItem;
  JMenuItem sGraphItem;
  JMenuItem tabularItem;
  JMenu baseflowMenu;
  JMenuItem boundedItem;
  JMenuItem monthlyItem;
  JMenuItem linearItem;
  JMenuItem recessItem;
  JMenuItem boussinesqItem;
  private JMenu snowmeltMenu;
  JMenuItem temperatureIndexItem;
  JMenuItem griddedTemperatureIndexItem;
  private JMenu evapotranspirationMenu;
  JMenuItem monthlyEvapItem;
  JMenu erosionMenu;
  JMenuItem buildWashItem;
  JMenuItem musleItem;
  JMenuItem laDebrisItem;
  JMenuItem msdpmItem;
  JMenuItem usgsLongTermItem;
  private JMenuItem usgsEmergencyItem;
  JMenu routingMenu;
  JMenuItem waveRouteItem;
  JMenuItem lagItem;
  JMenuItem lagAndKItem;
  JMenuItem modifiedPulsItem;
  JMenuItem muskingumItem;
  JMenuItem muskCungeItem;
  JMenuItem straddleStaggerItem;
  JMenuItem normalDepthItem;
  JMenu channelLossMenu;
  JMenuItem constantItem;
  JMenuItem percolationItem;
  /**
   * The sediment choices are plain labelled items. buildParametersMenu attaches one listener class
   * per choice to them instead of a SetMethodAction.
   */
  JMenu channelSedimentMenu;
  JMenuItem swatItem;
  JMenuItem noneItem;
  JMenuItem linearReservoirItem;
  JMenuItem fischersItem;
  /**
   * The change items open the bulk-change dialogs: the discretization one calls changeMethods(10)
   * directly, and the rest go through listener classes added in buildParametersMenu.
   */
  JMenuItem changeReachRouteItem;
  JMenuItem changeReachLossItem;
  JMenuItem changeReachSedimentItem;
  JMenuItem changeSubbasinDiscretizationItem;
  JMenuItem changeSubbasinCanopyItem;
  JMenuItem changeSubbasinSurfaceItem;
  JMenuItem changeSubbasinLossItem;
  JMenuItem changeSubbasinTransformItem;
  JMenuItem changeSubbasinBaseflowItem;
  JMenuItem changeSubbasinErosionItem;
  JMenuItem parametersItem1;
  JMenuItem parametersItem2;
  JMenuItem inventoryItem;
  /**
   * Top-level Compute menu. It holds a Create submenu, the five manager items, context items whose
   * visibility follows the current compute type, and the compute-current and compute-none items.
   */
  private JMenu computeMenuCO;
  JMenu createMenu;
  JMenuItem createItem1;
  JMenuItem computeItem3;
  JMenuItem createItem2;
  JMenuItem computeItem4;
  JMenuItem createItem4;
  JMenuItem computeItem5;
  JMenuItem createItem5;
  JMenuItem computeItem6;
  JMenuItem createItem3;
  JMenuItem computeItem7;
  JMenuItem computeItem8;
  JMenuItem computeNoneItem;
  /**
   * Context items for the current compute. updateComputeMenuVisibility shows calibAidsItem for
   * runs, trialItem for trials, the forecast items and submenus for forecasts, and the two
   * monte-carlo items for uncertainty computes.
   */
  JMenuItem calibAidsItem;
  JMenuItem trialItem;
  JMenuItem forecastItem1;
  JMenuItem forecastItem2;
  JMenu forecastParameterTablesMenu;
  JMenuItem forecastTableItem1;
  JMenuItem forecastTableItem2;
  JMenu forecastSlidersMenu;
  JMenuItem sliderItem1;
  JMenuItem sliderItem2;
  JMenuItem monteCarloItem1;
  JMenuItem monteCarloItem2;
  /**
   * Created in buildComputeMenu, not in the constructor. updateComputeMenuVisibility touches it,
   * so that method may run only after the Compute menu is built.
   */
  private JPopupMenu.Separator popupSeparator;
  JMenu resultsMenu;
  JMenuItem resultsItem1;
  JMenuItem resultsItem2;
  JMenuItem resultsItem3;
  JMenuItem resultsItem4;
  JMenuItem resultsItem5;
  JMenuItem resultsItem6;
  JMenuItem resultsItem7;
  JMenuItem resultsItem8;
  JMenuItem resultsItem9;
  List resultsList;
  JMenuItem resultsItem10;
  JMenuItem resultsItem11;
  JMenuItem resultsItem12;
  JMenuItem resultsItem13;
  JMenuItem resultsItem14;
  JMenuItem resultsItem15;
  JMenuItem peakFlowSummaryItem;
  JMenu selectPointMenu;
  JMenuItem selectPointItem1;
  JMenuItem selectPointItem2;
  JMenuItem selectPointItem3;
  JMenuItem graphPropsItem;
  private JMenu toolsMenu;
  JMenu reportsMenu;
  JMenuItem basinModelReportItem;
  JMenuItem simRunReportItem;
  private JMenuItem standardReportItem;
  private JMenuItem statisticsReportItem;
  private JMenu dataMenu;
  private JMenuItem normalizerItem;
  JMenu reservoirTablesMenu;
  JMenuItem reservoirTablesItem1;
  JMenuItem reservoirTablesItem2;
  JMenu reachTablesMenu;
  JMenuItem reachTablesItem;
  JMenuItem parameterSampleItem;
  JMenuItem deleteItem;
  private JMenuItem toolsSettingsItem;
  private JMenu helpMenu;
  private JMenuItem quickHelpItem;
  private JMenuItem userGuideItem;
  private JMenuItem techRefItem;
  private JMenuItem appGuideItem;
  private JMenuItem samplesItem;
  private JMenuItem licenseItem;
  private JMenuItem aboutHelpItem;
  /**
   * Fixed host for the inner toolbars, kept in the order file, component, compute, 2D, spatial
   * results. The setToolbar*Visible methods compute their insert positions from this order.
   */
  private JToolBar toolbarPanel;
  /**
   * buildLayout adds the new, open, save and print buttons here in that order. getSaveButton and
   * getPrintButton fetch them by positions 2 and 3.
   */
  JToolBar fileToolbar;
  /**
   * Holds ten tool buttons at positions 0 to 9 and the zone configuration combo at position 10.
   * The componentButtonN accessors and getComponentComboBox depend on that layout.
   */
  private JToolBar componentToolbar;
  /**
   * Makes the ten tool buttons mutually exclusive, so selecting one, by a click or through
   * setMapTool, clears the others.
   */
  private ButtonGroup toolButtonGroup;
  /**
   * Holds the compute combo at position 0 and five compute buttons at positions 1 to 5.
   */
  private JToolBar computeToolbar;
  /**
   * Typed as JToolBar but always holds an AnimationToolbar, which getResultsToolbar casts back.
   */
  private JToolBar resultsToolbar;
  private TwoDToolbar twoDToolbar;
  /**
   * Focus-derived target for cut, copy and paste, set by propertyChange. While it is null, the
   * clipboard methods act on the selected basin elements instead.
   */
  SelectionHandler activeSelectionHandler;
  JSplitPane mainSplitPane;
  ExplorerPane explorerPanel;
  DesktopPanel desktopPane;
  /**
   * Created once in the constructor and never replaced in this class, unlike the views below.
   */
  ProjectManagerListener desktopListener;
  ProgramSettingsListener settingsListener;
  /**
   * Per-project views rebuilt by setProject. runManagerView listens to the project, zoneView to
   * the registry's zone manager, and one listener each to the run, optimization, depth-area,
   * forecast and monte-carlo managers.
   */
  ProjectChangeListener runManagerView;
  ZoneListener zoneView;
  /**
   * Replaced by setMapView for each map view; null when no view is set.
   */
  private MapModelListener mapView;
  /**
   * Per-basin views rebuilt by setBasinProxy: subbasinView listens to the terrain reference,
   * reachView to spatial properties and reservoirView to display properties. metView belongs to
   * setMetProxy.
   */
  BasinListener basinView;
  MetListener metView;
  TerrainReferenceListener subbasinView;
  SpatialPropertiesListener reachView;
  DisplayPropertiesListener reservoirView;
  RunManagerListener runView;
  OptimizationManagerListener optimizationView;
  DepthAreaManagerListener depthAreaView;
  ForecastManagerListener forecastView;
  MonteCarloManagerListener monteCarloView;
  /**
   * Hold listener objects, one per forecast or depth-area analysis, not windows. Both stay null
   * until loadForecastFrames or loadDepthAreaFrames runs for a project. The ensure and add methods
   * use them without a null check, so they expect that load to have run first.
   */
  private Vector forecastFrames;
  private Vector depthAreaFrames;
  /**
   * Set by setDataSelection. setProject detaches it but does not rebuild it.
   */
  DataSelectionListener selectionView;
  MainFrameListener projectListener;

  /**
   * Creates objects only: the listeners bound to the project manager and its settings, the menus
   * and items, and empty toolbars. Nothing is added to a menu or toolbar here; buildLayout and
   * addMenuActions do that. Accessors that read toolbar positions therefore fail until buildLayout
   * has run.
   */
  public MainFrame(ProjectManager projectManager) {
    // Needed so processWindowEvent receives window events, including the close request it turns
    // into exitApplication, even when no WindowListener is registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    this.projectManager = projectManager;
    this.desktopListener = new ProjectManagerListener(this, this.projectManager);
    this.settingsListener = new ProgramSettingsListener(this, this.projectManager.programSettings());
    // Runs before any menu item exists. setProject queues its compute-combo work, and that task's
    // guard skips it while the compute toolbar is still null or empty.
    setProject(this.projectManager.project());
    // Every change of permanent focus owner reaches propertyChange, which picks the
    // SelectionHandler used by cut, copy and paste.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
    this.activeSelectionHandler = null;
    this.projectListener = new MainFrameListener(this);
    // Installs this program's plot defaults in the static manager.
    PlotDefaultsManager.setDefaults(new PlotDefaults());
    this.menuBar = new JMenuBar();
    this.fileMenu = new JMenu(Messages.getString("FI_File_L"));
    // Items built from actions take their label, icon and behaviour from the action. Items built
    // from a message string get their listeners later, in the build*Menu methods.
    this.newItem = new JMenuItem(new NewProjectAction());
    this.openItem = new JMenuItem(new OpenProjectAction());
    this.importMenu = new JMenu(Messages.getString("FI_Import_L"));
    this.importItem1 = new JMenuItem(new ImportBasinMapAction());
    this.importItem2 = new JMenuItem(new ImportElevationAction());
    this.importItem3 = new JMenuItem(new ImportGageAction());
    this.importItem4 = new JMenuItem(new ImportGridAction());
    this.importItem5 = new JMenuItem(new ImportHmsProjectAction());
    this.exportMenu = new JMenu(Messages.getString("FI_Export_L"));
    this.exportItem = new JMenuItem(new ExportAction());
    this.importItem6 = new JMenuItem(new ImportBasinModelAction());
    this.importItem7 = new JMenuItem(new ImportControlAction());
    this.fileItem1 = new JMenuItem(new SaveProjectAction());
    this.fileItem2 = new JMenuItem(new SaveProjectAsAction());
    this.fileItem3 = new JMenuItem(new RenameProjectAction());
    this.fileItem4 = new JMenuItem(new DeleteProjectAction());
    this.fileItem5 = new JMenuItem(new PrintAction());
    this.exitItem = new JMenuItem(Messages.getString("FI_Exit_L"));
    this.editMenu = new JMenu(Messages.getString("ED_Edit_L"));
    this.cutItem = new JMenuItem(Messages.getString("ED_Cut_L"));
    this.copyItem = new JMenuItem(Messages.getString("ED_Copy_L"));
    this.pasteItem = new JMenuItem(Messages.getString("ED_Paste_L"));
    this.selectAllItem = new JMenuItem(Messages.getString("ED_All_L"));
    this.selectUpstreamItem = new JMenuItem(Messages.getString("ED_Upstream_L"));
    this.invertSelectionItem = new JMenuItem(Messages.getString("ED_Invert_L"));
    this.clearItem = new JMenuItem(Messages.getString("ED_Clear_L"));
    this.removeItem = new JMenuItem(new DeleteElementsAction());
    this.viewMenu = new JMenu(Messages.getString("VM_View_L"));
    this.viewItem1 = new JMenuItem(new ViewMapAction());
    this.viewItem2 = new JMenuItem(new ZoomInAction());
    this.viewItem3 = new JMenuItem(new ZoomOutAction());
    this.viewItem4 = new JMenuItem(new ZoomExtentsAction());
    this.clearSelectionItem = new JMenuItem(new ClearSelectionAction());
    this.toolbarsMenu = new JMenu(Messages.getString("VM_Toolbars_L"));
    this.fileToolbarItem = new JCheckBoxMenuItem(Messages.getString("VM_Toolbars_File_L"));
    this.componentToolbarItem = new JCheckBoxMenuItem(Messages.getString("VM_Toolbars_Component_L"));
    this.computeToolbarItem = new JCheckBoxMenuItem(Messages.getString("VM_Toolbars_Compute_L"));
    this.twoDToolbarItem = new JCheckBoxMenuItem(Messages.getString("VM_Toolbars_TwoD_L"));
    this.spatialToolbarItem = new JCheckBoxMenuItem(Messages.getString("VM_Toolbars_SpatialResults_L"));
    this.clearMessageItem = new JMenuItem(Messages.getString("VM_ClearMessage_L"));
    this.elementLabelsMenu = new JMenu(Messages.getString("VM_ElementLabels_L"), true);
    this.noLabelItem = new JCheckBoxMenuItem(Messages.getString("VM_ElementLabels_None_L"), true);
    this.nameLabelItem = new JCheckBoxMenuItem(Messages.getString("VM_ElementLabels_Name_L"), true);
    this.flowItem = new JCheckBoxMenuItem(Messages.getString("VM_Flow_L"), false);
    this.componentsMenu = new JMenu(Messages.getString("CM_Components_L"));
    this.createComponentsMenu = new JMenu(Messages.getString("CM_CreateComponents"));
    this.componentItem1 = new JMenuItem(new CreateBasinModelAction());
    this.componentItem2 = new JMenuItem(new CreateMetModelAction());
    this.componentItem3 = new JMenuItem(new CreateControlSpecsAction());
    this.componentItem4 = new JMenuItem(new CreateTimeSeriesAction());
    this.componentItem5 = new JMenuItem(new CreatePairedDataAction());
    this.componentItem6 = new JMenuItem(new CreateGridDataAction());
    this.componentItem7 = new JMenuItem(new CreateTerrainDataAction());
    this.componentItem8 = new JMenuItem(new BasinModelManagerAction());
    this.componentItem9 = new JMenuItem(new MetModelManagerAction());
    this.componentItem10 = new JMenuItem(new ControlSpecsManagerAction());
    this.componentItem11 = new JMenuItem(new TimeSeriesManagerAction());
    this.componentItem12 = new JMenuItem(new PairedDataManagerAction());
    this.componentItem13 = new JMenuItem(new GridDataManagerAction());
    this.componentItem14 = new JMenuItem(new TerrainDataManagerAction());
    this.gisMenu = new JMenu(Messages.getString("GS_Gis_L"));
    this.gisItem1 = new JMenuItem(new CoordinateSystemAction());
    this.gisItem2 = new JMenuItem(new TerrainReconditioningAction());
    this.gisItem3 = new JMenuItem(new ProcessSinksAction());
    this.gisItem4 = new JMenuItem(new ProcessDrainageAction());
    this.gisItem5 = new JMenuItem(new IdStreamsAction());
    this.gisItem6 = new JMenuItem(new BreakPointManagerAction());
    this.gisItem7 = new JMenuItem(new DelineateElementsAction());
    this.gisItem9 = new JMenuItem(new MergeElementsAction());
    this.gisItem10 = new JMenuItem(new SplitElementAction());
    this.gisItem8 = new JMenuItem(new ReconnectElementsAction());
    this.gisItem11 = new JMenuItem(new InsertBreakPointsAction());
    this.gisItem12 = new JMenuItem(new SnapElementsAction());
    this.gisItem13 = new JMenuItem(new ExportElementsAction());
    this.computeItem2 = new JMenuItem(new ComputeReachCharacteristicsAction());
    this.computeMenu = new JMenu(Messages.getString("GS_Compute"));
    this.computeItem1 = new JMenuItem(new ComputeSubbasinCharacteristicsAction());
    this.parametersMenu = new JMenu(Messages.getString("PM_Parameters_L"));
    this.areaEditorItem = new JMenuItem(Messages.getString("PM_AreaEditor_L"));
    this.characteristicsMenu = new JMenu(Messages.getString("PM_Characteristics_L"));
    this.subbasinCharItem = new JMenuItem(Messages.getString("STPM_SubbasinCharacteristics_L"));
    this.reachCharItem = new JMenuItem(Messages.getString("STPM_ReachCharacteristics_L"));
    this.discretizationMenu = new JMenu(Messages.getString("PM_Discretization_L"));
    // Pairs the shown label with the discretization type that the action sets.
    this.structuredItem = new JMenuItem(new SetMethodAction(Messages.getString("DPM_StructuredDiscretization_L"), DiscretizationType.STRUCTURED));
    this.unstructuredItem = new JMenuItem(new SetMethodAction(Messages.getString("DPM_UnstructuredDiscretization_L"), DiscretizationType.UNSTRUCTURED));
    this.fileSpecifiedItem = new JMenuItem(new SetMethodAction(Messages.getString("DPM_FileSpecifiedDiscretization_L"), DiscretizationType.FILE_SPECIFIED));
    this.canopyMenu = new JMenu(Messages.getString("PM_Canopy_L"));
    this.simpleCanopyItem = new JMenuItem(new SetMethodAction(Messages.getString("CPM_SimpleCanopy_L"), GriddingMode.SIMPLE));
    this.simpleGriddedCanopyItem = new JMenuItem(new SetMethodAction(Messages.getString("CPM_SimpleGriddedCanopy_L"), GriddingMode.GRIDDED_SIMPLE));
    this.dynamicCanopyItem = new JMenuItem(new SetMethodAction(Messages.getString("CPM_DynamicCanopy_L"), GriddingMode.DYNAMIC));
    this.surfaceMenu = new JMenu(Messages.getString("PM_Surface_L"));
    this.simpleSurfaceItem = new JMenuItem(new SetMethodAction(Messages.getString("SPM_SimpleSurface_L"), SurfaceMethod.SIMPLE));
    this.simpleGriddedSurfaceItem = new JMenuItem(new SetMethodAction(Messages.getString("SPM_SimpleGriddedSurface_L"), SurfaceMethod.GRIDDED_SIMPLE));
    this.lossMenu = new JMenu(Messages.getString("PM_Loss_L"));
    this.defConstItem = new JMenuItem(new SetMethodAction(Messages.getString("LPM_DefConst_L"), LossMethodType.DEFICIT_CONSTANT));
    this.exponentialItem = new JMenuItem(new SetMethodAction(Messages.getString("LPM_Exponential_L"), LossMethodType.EXPONENTIAL));
    this.greenAmptItem = new JMenuItem(new SetMethodAction(Messages.getString("LPM_Green_L"), LossMethodType.GREEN_AMPT));
    this.gridDefConstItem = new JMenuItem(new SetMethodAction(Messages.getString("LPM_GridDefCon_L"), LossMethodType.GRIDDED_DEFICIT_CONSTANT));
    this.gridGreenAmptItem = new JMenuItem(new SetMethodAction(Messages.getString("LPM_GridGA_L"), LossMethodType.GRIDDED_GREEN_AMPT));
    this.gridScsItem = new JMenuItem(new SetMethodAction(Messages.getString("LPM_GridScs_L"), LossMethodType.GRIDDED_SCS_LOSS));
    this.gridSmaItem = new JMenuItem(new SetMethodAction(Messages.getString("LPM_GridSma_L"), LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT));
    this.initConstItem = new JMenuItem(new SetMethodAction(Messages.getString("LPM_InitConst_L"), LossMethodType.INITIAL_CONSTANT));
    this.scsItem = new JMenuItem(new SetMethodAction(Messages.getString("LPM_Scs_L"), LossMethodType.SCS_LOSS));
    this.layeredGreenAmptItem = new JMenuItem(new SetMethodAction(Messages.getString("LPM_LayeredGA_L"), LossMethodType.LAYERED_GREEN_AMPT));
    this.smithParlangeItem = new JMenuItem(new SetMethodAction(Messages.getString("LPM_SmithParlange_L"), LossMethodType.SMITH_PARLANGE));
    this.smaItem = new JMenuItem(new SetMethodAction(Messages.getString("LPM_Sma_L"), LossMethodType.SOIL_MOISTURE_ACCOUNT));
    this.transformMenu = new JMenu(Messages.getString("PM_Transform_L"));
    this.clarkItem = new JMenuItem(new SetMethodAction(Messages.getString("TPM_Clark_L"), TransformMethod.CLARK));
    this.waveItem = new JMenuItem(new SetMethodAction(Messages.getString("TPM_Wave_L"), TransformMethod.KINEMATIC_WAVE));
    this.modClarkItem = new JMenuItem(new SetMethodAction(Messages.getString("TPM_Mod_L"), TransformMethod.MOD_CLARK));
    this.snyderItem = new JMenuItem(new SetMethodAction(Messages.getString("TPM_Snyder_L"), TransformMethod.SNYDER));
    this.scsTransformItem = new JMenuItem(new SetMethodAction(Messages.getString("TPM_Scs_L"), TransformMethod.SCS_TRANSFORM));
    this.sGraphItem = new JMenuItem(new SetMethodAction(Messages.getString("TPM_SGraph_L"), TransformMethod.S_GRAPH_TRANSFORM));
    this.tabularItem = new JMenuItem(new SetMethodAction(Messages.getString("TPM_Unit_L"), TransformMethod.TABULAR_TRANSFORM));
    this.baseflowMenu = new JMenu(Messages.getString("PM_Baseflow_L"));
    this.boundedItem = new JMenuItem(new SetMethodAction(Messages.getString("BPM_Bound_L"), BaseflowMethod.BOUNDED_RECESSION));
    this.monthlyItem = new JMenuItem(new SetMethodAction(Messages.getString("BPM_Monthly_L"), BaseflowMethod.MONTHLY_CONSTANT));
    this.linearItem = new JMenuItem(new SetMethodAction(Messages.getString("BPM_Linear_L"), BaseflowMethod.LINEAR_RESERVOIR));
    this.recessItem = new JMenuItem(new SetMethodAction(Messages.getString("BPM_Recess_L"), BaseflowMethod.RECESSION));
    this.boussinesqItem = new JMenuItem(new SetMethodAction(Messages.getString("BPM_Boussinesq_L"), BaseflowMethod.NL_BOUSSINESQ));
    this.snowmeltMenu = new JMenu(Messages.getString("PM_Snowmelt_L"));
    this.temperatureIndexItem = new JMenuItem(new SetMethodAction(Messages.getString("SPM_TemperatureIndex_L"), SnowMethod.TEMPERATURE_INDEX));
    this.griddedTemperatureIndexItem = new JMenuItem(
        new SetMethodAction(Messages.getString("SPM_GriddedTemperatureIndex_L"), SnowMethod.GRIDDED_TEMPERATURE_INDEX));
    this.evapotranspirationMenu = new JMenu(Messages.getString("PM_Evapotranspiration_L"));
    this.monthlyEvapItem = new JMenuItem(new SetMethodAction(Messages.getString("EtPM_TemperatureIndex_L"), EvapotranspirationMethod.MONTHLY_EVAP));
    this.erosionMenu = new JMenu(Messages.getString("PM_Erosion_L"));
    this.buildWashItem = new JMenuItem(new SetMethodAction(Messages.getString("EPM_BuildWash_L"), ErosionMethod.BUILD_UP_WASH_OFF));
    this.musleItem = new JMenuItem(new SetMethodAction(Messages.getString("EPM_MUSLE_L"), ErosionMethod.MUSLE));
    this.laDebrisItem = new JMenuItem(new SetMethodAction(Messages.getString("EPM_LA_Debris_Flow_L"), ErosionMethod.LA_DEBRIS_FLOW));
    this.msdpmItem = new JMenuItem(new SetMethodAction(Messages.getString("EPM_MSDPM_L"), ErosionMethod.MSDPM));
    this.usgsLongTermItem = new JMenuItem(new SetMethodAction(Messages.getString("EPM_USGS_LT_L"), ErosionMethod.USGS_LONG_TERM));
    this.usgsEmergencyItem = new JMenuItem(new SetMethodAction(Messages.getString("EPM_USGS_EA_L"), ErosionMethod.USGS_EMERGENCY_ASSESSMENT));
    this.routingMenu = new JMenu(Messages.getString("PM_Routing_L"));
    this.waveRouteItem = new JMenuItem(new SetMethodAction(Messages.getString("RPM_Wave_L"), RouteMethod.KINEMATIC_WAVE_ROUTE));
    this.lagItem = new JMenuItem(new SetMethodAction(Messages.getString("RPM_Lag_L"), RouteMethod.LAG));
    this.lagAndKItem = new JMenuItem(new SetMethodAction(Messages.getString("RPM_LagAndK_L"), RouteMethod.LAG_AND_K));
    this.modifiedPulsItem = new JMenuItem(new SetMethodAction(Messages.getString("RPM_Puls_L"), RouteMethod.MODIFIED_PULS));
    this.muskingumItem = new JMenuItem(new SetMethodAction(Messages.getString("RPM_Musk_L"), RouteMethod.MUSKINGUM));
    this.muskCungeItem = new JMenuItem(new SetMethodAction(Messages.getString("RPM_MuskCunge_L"), RouteMethod.MUSKINGUM_CUNGE));
    this.straddleStaggerItem = new JMenuItem(new SetMethodAction(Messages.getString("RPM_Straddle_L"), RouteMethod.STRADDLE_STAGGER));
    this.normalDepthItem = new JMenuItem(new SetMethodAction(Messages.getString("RPM_NormalDepth_L"), RouteMethod.NORMAL_DEPTH));
    this.channelLossMenu = new JMenu(Messages.getString("PM_ChannelLoss_L"));
    this.constantItem = new JMenuItem(new SetMethodAction(Messages.getString("CPM_Constant_L"), ChannelLossGainComponent.CONSTANT));
    this.percolationItem = new JMenuItem(new SetMethodAction(Messages.getString("CPM_Percolation_L"), ChannelLossGainComponent.PERCOLATION));
    this.channelSedimentMenu = new JMenu(Messages.getString("PM_ChannelSediment_L"));
    this.fischersItem = new JMenuItem(Messages.getString("SPM_Fischers_L"));
    this.linearReservoirItem = new JMenuItem(Messages.getString("SPM_LinRes_L"));
    this.noneItem = new JMenuItem(Messages.getString("SPM_NONE_L"));
    this.swatItem = new JMenuItem(Messages.getString("SPM_SWAT_L"));
    this.changeReachRouteItem = new JMenuItem(Messages.getString("PM_Change_ReachRoute_L"));
    this.changeReachLossItem = new JMenuItem(Messages.getString("PM_Change_ReachLoss_L"));
    this.changeReachSedimentItem = new JMenuItem(Messages.getString("PM_Change_ReachSediment_L"));
    this.changeSubbasinDiscretizationItem = new JMenuItem(Messages.getString("PM_Change_SubbasinDiscretization_L"));
    this.changeSubbasinCanopyItem = new JMenuItem(Messages.getString("PM_Change_SubbasinCanopy_L"));
    this.changeSubbasinSurfaceItem = new JMenuItem(Messages.getString("PM_Change_SubbasinSurface_L"));
    this.changeSubbasinLossItem = new JMenuItem(Messages.getString("PM_Change_SubbasinLoss_L"));
    this.changeSubbasinTransformItem = new JMenuItem(Messages.getString("PM_Change_SubbasinTransform_L"));
    this.changeSubbasinBaseflowItem = new JMenuItem(Messages.getString("PM_Change_SubbasinBaseflow_L"));
    this.changeSubbasinErosionItem = new JMenuItem(Messages.getString("PM_Change_SubbasinErosion_L"));
    this.parametersItem1 = new JMenuItem(new ExportParametersAction());
    this.parametersItem2 = new JMenuItem(new ImportParametersAction());
    this.inventoryItem = new JMenuItem(Messages.getString("PM_Inventory_L"));
    this.computeMenuCO = new JMenu(Messages.getString("CO_Compute_L"));
    this.createMenu = new JMenu(Messages.getString("CO_Create_L"));
    this.createItem1 = new JMenuItem(new CreateSimulationRunAction());
    this.computeItem3 = new JMenuItem(new SimulationRunManagerAction());
    this.calibAidsItem = new JMenuItem(new CalibrationAidsAction(Messages.getString("CO_CalibAids_L")));
    this.createItem2 = new JMenuItem(new CreateOptimizationTrialAction());
    this.computeItem4 = new JMenuItem(new OptimizationTrialManagerAction());
    this.createItem4 = new JMenuItem(new CreateForecastAlternativeAction());
    this.computeItem5 = new JMenuItem(new ForecastAlternativeManagerAction());
    this.createItem5 = new JMenuItem(new CreateUncertaintyAnalysisAction());
    this.computeItem6 = new JMenuItem(new UncertaintyAnalysisManagerAction());
    this.createItem3 = new JMenuItem(new CreateDepthAreaAnalysisAction());
    this.computeItem7 = new JMenuItem(new DepthAreaAnalysisManagerAction());
    this.trialItem = new JMenuItem(new TrialSettingsAction());
    this.forecastItem1 = new JMenuItem(new ForecastBlendingAction());
    this.forecastItem2 = new JMenuItem(new ForecastZonesAction());
    this.forecastParameterTablesMenu = new JMenu(Messages.getString("CO_ForecastParameterTables_L"));
    this.forecastTableItem1 = new JMenuItem(new InitialBaseflowAction());
    this.forecastTableItem2 = new JMenuItem(new InitialReachesAction());
    this.forecastSlidersMenu = new JMenu(Messages.getString("CO_ForecastParameterSliders_L"));
    this.sliderItem1 = new JMenuItem(new BaseflowSlidersAction());
    this.sliderItem2 = new JMenuItem(new ReservoirsAction());
    this.monteCarloItem1 = new JMenuItem(new UncertaintySamplesAction());
    this.monteCarloItem2 = new JMenuItem(new UncertaintyStatisticsAction());
    this.computeItem8 = new JMenuItem(new ComputeCurrentAction());
    // Gets its label from the message here, but buildComputeMenu replaces it by calling setAction
    // with a ClearComputeAction.
    this.computeNoneItem = new JMenuItem(Messages.getString("CO_ComputeNone_L"));
    this.resultsMenu = new JMenu(Messages.getString("RM_Results_L"));
    this.resultsItem1 = new JMenuItem(new GlobalSummaryAction());
    this.resultsItem2 = new JMenuItem(new ElementGraphAction());
    this.resultsItem3 = new JMenuItem(new ElementSummaryAction());
    this.resultsItem4 = new JMenuItem(new ElementTimeSeriesAction());
    this.graphPropsItem = new JMenuItem(Messages.getString("RM_GraphProps_L"));
    this.resultsItem5 = new JMenuItem(new ObservedFlowAction());
    this.resultsItem6 = new JMenuItem(new CompareResultsAction());
    this.resultsItem7 = new JMenuItem(new PreviewGraphAction());
    this.resultsItem8 = new JMenuItem(new PeakFlowGraphAction());
    this.resultsItem9 = new JMenuItem(new DepthAreaGraphAction());
    this.resultsList = new ArrayList();
    this.resultsItem10 = new JMenuItem(new SpatialResultsAction());
    this.resultsItem11 = new JMenuItem(new SpatialAnimationAction());
    this.resultsItem12 = new JMenuItem(new SpatialStatisticsAction());
    this.resultsItem13 = new JMenuItem(new GraphAction());
    this.resultsItem14 = new JMenuItem(new SummaryTableAction());
    this.resultsItem15 = new JMenuItem(new TimeSeriesTableAction());
    this.peakFlowSummaryItem = new JMenuItem(Messages.getString("RM_Daa_PeakFlowSummary_L"));
    this.selectPointMenu = new JMenu(Messages.getString("RM_Daa_SelectPoint_L"));
    this.selectPointItem1 = new JMenuItem(new DepthAreaPointGraphAction());
    this.selectPointItem2 = new JMenuItem(new DepthAreaPointSummaryAction());
    this.selectPointItem3 = new JMenuItem(new DepthAreaPointTableAction());
    this.toolsMenu = new JMenu(Messages.getString("TM_Tools_L"));
    this.dataMenu = new JMenu(Messages.getString("TM_Data_L"));
    this.normalizerItem = new JMenuItem(Messages.getString("TM_Data_Normalizer_L"));
    this.reportsMenu = new JMenu(Messages.getString("TM_Reports_L"));
    this.basinModelReportItem = new JMenuItem(Messages.getString("TM_Reports_BasinModel_L"));
    this.simRunReportItem = new JMenuItem(Messages.getString("TM_Reports_SimRun_L"));
    this.standardReportItem = new JMenuItem(Messages.getString("TM_Reports_Standard_L"));
    this.statisticsReportItem = new JMenuItem(Messages.getString("TM_Reports_Statistics_L"));
    this.reachTablesMenu = new JMenu(Messages.getString("TM_ReachTables_L"));
    this.reachTablesItem = new JMenuItem(Messages.getString("TM_ReachTablesEOAW_L"));
    this.reservoirTablesMenu = new JMenu(Messages.getString("TM_ReservoirTables_L"));
    this.reservoirTablesItem1 = new JMenuItem(Messages.getString("TM_ReservoirTablesESO_L"));
    this.reservoirTablesItem2 = new JMenuItem(Messages.getString("TM_ReservoirTablesEAO_L"));
    this.parameterSampleItem = new JMenuItem(Messages.getString("TM_ParameterSample_L"));
    this.deleteItem = new JMenuItem(Messages.getString("TM_Delete_L"));
    this.toolsSettingsItem = new JMenuItem(Messages.getString("TM_Settings_L"));
    this.helpMenu = new JMenu(Messages.getString("HM_Help_L"));
    this.quickHelpItem = new JMenuItem(Messages.getString("HM_Quick_L"));
    this.userGuideItem = new JMenuItem(Messages.getString("HM_User_L"));
    this.techRefItem = new JMenuItem(Messages.getString("HM_TechRef_L"));
    this.appGuideItem = new JMenuItem(Messages.getString("HM_AppGuide_L"));
    this.samplesItem = new JMenuItem(Messages.getString("HM_Samples_L"));
    this.licenseItem = new JMenuItem(Messages.getString("HM_License_L"));
    this.aboutHelpItem = new JMenuItem(Messages.getString("HM_About_L"));
    // All toolbars start empty. buildLayout adds their buttons and decides which toolbars enter
    // the toolbar panel.
    this.toolbarPanel = new JToolBar();
    this.fileToolbar = new JToolBar(Messages.getString("MainFrame_FileToolbarTitle"));
    this.componentToolbar = new JToolBar(Messages.getString("MainFrame_ComponentToolbarTitle"));
    this.toolButtonGroup = new ButtonGroup();
    this.computeToolbar = new JToolBar(Messages.getString("MainFrame_ComputeToolbarTitle"));

    this.twoDToolbar = new TwoDToolbar();

    this.resultsToolbar = new AnimationToolbar();
  }

  /**
   * Returns at once: MainFrameStarter runs later on the event thread, so the Swing startup work
   * happens there rather than on the caller's thread.
   */
  public void startMainFrame() {
    SwingUtilities.invokeLater(new MainFrameStarter(this));
  }

  /**
   * Position 2 is the save button only because buildLayout adds new, open, save and print in that
   * order. Before buildLayout runs, Container.getComponent throws ArrayIndexOutOfBoundsException.
   */
  final AbstractButton getSaveButton() {
    return (AbstractButton) this.fileToolbar.getComponent(2);
  }

  /**
   * This is the same component that internalFrameDeactivated reaches through
   * fileToolbar.getComponent(3).
   */
  private AbstractButton getPrintButton() {
    return (AbstractButton) this.fileToolbar.getComponent(3);
  }

  /**
   * Tool buttons by position, as buildLayout adds them: 0 arrow, 1 zoom, 2 subbasin, 3 reach, 4
   * reservoir, 5 junction, 6 diversion, 7 source, 8 sink, 9 break point. Reordering those adds
   * changes what every accessor returns.
   */
  private AbstractButton componentButton0() {
    return (AbstractButton) this.componentToolbar.getComponent(0);
  }

  private AbstractButton componentButton1() {
    return (AbstractButton) this.componentToolbar.getComponent(1);
  }

  private AbstractButton componentButton2() {
    return (AbstractButton) this.componentToolbar.getComponent(2);
  }

  private AbstractButton componentButton3() {
    return (AbstractButton) this.componentToolbar.getComponent(3);
  }

  private AbstractButton componentButton4() {
    return (AbstractButton) this.componentToolbar.getComponent(4);
  }

  private AbstractButton componentButton5() {
    return (AbstractButton) this.componentToolbar.getComponent(5);
  }

  private AbstractButton componentButton6() {
    return (AbstractButton) this.componentToolbar.getComponent(6);
  }

  private AbstractButton componentButton7() {
    return (AbstractButton) this.componentToolbar.getComponent(7);
  }

  private AbstractButton componentButton8() {
    return (AbstractButton) this.componentToolbar.getComponent(8);
  }

  private AbstractButton componentButton9() {
    return (AbstractButton) this.componentToolbar.getComponent(9);
  }

  /**
   * Position 10 follows the ten tool buttons; the cast fails if another component is inserted
   * before it.
   */
  final JComboBox getComponentComboBox() {
    return (JComboBox) this.componentToolbar.getComponent(10);
  }

  /**
   * The compute combo is the first component of the compute toolbar. The current-label setters and
   * resetComputeCombo all read it through here.
   */
  final JComboBox getComputeComboBox() {
    return (JComboBox) this.computeToolbar.getComponent(0);
  }

  /**
   * The five compute buttons, firstComputeButton to fifthComputeButton, at the positions 1 to 5
   * where buildLayout adds them.
   */
  final AbstractButton computeButton1() {
    return (AbstractButton) this.computeToolbar.getComponent(1);
  }

  final AbstractButton computeButton2() {
    return (AbstractButton) this.computeToolbar.getComponent(2);
  }

  final AbstractButton computeButton3() {
    return (AbstractButton) this.computeToolbar.getComponent(3);
  }

  final AbstractButton computeButton4() {
    return (AbstractButton) this.computeToolbar.getComponent(4);
  }

  final AbstractButton computeButton5() {
    return (AbstractButton) this.computeToolbar.getComponent(5);
  }

  /**
   * Must run after the constructor and before anything reads toolbar positions. It fills the file
   * and component toolbars, groups and selects the tools, fills the compute toolbar, builds the
   * menus, creates the explorer and desktop, and fills the toolbar panel. It restores geometry
   * last, because that step needs the split pane, explorer and desktop to exist.
   */
  final void buildLayout() throws Exception {
    this.contentPanel = ((JPanel) getContentPane());
    this.contentPanel.setLayout(new BorderLayout());
    this.contentPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    this.fileToolbar.setFloatable(true);
    // The add order fixes the positions used by getSaveButton and getPrintButton.
    this.fileToolbar.add(MainFrameSupport.newButton());
    this.fileToolbar.add(MainFrameSupport.openButton());
    this.fileToolbar.add(MainFrameSupport.saveButton());
    this.fileToolbar.add(MainFrameSupport.printButton());
    this.componentToolbar.setFloatable(true);
    // Ten tool buttons, then the zone combo; componentButton0 to 9 and getComponentComboBox read
    // these positions.
    this.componentToolbar.add(MainFrameSupport.arrowToolButton());
    this.componentToolbar.add(MainFrameSupport.zoomToolButton());
    this.componentToolbar.add(MainFrameSupport.subbasinToolButton());
    this.componentToolbar.add(MainFrameSupport.reachToolButton());
    this.componentToolbar.add(MainFrameSupport.reservoirToolButton());
    this.componentToolbar.add(MainFrameSupport.junctionToolButton());
    this.componentToolbar.add(MainFrameSupport.diversionToolButton());
    this.componentToolbar.add(MainFrameSupport.sourceToolButton());
    this.componentToolbar.add(MainFrameSupport.sinkToolButton());
    this.componentToolbar.add(MainFrameSupport.breakPointToolButton());
    this.componentToolbar.add(MainFrameSupport.zoneConfigComboBox());
    // Grouping comes after every add because componentButtonN can only read buttons already in the
    // toolbar.
    this.toolButtonGroup.add(componentButton0());
    this.toolButtonGroup.add(componentButton1());
    this.toolButtonGroup.add(componentButton2());
    this.toolButtonGroup.add(componentButton3());
    this.toolButtonGroup.add(componentButton4());
    this.toolButtonGroup.add(componentButton5());
    this.toolButtonGroup.add(componentButton6());
    this.toolButtonGroup.add(componentButton7());
    this.toolButtonGroup.add(componentButton8());
    this.toolButtonGroup.add(componentButton9());
    // Selects and clicks the arrow tool, so the select tool is active from the start and the
    // button's action runs as on a user click.
    selectDefaultTool();

    this.computeToolbar.setFloatable(true);
    // Combo first, then five buttons, matching getComputeComboBox and computeButton1 to
    // computeButton5.
    this.computeToolbar.add(MainFrameSupport.computeComboBox());
    this.computeToolbar.add(MainFrameSupport.firstComputeButton());
    this.computeToolbar.add(MainFrameSupport.secondComputeButton());
    this.computeToolbar.add(MainFrameSupport.thirdComputeButton());
    this.computeToolbar.add(MainFrameSupport.fourthComputeButton());
    this.computeToolbar.add(MainFrameSupport.fifthComputeButton());
    // The desktop is created further down in this method. Here getActiveMapFrame finds desktopPane
    // null, catches the NullPointerException and returns null, so the calls below act on no frame.
    if (MainFrameSupport.isMapOpen() && MainFrameSupport.isMapActive()) {
      refreshViewItems();
      updateNavigationTools(getActiveMapFrame());
      updateElementTools(getActiveMapFrame());
      this.twoDToolbar.setActiveFrame(getActiveMapFrame());
    }
    // Queued, so it runs after buildLayout returns, when the desktop and explorer exist.
    refreshComponentTools();

    // Menus are built and filled before the bar is installed on the frame.
    addMenuActions();
    setJMenuBar(this.menuBar);

    this.explorerPanel = new ExplorerPane(this.projectManager, this);
    this.explorerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    // Selections in explorer tree 2 reach valueChanged, which queues refreshComponentTools.
    this.explorerPanel.getTree(2).getSelectionModel().addTreeSelectionListener(this);

    this.desktopPane = new DesktopPanel(this.projectManager, this);
    this.desktopPane.setBorder(null);

    // Orientation 1 is JSplitPane.HORIZONTAL_SPLIT: the explorer sits on the left and the desktop
    // on the right.
    this.mainSplitPane = new JSplitPane(1, this.explorerPanel, this.desktopPane);
    this.mainSplitPane.setDividerSize(5);
    this.mainSplitPane.setBorder(null);

    // The outer panel stays fixed while each inner toolbar may float.
    this.toolbarPanel.setFloatable(false);
    this.toolbarPanel.setLayout(new ToolbarLayout(3));
    // Shown toolbars enter in the fixed order file, component, compute, 2D, spatial results. Later
    // inserts count the shown toolbars before them to keep this order.
    if (UserPreferences.getInstance().isFileToolbarShown()) {
      this.toolbarPanel.add(this.fileToolbar);
    }
    if (UserPreferences.getInstance().isComponentToolbarShown()) {
      this.toolbarPanel.add(this.componentToolbar);
    }
    if (UserPreferences.getInstance().isComputeToolbarShown()) {
      this.toolbarPanel.add(this.computeToolbar);
    }
    if (UserPreferences.getInstance().isTwoDToolbarShown()) {
      this.toolbarPanel.add(this.twoDToolbar);
    }
    if (UserPreferences.getInstance().isSpatialResultsToolbarShown()) {
      this.toolbarPanel.add(this.resultsToolbar);
    }

    this.contentPanel.add(this.toolbarPanel, "North");
    this.contentPanel.add(this.mainSplitPane, "Center");
    // Runs last because it sizes the frame and sets dividers on the split pane, explorer and
    // desktop created above.
    restoreWindowState();
  }

  /**
   * Goes through the menu item, so the item's enabled state gates the action and doClick fires
   * ClearSelectionAction as a user click would.
   */
  public void clearSelectionAction() {
    if (this.clearSelectionItem.isEnabled()) {
      this.clearSelectionItem.doClick();
    }
  }

  /**
   * Refresh wrappers like these only queue a task. Each call queues its own run, so three calls in
   * a row refresh three times, and the task reads model state when it runs, not when it was
   * queued.
   */
  void refreshTitle() {
    SwingUtilities.invokeLater(new RefreshTitleTask(this));
  }

  void refreshStatus() {
    SwingUtilities.invokeLater(new RefreshStatusTask(this));
  }

  void refreshMessages() {
    SwingUtilities.invokeLater(new RefreshMessagesTask(this));
  }

  void refreshToolbars() {
    SwingUtilities.invokeLater(new RefreshToolbarsTask(this));
  }

  /**
   * Showing the file toolbar always inserts at position 0, since it comes first in the fixed
   * order.
   */
  void setToolbarFileVisible(boolean visible) {
    if (visible) {
      SwingUtilities.invokeLater(() -> {
        MainFrame.this.toolbarPanel.add(MainFrame.this.fileToolbar, 0);

        // revalidate recomputes the panel layout after the add and repaint redraws it. Without
        // them the change may not show until the next layout pass.
        MainFrame.this.toolbarPanel.revalidate();
        MainFrame.this.toolbarPanel.repaint();
      });
    } else {
      SwingUtilities.invokeLater(() -> {
        // a floating toolbar sits in its own window, which is closed instead
        if (((BasicToolBarUI) MainFrame.this.fileToolbar.getUI()).isFloating()) {
          Container parent = MainFrame.this.fileToolbar.getParent();
          boolean at_top = false;
          // Climbs from the toolbar's parent until it reaches the Window holding the floating
          // toolbar, then hides and disposes that window.
          while (!at_top) {
            parent = parent.getParent();
            if ((parent instanceof Window)) {
              at_top = true;
            }
          }
          parent.setVisible(false);
          ((Window) parent).dispose();
        } else {
          MainFrame.this.toolbarPanel.remove(MainFrame.this.fileToolbar);

          MainFrame.this.toolbarPanel.revalidate();
          MainFrame.this.toolbarPanel.repaint();
        }
      });
    }
  }

  /**
   * The insert position counts the file toolbar when its preference says it is shown: with it
   * shown, the component toolbar goes to position 1, otherwise to 0. Container.add also takes the
   * toolbar out of any old parent, such as a disposed floating window.
   */
  void setToolbarComponentVisible(boolean visible) {
    if (visible) {
      SwingUtilities.invokeLater(() -> {
        int current = 0;

        if (UserPreferences.getInstance().isFileToolbarShown()) {
          current++;
        }
        MainFrame.this.toolbarPanel.add(MainFrame.this.componentToolbar, current);

        MainFrame.this.toolbarPanel.revalidate();
        MainFrame.this.toolbarPanel.repaint();
      });
    } else {
      SwingUtilities.invokeLater(() -> {
        if (((BasicToolBarUI) MainFrame.this.componentToolbar.getUI()).isFloating()) {
          Container parent = MainFrame.this.componentToolbar.getParent();
          boolean at_top = false;
          while (!at_top) {
            parent = parent.getParent();
            if ((parent instanceof Window)) {
              at_top = true;
            }
          }
          parent.setVisible(false);
          ((Window) parent).dispose();
        } else {
          MainFrame.this.toolbarPanel.remove(MainFrame.this.componentToolbar);

          MainFrame.this.toolbarPanel.revalidate();
          MainFrame.this.toolbarPanel.repaint();
        }
      });
    }
  }

  /**
   * The position counts the shown file and component toolbars: file shown and component hidden
   * gives 1, and both shown gives 2.
   */
  void setToolbarComputeVisible(boolean visible) {
    if (visible) {
      SwingUtilities.invokeLater(() -> {
        int current = 0;

        if (UserPreferences.getInstance().isFileToolbarShown()) {
          current++;
        }
        if (UserPreferences.getInstance().isComponentToolbarShown()) {
          current++;
        }
        MainFrame.this.toolbarPanel.add(MainFrame.this.computeToolbar, current);

        MainFrame.this.toolbarPanel.revalidate();
        MainFrame.this.toolbarPanel.repaint();
      });
    } else {
      SwingUtilities.invokeLater(() -> {
        if (((BasicToolBarUI) MainFrame.this.computeToolbar.getUI()).isFloating()) {
          Container parent = MainFrame.this.computeToolbar.getParent();
          boolean at_top = false;
          while (!at_top) {
            parent = parent.getParent();
            if ((parent instanceof Window)) {
              at_top = true;
            }
          }
          parent.setVisible(false);
          ((Window) parent).dispose();
        } else {
          MainFrame.this.toolbarPanel.remove(MainFrame.this.computeToolbar);

          MainFrame.this.toolbarPanel.revalidate();
          MainFrame.this.toolbarPanel.repaint();
        }
      });
    }
  }

  /**
   * The position counts the shown file, component and compute toolbars, so with all three shown
   * the 2D toolbar goes to position 3.
   */
  void setToolbarTwoDVisible(boolean visible) {
    if (visible) {
      SwingUtilities.invokeLater(() -> {
        int i = 0;

        if (UserPreferences.getInstance().isFileToolbarShown()) {
          i++;
        }
        if (UserPreferences.getInstance().isComponentToolbarShown()) {
          i++;
        }
        if (UserPreferences.getInstance().isComputeToolbarShown()) {
          i++;
        }
        MainFrame.this.toolbarPanel.add(MainFrame.this.twoDToolbar, i);

        MainFrame.this.toolbarPanel.revalidate();
        MainFrame.this.toolbarPanel.repaint();
      });
    } else {
      SwingUtilities.invokeLater(() -> {
        if (((BasicToolBarUI) MainFrame.this.twoDToolbar.getUI()).isFloating()) {
          Container parent = MainFrame.this.twoDToolbar.getParent();
          boolean at_top = false;
          while (!at_top) {
            parent = parent.getParent();
            if ((parent instanceof Window)) {
              at_top = true;
            }
          }
          parent.setVisible(false);
          ((Window) parent).dispose();
        } else {
          MainFrame.this.toolbarPanel.remove(MainFrame.this.twoDToolbar);

          MainFrame.this.toolbarPanel.revalidate();
          MainFrame.this.toolbarPanel.repaint();
        }
      });
    }
  }

  /**
   * The position counts the four toolbars before it. With file and 2D shown and the other two
   * hidden, the spatial results toolbar goes to position 2.
   */
  void setToolbarSpatialResultsVisible(boolean visible) {
    if (visible) {
      SwingUtilities.invokeLater(() -> {
        int i = 0;

        if (UserPreferences.getInstance().isFileToolbarShown()) {
          i++;
        }
        if (UserPreferences.getInstance().isComponentToolbarShown()) {
          i++;
        }
        if (UserPreferences.getInstance().isComputeToolbarShown()) {
          i++;
        }
        if (UserPreferences.getInstance().isTwoDToolbarShown()) {
          i++;
        }
        MainFrame.this.toolbarPanel.add(MainFrame.this.resultsToolbar, i);

        MainFrame.this.toolbarPanel.revalidate();
        MainFrame.this.toolbarPanel.repaint();
      });
    } else {
      SwingUtilities.invokeLater(() -> {
        if (((BasicToolBarUI) MainFrame.this.resultsToolbar.getUI()).isFloating()) {
          Container parent = MainFrame.this.resultsToolbar.getParent();
          boolean at_top = false;
          while (!at_top) {
            parent = parent.getParent();
            if ((parent instanceof Window)) {
              at_top = true;
            }
          }
          parent.setVisible(false);
          ((Window) parent).dispose();
        } else {
          MainFrame.this.toolbarPanel.remove(MainFrame.this.resultsToolbar);

          MainFrame.this.toolbarPanel.revalidate();
          MainFrame.this.toolbarPanel.repaint();
        }
      });
    }
  }

  /**
   * Relies on the constructor always storing an AnimationToolbar in the JToolBar field.
   */
  public AnimationToolbar getResultsToolbar() {
    return (AnimationToolbar) this.resultsToolbar;
  }

  /**
   * confirmExit first shows the dialogs and always agrees. Geometry is then saved before the
   * interface shuts down, so the saved values come from the frame still on screen.
   */
  final void exitApplication() {
    if (confirmExit()) {
      saveWindowState();
      Hms.shutdownInterface();
    }
  }

  /**
   * Selecting and then clicking the arrow button makes the group state and the button's action
   * agree, as if the user had picked the arrow.
   */
  public void selectDefaultTool() {
    componentButton0().setSelected(true);
    componentButton0().doClick();
  }

  /**
   * Queued like the other refreshers; the task receives the flag exactly as passed.
   */
  public void setViewsVisible(boolean visible) {
    SwingUtilities.invokeLater(new ViewsVisibilityTask(this, visible));
  }

  /**
   * 201 is WindowEvent.WINDOW_CLOSING. The close box goes to exitApplication, and the superclass
   * processing is skipped for that event; every other window event is passed on.
   */
  @Override
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == 201) {
      exitApplication();
    } else {
      super.processWindowEvent(e);
    }
  }

  /**
   * Tears down every project-bound view, including the basin, met and selection ones, clears the
   * forecast and depth-area listeners and closes project dialogs. For a non-null project only the
   * per-project views are rebuilt here; the basin, met and selection views wait for setBasinProxy,
   * setMetProxy and setDataSelection. A null project leaves everything detached, which
   * resetAllViews relies on.
   */
  private void setProject(Project p) {
    if (this.runManagerView != null) {
      // Detaching before dropping the reference stops the old listener from receiving events from
      // the old project's model.
      this.runManagerView.detach();
      this.runManagerView = null;
    }
    if (this.zoneView != null) {
      this.zoneView.detach();
      this.zoneView = null;
    }
    if (this.basinView != null) {
      this.basinView.detach();
      this.basinView = null;
    }
    if (this.metView != null) {
      this.metView.detach();
      this.metView = null;
    }
    if (this.subbasinView != null) {
      this.subbasinView.detach();
      this.subbasinView = null;
    }
    if (this.reachView != null) {
      this.reachView.detach();
      this.reachView = null;
    }
    if (this.reservoirView != null) {
      this.reservoirView.detach();
      this.reservoirView = null;
    }
    if (this.runView != null) {
      this.runView.detach();
      this.runView = null;
    }
    if (this.optimizationView != null) {
      this.optimizationView.detach();
      this.optimizationView = null;
    }
    if (this.depthAreaView != null) {
      this.depthAreaView.detach();
      this.depthAreaView = null;
    }
    if (this.forecastView != null) {
      this.forecastView.detach();
      this.forecastView = null;
    }
    if (this.monteCarloView != null) {
      this.monteCarloView.detach();
      this.monteCarloView = null;
    }
    if (this.selectionView != null) {
      this.selectionView.detach();
      this.selectionView = null;
    }
    // Cleared even when the new project is null, so no forecast or depth-area listener outlives
    // its project.
    clearDepthAreaFrames();
    clearForecastFrames();

    Hms.hmsDialogManager().closeProjectDialogs();
    if (p != null) {
      this.runManagerView = new ProjectChangeListener(this, p);
      // zoneView listens to the registry's zone manager, not to a manager of the project.
      this.zoneView = new ZoneListener(this, ModelRegistry.getZoneManager());

      this.runView = new RunManagerListener(this, p.getRunManager());
      this.optimizationView = new OptimizationManagerListener(this, p.getOptimizationManager());

      this.depthAreaView = new DepthAreaManagerListener(this, p.getDepthAreaAnalysisManager());
      this.forecastView = new ForecastManagerListener(this, p.getForecastManager());

      this.monteCarloView = new MonteCarloManagerListener(this, p.getMonteCarloManager());

      // Rebuilt from the new project's managers; each load also clears any earlier entries.
      loadDepthAreaFrames();
      loadForecastFrames();
    }
    // the compute box (once the toolbar holds it) lists the computes of this project only
    SwingUtilities.invokeLater(() -> {
      // The guard matters on the constructor's call, because the task may run before buildLayout
      // has put the combo into the compute toolbar.
      if (this.computeToolbar != null && this.computeToolbar.getComponentCount() > 0) {
        new ComboIndexSelector(this).run();
      }
    });
  }

  /**
   * Returns the combo to its first entry. When that entry is already selected the call is skipped,
   * so the combo's listeners get no selection call for it.
   */
  final void resetComputeCombo() {
    JComboBox combo = getComputeComboBox();
    if (combo.getSelectedIndex() == 0) {
      return;
    }
    combo.setSelectedIndex(0);
  }

  /**
   * Builds the entry text as the run prefix message, a space and the label, and selects it only if
   * it differs from the current entry. If the combo is not editable, a text with no matching entry
   * leaves the selection unchanged.
   */
  private void setCurrentRunLabel(String label) {
    String combo_text = Messages.getString("MainFrame_CurrentCompute_Run").concat(" " + label);
    JComboBox combo = getComputeComboBox();
    if (((String) combo.getSelectedItem()).compareTo(combo_text) == 0) {
      return;
    }
    combo.setSelectedItem(combo_text);
  }

  /**
   * Same comparison as setCurrentRunLabel, but with the trial prefix.
   */
  private void setCurrentTrialLabel(String label) {
    String combo_text = Messages.getString("MainFrame_CurrentCompute_Trial").concat(" " + label);
    JComboBox combo = getComputeComboBox();
    if (((String) combo.getSelectedItem()).compareTo(combo_text) == 0) {
      return;
    }
    combo.setSelectedItem(combo_text);
  }

  private void setCurrentForecastLabel(String label) {
    String combo_text = Messages.getString("MainFrame_CurrentCompute_Forecast").concat(" " + label);
    JComboBox combo = getComputeComboBox();
    if (((String) combo.getSelectedItem()).compareTo(combo_text) == 0) {
      return;
    }
    combo.setSelectedItem(combo_text);
  }

  private void setCurrentDepthAreaLabel(String label) {
    String combo_text = Messages.getString("MainFrame_CurrentCompute_DepthArea").concat(" " + label);
    JComboBox combo = getComputeComboBox();
    if (((String) combo.getSelectedItem()).compareTo(combo_text) == 0) {
      return;
    }
    combo.setSelectedItem(combo_text);
  }

  private void setCurrentUncertaintyLabel(String label) {
    String combo_text = Messages.getString("MainFrame_CurrentCompute_Uncertainty").concat(" " + label);
    JComboBox combo = getComputeComboBox();
    if (((String) combo.getSelectedItem()).compareTo(combo_text) == 0) {
      return;
    }
    combo.setSelectedItem(combo_text);
  }

  /**
   * Queued; the task reads the current compute when it runs.
   */
  void refreshComputeState() {
    SwingUtilities.invokeLater(new ComputeStateTask(this));
  }

  /**
   * Passes the name to the queued task unchanged.
   */
  void selectCompute(String name) {
    SwingUtilities.invokeLater(new SelectComputeTask(this, name));
  }

  /**
   * Used by resetAllViews; all four refreshes are queued and run in this order.
   */
  private void refreshPanels() {
    refreshResultsView();
    clearMetItems();
    clearComponentItems();
    clearBasinItems();
  }

  /**
   * Queues six refreshes in this order, component tools first and view items last.
   */
  void refreshSelectionState() {
    refreshComponentTools();
    updateSelectionItems();
    refreshElementItems();
    refreshComponentItems();
    updateClipboardItems();
    refreshViewItems();
  }

  /**
   * Reads the current compute now, on the caller's thread, and hands that snapshot to the task. A
   * compute change that happens before the task runs is not seen by it.
   */
  public void refreshResultsMenu() {
    ComputeResult result = ModelRegistry.getCurrentCompute();
    SwingUtilities.invokeLater(new ResultsMenuTask(this, result));
  }

  /**
   * Wires the exit item, decides mnemonics once from the messages, and builds the menus in
   * menu-bar order. It then queues the file, map and view enablement.
   */
  private void addMenuActions() {
    this.exitItem.addActionListener(new FrameActionListener(this));
    boolean useMnemonic = false;
    // Mnemonics are used only when the message says yes, in any letter case. The key map is
    // WHEN_IN_FOCUSED_WINDOW (2), and the stroke is the Alt key pressed with the Alt modifier (8),
    // bound to the action name repaint.
    if (Messages.getString("FI_File_UseMnemonic").equalsIgnoreCase("yes")) {
      useMnemonic = true;
      getRootPane().getInputMap(2).put(KeyStroke.getKeyStroke(KeyEvent.VK_ALT, 8, false),
          "repaint");
    }
    // Each build method appends its menu to the bar, so this call order is the left-to-right order
    // of the menus.
    buildFileMenu(useMnemonic);
    buildEditMenu(useMnemonic);
    buildViewMenu(useMnemonic);
    buildComponentsMenu(useMnemonic);
    buildGisMenu(useMnemonic);
    buildParametersMenu(useMnemonic);
    buildComputeMenu(useMnemonic);
    buildResultsMenu(useMnemonic);
    buildToolsMenu(useMnemonic);
    buildHelpMenu(useMnemonic);

    // Queued, so these run once the menus are filled and the current event-thread task has ended.
    enableFileItems();
    enableMapItems();
    refreshViewItems();
  }

  /**
   * The HDF import item is created inline and has no field, so nothing else can enable or disable
   * it.
   */
  private void buildFileMenu(boolean useMnemonic) {
    this.fileMenu.add(this.newItem);

    this.fileMenu.add(this.openItem);

    this.importMenu.add(this.importItem1);
    this.importMenu.add(this.importItem2);
    this.importMenu.add(this.importItem3);
    this.importMenu.add(this.importItem4);
    this.importMenu.add(new JMenuItem(new ImportHdfAction()));
    this.importMenu.addSeparator();
    this.importMenu.add(this.importItem5);
    this.importMenu.add(this.importItem6);
    this.importMenu.addSeparator();
    this.importMenu.add(this.importItem7);
    this.fileMenu.add(this.importMenu);

    this.exportMenu.add(this.exportItem);
    this.fileMenu.add(this.exportMenu);

    this.fileMenu.addSeparator();
    this.fileMenu.add(this.fileItem1);
    this.fileMenu.add(this.fileItem2);
    this.fileMenu.add(this.fileItem3);
    this.fileMenu.add(this.fileItem4);

    this.fileMenu.addSeparator();
    // Print starts disabled; updatePrintItems enables it when a printable frame is activated.
    this.fileItem5.setEnabled(false);
    this.fileMenu.add(this.fileItem5);

    this.fileMenu.addSeparator();
    this.fileMenu.add(this.exitItem);
    // Recent projects go last, because refreshRecentProjects appends its items at the end of the
    // file menu; nothing may be added after this block. With an empty list at build time, neither
    // a separator nor items are added here.
    if (!this.projectManager.recentProjectList().isEmpty()) {
      this.fileMenu.addSeparator();
      refreshRecentProjects();
    }
    if (useMnemonic) {
      this.fileMenu.setMnemonic('F');
    }
    this.menuBar.add(this.fileMenu);
  }

  /**
   * Removes the previous four recent items, appends four new hidden ones, and shows each whose
   * list entry has a non-empty name. A list of two shows items 1 and 2 with entries 0 and 1 and
   * keeps 3 and 4 hidden. Entries beyond the fourth are never shown, and an empty list leaves all
   * four hidden.
   */
  void refreshRecentProjects() {
    SwingUtilities.invokeLater(() -> {
      // Read on the event thread when the task runs, not when refreshRecentProjects was called.
      ArrayList recentList = MainFrame.this.projectManager.recentProjectList();

      // On the first run the fields are still null, and Optional skips the removal.
      Optional.ofNullable(MainFrame.this.recentProjectItem1).ifPresent(item -> MainFrame.this.fileMenu.remove(item));
      Optional.ofNullable(MainFrame.this.recentProjectItem2).ifPresent(item -> MainFrame.this.fileMenu.remove(item));
      Optional.ofNullable(MainFrame.this.recentProjectItem3).ifPresent(item -> MainFrame.this.fileMenu.remove(item));
      Optional.ofNullable(MainFrame.this.recentProjectItem4).ifPresent(item -> MainFrame.this.fileMenu.remove(item));

      MainFrame.this.recentProjectItem1 = new JMenuItem();
      MainFrame.this.fileMenu.add(MainFrame.this.recentProjectItem1);
      MainFrame.this.recentProjectItem2 = new JMenuItem();
      MainFrame.this.fileMenu.add(MainFrame.this.recentProjectItem2);
      MainFrame.this.recentProjectItem3 = new JMenuItem();
      MainFrame.this.fileMenu.add(MainFrame.this.recentProjectItem3);
      MainFrame.this.recentProjectItem4 = new JMenuItem();
      MainFrame.this.fileMenu.add(MainFrame.this.recentProjectItem4);

      MainFrame.this.recentProjectItem1.setVisible(false);
      MainFrame.this.recentProjectItem2.setVisible(false);
      MainFrame.this.recentProjectItem3.setVisible(false);
      MainFrame.this.recentProjectItem4.setVisible(false);

      if (!recentList.isEmpty()) {
        if (recentList.size() >= 4) {
          RecentProject node = (RecentProject) recentList.get(3);
          // A null entry or an empty name keeps the slot hidden rather than showing a blank item.
          if ((node != null) && (node.getName() != null) && (node.getName().length() > 0)) {
            OpenRecentProjectAction action = new OpenRecentProjectAction(node.getName(), node.getPath());
            MainFrame.this.recentProjectItem4.setAction(action);
            MainFrame.this.recentProjectItem4.setVisible(true);
          } else {
            MainFrame.this.recentProjectItem4.setVisible(false);
          }
        } else {
          MainFrame.this.recentProjectItem4.setVisible(false);
        }
        if (recentList.size() >= 3) {
          RecentProject node = (RecentProject) recentList.get(2);
          if ((node != null) && (node.getName() != null) && (node.getName().length() > 0)) {
            OpenRecentProjectAction action = new OpenRecentProjectAction(node.getName(), node.getPath());
            MainFrame.this.recentProjectItem3.setAction(action);
            MainFrame.this.recentProjectItem3.setVisible(true);
          } else {
            MainFrame.this.recentProjectItem3.setVisible(false);
          }
        } else {
          MainFrame.this.recentProjectItem3.setVisible(false);
        }
        if (recentList.size() >= 2) {
          RecentProject node = (RecentProject) recentList.get(1);
          if ((node != null) && (node.getName() != null) && (node.getName().length() > 0)) {
            OpenRecentProjectAction action = new OpenRecentProjectAction(node.getName(), node.getPath());
            MainFrame.this.recentProjectItem2.setAction(action);
            MainFrame.this.recentProjectItem2.setVisible(true);
          } else {
            MainFrame.this.recentProjectItem2.setVisible(false);
          }
        } else {
          MainFrame.this.recentProjectItem2.setVisible(false);
        }
        if (recentList.size() >= 1) {
          RecentProject node = (RecentProject) recentList.get(0);
          if ((node != null) && (node.getName() != null) && (node.getName().length() > 0)) {
            OpenRecentProjectAction action = new OpenRecentProjectAction(node.getName(), node.getPath());
            MainFrame.this.recentProjectItem1.setAction(action);
            MainFrame.this.recentProjectItem1.setVisible(true);
          } else {
            MainFrame.this.recentProjectItem1.setVisible(false);
          }
        } else if (MainFrame.this.recentProjectItem1 != null) {
          MainFrame.this.recentProjectItem1.setVisible(false);
        }
      }
    });
  }

  /**
   * The accelerators use key codes 88, 67, 86 and 65 (VK_X, VK_C, VK_V, VK_A) with modifier 2
   * (CTRL_MASK), giving Ctrl+X, Ctrl+C, Ctrl+V and Ctrl+A.
   */
  private void buildEditMenu(boolean useMnemonic) {
    this.cutItem.setAccelerator(KeyStroke.getKeyStroke(88, 2));

    this.cutItem.addActionListener(new CutListener(this));
    this.editMenu.add(this.cutItem);
    this.copyItem.setAccelerator(KeyStroke.getKeyStroke(67, 2));

    this.copyItem.addActionListener(new CopyListener(this));
    this.editMenu.add(this.copyItem);
    this.pasteItem.setAccelerator(KeyStroke.getKeyStroke(86, 2));

    this.pasteItem.addActionListener(new PasteListener(this));
    this.editMenu.add(this.pasteItem);
    // Queued; the clipboard items are set from the selection state once the task runs.
    updateClipboardItems();

    this.editMenu.addSeparator();
    this.selectAllItem.setAccelerator(KeyStroke.getKeyStroke(65, 2));

    this.selectAllItem.addActionListener(new SelectAllListener(this));
    this.editMenu.add(this.selectAllItem);
    this.selectUpstreamItem.addActionListener(new SelectUpstreamListener(this));
    this.editMenu.add(this.selectUpstreamItem);
    this.invertSelectionItem.addActionListener(new InvertSelectionListener(this));
    this.editMenu.add(this.invertSelectionItem);
    this.clearItem.addActionListener(new ClearSelectionListener(this));
    this.editMenu.add(this.clearItem);
    this.editMenu.add(this.removeItem);
    updateSelectionItems();

    if (useMnemonic) {
      this.editMenu.setMnemonic('E');
    }
    this.menuBar.add(this.editMenu);
  }

  /**
   * Map view items start disabled; the zoom-to-selected item is created inline and has no field.
   */
  private void buildViewMenu(boolean useMnemonic) {
    this.viewItem1.setEnabled(false);
    this.viewMenu.add(this.viewItem1);

    this.viewMenu.addSeparator();
    this.viewItem2.setEnabled(false);
    this.viewMenu.add(this.viewItem2);
    this.viewItem3.setEnabled(false);
    this.viewMenu.add(this.viewItem3);
    this.viewItem4.setEnabled(false);
    this.viewMenu.add(this.viewItem4);
    this.viewMenu.add(new JMenuItem(new ZoomToSelectedAction()));
    this.clearSelectionItem.setEnabled(false);
    this.viewMenu.add(this.clearSelectionItem);

    this.viewMenu.addSeparator();
    this.elementLabelsMenu.setEnabled(false);
    this.noLabelItem.addActionListener(new NoLabelsListener(this));
    this.nameLabelItem.addActionListener(new NameLabelsListener(this));
    this.elementLabelsMenu.add(this.noLabelItem);
    this.elementLabelsMenu.add(this.nameLabelItem);
    this.viewMenu.add(this.elementLabelsMenu);

    this.flowItem.setEnabled(false);
    // Writes the flow display flag on the open map's basin and releases the proxy it took. With no
    // map open, the click changes nothing.
    this.flowItem.addActionListener(e -> {
      if (MainFrameSupport.isMapOpen()) {
        BasinModel proxy = MainFrame.this.desktopPane.getMapPanel().getBasinProxy();
        proxy.getModel().getDisplayProperties().setShowFlow(MainFrame.this.flowItem.isSelected());
        proxy.release();
      }
    });
    this.viewMenu.add(this.flowItem);

    this.viewMenu.addSeparator();
    // Each toolbar check item starts from its stored preference, and its own listener writes the
    // new state back.
    if (UserPreferences.getInstance().isFileToolbarShown()) {
      this.fileToolbarItem.setSelected(true);
    } else {
      this.fileToolbarItem.setSelected(false);
    }
    this.fileToolbarItem.addActionListener(e -> {
      if (MainFrame.this.fileToolbarItem.isSelected()) {
        UserPreferences.getInstance().setFileToolbarShown(true);
      } else {
        UserPreferences.getInstance().setFileToolbarShown(false);
      }
    });
    if (UserPreferences.getInstance().isComponentToolbarShown()) {
      this.componentToolbarItem.setSelected(true);
    } else {
      this.componentToolbarItem.setSelected(false);
    }
    this.componentToolbarItem.addActionListener(e -> {
      if (MainFrame.this.componentToolbarItem.isSelected()) {
        UserPreferences.getInstance().setComponentToolbarShown(true);
      } else {
        UserPreferences.getInstance().setComponentToolbarShown(false);
      }
    });
    if (UserPreferences.getInstance().isComputeToolbarShown()) {
      this.computeToolbarItem.setSelected(true);
    } else {
      this.computeToolbarItem.setSelected(false);
    }
    this.computeToolbarItem.addActionListener(e -> {
      if (MainFrame.this.computeToolbarItem.isSelected()) {
        UserPreferences.getInstance().setComputeToolbarShown(true);
      } else {
        UserPreferences.getInstance().setComputeToolbarShown(false);
      }
    });
    if (UserPreferences.getInstance().isTwoDToolbarShown()) {
      this.twoDToolbarItem.setSelected(true);
    } else {
      this.twoDToolbarItem.setSelected(false);
    }
    this.twoDToolbarItem.addActionListener(e -> {
      if (MainFrame.this.twoDToolbarItem.isSelected()) {
        UserPreferences.getInstance().setTwoDToolbarShown(true);
      } else {
        UserPreferences.getInstance().setTwoDToolbarShown(false);
      }
    });
    if (UserPreferences.getInstance().isSpatialResultsToolbarShown()) {
      this.spatialToolbarItem.setSelected(true);
    } else {
      this.spatialToolbarItem.setSelected(false);
    }
    this.spatialToolbarItem.addActionListener(e -> {
      if (MainFrame.this.spatialToolbarItem.isSelected()) {
        UserPreferences.getInstance().setSpatialResultsToolbarShown(true);
      } else {
        UserPreferences.getInstance().setSpatialResultsToolbarShown(false);
      }
    });
    this.toolbarsMenu.add(this.fileToolbarItem);
    this.toolbarsMenu.add(this.componentToolbarItem);
    this.toolbarsMenu.add(this.computeToolbarItem);
    this.toolbarsMenu.add(this.twoDToolbarItem);
    this.toolbarsMenu.add(this.spatialToolbarItem);
    this.viewMenu.add(this.toolbarsMenu);

    this.clearMessageItem.setEnabled(true);
    this.clearMessageItem.addActionListener(new ClearMessagesListener(this));
    this.viewMenu.add(this.clearMessageItem);
    // The windows menu comes from a Host built on the program engine and bound to this frame.
    this.viewMenu.add(new Host(Hms.hmsEngine()).createWindowsMenu(this));

    if (useMnemonic) {
      this.viewMenu.setMnemonic('V');
    }
    this.menuBar.add(this.viewMenu);
    // Runs only when a map is already open at build time; otherwise refreshLabelItems is queued
    // when a map frame opens.
    if (MainFrameSupport.isMapOpen()) {
      refreshLabelItems();
    }
  }

  /**
   * Takes useMnemonic but sets no mnemonic on this menu. The create items go into a submenu, and
   * the seven manager items follow a separator in the same order.
   */
  private void buildComponentsMenu(boolean useMnemonic) {
    this.createComponentsMenu.add(this.componentItem1);
    this.createComponentsMenu.add(this.componentItem2);
    this.createComponentsMenu.add(this.componentItem3);
    this.createComponentsMenu.add(this.componentItem4);
    this.createComponentsMenu.add(this.componentItem5);
    this.createComponentsMenu.add(this.componentItem6);
    this.createComponentsMenu.add(this.componentItem7);
    this.componentsMenu.add(this.createComponentsMenu);

    this.componentsMenu.addSeparator();
    this.componentsMenu.add(this.componentItem8);
    this.componentsMenu.add(this.componentItem9);
    this.componentsMenu.add(this.componentItem10);
    this.componentsMenu.add(this.componentItem11);
    this.componentsMenu.add(this.componentItem12);
    this.componentsMenu.add(this.componentItem13);
    this.componentsMenu.add(this.componentItem14);

    this.menuBar.add(this.componentsMenu);
  }

  /**
   * The georeference, reverse reach and import elements items are created inline and have no
   * fields. The characteristics computes sit in computeMenu, added last after a separator. No
   * mnemonic is set here.
   */
  private void buildGisMenu(boolean useMnemonic) {
    this.gisMenu.add(this.gisItem1);
    this.gisMenu.add(new JMenuItem(new GeoreferenceElementsAction()));
    this.gisMenu.add(this.gisItem2);
    this.gisMenu.add(this.gisItem3);
    this.gisMenu.add(this.gisItem4);

    this.gisMenu.addSeparator();
    this.gisMenu.add(this.gisItem5);
    this.gisMenu.add(this.gisItem6);
    this.gisMenu.add(this.gisItem7);

    this.gisMenu.addSeparator();
    this.gisMenu.add(this.gisItem9);
    this.gisMenu.add(this.gisItem10);
    this.gisMenu.add(new JMenuItem(new ReverseReachAction()));
    this.gisMenu.add(this.gisItem8);
    this.gisMenu.add(this.gisItem11);
    this.gisMenu.add(this.gisItem12);

    this.gisMenu.addSeparator();
    this.gisMenu.add(new JMenuItem(new ImportElementsAction()));
    this.gisMenu.add(this.gisItem13);

    this.gisMenu.addSeparator();
    this.computeMenu.add(this.computeItem1);
    this.computeMenu.add(this.computeItem2);
    this.gisMenu.add(this.computeMenu);

    this.menuBar.add(this.gisMenu);
  }

  /**
   * Each method submenu queues its refresh before its items are added. Because the refresh runs on
   * the event thread after this method returns, it finds the items already in place. Menu order
   * differs from creation order in several submenus.
   */
  private void buildParametersMenu(boolean useMnemonic) {
    this.areaEditorItem.addActionListener(new AreaEditorListener(this));
    this.parametersMenu.add(this.areaEditorItem);

    refreshCharacteristicsItems();

    this.characteristicsMenu.add(this.subbasinCharItem);

    // Opens its editor through EditorLauncher rather than through a listener class.
    this.subbasinCharItem.addActionListener(e -> EditorLauncher.openSubbasinEditor());
    this.characteristicsMenu.add(this.reachCharItem);

    this.reachCharItem.addActionListener(e -> EditorLauncher.openReachEditor());
    this.parametersMenu.add(this.characteristicsMenu);

    refreshDiscretizationItems();

    this.discretizationMenu.add(this.structuredItem);
    this.discretizationMenu.add(this.unstructuredItem);
    this.discretizationMenu.add(this.fileSpecifiedItem);

    // Index 10 in changeMethods opens the discretization dialog.
    this.changeSubbasinDiscretizationItem.addActionListener(e -> MainFrame.this.changeMethods(10));

    this.discretizationMenu.addSeparator();
    this.discretizationMenu.add(this.changeSubbasinDiscretizationItem);
    this.parametersMenu.add(this.discretizationMenu);

    refreshCanopyItems();

    this.canopyMenu.add(this.dynamicCanopyItem);
    this.canopyMenu.add(this.simpleGriddedCanopyItem);
    this.canopyMenu.add(this.simpleCanopyItem);

    this.changeSubbasinCanopyItem.addActionListener(new ChangeCanopyListener(this));
    this.canopyMenu.addSeparator();
    this.canopyMenu.add(this.changeSubbasinCanopyItem);
    this.parametersMenu.add(this.canopyMenu);

    refreshSurfaceItems();

    this.surfaceMenu.add(this.simpleGriddedSurfaceItem);
    this.surfaceMenu.add(this.simpleSurfaceItem);

    this.changeSubbasinSurfaceItem.addActionListener(new ChangeSurfaceListener(this));
    this.surfaceMenu.addSeparator();
    this.surfaceMenu.add(this.changeSubbasinSurfaceItem);
    this.parametersMenu.add(this.surfaceMenu);

    refreshLossItems();

    this.lossMenu.add(this.defConstItem);
    this.lossMenu.add(this.exponentialItem);
    this.lossMenu.add(this.greenAmptItem);
    this.lossMenu.add(this.gridDefConstItem);
    this.lossMenu.add(this.gridGreenAmptItem);
    this.lossMenu.add(this.gridScsItem);
    this.lossMenu.add(this.gridSmaItem);
    this.lossMenu.add(this.initConstItem);
    this.lossMenu.add(this.layeredGreenAmptItem);
    this.lossMenu.add(this.scsItem);
    this.lossMenu.add(this.smithParlangeItem);
    this.lossMenu.add(this.smaItem);

    this.changeSubbasinLossItem.addActionListener(new ChangeLossListener(this));
    this.lossMenu.addSeparator();
    this.lossMenu.add(this.changeSubbasinLossItem);
    this.parametersMenu.add(this.lossMenu);

    refreshTransformItems();

    this.transformMenu.add(this.clarkItem);
    this.transformMenu.add(this.waveItem);
    this.transformMenu.add(this.modClarkItem);
    this.transformMenu.add(this.snyderItem);
    this.transformMenu.add(this.scsTransformItem);
    this.transformMenu.add(this.sGraphItem);
    this.transformMenu.add(this.tabularItem);

    this.changeSubbasinTransformItem.addActionListener(new ChangeTransformListener(this));
    this.transformMenu.addSeparator();
    this.transformMenu.add(this.changeSubbasinTransformItem);
    this.parametersMenu.add(this.transformMenu);

    refreshBaseflowItems();

    this.baseflowMenu.add(this.boundedItem);
    this.baseflowMenu.add(this.monthlyItem);
    this.baseflowMenu.add(this.linearItem);
    this.baseflowMenu.add(this.boussinesqItem);
    this.baseflowMenu.add(this.recessItem);

    this.changeSubbasinBaseflowItem.addActionListener(new ChangeBaseflowListener(this));
    this.baseflowMenu.addSeparator();
    this.baseflowMenu.add(this.changeSubbasinBaseflowItem);
    this.parametersMenu.add(this.baseflowMenu);

    refreshSnowmeltItems();

    this.snowmeltMenu.add(this.temperatureIndexItem);
    this.snowmeltMenu.add(this.griddedTemperatureIndexItem);

    this.parametersMenu.add(this.snowmeltMenu);

    refreshEvapotranspirationItems();

    this.evapotranspirationMenu.add(this.monthlyEvapItem);

    this.parametersMenu.add(this.evapotranspirationMenu);

    refreshErosionItems();

    this.erosionMenu.add(this.buildWashItem);
    this.erosionMenu.add(this.musleItem);
    this.erosionMenu.add(this.laDebrisItem);
    this.erosionMenu.add(this.msdpmItem);
    this.erosionMenu.add(this.usgsLongTermItem);

    this.changeSubbasinErosionItem.addActionListener(new ChangeErosionListener(this));
    this.erosionMenu.addSeparator();
    this.erosionMenu.add(this.changeSubbasinErosionItem);
    this.parametersMenu.add(this.erosionMenu);

    // Filled and wired but hidden, so the erosion methods cannot be reached from this menu bar.
    this.erosionMenu.setVisible(false);
    this.parametersMenu.addSeparator();

    refreshRoutingItems();

    this.routingMenu.add(this.waveRouteItem);
    this.routingMenu.add(this.lagItem);
    this.routingMenu.add(this.lagAndKItem);
    this.routingMenu.add(this.modifiedPulsItem);
    this.routingMenu.add(this.muskingumItem);
    this.routingMenu.add(this.muskCungeItem);
    this.routingMenu.add(this.normalDepthItem);
    this.routingMenu.add(this.straddleStaggerItem);

    this.changeReachRouteItem.addActionListener(new ChangeRouteListener(this));
    this.routingMenu.addSeparator();
    this.routingMenu.add(this.changeReachRouteItem);
    this.parametersMenu.add(this.routingMenu);

    refreshChannelLossItems();

    this.channelLossMenu.add(this.constantItem);
    this.channelLossMenu.add(this.percolationItem);

    this.changeReachLossItem.addActionListener(new ChangeChannelLossListener(this));
    this.channelLossMenu.addSeparator();
    this.channelLossMenu.add(this.changeReachLossItem);
    this.parametersMenu.add(this.channelLossMenu);

    refreshChannelSedimentItems();

    this.fischersItem.addActionListener(new FischersSedimentListener(this));
    this.channelSedimentMenu.add(this.fischersItem);

    this.linearReservoirItem.addActionListener(new LinearReservoirSedimentListener(this));
    this.channelSedimentMenu.add(this.linearReservoirItem);

    this.noneItem.addActionListener(new NoSedimentListener(this));
    this.channelSedimentMenu.add(this.noneItem);

    this.swatItem.addActionListener(new SwatSedimentListener(this));
    this.channelSedimentMenu.add(this.swatItem);

    this.changeReachSedimentItem.addActionListener(new ChangeSedimentListener(this));
    this.channelSedimentMenu.addSeparator();
    this.channelSedimentMenu.add(this.changeReachSedimentItem);

    this.parametersMenu.add(this.channelSedimentMenu);
    this.parametersMenu.addSeparator();
    // Export and import of parameters start disabled here; enabling them is left to other code.
    this.parametersItem1.setEnabled(false);
    this.parametersMenu.add(this.parametersItem1);
    this.parametersItem2.setEnabled(false);
    this.parametersMenu.add(this.parametersItem2);
    this.parametersMenu.add(this.inventoryItem);
    this.inventoryItem.addActionListener(new InventoryListener(this));
    if (useMnemonic) {
      this.parametersMenu.setMnemonic('P');
    }
    this.menuBar.add(this.parametersMenu);
  }

  /**
   * Queues the run, trial, depth-area, forecast and uncertainty enablement next to their create
   * items; all of these tasks run after the menu is complete. The manager items after the first
   * separator are in the order run, trial, depth-area, forecast, uncertainty.
   */
  private void buildComputeMenu(boolean useMnemonic) {
    enableRunItems();

    this.createMenu.add(this.createItem1);
    enableTrialItems();
    this.createMenu.add(this.createItem2);
    enableDepthAreaItems();
    this.createMenu.add(this.createItem3);
    enableForecastItems();
    this.createMenu.add(this.createItem4);
    // the auto-forecast wizard (its own main needs an open project): the forecast made from web data
    this.createMenu.add(new JMenuItem(Messages.getString("AutoForecastWizNameTitle"))).addActionListener(
        e -> { if (ModelRegistry.getProject() != null) new AutoForecastWizard(); });
    enableUncertaintyItems();
    this.createMenu.add(this.createItem5);
    // The frequency and ensemble analysis items are created inline and have no fields.
    this.createMenu.add(new JMenuItem(new CreateFrequencyAnalysisAction()));
    this.createMenu.add(new JMenuItem(new CreateEnsembleAnalysisAction()));
    this.computeMenuCO.add(this.createMenu);
    this.computeMenuCO.addSeparator();
    this.computeMenuCO.add(this.computeItem3);
    this.computeMenuCO.add(this.computeItem4);
    this.computeMenuCO.add(this.computeItem7);
    this.computeMenuCO.add(this.computeItem5);
    this.computeMenuCO.add(this.computeItem6);
    this.computeMenuCO.addSeparator();
    this.computeMenuCO.add(this.calibAidsItem);
    this.computeMenuCO.add(this.trialItem);
    this.computeMenuCO.add(this.forecastItem1);
    this.computeMenuCO.add(this.forecastItem2);
    this.computeMenuCO.add(this.forecastParameterTablesMenu);
    this.forecastParameterTablesMenu.add(this.forecastTableItem1);
    this.forecastParameterTablesMenu.add(this.forecastTableItem2);
    this.computeMenuCO.add(this.forecastSlidersMenu);
    this.forecastSlidersMenu.add(this.sliderItem1);
    this.forecastSlidersMenu.add(this.sliderItem2);
    this.computeMenuCO.add(this.monteCarloItem1);
    this.computeMenuCO.add(this.monteCarloItem2);
    // updateComputeMenuVisibility shows or hides this separator together with the context items.
    this.popupSeparator = new JPopupMenu.Separator();
    this.computeMenuCO.add(this.popupSeparator);
    enableComputeItems();
    this.computeMenuCO.add(this.computeItem8);
    // setAction replaces the label given in the constructor with the action's name.
    this.computeNoneItem.setAction(new ClearComputeAction());
    this.computeMenuCO.add(this.computeNoneItem);
    this.menuBar.add(this.computeMenuCO);
  }

  /**
   * The results menu is added with no items in this method. The queued results and component
   * tasks, and refreshResultsMenu, run later against the current compute.
   */
  private void buildResultsMenu(boolean useMnemonic) {
    refreshResultsItems();
    refreshComponentTools();

    // The peak-flow summary item gets an icon and a listener but is not added to a menu in this
    // method.
    this.peakFlowSummaryItem.setIcon(IconResources.getIcon("EX_SummaryTable"));
    this.peakFlowSummaryItem.addActionListener(new PeakFlowSummaryListener(this));

    if (useMnemonic) {
      this.resultsMenu.setMnemonic('R');
    }
    // Graph properties starts disabled, and internalFrameDeactivated disables it again whenever a
    // frame loses activation.
    this.graphPropsItem.setEnabled(false);
    this.graphPropsItem.addActionListener(new GraphPropertiesListener(this));
    this.menuBar.add(this.resultsMenu);

    refreshResultsMenu();
  }

  /**
   * The reach and reservoir table tools and the parameter sample item come first. They are
   * followed by the data submenu, the reports, the delete item and settings.
   */
  private void buildToolsMenu(boolean useMnemonic) {
    this.reachTablesItem.addActionListener(new ReachTablesListener(this));
    this.reachTablesMenu.add(this.reachTablesItem);
    this.toolsMenu.add(this.reachTablesMenu);

    this.reservoirTablesItem1.addActionListener(new StorageOutflowTablesListener(this));
    this.reservoirTablesMenu.add(this.reservoirTablesItem1);
    this.reservoirTablesItem2.addActionListener(new ElevationAreaTablesListener(this));
    this.reservoirTablesMenu.add(this.reservoirTablesItem2);
    this.toolsMenu.add(this.reservoirTablesMenu);

    this.parameterSampleItem.addActionListener(new ParameterSampleListener(this));
    this.toolsMenu.add(this.parameterSampleItem);
    this.toolsMenu.addSeparator();

    // Outside advanced mode the normalizer stays listed but disabled. The basin model and
    // simulation run reports below are not added at all, although their listeners are still
    // created.
    if (!ModelRegistry.isAdvancedMode()) {
      this.normalizerItem.setEnabled(false);
    }
    // Each click builds a new wizard.
    this.normalizerItem.addActionListener(e -> {
      NormalizerWizard wizard = new NormalizerWizard();
      wizard.display();
    });
    this.dataMenu.add(this.normalizerItem);
    // the store migration converts the data store files of a file or folder
    JMenuItem migrateItem = new JMenuItem(Messages.getString("MigrateToDss7Title"));
    migrateItem.addActionListener(e -> new MigrateDialog());
    this.dataMenu.add(migrateItem);

    this.toolsMenu.add(this.dataMenu);

    // The report listeners receive this frame in two constructor parameters.
    this.basinModelReportItem.addActionListener(new BasinModelReportListener(this, this));

    if (ModelRegistry.isAdvancedMode()) {
      this.reportsMenu.add(this.basinModelReportItem);
    }
    this.simRunReportItem.addActionListener(new SimulationRunReportListener(this, this));

    if (ModelRegistry.isAdvancedMode()) {
      this.reportsMenu.add(this.simRunReportItem);
    }
    this.standardReportItem.addActionListener(new StandardReportListener(this, this));
    this.reportsMenu.add(this.standardReportItem);
    this.statisticsReportItem.addActionListener(new StatisticsReportListener(this, this));
    this.reportsMenu.add(this.statisticsReportItem);
    this.toolsMenu.add(this.reportsMenu);

    this.deleteItem.addActionListener(new DeleteResultsListener(this, this));
    this.toolsMenu.add(this.deleteItem);
    this.toolsMenu.addSeparator();

    this.toolsSettingsItem.addActionListener(new OpenSettingsListener(this));
    this.toolsMenu.add(this.toolsSettingsItem);
    if (useMnemonic) {
      this.toolsMenu.setMnemonic('T');
    }
    this.menuBar.add(this.toolsMenu);
  }

  /**
   * The four online-help items follow one pattern. The address comes from a message and the
   * desktop browser opens it. A malformed address or an IO failure shows an error dialog (type 0,
   * ERROR_MESSAGE) and logs at SEVERE.
   */
  private void buildHelpMenu(boolean useMnemonic) {
    this.quickHelpItem.addActionListener(e -> {
      String url = Messages.getString("OnlineHelp_Quick");
      try {
        // The click does nothing when Desktop is unsupported; the enablement below keeps such an
        // item disabled anyway.
        if (Desktop.isDesktopSupported()) {
          Desktop.getDesktop().browse(new URI(url));
        }
      } catch (URISyntaxException | IOException ex) {
        JOptionPane.showMessageDialog(null, Messages.getString("OnlineHelp_Error"),
            Messages.getString("OnlineHelp_ErrorTitle"), 0);

        logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
    });
    // The item is enabled only when Desktop is supported and reports the BROWSE action.
    if (Desktop.isDesktopSupported()) {
      if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        this.quickHelpItem.setEnabled(true);
      } else {
        this.quickHelpItem.setEnabled(false);
      }
    } else {
      this.quickHelpItem.setEnabled(false);
    }
    this.helpMenu.add(this.quickHelpItem);

    this.userGuideItem.addActionListener(e -> {
      // The user guide address is the message text followed by the current version's URL part.
      String url = Messages.getString("OnlineHelp_User") + VersionInfo.toUrlPart(VersionInfo.currentVersion());
      try {
        if (Desktop.isDesktopSupported()) {
          Desktop.getDesktop().browse(new URI(url));
        }
      } catch (URISyntaxException | IOException ex) {
        JOptionPane.showMessageDialog(null, Messages.getString("OnlineHelp_Error"),
            Messages.getString("OnlineHelp_ErrorTitle"), 0);

        logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
    });
    if (Desktop.isDesktopSupported()) {
      if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        this.userGuideItem.setEnabled(true);
      } else {
        this.userGuideItem.setEnabled(false);
      }
    } else {
      this.userGuideItem.setEnabled(false);
    }
    this.helpMenu.add(this.userGuideItem);

    this.techRefItem.addActionListener(e -> {
      String url = Messages.getString("OnlineHelp_Tech");
      try {
        if (Desktop.isDesktopSupported()) {
          Desktop.getDesktop().browse(new URI(url));
        }
      } catch (URISyntaxException | IOException ex) {
        JOptionPane.showMessageDialog(null, Messages.getString("OnlineHelp_Error"),
            Messages.getString("OnlineHelp_ErrorTitle"), 0);

        logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
    });
    if (Desktop.isDesktopSupported()) {
      if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        this.techRefItem.setEnabled(true);
      } else {
        this.techRefItem.setEnabled(false);
      }
    } else {
      this.techRefItem.setEnabled(false);
    }
    this.helpMenu.add(this.techRefItem);

    this.appGuideItem.addActionListener(e -> {
      String url = Messages.getString("OnlineHelp_App");
      try {
        if (Desktop.isDesktopSupported()) {
          Desktop.getDesktop().browse(new URI(url));
        }
      } catch (URISyntaxException | IOException ex) {
        JOptionPane.showMessageDialog(null, Messages.getString("OnlineHelp_Error"),
            Messages.getString("OnlineHelp_ErrorTitle"), 0);

        logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
    });
    if (Desktop.isDesktopSupported()) {
      if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        this.appGuideItem.setEnabled(true);
      } else {
        this.appGuideItem.setEnabled(false);
      }
    } else {
      this.appGuideItem.setEnabled(false);
    }
    this.helpMenu.add(this.appGuideItem);
    this.helpMenu.addSeparator();

    this.samplesItem.addActionListener(e -> {
      try {
        // The code source location is the jar or class folder holding Hms, and samples.zip is
        // looked for in its parent folder.
        File sourceFile = new File(Hms.class
            .getProtectionDomain().getCodeSource().getLocation().toURI());

        File zipFile = new File(sourceFile.getParent() + File.separator + "samples.zip");

        JFileChooser sample_proj_chooser = new JFileChooser();
        sample_proj_chooser.setDialogTitle(Messages.getString("SampleProjs_Title"));
        // Mode 1 is DIRECTORIES_ONLY, so only a folder can be chosen; the chooser opens in the
        // program's default directory.
        sample_proj_chooser.setFileSelectionMode(1);
        sample_proj_chooser
            .setCurrentDirectory(new File(Hms.hmsEngine().programSettings().getDefaultDirectory()));

        sample_proj_chooser.setApproveButtonText(Messages.getString("SampleProjs_Approve"));

        // Result 0 is APPROVE_OPTION; a cancel leaves the file system untouched.
        if (sample_proj_chooser.showOpenDialog(Hms.hmsFrame()) == 0) {
          File temp_selected_dir = sample_proj_chooser.getSelectedFile();

          // the archive is copied next to the chosen folder, unpacked there and removed
          File temp_zip_file = new File(temp_selected_dir.getAbsolutePath() + "\\" + "samples.zip");

          // REPLACE_EXISTING overwrites any samples.zip already in the chosen folder.
          Files.copy(zipFile.toPath(), temp_zip_file.toPath(),
              StandardCopyOption.REPLACE_EXISTING);

          DataTimeUtil.unzip(temp_zip_file, temp_selected_dir);

          Files.delete(temp_zip_file.toPath());
        }
      } catch (Exception exception) {
        // Any failure, such as a missing archive, is only logged at WARNING with its message; the
        // user sees no dialog.
        logger.log(Level.WARNING, exception.getMessage());
      }
    });
    this.helpMenu.add(this.samplesItem);
    this.helpMenu.addSeparator();

    this.licenseItem.addActionListener(new LicenseListener(this));
    this.helpMenu.add(this.licenseItem);

    // When os.name starts with mac os x, About is reached through the system handler and the Help
    // menu gets no About item. Elsewhere the item is added with its own listener. Both paths open
    // a new AboutDialog on the program frame.
    if (System.getProperty("os.name")
        .toLowerCase().startsWith("mac os x")) {
      Desktop.getDesktop().setAboutHandler((AboutEvent event) -> new AboutDialog(Hms.hmsFrame()).display());
    } else {
      this.aboutHelpItem.addActionListener(event -> new AboutDialog(Hms.hmsFrame()).display());
      this.helpMenu.add(this.aboutHelpItem);
    }
    if (useMnemonic) {
      this.helpMenu.setMnemonic('H');
    }
    this.menuBar.add(this.helpMenu);
  }

  /**
   * Casts the app registered with AppDaddy to an ApplicationModule.
   */
  public ApplicationModule getCurrentModule() {
    return (ApplicationModule) AppDaddy.getApp();
  }

  /**
   * Returns the first MapFrame in the order getInternalFrames gives, without checking which frame
   * is selected. A null desktopPane, as during buildLayout, ends in the caught
   * NullPointerException and a null result; an empty desktop also gives null.
   */
  public MapFrame getActiveMapFrame() {
    MapFrame activeFrame = null;
    JInternalFrame[] frameList = null;
    try {
      frameList = this.desktopPane.getInternalFrames();
    } catch (NullPointerException npe) {
    }
    if ((frameList == null) || (frameList.length < 1))
      return null;
    for (int i = 0; i < frameList.length; i++) {
      if ((frameList[i] instanceof MapFrame)) {
        activeFrame = (MapFrame) frameList[i];
        break;
      }
    }
    return activeFrame;
  }

  public JSplitPane getSplitPane() {
    return this.mainSplitPane;
  }

  /**
   * Null when no map frame exists, so callers must check the result before using the view.
   */
  public MapView getActiveMapPanel() {
    MapView theMapView = null;
    MapFrame activeFrame = getActiveMapFrame();
    if (activeFrame != null) {
      theMapView = activeFrame.getMapView();
    }
    return theMapView;
  }

  /**
   * From here on, each enable, disable and refresh wrapper queues one task that holds the real
   * logic; only the order of queuing is decided here.
   */
  private void disableProjectItems() {
    SwingUtilities.invokeLater(new DisableProjectItemsTask(this));
  }

  void enableProjectItems() {
    SwingUtilities.invokeLater(new EnableProjectItemsTask(this));
  }

  private void clearBasinItems() {
    SwingUtilities.invokeLater(new ClearBasinItemsTask(this));
  }

  private void updateClipboardItems() {
    SwingUtilities.invokeLater(new ClipboardItemsTask(this));
  }

  private void enableMapItems() {
    SwingUtilities.invokeLater(new EnableMapItemsTask(this));
  }

  private void disableMapItems() {
    SwingUtilities.invokeLater(new DisableMapItemsTask(this));
  }

  void refreshViewItems() {
    SwingUtilities.invokeLater(new ViewItemsTask(this));
  }

  void enableBasinTools() {
    SwingUtilities.invokeLater(new EnableBasinToolsTask(this));
  }

  final void disableBasinTools() {
    SwingUtilities.invokeLater(new DisableBasinToolsTask(this));
  }

  void enableMetTools() {
    SwingUtilities.invokeLater(new EnableMetToolsTask(this));
  }

  final void disableMetTools() {
    SwingUtilities.invokeLater(new DisableMetToolsTask(this));
  }

  void refreshComponentItems() {
    SwingUtilities.invokeLater(new ComponentItemsTask(this));
  }

  final void clearComponentItems() {
    SwingUtilities.invokeLater(new ClearComponentItemsTask(this));
  }

  private void clearMetItems() {
    SwingUtilities.invokeLater(new ClearMetItemsTask(this));
  }

  private void updateSelectionItems() {
    SwingUtilities.invokeLater(new SelectionItemsTask(this));
  }

  private void enableFileItems() {
    SwingUtilities.invokeLater(new EnableFileItemsTask(this));
  }

  private void disableFileItems() {
    SwingUtilities.invokeLater(new DisableFileItemsTask(this));
  }

  final void refreshAnalysisItems() {
    SwingUtilities.invokeLater(new AnalysisItemsTask(this));
  }

  void refreshCalibrationItems() {
    SwingUtilities.invokeLater(new CalibrationItemsTask(this));
  }

  void enableRunItems() {
    SwingUtilities.invokeLater(new EnableRunItemsTask(this));
  }

  void enableDepthAreaItems() {
    SwingUtilities.invokeLater(new EnableDepthAreaItemsTask(this));
  }

  private void disableRunItems() {
    SwingUtilities.invokeLater(new DisableRunItemsTask(this));
  }

  final void refreshElementItems() {
    SwingUtilities.invokeLater(new ElementItemsTask(this));
  }

  private void disableComputeItems() {
    SwingUtilities.invokeLater(new DisableComputeItemsTask(this));
  }

  final void refreshReportItems() {
    SwingUtilities.invokeLater(new ReportItemsTask(this));
  }

  void refreshToolItems() {
    SwingUtilities.invokeLater(new ToolItemsTask(this));
  }

  final void refreshHelpItems() {
    SwingUtilities.invokeLater(new HelpItemsTask(this));
  }

  private void disableParameterItems() {
    SwingUtilities.invokeLater(new DisableParameterItemsTask(this));
  }

  private void disableCharacteristicsItems() {
    SwingUtilities.invokeLater(new DisableCharacteristicsItemsTask(this));
  }

  private void disableMethodItems() {
    SwingUtilities.invokeLater(new DisableMethodItemsTask(this));
  }

  void refreshMethodItems() {
    SwingUtilities.invokeLater(new MethodItemsTask(this));
  }

  private void disableComputeSelection() {
    SwingUtilities.invokeLater(new DisableComputeSelectionTask(this));
  }

  void enableComputeItems() {
    SwingUtilities.invokeLater(new EnableComputeItemsTask(this));
  }

  /**
   * Unlike the queued refreshers, this changes the items at once, so it belongs on the event
   * thread and after buildComputeMenu has created popupSeparator. Everything is hidden first, then
   * the current compute's type decides what to show. Runs show the calibration aids item, trials
   * the trial settings item, forecasts the eight forecast items and submenus, and monte-carlo
   * computes the two uncertainty items, each with the separator. Any other type, and no compute at
   * all, shows none.
   */
  final void updateComputeMenuVisibility() {
    this.calibAidsItem.setVisible(false);
    this.trialItem.setVisible(false);
    this.forecastItem1.setVisible(false);
    this.forecastItem2.setVisible(false);
    this.forecastParameterTablesMenu.setVisible(false);
    this.forecastTableItem1.setVisible(false);
    this.forecastTableItem2.setVisible(false);
    this.forecastSlidersMenu.setVisible(false);
    this.sliderItem1.setVisible(false);
    this.sliderItem2.setVisible(false);
    this.monteCarloItem1.setVisible(false);
    this.monteCarloItem2.setVisible(false);
    this.popupSeparator.setVisible(false);

    // A null current compute leaves every context item hidden.
    ComputeResult result = ModelRegistry.getCurrentCompute();
    if (result != null) {
      if (result.getType().equals(ComponentType.RUN)) {
        this.calibAidsItem.setVisible(true);
        this.popupSeparator.setVisible(true);
      } else if (result.getType().equals(ComponentType.TRIAL)) {
        this.trialItem.setVisible(true);
        this.popupSeparator.setVisible(true);
      } else if (result.getType().equals(ComponentType.DEPTH_AREA)) {
        // depth-area computes show no extra items
      } else if (result.getType().equals(ComponentType.FORECAST)) {
        this.forecastItem1.setVisible(true);
        this.forecastItem2.setVisible(true);
        this.forecastParameterTablesMenu.setVisible(true);
        this.forecastTableItem1.setVisible(true);
        this.forecastTableItem2.setVisible(true);
        this.forecastSlidersMenu.setVisible(true);
        this.sliderItem1.setVisible(true);
        this.sliderItem2.setVisible(true);
        this.popupSeparator.setVisible(true);
      } else if (result.getType().equals(ComponentType.MONTE_CARLO)) {
        this.monteCarloItem1.setVisible(true);
        this.monteCarloItem2.setVisible(true);
        this.popupSeparator.setVisible(true);
      }
    }
  }

  private void enableComputeSelection() {
    SwingUtilities.invokeLater(new EnableComputeSelectionTask(this));
  }

  void clearRunSelection() {
    SwingUtilities.invokeLater(new ClearRunSelectionTask(this));
  }

  /**
   * Both names go to the task unchanged; the selection happens when the task runs.
   */
  void selectRun(String basinName, String runName) {
    SwingUtilities.invokeLater(new SelectRunTask(this, basinName, runName));
  }

  void refreshRunSelection() {
    SwingUtilities.invokeLater(new RunSelectionTask(this));
  }

  void clearTrialSelection() {
    SwingUtilities.invokeLater(new ClearTrialSelectionTask(this));
  }

  void selectTrial(String basinName, String optName) {
    SwingUtilities.invokeLater(new SelectTrialTask(this, basinName, optName));
  }

  void refreshTrialSelection() {
    SwingUtilities.invokeLater(new TrialSelectionTask(this));
  }

  void clearDepthAreaSelection() {
    SwingUtilities.invokeLater(new ClearDepthAreaSelectionTask(this));
  }

  void selectDepthArea(String basinName, String selectedName) {
    SwingUtilities.invokeLater(new SelectDepthAreaTask(this, basinName, selectedName));
  }

  void refreshDepthAreaSelection() {
    SwingUtilities.invokeLater(new DepthAreaSelectionTask(this));
  }

  private void disableTrialItems() {
    SwingUtilities.invokeLater(new DisableTrialItemsTask(this));
  }

  private void disableDepthAreaItems() {
    SwingUtilities.invokeLater(new DisableDepthAreaItemsTask(this));
  }

  void enableTrialItems() {
    SwingUtilities.invokeLater(new EnableTrialItemsTask(this));
  }

  private void disableForecastItems() {
    SwingUtilities.invokeLater(new DisableForecastItemsTask(this));
  }

  void enableForecastItems() {
    SwingUtilities.invokeLater(new EnableForecastItemsTask(this));
  }

  private void disableUncertaintyItems() {
    SwingUtilities.invokeLater(new DisableUncertaintyItemsTask(this));
  }

  void enableUncertaintyItems() {
    SwingUtilities.invokeLater(new EnableUncertaintyItemsTask(this));
  }

  void clearForecastSelection() {
    SwingUtilities.invokeLater(new ClearForecastSelectionTask(this));
  }

  void selectForecast(String selectedRun, String selectedTrial) {
    SwingUtilities.invokeLater(new SelectForecastTask(this, selectedRun, selectedTrial));
  }

  void refreshForecastSelection() {
    SwingUtilities.invokeLater(new ForecastSelectionTask(this));
  }

  void clearUncertaintySelection() {
    SwingUtilities.invokeLater(new ClearUncertaintySelectionTask(this));
  }

  void selectUncertainty(String selectedRun, String selectedForecast) {
    SwingUtilities.invokeLater(new SelectUncertaintyTask(this, selectedRun, selectedForecast));
  }

  void refreshUncertaintySelection() {
    SwingUtilities.invokeLater(new UncertaintySelectionTask(this));
  }

  /**
   * Snapshots the current compute now, as refreshResultsMenu does.
   */
  private void refreshComputeItems() {
    ComputeResult result = ModelRegistry.getCurrentCompute();
    SwingUtilities.invokeLater(new ComputeItemsTask(this, result));
  }

  private void refreshResultsItems() {
    ComputeResult result = ModelRegistry.getCurrentCompute();
    SwingUtilities.invokeLater(new ResultsItemsTask(this, result));
  }

  private void refreshResultsView() {
    ComputeResult result = ModelRegistry.getCurrentCompute();
    SwingUtilities.invokeLater(new ResultsViewTask(this, result));
  }

  /**
   * Also queued from valueChanged on every selection in explorer tree 2.
   */
  final void refreshComponentTools() {
    ComputeResult result = ModelRegistry.getCurrentCompute();
    SwingUtilities.invokeLater(new ComponentToolsTask(this, result));
  }

  final void clearComputeState() {
    SwingUtilities.invokeLater(new ClearComputeStateTask(this));
  }

  /**
   * Disables the submenu and both items first. They are re-enabled only when a basin is open on a
   * map, the basin has DEM and flow files, and its terrain reference names a known data source.
   * With nothing selected, the subbasin item needs any subbasin; with a selection it needs a
   * selected subbasin, so selecting only reaches leaves it disabled. The reach item checks all
   * reaches in both cases, and each item also requires canComputeCharacteristics for its type.
   */
  void refreshCharacteristicsItems() {
    SwingUtilities.invokeLater(() -> {
      MainFrame.this.characteristicsMenu.setEnabled(false);
      MainFrame.this.subbasinCharItem.setEnabled(false);
      MainFrame.this.reachCharItem.setEnabled(false);
      if ((ModelRegistry.getBasinProxy() == null) || (!MainFrameSupport.isMapOpen())) {
        return;
      }
      BasinModel rabProxy = ModelRegistry.getBasinProxy();
      Basin rabModel = rabProxy.getModel();
      BasinFileManager rabFileManager = rabModel.getFileManager();
      // Every early return after the proxy is taken releases it first.
      if ((!rabFileManager.hasDemFile()) || (!rabFileManager.hasFlowFiles())) {
        rabProxy.release();
        return;
      }
      String projName = rabModel.getTerrainReference().getName();
      if (ModelRegistry.findDataSourceByName(projName) == null) {
        rabProxy.release();
        return;
      }
      if (ModelRegistry.getSelectionCount() < 1) {
        List subList = rabModel.getElements(ElementType.SUBBASIN);
        if ((subList != null) && (!subList.isEmpty()) && (rabModel.canComputeCharacteristics(ElementType.SUBBASIN))) {
          MainFrame.this.characteristicsMenu.setEnabled(true);
          MainFrame.this.subbasinCharItem.setEnabled(true);
        }
        List reachList = rabModel.getElements(ElementType.REACH);
        if ((reachList != null) && (!reachList.isEmpty()) && (rabModel.canComputeCharacteristics(ElementType.REACH))) {
          MainFrame.this.characteristicsMenu.setEnabled(true);
          MainFrame.this.reachCharItem.setEnabled(true);
        }
      } else {
        List subbasins = rabModel.getSelectedElements(Arrays.asList(ModelRegistry.getSelectedNames()),
            ElementType.SUBBASIN);
        if ((subbasins != null) && (!subbasins.isEmpty()) && (rabModel.canComputeCharacteristics(ElementType.SUBBASIN))) {
          MainFrame.this.characteristicsMenu.setEnabled(true);
          MainFrame.this.subbasinCharItem.setEnabled(true);
        }
        List reaches = rabModel.getElements(ElementType.REACH);
        if ((reaches != null) && (!reaches.isEmpty()) && (rabModel.canComputeCharacteristics(ElementType.REACH))) {
          MainFrame.this.characteristicsMenu.setEnabled(true);
          MainFrame.this.reachCharItem.setEnabled(true);
        }
      }
      rabProxy.release();
    });
  }

  /**
   * Starts with all three items and the submenu disabled, then enables each type the basin uses
   * for the selected names; the submenu turns on with any enabled item. The change item is enabled
   * here only when project files can be saved.
   */
  void refreshDiscretizationItems() {
    SwingUtilities.invokeLater(() -> {
      MainFrame.this.discretizationMenu.setEnabled(false);

      MainFrame.this.structuredItem.setEnabled(false);
      MainFrame.this.unstructuredItem.setEnabled(false);
      MainFrame.this.fileSpecifiedItem.setEnabled(false);
      // Needs a project, a basin and an open map; otherwise everything stays disabled.
      if ((MainFrame.this.getProjectOrNull() == null) || (ModelRegistry.getBasinProxy() == null) || (!MainFrameSupport.isMapOpen())) {
        return;
      }
      List selected = Arrays.asList(ModelRegistry.getSelectedNames());
      BasinModel rabProxy = ModelRegistry.getBasinProxy();
      Basin rabModel = rabProxy.getModel();
      if (rabModel.usesDiscretization(selected, DiscretizationType.STRUCTURED)) {
        MainFrame.this.discretizationMenu.setEnabled(true);
        MainFrame.this.structuredItem.setEnabled(true);
      }
      if (rabModel.usesDiscretization(selected, DiscretizationType.UNSTRUCTURED)) {
        MainFrame.this.discretizationMenu.setEnabled(true);
        MainFrame.this.unstructuredItem.setEnabled(true);
      }
      if (rabModel.usesDiscretization(selected, DiscretizationType.FILE_SPECIFIED)) {
        MainFrame.this.discretizationMenu.setEnabled(true);
        MainFrame.this.fileSpecifiedItem.setEnabled(true);
      }
      if (ErrorProcessor.canProjectFilesBeSaved()) {
        MainFrame.this.discretizationMenu.setEnabled(true);
        MainFrame.this.changeSubbasinDiscretizationItem.setEnabled(true);
      }
      rabProxy.release();
    });
  }

  void refreshCanopyItems() {
    SwingUtilities.invokeLater(new CanopyItemsTask(this));
  }

  void refreshSurfaceItems() {
    SwingUtilities.invokeLater(new SurfaceItemsTask(this));
  }

  void refreshLossItems() {
    SwingUtilities.invokeLater(new LossItemsTask(this));
  }

  void refreshTransformItems() {
    SwingUtilities.invokeLater(new TransformItemsTask(this));
  }

  void refreshBaseflowItems() {
    SwingUtilities.invokeLater(new BaseflowItemsTask(this));
  }

  void refreshErosionItems() {
    SwingUtilities.invokeLater(new ErosionItemsTask(this));
  }

  /**
   * Enables the snowmelt item that matches the current met model's snow method; any other method
   * leaves both items and the submenu disabled. The met proxy comes from the project by the
   * registry's current met name. It is released in finally, even when reading the model fails.
   */
  void refreshSnowmeltItems() {
    SwingUtilities.invokeLater(() -> {
      MainFrame.this.snowmeltMenu.setEnabled(false);
      MainFrame.this.temperatureIndexItem.setEnabled(false);
      MainFrame.this.griddedTemperatureIndexItem.setEnabled(false);
      if ((MainFrame.this.getProjectOrNull() == null) || (ModelRegistry.getCurrentMet() == null)) {
        return;
      }
      String metName = ModelRegistry.getCurrentMet().getName();
      MetProxy metProxy = MainFrame.this.getProjectOrNull().getMetProxy(metName);
      try {
        SnowMethod snowMethod = metProxy.getModel().getSnowMethod();
        if (snowMethod.equals(SnowMethod.TEMPERATURE_INDEX)) {
          MainFrame.this.snowmeltMenu.setEnabled(true);
          MainFrame.this.temperatureIndexItem.setEnabled(true);
        }
        if (snowMethod.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
          MainFrame.this.snowmeltMenu.setEnabled(true);
          MainFrame.this.griddedTemperatureIndexItem.setEnabled(true);
        }
      } finally {
        metProxy.release();
      }
    });
  }

  /**
   * Only the monthly method has an item, so any other method leaves the submenu disabled; the
   * proxy is released in finally.
   */
  void refreshEvapotranspirationItems() {
    SwingUtilities.invokeLater(() -> {
      MainFrame.this.evapotranspirationMenu.setEnabled(false);
      MainFrame.this.monthlyEvapItem.setEnabled(false);
      if ((MainFrame.this.getProjectOrNull() == null) || (ModelRegistry.getCurrentMet() == null)) {
        return;
      }
      String metName = ModelRegistry.getCurrentMet().getName();
      MetProxy metProxy = MainFrame.this.getProjectOrNull().getMetProxy(metName);
      try {
        if (metProxy.getModel().getEvapotranspirationMethod().equals(EvapotranspirationMethod.MONTHLY_EVAP)) {
          MainFrame.this.evapotranspirationMenu.setEnabled(true);
          MainFrame.this.monthlyEvapItem.setEnabled(true);
        }
      } finally {
        metProxy.release();
      }
    });
  }

  void refreshRoutingItems() {
    SwingUtilities.invokeLater(new RoutingItemsTask(this));
  }

  void refreshReachMethodItems() {
    SwingUtilities.invokeLater(new ReachMethodItemsTask(this));
  }

  void refreshChannelLossItems() {
    SwingUtilities.invokeLater(new ChannelLossItemsTask(this));
  }

  void refreshChannelSedimentItems() {
    SwingUtilities.invokeLater(new ChannelSedimentItemsTask(this));
  }

  void refreshLabelItems() {
    SwingUtilities.invokeLater(new LabelItemsTask(this));
  }

  /**
   * Printing is offered for PrintableFrame, EditorFrame and MapFrame, the same kinds
   * runActiveFrameAction prints, and only when DialogUtil.canPrint allows it. The menu item and
   * the toolbar button are set together, directly on the calling thread.
   */
  private void updatePrintItems(JInternalFrame jiframe) {
    boolean activateActiveMenus = false;
    if ((jiframe instanceof PrintableFrame)) {
      activateActiveMenus = true;
    } else if ((jiframe instanceof EditorFrame)) {
      activateActiveMenus = true;
    } else if ((jiframe instanceof MapFrame)) {
      activateActiveMenus = true;
    }
    if ((activateActiveMenus) && (DialogUtil.canPrint())) {
      this.fileItem5.setEnabled(true);
      getPrintButton().setEnabled(true);
    } else {
      this.fileItem5.setEnabled(false);
      getPrintButton().setEnabled(false);
    }
  }

  /**
   * Both graph and table result frames count as graph here, and the flag goes to the queued task.
   */
  private void updateGraphItems(JInternalFrame iframe) {
    boolean frameIsGraph = false;
    if ((iframe instanceof ResultsGraphFrame)) {
      frameIsGraph = true;
    } else if ((iframe instanceof ResultsTableFrame)) {
      frameIsGraph = true;
    }
    SwingUtilities.invokeLater(new GraphItemsTask(this, frameIsGraph));
  }

  /**
   * The arrow and zoom tools serve map, result table and result graph frames; any other frame, or
   * null, disables both.
   */
  private void updateNavigationTools(JInternalFrame activeFrame) {
    boolean activateComponentTools = false;
    if ((activeFrame instanceof MapFrame)) {
      activateComponentTools = true;
    } else if ((activeFrame instanceof ResultsTableFrame)) {
      activateComponentTools = true;
    } else if ((activeFrame instanceof ResultsGraphFrame)) {
      activateComponentTools = true;
    }
    // Copied into a final local for the lambda, which runs later on the event thread.
    final boolean finalActivation = activateComponentTools;
    SwingUtilities.invokeLater(() -> {
      if (finalActivation) {
        MainFrame.this.componentButton0().setEnabled(true);
        MainFrame.this.componentButton1().setEnabled(true);
      } else {
        MainFrame.this.componentButton0().setEnabled(false);
        MainFrame.this.componentButton1().setEnabled(false);
      }
    });
  }

  /**
   * Does nothing when the desktop has no active frame.
   */
  void updateActiveFrame() {
    JInternalFrame jiframe = this.desktopPane.getActiveFrame();
    if (jiframe != null) {
      updateElementTools(jiframe);
    }
  }

  /**
   * Element tools need a MapFrame and savable project files, so a project whose files cannot be
   * saved disables them even on a map. The zone tools are updated in either case.
   */
  private void updateElementTools(JInternalFrame jiframe) {
    boolean activateComponentTools = false;
    if ((jiframe instanceof MapFrame)) {
      activateComponentTools = true;
    }
    if (!ErrorProcessor.canProjectFilesBeSaved())
      activateComponentTools = false;
    setElementToolsEnabled(activateComponentTools);
    updateZoneTools(jiframe);
  }

  /**
   * The enable flag is fixed when the task is queued, while gisItem6 is read only when the task
   * runs.
   */
  private void setElementToolsEnabled(boolean activateComponentTools) {
    SwingUtilities.invokeLater(() -> {
      if (activateComponentTools) {
        MainFrame.this.componentButton2().setEnabled(true);
        MainFrame.this.componentButton3().setEnabled(true);
        MainFrame.this.componentButton4().setEnabled(true);
        MainFrame.this.componentButton5().setEnabled(true);
        MainFrame.this.componentButton6().setEnabled(true);
        MainFrame.this.componentButton7().setEnabled(true);
        MainFrame.this.componentButton8().setEnabled(true);
        // the break point tool follows the break point manager item
        if (MainFrame.this.gisItem6.isEnabled())
          MainFrame.this.componentButton9().setEnabled(true);
        else {
          MainFrame.this.componentButton9().setEnabled(false);
        }
      } else {
        MainFrame.this.componentButton2().setEnabled(false);
        MainFrame.this.componentButton3().setEnabled(false);
        MainFrame.this.componentButton4().setEnabled(false);
        MainFrame.this.componentButton5().setEnabled(false);
        MainFrame.this.componentButton6().setEnabled(false);
        MainFrame.this.componentButton7().setEnabled(false);
        MainFrame.this.componentButton8().setEnabled(false);
        MainFrame.this.componentButton9().setEnabled(false);
      }
    });
  }

  /**
   * Zone tools need a MapFrame, a project and a basin with at least one zone configuration. The
   * check runs on the calling thread and releases the proxy it took; only the result is queued.
   */
  private void updateZoneTools(JInternalFrame jiframe) {
    boolean frameEnable = false;
    if (jiframe != null) {
      if ((jiframe instanceof MapFrame)) {
        frameEnable = true;
      }
    }
    if (frameEnable) {
      frameEnable = false;
      if (getProjectOrNull() != null) {
        BasinModel rabProxy = ModelRegistry.getBasinProxy();
        if (rabProxy != null) {
          if (rabProxy.getModel().getZoneConfigurations().size() > 0) {
            frameEnable = true;
          }
          rabProxy.release();
        }
      }
    }
    SwingUtilities.invokeLater(new ZoneToolsTask(this, frameEnable));
  }

  /**
   * Lists a none entry followed by the basin's zone configuration names, sorted with
   * ZoneConfigurationComparator, and selects the active configuration's name, or the none entry at
   * position 0 when there is none. With popupMenu true the combo is updated at once and sized to
   * its longest entry; otherwise a ZoneConfigComboTask applies the model later.
   */
  void updateZoneConfigCombo(boolean popupMenu) {
    DefaultComboBoxModel model = new DefaultComboBoxModel();
    Project project = getProjectOrNull();
    ZoneConfiguration activeZoneConfig = null;
    if (project != null) {
      BasinModel proxy = ModelRegistry.getBasinProxy();
      if (proxy != null) {
        Basin basinModel = proxy.getModel();
        List zoneConfigs = basinModel.getZoneConfigurations();
        // Sorts the list that getZoneConfigurations returned, not a copy made here.
        Collections.sort(zoneConfigs, new ZoneConfigurationComparator());
        model.addElement(Messages.getString("MainFrame_CurrentZoneConfig_None"));
        Iterator iter = zoneConfigs.iterator();
        while (iter.hasNext()) {
          ZoneConfiguration zc = (ZoneConfiguration) iter.next();
          model.addElement(zc.getName());
        }
        activeZoneConfig = basinModel.getActiveZoneConfiguration();
        proxy.release();
      } else {
        model.addElement(Messages.getString("MainFrame_CurrentZoneConfig_None"));
      }
    } else {
      model.addElement(Messages.getString("MainFrame_CurrentZoneConfig_None"));
    }
    String activeText = "";
    if (activeZoneConfig != null) {
      activeText = activeZoneConfig.getName();
    }
    final DefaultComboBoxModel finalModel = model;
    final String finalActiveText = activeText;
    if (popupMenu) {
      JComboBox combo = getComponentComboBox();
      combo.setModel(finalModel);
      if (activeText.length() > 0) {
        combo.setSelectedItem(activeText);
      } else {
        combo.setSelectedIndex(0);
      }
      String longest_str = "";
      // Picks the entry with the most characters and measures only that one. A measured width of
      // 100 pixels gives a combo 126 pixels wide and 20 high for the minimum, maximum and
      // preferred sizes.
      for (int i = 0; i < finalModel.getSize(); i++) {
        String str = (String) finalModel.getElementAt(i);
        if (str.length() > longest_str.length()) {
          longest_str = str;
        }
      }
      FontMetrics metrics = combo.getFontMetrics(combo.getFont());
      int strWidth = metrics.stringWidth(longest_str);
      int width = strWidth + 26;
      combo.setMinimumSize(new Dimension(width, 20));
      combo.setMaximumSize(new Dimension(width, 20));
      combo.setPreferredSize(new Dimension(width, 20));
      // The zone tools are refreshed for whichever frame is active after the combo changes.
      updateZoneTools(this.desktopPane.getActiveFrame());
    } else {
      SwingUtilities.invokeLater(new ZoneConfigComboTask(this, finalModel, finalActiveText));
    }
  }

  /**
   * Takes a tool index from getSelectedToolIndex. Index 2, the zoom button, switches the active
   * result table or graph to its zoom tool; 0 and every other index, element tools and -1
   * included, switch it to the select tool. The casts rely on the MainFrameSupport checks of the
   * active frame's type.
   */
  void updateResultsAction(int selectedIndex) {
    switch (selectedIndex) {
      case 0:
        if (MainFrameSupport.isTableFrameActive()) {
          final ResultsTableFrame window = (ResultsTableFrame) this.desktopPane.getActiveFrame();
          SwingUtilities.invokeLater(() -> window.useSelectTool());
        } else if (MainFrameSupport.isGraphFrameActive()) {
          final ResultsGraphFrame graphFrame = (ResultsGraphFrame) this.desktopPane.getActiveFrame();
          SwingUtilities.invokeLater(() -> graphFrame.useSelectTool());
        }
        break;
      case 2:
        if (MainFrameSupport.isTableFrameActive()) {
          final ResultsTableFrame window = (ResultsTableFrame) this.desktopPane.getActiveFrame();
          SwingUtilities.invokeLater(() -> window.useZoomTool());
        } else if (MainFrameSupport.isGraphFrameActive()) {
          final ResultsGraphFrame graphFrame = (ResultsGraphFrame) this.desktopPane.getActiveFrame();
          SwingUtilities.invokeLater(() -> graphFrame.useZoomTool());
        }
        break;

      default:
        if (MainFrameSupport.isTableFrameActive()) {
          final ResultsTableFrame window = (ResultsTableFrame) this.desktopPane.getActiveFrame();
          SwingUtilities.invokeLater(() -> window.useSelectTool());
        } else if (MainFrameSupport.isGraphFrameActive()) {
          final ResultsGraphFrame graphFrame = (ResultsGraphFrame) this.desktopPane.getActiveFrame();
          SwingUtilities.invokeLater(() -> graphFrame.useSelectTool());
        }
        break;
    }
  }

  /**
   * Maps a tool index to a mouse adapter and the matching tool button: 0 select, 2 zoom, 3
   * subbasin, 4 reach, 5 reservoir, 6 junction, 7 diversion, 8 source, 9 sink, 10 break point.
   * Index 1 and any other value print a message and change nothing. Element adapters get their
   * element type and the same index.
   */
  public void setMapTool(int toolConstant) {
    MapMouseAdapter mouseAdapter = null;
    switch (toolConstant) {
      case 0:
        mouseAdapter = new SelectMouseAdapter();
        // The button is selected only when it is not selected already, and selecting it through
        // the ButtonGroup clears the previous tool.
        if (!componentButton0().isSelected())
          componentButton0().setSelected(true);
        break;
      case 2:
        mouseAdapter = new ZoomMouseAdapter();
        if (!componentButton1().isSelected())
          componentButton1().setSelected(true);
        break;
      case 3:
        mouseAdapter = new ElementMouseAdapter(ElementType.SUBBASIN, 3);
        if (!componentButton2().isSelected())
          componentButton2().setSelected(true);
        break;
      case 4:
        mouseAdapter = new ReachMouseAdapter();
        if (!componentButton3().isSelected())
          componentButton3().setSelected(true);
        break;
      case 5:
        mouseAdapter = new ElementMouseAdapter(ElementType.RESERVOIR, 5);
        if (!componentButton4().isSelected())
          componentButton4().setSelected(true);
        break;
      case 6:
        mouseAdapter = new ElementMouseAdapter(ElementType.JUNCTION, 6);
        if (!componentButton5().isSelected())
          componentButton5().setSelected(true);
        break;
      case 7:
        mouseAdapter = new ElementMouseAdapter(ElementType.DIVERSION, 7);
        if (!componentButton6().isSelected())
          componentButton6().setSelected(true);
        break;
      case 8:
        mouseAdapter = new ElementMouseAdapter(ElementType.SOURCE, 8);
        if (!componentButton7().isSelected())
          componentButton7().setSelected(true);
        break;
      case 9:
        mouseAdapter = new ElementMouseAdapter(ElementType.SINK, 9);
        if (!componentButton8().isSelected())
          componentButton8().setSelected(true);
        break;
      case 10:
        mouseAdapter = new ElementMouseAdapter(ElementType.BREAK_POINT, 10);
        if (!componentButton9().isSelected())
          componentButton9().setSelected(true);
        break;
      default:
        System.out.println("Invalid Map Tool");
    }
    if (mouseAdapter != null) {
      // The view from getActiveMapPanel is used without a null check, so a map frame must exist
      // whenever a valid index is given. Focus then moves to the map so that keys go to it.
      MapView mp = getActiveMapPanel();
      mp.setMouseAdapter(mouseAdapter);
      mp.requestFocusInWindow();
    }
  }

  public void refreshMapFrameTools() {
    SwingUtilities.invokeLater(new MapFrameToolsTask(this));
  }

  void refreshGraphTools() {
    SwingUtilities.invokeLater(new GraphToolsTask(this));
  }

  void refreshTableTools() {
    SwingUtilities.invokeLater(new TableToolsTask(this));
  }

  /**
   * Carries the toolbar's current tool over to a newly activated frame: maps get a mouse adapter,
   * and result graphs and tables get their select or zoom tool.
   */
  private void applySelectedTool(JInternalFrame jiframe) {
    int tool = getSelectedToolIndex();
    if ((jiframe instanceof MapFrame)) {
      setMapTool(tool);
    } else if ((jiframe instanceof ResultsGraphFrame)) {
      updateResultsAction(tool);
    } else if ((jiframe instanceof ResultsTableFrame)) {
      updateResultsAction(tool);
    }
  }

  /**
   * Registers this class as listener before the frame joins the desktop, so the frame's opened and
   * activated events reach it. ShowableFrame frames show themselves and others are made visible. A
   * vetoed selection is ignored and leaves the frame unselected.
   */
  public void addFrame(JInternalFrame jiframe) {
    jiframe.addInternalFrameListener(this);
    this.desktopPane.getDesktopPane().add(jiframe);
    if ((jiframe instanceof ShowableFrame)) {
      ((ShowableFrame) jiframe).display();
    } else {
      jiframe.setVisible(true);
    }
    try {
      jiframe.toFront();
      jiframe.setSelected(true);
    } catch (PropertyVetoException ex) {
    }
  }

  /**
   * Makes the dialogs visible and always confirms, so exitApplication never stops here.
   */
  private boolean confirmExit() {
    setDialogsVisible(true);
    return true;
  }

  /**
   * Only KEY_TYPED events are handled, and the superclass method is not called, so other key
   * events reaching the frame go no further.
   */
  @Override
  public void processKeyEvent(KeyEvent e) {
    if (e.getID() == KeyEvent.KEY_TYPED) {
      // Ctrl+C, Ctrl+X and Ctrl+V arrive as control characters
      char keyVal = e.getKeyChar();
      if (keyVal == '\003') {
        copyAction();
      } else if (keyVal == '\030') {
        cutAction();
      } else if (keyVal == '\026') {
        pasteAction();
      }
    }
  }

  /**
   * Receives permanent focus owner changes. A focused SelectionHandler is used as is. Any other
   * component is walked up its parents to the first SelectionHandler, so a field nested inside one
   * selects that container. No such ancestor, or a value that is not a component, clears the
   * handler.
   */
  @Override
  public void propertyChange(PropertyChangeEvent e) {
    Object property = e.getNewValue();
    if ((property instanceof SelectionHandler)) {
      setActiveSelectionHandler((SelectionHandler) property);
    } else if ((property instanceof Component)) {
      SelectionHandler selectionHandler = null;
      while (((Component) property).getParent() != null) {
        Container parent = ((Component) property).getParent();
        if ((parent instanceof SelectionHandler)) {
          selectionHandler = (SelectionHandler) parent;
          break;
        }
        property = parent;
      }
      setActiveSelectionHandler(selectionHandler);
    } else {
      setActiveSelectionHandler(null);
    }
  }

  /**
   * Updates, in order, the print items, graph items, view items, navigation and element tools and
   * the 2D toolbar for the new frame, and applies the selected tool last. The print items change
   * at once, while most of the others are queued.
   */
  @Override
  public void internalFrameActivated(InternalFrameEvent e) {
    JInternalFrame jiframe = e.getInternalFrame();
    updatePrintItems(jiframe);
    updateGraphItems(jiframe);
    refreshViewItems();
    updateNavigationTools(jiframe);
    updateElementTools(jiframe);

    this.twoDToolbar.setActiveFrame(jiframe);

    applySelectedTool(jiframe);
  }

  @Override
  public void internalFrameClosed(InternalFrameEvent e) {
    if ((e.getInternalFrame() instanceof MapFrame)) {
      // The same refresh set as internalFrameOpened without refreshMapFrameTools; each queued task
      // reads state after the map frame is gone. Map dialogs, editor frames and element table
      // frames are closed as well.
      enableMapItems();
      updateSelectionItems();
      refreshResultsItems();
      refreshComponentTools();
      refreshDiscretizationItems();
      refreshCanopyItems();
      refreshSurfaceItems();
      refreshLossItems();
      refreshTransformItems();
      refreshBaseflowItems();
      refreshErosionItems();
      refreshRoutingItems();
      refreshChannelLossItems();
      refreshChannelSedimentItems();
      enableBasinTools();
      enableMetTools();
      refreshLabelItems();
      refreshCharacteristicsItems();
      Hms.hmsDialogManager().closeMapDialogs();
      closeDiameterFrames();
      closeDiameterPanels();
      // the animation drew on the closed map: it is prepared again on the next one opened
      getResultsToolbar().stopAnimation();
    }
    // Any closed frame sets navigation, element tools, the 2D toolbar and graph items to the
    // frame the desktop selected in its place (the no-frame state when none is).
    JInternalFrame active = this.desktopPane.getActiveFrame();
    refreshViewItems();
    updateNavigationTools(active);
    updateElementTools(active);

    this.twoDToolbar.setActiveFrame(active);
    updateGraphItems(active);
  }

  @Override
  public void internalFrameClosing(InternalFrameEvent e) {
  }

  @Override
  public void internalFrameDeactivated(InternalFrameEvent e) {
    // Print and graph properties are disabled whenever a frame loses activation; for the next
    // activated frame, updatePrintItems decides again whether print is offered. Position 3 is the
    // print button, the same one getPrintButton returns.
    this.fileItem5.setEnabled(false);
    this.fileToolbar.getComponent(3).setEnabled(false);
    this.graphPropsItem.setEnabled(false);
  }

  @Override
  public void internalFrameDeiconified(InternalFrameEvent e) {
  }

  @Override
  public void internalFrameIconified(InternalFrameEvent e) {
  }

  @Override
  public void internalFrameOpened(InternalFrameEvent e) {
    // Map frames only: every map-dependent menu and tool refresh is queued, together with the map
    // frame tools and the results toolbar's refreshLater.
    if ((e.getInternalFrame() instanceof MapFrame)) {
      enableMapItems();
      updateSelectionItems();
      refreshResultsItems();
      refreshComponentTools();
      refreshDiscretizationItems();
      refreshCanopyItems();
      refreshSurfaceItems();
      refreshLossItems();
      refreshTransformItems();
      refreshBaseflowItems();
      refreshErosionItems();
      refreshRoutingItems();
      refreshChannelLossItems();
      refreshChannelSedimentItems();
      enableBasinTools();
      enableMetTools();
      refreshLabelItems();
      refreshMapFrameTools();
      refreshCharacteristicsItems();
      getResultsToolbar().refreshLater();
    }
  }

  public ExplorerPane getExplorer() {
    return this.explorerPanel;
  }

  public DesktopPanel getDesktop() {
    return this.desktopPane;
  }

  /**
   * UserInterface output is discarded here: messages, status, warnings, errors and progress do
   * nothing, and isCanceled always reports false.
   */
  public void printMessage(String message) {
  }

  public void printStatus(String status) {
  }

  public void printWarningMessage(String status) {
  }

  public void printErrorMessage(String status) {
  }

  public void setProgress(int percent) {
  }

  public void computeComplete() {
  }

  public boolean isCanceled() {
    return false;
  }

  void setDialogsVisible(boolean isVisible) {
    Hms.hmsDialogManager().setDialogsVisible(isVisible);
  }

  /**
   * Records the frame's screen location and size, its maximized state and the three divider
   * positions in the project manager, then persists them; getLocationOnScreen needs the frame to
   * be showing. Extended state 2 is MAXIMIZED_HORIZ, 4 MAXIMIZED_VERT and 6 MAXIMIZED_BOTH, and
   * anything else, iconified included, is stored as normal. A fully maximized frame is saved as
   * both, along with its current maximized size.
   */
  private void saveWindowState() {
    Point loc = getLocationOnScreen();
    this.projectManager.windowX = loc.getX();
    this.projectManager.windowY = loc.getY();
    this.projectManager.windowHeight = getHeight();
    this.projectManager.windowWidth = getWidth();
    int extendedState = getExtendedState();
    if (extendedState == 2) {
      this.projectManager.windowState = "horizontal";
    } else if (extendedState == 4) {
      this.projectManager.windowState = "vertical";
    } else if (extendedState == 6) {
      this.projectManager.windowState = "both";
    } else {
      this.projectManager.windowState = "normal";
    }
    this.projectManager.mainDividerLocation = this.mainSplitPane.getDividerLocation();
    this.projectManager.explorerDividerLocation = this.explorerPanel.getDividerLocation();
    this.projectManager.desktopDividerLocation = this.desktopPane.getDividerLocation();
    this.projectManager.saveValues();
  }

  /**
   * Prints the desktop's selected frame according to its kind: a map frame prints its view when it
   * has one, and any other kind of frame is ignored.
   */
  void runActiveFrameAction() {
    JInternalFrame activeInternalFrame = this.desktopPane.getDesktopPane().getSelectedFrame();
    MapFrame mapFrame;
    if ((activeInternalFrame instanceof PrintableFrame)) {
      ((PrintableFrame) activeInternalFrame).print();
    }
    else if ((activeInternalFrame instanceof EditorFrame)) {
      ((EditorFrame) activeInternalFrame).print();
    }
    else if ((activeInternalFrame instanceof MapFrame)) {
      mapFrame = (MapFrame) activeInternalFrame;
      MapView map = mapFrame.getMapView();
      if (map != null)
        map.print();
    }
  }

  /**
   * Index table: 0 route, 5 channel loss and 7 sediment open reach dialogs; 2 canopy, 10
   * discretization, 8 loss, 9 erosion, 3 transform, 4 surface and 6 baseflow open subbasin
   * dialogs. With nothing selected, a yes/no confirmation (type 0) asks first, using the reach or
   * subbasin message. NO (1) cancels, while closing the dialog returns -1 and goes on. For
   * example, index 3 with no selection asks with the subbasin message and, on yes, opens the
   * transform dialog. Other indexes open nothing.
   */
  void changeMethods(int methodIndex) {
    int opt;

    if (ModelRegistry.getSelectionCount() < 1) {
      if ((methodIndex != 2) &&
          (methodIndex != 10) &&
          (methodIndex != 8) &&
          (methodIndex != 9) &&
          (methodIndex != 3) &&
          (methodIndex != 4) && (methodIndex != 6)) {
        if ((methodIndex == 0) ||
            (methodIndex == 5) ||
            (methodIndex == 7))
        {
          opt = JOptionPane.showConfirmDialog(this,
              Messages.getString("MainFrame_ChangeMethods_Reach"),
              Messages.getString("MainFrame_ChangeMethods"), 0);
          if (opt == 1)
            return;
        }
      }
      else {
        opt = JOptionPane.showConfirmDialog(this,
            Messages.getString("MainFrame_ChangeMethods_Subbasin"),
            Messages.getString("MainFrame_ChangeMethods"), 0);
        if (opt == 1)
          return;
      }
    }
    // The registry's selected names and the basin proxy go to whichever dialog the index picks.
    List selections = Arrays.asList(ModelRegistry.getSelectedNames());

    BasinModel proxy = ModelRegistry.getBasinProxy();
    if (methodIndex == 0)
    {
      ChangeRouteDialog horizDialog = new ChangeRouteDialog(this, proxy, selections);
      horizDialog.display();
    }
    else if (methodIndex == 5)
    {
      ChangeChannelLossDialog horizDialog = new ChangeChannelLossDialog(this, proxy, selections);
      horizDialog.display();
    }
    else if (methodIndex == 7)
    {
      ChangeSedimentDialog cDialog = new ChangeSedimentDialog(this, proxy, selections);
      cDialog.display();
    }
    else if (methodIndex == 2)
    {
      ChangeCanopyDialog cDialog = new ChangeCanopyDialog(this, proxy, selections);
      cDialog.display();
    }
    else if (methodIndex == 10)
    {
      ChangeDiscretizationDialog cDialog = new ChangeDiscretizationDialog(this, proxy, selections);
      cDialog.display();
    }
    else if (methodIndex == 8)
    {
      ChangeLossDialog lDialog = new ChangeLossDialog(this, proxy, selections);
      lDialog.display();
    }
    else if (methodIndex == 9)
    {
      ChangeErosionDialog cDialog = new ChangeErosionDialog(this, proxy, selections);
      cDialog.display();
    }
    else if (methodIndex == 3)
    {
      ChangeTransformDialog cDialog = new ChangeTransformDialog(this, proxy, selections);
      cDialog.display();
    }
    else if (methodIndex == 4)
    {
      ChangeSurfaceDialog sDialog = new ChangeSurfaceDialog(this, proxy, selections);
      sDialog.display();
    }
    else if (methodIndex == 6)
    {
      ChangeBaseflowDialog nDialog = new ChangeBaseflowDialog(this, proxy, selections);
      nDialog.display();
    }
  }

  /**
   * Only one editor frame is open at a time: an open one shows the elements selected now. When the
   * settings prefer the dialog editor, that is shown instead and no frame is created.
   */
  void openFrameEditor() {
    if (MainFrameSupport.hasOpenEditorFrame()) {
      MainFrameSupport.followSelection();
      return;
    }
    BasinModel proxy = ModelRegistry.getBasinProxy();

    // When the settings prefer the dialog editor, the proxy goes to the dialog manager instead of
    // a frame.
    if (this.projectManager.programSettings().isEditorDialogPreferred()) {
      Hms.hmsDialogManager().showElementEditor(proxy);
      return;
    }
    List selections = Arrays.asList(ModelRegistry.getSelectedNames());
    ElementEditor editor = new BasinElementEditor(
        this.projectManager.project(), proxy, selections, false);
    if (editor == null)
      return;
    EditorFrame frame = new EditorFrame(editor);
    // The editor is told its frame before the frame is shown. The frame is added to the desktop
    // directly, not through addFrame, so no internal frame listener from this class is registered
    // on it.
    editor.setFrame(frame);
    this.desktopPane.getDesktopPane().add(frame);

    frame.display();
  }

  /**
   * Closes every EditorFrame on the desktop: its listener is removed, the frame is taken off the
   * desktop, then it is closed. Called when the basin, the explorer tree or the map changes. With
   * no desktop or no frames it returns without repainting.
   */
  final void closeDiameterFrames() {
    JInternalFrame[] frameList = null;
    try {
      frameList = this.desktopPane.getInternalFrames();
    } catch (NullPointerException npe) {
    }
    if ((frameList == null) || (frameList.length < 1)) {
      return;
    }
    EditorFrame frame = null;
    for (int i = 0; i < frameList.length; i++) {
      if ((frameList[i] instanceof EditorFrame)) {
        frame = (EditorFrame) frameList[i];

        frame.removeInternalFrameListener(this);
        this.desktopPane.getDesktopPane().remove(frame);
        frame.close();
      }
    }
    this.desktopPane.repaint();
  }

  /**
   * Keeps at most one element table frame: an open one makes this method return. The new frame
   * lists the registry's selected names of the current basin and is added through addFrame, so its
   * events reach this class.
   */
  final void openDiameterPanel() {
    if (MainFrameSupport.hasOpenTableFrame())
      return;
    ElementTableFrame mapPanel = null;
    List selections = Arrays.asList(ModelRegistry.getSelectedNames());

    BasinModel rabProxy = ModelRegistry.getBasinProxy();
    mapPanel = new ElementTableFrame(this.projectManager.project(),
        rabProxy, selections);
    if (mapPanel != null) {
      addFrame(mapPanel);
    }
  }

  /**
   * Removes only the first ElementTableFrame found, which matches the one-frame rule kept by
   * openDiameterPanel.
   */
  final void closeDiameterPanels() {
    JInternalFrame[] frameList = null;
    try {
      frameList = this.desktopPane.getInternalFrames();
    } catch (NullPointerException npe) {
    }
    if ((frameList == null) || (frameList.length < 1)) {
      return;
    }
    ElementTableFrame frame = null;
    for (int i = 0; i < frameList.length; i++) {
      if ((frameList[i] instanceof ElementTableFrame)) {
        frame = (ElementTableFrame) frameList[i];

        break;
      }
    }
    if (frame != null) {
      frame.removeInternalFrameListener(this);
      this.desktopPane.getDesktopPane().remove(frame);
      frame.close();
    }
    this.desktopPane.repaint();
  }

  /**
   * Position-to-index table used by setMapTool and updateResultsAction: the arrow gives 0 and the
   * zoom button 2, then buttons 2 to 9 give 3 to 10. Index 1 is never returned, and -1 means no
   * button is selected.
   */
  public int getSelectedToolIndex() {
    int selectedTool = -1;
    if (componentButton0().isSelected()) {
      selectedTool = 0;
    } else if (componentButton1().isSelected()) {
      selectedTool = 2;
    } else if (componentButton2().isSelected()) {
      selectedTool = 3;
    } else if (componentButton3().isSelected()) {
      selectedTool = 4;
    } else if (componentButton4().isSelected()) {
      selectedTool = 5;
    } else if (componentButton5().isSelected()) {
      selectedTool = 6;
    } else if (componentButton6().isSelected()) {
      selectedTool = 7;
    } else if (componentButton7().isSelected()) {
      selectedTool = 8;
    } else if (componentButton8().isSelected()) {
      selectedTool = 9;
    } else if (componentButton9().isSelected()) {
      selectedTool = 10;
    }

    return selectedTool;
  }

  public void updateExplorerSelection(String tree, boolean events) {
    // Basin dialogs, editor frames and element table frames are closed before the explorer
    // switches trees.
    Hms.hmsDialogManager().closeBasinDialogs();

    closeDiameterFrames();
    closeDiameterPanels();

    this.explorerPanel.selectTree(tree, events);
  }

  /**
   * Null when there is no project manager or it has no project; callers in this class check the
   * result before use.
   */
  Project getProjectOrNull() {
    Project p = null;
    if (this.projectManager != null) {
      p = this.projectManager.project();
    }
    return p;
  }

  /**
   * Both this method and setActiveSelectionHandler refresh only the clipboard items, since nothing
   * else here depends on the handler.
   */
  public void clearActiveSelection() {
    this.activeSelectionHandler = null;
    refreshSelection();
  }

  private void setActiveSelectionHandler(SelectionHandler selectionHandler) {
    this.activeSelectionHandler = selectionHandler;
    refreshSelection();
  }

  /**
   * With a focused handler, the system clipboard contents go to it, and an IllegalStateException,
   * which AWT throws while the clipboard is unavailable, is ignored. Without a handler, a paste
   * happens only when no elements are selected: a PasteCommand for the current basin at
   * coordinates 0, 0 runs through TaskExecutor, and that branch needs a basin proxy. A selection
   * without a handler pastes nothing.
   */
  final void pasteAction() {
    if (this.activeSelectionHandler != null) {
      try {
        Clipboard clipboard = getToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(Hms.hmsFrame());
        this.activeSelectionHandler.paste(contents);
      } catch (IllegalStateException ex) {
      }
    } else if (ModelRegistry.getSelectionCount() == 0) {
      BasinModel rbPair = ModelRegistry.getBasinProxy();
      Basin rbModel = rbPair.getModel();
      PasteCommand pempemm = new PasteCommand(rbModel, 0.0D, 0.0D);
      pempemm.setProject(getProjectOrNull());
      TaskExecutor.execute(pempemm);
      rbPair.release();
    }
  }

  /**
   * A focused handler copies only when it reports canCopy. Otherwise, with elements selected, each
   * selected name is looked up in the current basin and the elements go to a CopyCommand run by
   * TaskExecutor; the proxy is released in finally.
   */
  final void copyAction() {
    if (this.activeSelectionHandler != null) {
      if (this.activeSelectionHandler.canCopy()) {
        Clipboard clipboard = getToolkit().getSystemClipboard();
        this.activeSelectionHandler.copy(clipboard);
      }
    } else if (ModelRegistry.getSelectionCount() > 0) {
      Project p = getProjectOrNull();
      Vector allsel = new Vector();
      BasinModel rbPair = ModelRegistry.getBasinProxy();
      try {
        Basin rabModel = rbPair.getModel();
        String[] sel = ModelRegistry.getSelectedNames();
        for (int i = 0; i < sel.length; i++) {
          allsel.add(rabModel.getElement(sel[i]));
        }
        CopyCommand pempemm = new CopyCommand(rabModel, allsel);
        pempemm.setProject(p);
        TaskExecutor.execute(pempemm);
      } finally {
        rbPair.release();
      }
    }
  }

  /**
   * A focused handler cuts only when it reports canCut. Otherwise, with elements selected and the
   * cut going ahead, the elements are copied first and then deleted by name with keep-features
   * set.
   */
  final void cutAction() {
    if (this.activeSelectionHandler != null) {
      if (this.activeSelectionHandler.canCut()) {
        Clipboard clipboard = getToolkit().getSystemClipboard();
        this.activeSelectionHandler.cut(clipboard);
      }
    } else if (ModelRegistry.getSelectionCount() > 0) {
      Project p = getProjectOrNull();

      BasinModel rbPair = ModelRegistry.getBasinProxy();
      // Option type 0 is YES_NO_OPTION, message type 3 is QUESTION_MESSAGE, and a result of 0 is
      // YES_OPTION; with the cut confirmation off in the program settings, nothing is asked.
      if (!this.projectManager.programSettings().isCutConfirmationEnabled()
          || JOptionPane.showConfirmDialog(
              this.desktopPane.getMessagePanel(),
              Messages.getString("PE1_CutMessage_Element"),
              rbPair.getName(), 0, 3) == 0) {
        Vector allsel = new Vector();
        String[] sel = ModelRegistry.getSelectedNames();
        Basin rabModel = rbPair.getModel();
        for (int i = 0; i < sel.length; i++) {
          allsel.add(rabModel.getElement(sel[i]));
        }
        CopyCommand pempemm = new CopyCommand(rabModel, allsel);
        pempemm.setProject(p);
        // The copy command is handed to TaskExecutor before the delete command built from the same
        // elements.
        TaskExecutor.execute(pempemm);

        // The names to delete are taken from the collected elements rather than from the selected
        // names.
        int selectionCount = allsel.size();

        DeleteCommand lipempemm = new DeleteCommand();
        lipempemm.setKeepFeatures(true);
        for (int i = 0; i < selectionCount; i++) {
          BasinElement element = (BasinElement) allsel.get(i);
          lipempemm.addElement(element.getName());
        }
        TaskExecutor.execute(lipempemm);

        rbPair.release();
      }
    }
  }

  /**
   * Nothing to do when another owner replaces the clipboard contents.
   */
  @Override
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
  }

  /**
   * Snapshots the current compute and queues its compute items and results view.
   */
  final void refreshComputeViews() {
    refreshComputeItems();
    refreshResultsView();
  }

  /**
   * Queued in this order: results items, compute state, component tools.
   */
  void refreshComputeMenus() {
    refreshResultsItems();
    refreshComputeState();
    refreshComponentTools();
  }

  private void refreshSelection() {
    updateClipboardItems();
  }

  /**
   * Only one map listener exists at a time, and null clears it; the view items are refreshed
   * either way.
   */
  void setMapView(MapView mv) {
    if (this.mapView != null) {
      this.mapView.detach();
      this.mapView = null;
    }
    if (mv != null) {
      this.mapView = new MapModelListener(this, mv);
    }
    refreshViewItems();
  }

  /**
   * Closes basin dialogs, editors and element tables, detaches the four basin views and clears the
   * registry selection with MainFrame.class as its source. For a non-null proxy, new views attach
   * to the basin, its terrain reference, spatial properties and display properties. The proxy
   * passed in is released here, so the caller hands over that acquisition.
   */
  void setBasinProxy(BasinModel proxy) {
    Hms.hmsDialogManager().closeBasinDialogs();
    closeDiameterFrames();
    closeDiameterPanels();
    if (this.basinView != null) {
      this.basinView.detach();
      this.basinView = null;
    }
    if (this.subbasinView != null) {
      this.subbasinView.detach();
      this.subbasinView = null;
    }
    if (this.reachView != null) {
      this.reachView.detach();
      this.reachView = null;
    }
    if (this.reservoirView != null) {
      this.reservoirView.detach();
      this.reservoirView = null;
    }
    ModelRegistry.setSelection((Collection) null, MainFrame.class);
    if (proxy != null) {
      Basin rabModel = proxy.getModel();

      this.basinView = new BasinListener(this, rabModel);
      this.subbasinView = new TerrainReferenceListener(this, rabModel.getTerrainReference());
      this.reachView = new SpatialPropertiesListener(this, rabModel.getSpatialProperties());
      this.reservoirView = new DisplayPropertiesListener(this, rabModel.getDisplayProperties());

      proxy.release();
    }
  }

  /**
   * Detaches the met view and queues the snowmelt and evapotranspiration refreshes, which read the
   * registry's current met when they run, not the proxy passed here. A non-null proxy gets a new
   * MetListener on its model and is released here.
   */
  void setMetProxy(MetProxy metProxy) {
    if (this.metView != null) {
      this.metView.detach();
      this.metView = null;
    }
    refreshSnowmeltItems();
    refreshEvapotranspirationItems();
    if (metProxy != null) {
      MetModel met = metProxy.getModel();
      this.metView = new MetListener(this, met);

      metProxy.release();
    }
  }

  /**
   * setProject(null) runs first, so the old project's listeners are gone before any item is
   * disabled. Then every project, file, map, compute, parameter and tool group is disabled and the
   * panels are cleared, all queued and run in this order.
   */
  void resetAllViews() {
    setProject((Project) null);
    disableProjectItems();
    disableFileItems();
    disableMapItems();
    disableRunItems();
    disableTrialItems();
    disableForecastItems();
    disableDepthAreaItems();
    disableUncertaintyItems();
    disableComputeSelection();
    disableComputeItems();
    disableParameterItems();
    disableCharacteristicsItems();
    disableMethodItems();
    refreshComputeItems();
    refreshResultsView();
    clearComputeState();
    disableBasinTools();
    disableMetTools();
    refreshPanels();
  }

  /**
   * Counterpart of resetAllViews for a new project: the views are rebuilt, then every group is
   * enabled or refreshed. The selection is cleared directly at the end, while the refreshes above
   * are only queued.
   */
  void onProjectChanged(Project project) {
    setProject(project);
    enableProjectItems();
    enableFileItems();
    enableMapItems();
    refreshViewItems();
    enableRunItems();
    enableTrialItems();
    enableForecastItems();
    enableDepthAreaItems();
    enableUncertaintyItems();
    enableComputeSelection();
    enableComputeItems();
    refreshResultsItems();
    refreshComponentTools();
    refreshCharacteristicsItems();
    refreshLossItems();
    refreshDiscretizationItems();
    refreshCanopyItems();
    refreshSurfaceItems();
    refreshTransformItems();
    refreshBaseflowItems();
    refreshSnowmeltItems();
    refreshEvapotranspirationItems();
    refreshErosionItems();
    refreshRoutingItems();
    refreshChannelLossItems();
    refreshChannelSedimentItems();
    enableBasinTools();
    enableMetTools();
    ModelRegistry.setSelection((Collection) null, MainFrame.class);
  }

  /**
   * Uses the saved size when both dimensions are positive, otherwise half the screen bounds; a
   * 1920 by 1080 screen gives 960 by 540.
   */
  public Dimension getInitialSize() {
    Dimension dim = null;
    if ((this.projectManager.windowWidth > 0) &&
        (this.projectManager.windowHeight > 0)) {
      dim = new Dimension(this.projectManager.windowWidth,
          this.projectManager.windowHeight);
    } else {
      Rectangle screenSize = ScreenUtil.getScreenBounds();
      dim = new Dimension(screenSize.width / 2,
          screenSize.height / 2);
    }
    return dim;
  }

  /**
   * Uses the saved location when both coordinates are zero or more, otherwise 25, 25; negative
   * saved coordinates fall back too. A point past the right or bottom edge of the available bounds
   * also falls back: with bounds 0, 0, 1920, 1040, a saved x of 2500 gives 25, 25.
   */
  public Point getInitialLocation() {
    Point p = null;
    if ((this.projectManager.windowX >= 0.0D) &&
        (this.projectManager.windowY >= 0.0D)) {
      p = new Point((int) this.projectManager.windowX,
          (int) this.projectManager.windowY);
    } else {
      p = new Point(25, 25);
    }

    Rectangle availableSize = ScreenUtil.getAvailableBounds();
    if ((p.x > availableSize.x + availableSize.width) ||
        (p.y > availableSize.y + availableSize.height)) {
      p = new Point(25, 25);
    }
    return p;
  }

  /**
   * Applies the saved size, location and maximized state, then the three divider positions. States
   * are matched without regard to case, and any other value restores normal (0). A negative saved
   * main divider passes -1, which JSplitPane treats as a reset toward the left component's
   * preferred size.
   */
  private void restoreWindowState() {
    setSize(getInitialSize());
    setLocation(getInitialLocation());

    if (this.projectManager.windowState.equalsIgnoreCase("horizontal")) {
      setExtendedState(2);
    } else if (this.projectManager.windowState.equalsIgnoreCase("vertical")) {
      setExtendedState(4);
    } else if (this.projectManager.windowState.equalsIgnoreCase("both")) {
      setExtendedState(6);
    } else {
      setExtendedState(0);
    }
    if (this.projectManager.mainDividerLocation >= 0) {
      this.mainSplitPane.setDividerLocation(
          this.projectManager.mainDividerLocation);
    } else {
      this.mainSplitPane.setDividerLocation(-1);
    }
    if (this.projectManager.explorerDividerLocation >= 0) {
      this.explorerPanel.setDividerLocation(
          this.projectManager.explorerDividerLocation);
    } else {
      this.explorerPanel.setDividerLocation(-1);
    }
    if (this.projectManager.desktopDividerLocation >= 0) {
      this.desktopPane.setDividerLocation(this.projectManager.desktopDividerLocation);
    } else {
      this.desktopPane.setDividerLocation(-1);
    }
  }

  /**
   * Selections in explorer tree 2 only queue a component tool refresh.
   */
  @Override
  public void valueChanged(TreeSelectionEvent e) {
    refreshComponentTools();
  }

  /**
   * Replaces the selection listener; null leaves none.
   */
  void setDataSelection(DataSelection idselect) {
    if (this.selectionView != null) {
      this.selectionView.detach();
      this.selectionView = null;
    }
    if (idselect != null)
      this.selectionView = new DataSelectionListener(idselect, this);
  }

  /**
   * Does nothing without a project. It creates the vector on first use, or detaches and clears
   * earlier entries, then adds one listener per non-null forecast of the forecast manager.
   */
  private void loadForecastFrames() {
    if (getProjectOrNull() == null) {
      return;
    }
    if (this.forecastFrames == null) {
      this.forecastFrames = new Vector();
    } else if (this.forecastFrames.size() > 0) {
      clearForecastFrames();
    }
    ForecastListener frame = null;
    ForecastManager fm = getProjectOrNull()
        .getForecastManager();
    if (fm != null) {
      List forecastList = fm.getForecasts();
      if ((forecastList != null) && (forecastList.size() > 0)) {
        Iterator iter = forecastList.iterator();
        while (iter.hasNext()) {
          Forecast rec = (Forecast) iter.next();
          if (rec != null) {
            frame = new ForecastListener(this, rec);
            if (frame != null)
              this.forecastFrames.add(frame);
          }
        }
      }
    }
  }

  /**
   * Same steps as loadForecastFrames, applied to depth-area analyses.
   */
  private void loadDepthAreaFrames() {
    if (getProjectOrNull() == null) {
      return;
    }
    if (this.depthAreaFrames == null) {
      this.depthAreaFrames = new Vector();
    } else if (this.depthAreaFrames.size() > 0) {
      clearDepthAreaFrames();
    }
    DepthAreaAnalysisListener frame = null;
    DepthAreaAnalysisManager fm = getProjectOrNull()
        .getDepthAreaAnalysisManager();
    if (fm != null) {
      List aaList = fm.getAnalyses();
      if ((aaList != null) && (aaList.size() > 0)) {
        Iterator iter = aaList.iterator();
        while (iter.hasNext()) {
          DepthAreaAnalysis analysis = (DepthAreaAnalysis) iter.next();
          if (analysis != null) {
            frame = new DepthAreaAnalysisListener(this, analysis);
            if (frame != null)
              this.depthAreaFrames.add(frame);
          }
        }
      }
    }
  }

  /**
   * Matches names without regard to case, so Storm and storm count as the same analysis and no
   * second listener is added. A name with no match goes to addDepthAreaFrame.
   */
  void ensureDepthAreaFrame(String depthAreaName) {
    boolean found = false;
    Iterator iter = this.depthAreaFrames.iterator();
    while (iter.hasNext()) {
      DepthAreaAnalysisListener daFrame = (DepthAreaAnalysisListener) iter.next();
      if (DataComparators.caseInsensitive().equals(daFrame.getName(), depthAreaName)) {
        found = true;
        break;
      }
    }

    if (!found)
      addDepthAreaFrame(depthAreaName);
  }

  /**
   * Same case-insensitive check for forecasts before calling addForecastFrame.
   */
  void ensureForecastFrame(String forecastName) {
    boolean found = false;
    Iterator iter = this.forecastFrames.iterator();
    while (iter.hasNext()) {
      ForecastListener forecastFrame = (ForecastListener) iter.next();
      if (DataComparators.caseInsensitive().equals(forecastFrame.getName(), forecastName)) {
        found = true;
        break;
      }
    }

    if (!found)
      addForecastFrame(forecastName);
  }

  /**
   * Adds a listener for the named analysis without checking for duplicates, which
   * ensureDepthAreaFrame does. An unknown name or a missing manager adds nothing.
   */
  void addDepthAreaFrame(String selectedName) {
    if (getProjectOrNull() == null) {
      return;
    }
    DepthAreaAnalysisManager fm = getProjectOrNull()
        .getDepthAreaAnalysisManager();
    if (fm != null) {
      DepthAreaAnalysis analysis = fm.getAnalysis(selectedName, false);
      if (analysis != null) {
        DepthAreaAnalysisListener frame = new DepthAreaAnalysisListener(this, analysis);
        if (frame != null) {
          this.depthAreaFrames.add(frame);
        }
      }
    }
  }

  /**
   * Detaches and removes the first listener whose name matches without regard to case. The loop
   * breaks right after Vector.remove, so the iterator is never advanced over the modified vector,
   * which would throw ConcurrentModificationException.
   */
  void removeDepthAreaFrame(String selectedName) {
    if ((selectedName == null) || (selectedName.length() <= 0) ||
        (this.depthAreaFrames == null) || (this.depthAreaFrames.size() <= 0))
    {
      return;
    }

    Iterator iter = this.depthAreaFrames.iterator();
    while (iter.hasNext()) {
      DepthAreaAnalysisListener frame = (DepthAreaAnalysisListener) iter.next();
      if (frame != null)
      {
        if (DataComparators.caseInsensitive().compare(frame.getName(), selectedName) == 0) {
          frame.detach();
          this.depthAreaFrames.remove(frame);
          break;
        }
      }
    }
  }

  /**
   * Detaches every listener before clearing, so none keeps listening to a model after it leaves
   * the list.
   */
  final void clearDepthAreaFrames() {
    if (this.depthAreaFrames == null)
      return;
    Iterator iter = this.depthAreaFrames.iterator();
    while (iter.hasNext()) {
      ((DepthAreaAnalysisListener) iter.next()).detach();
    }
    this.depthAreaFrames.clear();
  }

  /**
   * Adds a listener for the named forecast without checking for duplicates; an unknown name adds
   * nothing.
   */
  void addForecastFrame(String selectedName) {
    if (getProjectOrNull() == null) {
      return;
    }
    ForecastManager fm = getProjectOrNull()
        .getForecastManager();
    if (fm != null) {
      Forecast rec = fm.getForecast(selectedName);
      if (rec != null) {
        ForecastListener frame = new ForecastListener(this, rec);
        if (frame != null)
          this.forecastFrames.add(frame);
      }
    }
  }

  /**
   * Same removal as removeDepthAreaFrame, applied to forecasts.
   */
  void removeForecastFrame(String selectedName) {
    if ((selectedName == null) || (selectedName.length() <= 0) ||
        (this.forecastFrames == null) || (this.forecastFrames.size() <= 0))
    {
      return;
    }

    Iterator iter = this.forecastFrames.iterator();
    while (iter.hasNext()) {
      ForecastListener frame = (ForecastListener) iter.next();
      if (frame != null)
      {
        if (DataComparators.caseInsensitive().compare(frame.getName(), selectedName) == 0) {
          frame.detach();
          this.forecastFrames.remove(frame);
          break;
        }
      }
    }
  }

  /**
   * Same teardown as clearDepthAreaFrames, applied to forecasts.
   */
  final void clearForecastFrames() {
    if (this.forecastFrames == null)
      return;
    Iterator iter = this.forecastFrames.iterator();
    while (iter.hasNext()) {
      ((ForecastListener) iter.next()).detach();
    }
    this.forecastFrames.clear();
  }
}
