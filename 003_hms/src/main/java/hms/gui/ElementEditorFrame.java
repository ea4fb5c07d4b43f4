/*
 * Builds and maintains a tabbed Swing dialog that edits one element of a basin model. The
 * constructor looks up the element by key and attaches four listeners. buildUi then picks tabs by
 * the element's type: a main tab first, method tabs chosen from the element's current methods, and
 * an options tab last, each panel wrapped in a JScrollPane. When a method changes, a refresh
 * method removes the old method tab and rebuilds it at an index found by counting the tabs that
 * come before it. Closing may apply all tabs, then deactivates them, detaches the listeners and
 * disposes the dialog, in that order.
 */
package hms.gui;

import hms.Category;
import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.NativeLoader;
import hms.gui.basin.AnnualLoadPanel;
import hms.gui.basin.BasePanel;
import hms.gui.basin.BaseflowMethodPanel;
import hms.gui.basin.BoundedRecessionPanel;
import hms.gui.basin.BoussinesqPanel;
import hms.gui.basin.CanopyMethodPanel;
import hms.gui.basin.ChannelLossMethodPanel;
import hms.gui.basin.ConstantChannelLossPanel;
import hms.gui.basin.ConstantFlowPanel;
import hms.gui.basin.DeficitConstantPanel;
import hms.gui.basin.DivertMethodPanel;
import hms.gui.basin.DiversionPanel;
import hms.gui.basin.DiversionSedimentPanel;
import hms.gui.basin.EfficiencyPanel;
import hms.gui.basin.ExponentialLossPanel;
import hms.gui.basin.GageFlowPanel;
import hms.gui.basin.GageSedimentPanel;
import hms.gui.basin.InflowDiversionPanel;
import hms.gui.basin.InflowMethodPanel;
import hms.gui.basin.InitialConstantPanel;
import hms.gui.basin.JunctionPanel;
import hms.gui.basin.KinematicChannelPanel;
import hms.gui.basin.KinematicCollectorPanel;
import hms.gui.basin.KinematicPlanePanel;
import hms.gui.basin.KinematicReachPanel;
import hms.gui.basin.LagAndKPanel;
import hms.gui.basin.LagPanel;
import hms.gui.basin.LateralWeirPanel;
import hms.gui.basin.LayeredGreenAmptPanel;
import hms.gui.basin.LinearReservoirPanel;
import hms.gui.basin.LossMethodPanel;
import hms.gui.basin.ModifiedPulsPanel;
import hms.gui.basin.MonthlyConstantPanel;
import hms.gui.basin.MuskingumCungePanel;
import hms.gui.basin.MuskingumPanel;
import hms.gui.basin.NormalDepthPanel;
import hms.gui.basin.OptionsPanel;
import hms.gui.basin.PercolationPanel;
import hms.gui.basin.PumpPanel;
import hms.gui.basin.ReachPanel;
import hms.gui.basin.ReachRoutePanel;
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
import hms.gui.basin.SourceSedimentPanel;
import hms.gui.basin.SpecifiedLoadPanel;
import hms.gui.basin.StraddleStaggerPanel;
import hms.gui.basin.SubbasinPanel;
import hms.gui.basin.TabularTransformPanel;
import hms.gui.basin.TransformMethodPanel;
import hms.gui.basin.ConstantDiversionPanel;
import hms.gui.basin.SpecifiedDiversionPanel;
import hms.gui.editor.BasinElementEditor;
import hms.gui.g.f.canopy.CanopyModelPanel;
import hms.gui.basin.method.loss.LossParametersPanel;
import hms.gui.snowcomponent.SnowModelComponent;
import hms.gui.basin.method.surface.SurfacePanel;
import hms.gui.basin.method.transform.ClarkTransformPanel;
import hms.gui.basin.editor.SedimentTypePanel;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin2;
import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;
import hms.model.basin.RouteMethod;
import hms.model.basin.Reach;
import hms.model.basin.Reservoir;
import hms.model.basin.Source;
import hms.model.basin.SourceInflowMethod;
import hms.model.basin.SourceSedimentType;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.component.ElementTypeEvent;
import hms.model.basin.diversion.SedimentMethod;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.basin.SnowMethod;
import hms.model.basin.source.SourceSedimentMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.mesh.TransformMethod;
import hms.model.element.ElementType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The basin component element editor dialog.
 *
 */
public class ElementEditorFrame extends BaseWindow {

	/**
	 * Shared by all editors; only countTabsBefore writes to it, to warn when a panel class is
	 * missing from the tab order.
	 */
	private static final Logger logger = Logger.getLogger(ElementEditorFrame.class.getName());

	static {
		// Runs once, when the class is first loaded, so it has finished before any editor is
		// built.
		NativeLoader.initialize();
	}

	/**
	 * Proxy for the basin that holds the edited element. getBasinName reads it, and
	 * releaseResources calls release on it before setting it to null.
	 */
	private BasinModel basin;
	/**
	 * The basin taken from the proxy. Every tab panel gets it as the element's context, and
	 * releaseResources sets it to null.
	 */
	Basin model;
	/**
	 * The element being edited, looked up once by key in the constructor. Every add method casts
	 * it to the subtype that its element type implies, so the casts depend on the type checks in
	 * buildUi.
	 */
	BasinElement element;

	/**
	 * Screen position for buildUi to use. When it is null the dialog is centered on the screen
	 * instead, before and after sizing.
	 */
	private Point location;

	/**
	 * Holds every tab. Each tab must be a JScrollPane whose first view component is a BasePanel,
	 * because most loops here cast to both types directly; only countTabsOf, through
	 * getTabComponent, accepts other content. It stays null until buildUi runs.
	 */
	JTabbedPane tabs;

	private JButton applyButton;
	private JButton closeButton;

	/**
	 * The engine, proxy, basin and element listeners. All four are created in the constructor, and
	 * releaseResources detaches each one and sets it to null.
	 */
	private EngineListener runner;
	private BasinProxyListener basinListener;
	private BasinListener modelListener;
	private ElementListener elementListener;

	/**
	 * Sets up state and listeners only. No tab exists until buildUi is called, so every method
	 * that reads tabs needs buildUi to have run first.
	 */
	protected ElementEditorFrame(final BasinModel themap, final String elementkey, final Point location) {
		super();

		basin = themap;
		model = basin.getBasin();
		// The key is resolved only here. The editor keeps this element object for its whole life
		// and never looks the key up again.
		element = model.getElement(elementkey);
		this.location = location;

		runner = new EngineListener(this, this, Hms.hmsEngine());
		basinListener = new BasinProxyListener(this, this, basin);
		modelListener = new BasinListener(this, this, model);
		elementListener = new ElementListener(this, this, element);

		// With DO_NOTHING_ON_CLOSE the window's close button does not hide or dispose the dialog
		// by itself. The closing event goes to the EditorWindowListener added on the next line.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new EditorWindowListener(this));
	}

	/**
	 * Tests whether any tab belongs to the given category.
	 * 
	 * @param category
	 *            category to look for
	 * @return true if a matching tab exists
	 */
	public boolean hasMatchingTab(final Category category) {
		// Checks the tabs in order and stops at the first panel whose hasCategory returns true.
		// With no tabs the loop body never runs, so the result is false.
		boolean found = false;
		int index = 0;
		BasePanel matchingPanel;
		for (int tabcount = tabs.getTabCount(); index < tabcount; index++) {
			matchingPanel = ((BasePanel) ((JScrollPane) tabs.getComponentAt(index)).getViewport().getComponent(0));
			if (matchingPanel.hasCategory(category)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Close editor.
	 * 
	 * @param fromContextHelp
	 *            if true, offers to apply changes before closing
	 */
	public void close(final boolean fromContextHelp) {
		// The confirmation is asked only when fromContextHelp is true and some tab reports
		// Category.BASIN. Any other call goes straight to teardown without applying anything.
		if (fromContextHelp) {
			// is there a basin subtab?
			if (hasMatchingTab(Category.BASIN)) {
				// The question dialog uses the element's name as its title. Answering no, or
				// dismissing it, returns something other than YES_OPTION, so the tabs are left
				// unapplied.
				final int response = JOptionPane.showConfirmDialog(this, Messages.getString("CompEditor_Close_Warning"), element.getName(), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					// applyTabs makes two passes over the tabs. Every tab's applyChanges runs
					// first, then every tab's updateChanges, so no update starts before all tabs
					// have applied their values.
					applyTabs();
				}
			}
		}
		// The order matters. deactivateTabs reads tabs, which releaseResources sets to null, so
		// deactivation has to come first, and dispose comes last, after the listeners are
		// detached.
		setVisible(false);
		Hms.hmsDialogManager().removeDialog(this);
		deactivateTabs();
		releaseResources();
		dispose();
	}

	/**
	 * Deactivate tabs.
	 */
	protected void deactivateTabs() {
		// The tab count is read once at the start, which is fine because this loop only calls
		// deactivate and never removes tabs. Each panel is cast from its scroll pane's first view
		// component.
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			((BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0)).deactivate();
		}
	}

	/**
	 * Applies changes in all tabs.
	 */
	protected void applyTabs() {
		// apply changes
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			((BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0)).applyChanges();
		}
		// add or update changes
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			((BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0)).updateChanges();
		}
	}

	/**
	 * Gets name of the basin associated with this editor.
	 * 
	 * @return basin name
	 */
	public String getBasinName() {
		// Reads the proxy field, so it only works while the editor is open; after releaseResources
		// the field is null.
		return basin.getName();
	}

	/**
	 * Gets name of the element associated with this editor.
	 * 
	 * @return element name
	 */
	public String getElementName() {
		// Reads the element field, which releaseResources also sets to null.
		return element.getName();
	}

	/**
	 * Releases resources held by this editor.
	 */
	protected void releaseResources() {
		// Each listener is detached only if it is still set, and is then set to null. The
		// listeners are detached before the model references they watch are dropped.
		if (runner != null) {
			runner.detach();
			runner = null;
		}
		if (modelListener != null) {
			modelListener.detach();
			modelListener = null;
		}
		if (basinListener != null) {
			basinListener.detach();
			basinListener = null;
		}
		if (elementListener != null) {
			elementListener.detach();
			elementListener = null;
		}

		// The references are cleared after the listeners are detached. The proxy gets release
		// called on it before it too is dropped.
		element = null;
		model = null;
		basin.release();
		basin = null;

		location = null;
		// After this the editor holds no tabs, element or basin. Methods that read them cannot be
		// used on this instance again, and nothing here rebuilds them.
		tabs = null;
	}

	/**
	 * Schedules the refresh task on the event dispatch thread.
	 */
	final void refreshLater() {
		// Queues an EditorRefresher on the event dispatch thread and returns at once. The refresh
		// runs after the events already in the queue.
		SwingUtilities.invokeLater(new EditorRefresher(this));
	}

	/**
	 * Builds graphical user interface for dialog.
	 */
	public void buildUi() {
		// Chooses tabs through one if-else chain on the element type. A type that is not listed
		// gets an empty tab pane but still gets the buttons, title, size and location. Every add
		// method here is passed -1, which is not above 0, so each one appends and the tabs end up
		// in call order.
		final Container mainPanel = getContentPane();
		mainPanel.setLayout(new BorderLayout());

		JScrollPane scrollPanel;
		tabs = new JTabbedPane(JTabbedPane.TOP);

		/*
		 * Use subbasin tabs.
		 */
		if (element.getElementType().equals(ElementType.SUBBASIN)) {

			// Subbasin tabs come in this order: main, canopy, snow, surface, loss, transform,
			// baseflow, erosion, options. getTabOrder lists the same groups in the same order, and
			// the refresh methods use it to find where a rebuilt group goes.
			final BasePanel basinPanel = new SubbasinPanel(element, model);
			scrollPanel = new JScrollPane(basinPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			// The main tab takes index 0 in every branch. The add methods insert only at positions
			// above 0, so no rebuilt tab is ever placed in front of it.
			tabs.addTab(Messages.getString("ElementSubbasin_Tab"), IconResources.getIcon("EX_Subbasin"), scrollPanel, null);

			/*
			 * Canopy tabs.
			 */
			addCanopyTabs((Subbasin2) element, model, -1);

			/*
			 * Snow/frost tabs.
			 */
			addSnowTabs((Subbasin2) element, model, -1);

			/*
			 * Surface tabs.
			 */
			addSurfaceTabs((Subbasin2) element, model, -1);

			/*
			 * Loss tabs.
			 */
			addLossTabs((Subbasin2) element, model, -1);

			/*
			 * Transform tabs.
			 */
			addTransformTabs((Subbasin2) element, model, -1);

			/*
			 * Baseflow tabs.
			 */
			addBaseflowTabs((Subbasin2) element, model, -1);

			/*
			 * Erosion tab
			 */
			addErosionTabs((Subbasin2) element, model, -1);

			/*
			 * Options tab.
			 */
			final JPanel optionsPanel = new OptionsPanel(element, model);
			// The options tab is always appended last. It has no icon and no tooltip.
			scrollPanel = new JScrollPane(optionsPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementOptions_Tab"), null, scrollPanel, null);

			/*
			 * Select first tab.
			 */
			tabs.setSelectedIndex(0);
		}

		/*
		 * Use reach tabs.
		 */
		else if (element.getElementType().equals(ElementType.REACH)) {

			/*
			 * Main tab.
			 */
			final JPanel basinPanel = new ReachPanel(element, model);
			// Reach tabs come in this order: main, route, channel loss, sediment, options.
			// countReachTabs and countAllReachTabs give the insert index for rebuilt route and
			// sediment tabs by counting the groups in front of them.
			scrollPanel = new JScrollPane(basinPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementReach_Tab"), IconResources.getIcon("EX_Reach"), scrollPanel, null);

			/*
			 * Route tabs.
			 */
			addRouteTabs((Reach) element, model, -1);

			/*
			 * Channel loss tabs.
			 */
			addChannelLossTabs((Reach) element, model, -1);

			/*
			 * Reach Sediment tab.
			 */
			addReachSedimentTabs((Reach) element, model, -1);

			/*
			 * Options tab.
			 */
			final JPanel optionsPanel = new OptionsPanel(element, model);
			scrollPanel = new JScrollPane(optionsPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementOptions_Tab"), null, scrollPanel, null);

			/*
			 * Select first tab.
			 */
			tabs.setSelectedIndex(0);
		}

		/*
		 * Use junction tabs.
		 */
		else if (element.getElementType().equals(ElementType.JUNCTION)) {

			/*
			 * Main tab.
			 */
			final JPanel basinPanel = new JunctionPanel(element, model);
			// Junctions get only a main tab and an options tab; no method groups are added for
			// them.
			scrollPanel = new JScrollPane(basinPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementJunction_Tab"), IconResources.getIcon("EX_Junction"), scrollPanel, null);

			/*
			 * Options tab.
			 */
			final JPanel optionsPanel = new OptionsPanel(element, model);
			scrollPanel = new JScrollPane(optionsPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementOptions_Tab"), null, scrollPanel, null);

			/*
			 * Select first tab.
			 */
			tabs.setSelectedIndex(0);
		}

		/*
		 * Use sink tabs.
		 */
		else if (element.getElementType().equals(ElementType.SINK)) {

			/*
			 * Main tab.
			 */
			final JPanel basinPanel = new SinkPanel(element, model);
			// Sinks, like junctions, get only the main and options tabs.
			scrollPanel = new JScrollPane(basinPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementSink_Tab"), IconResources.getIcon("EX_Sink"), scrollPanel, null);

			/*
			 * Options tab.
			 */
			final JPanel optionsPanel = new OptionsPanel(element, model);
			scrollPanel = new JScrollPane(optionsPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementOptions_Tab"), null, scrollPanel, null);

			/*
			 * Select first tab.
			 */
			tabs.setSelectedIndex(0);
		}

		/*
		 * Use source tabs.
		 */
		else if (element.getElementType().equals(ElementType.SOURCE)) {

			/*
			 * Main tab.
			 */
			final JPanel basinPanel = new SourcePanel(element, model);
			// Source tabs come in this order: main, inflow, sediment, options. refreshSourceInflow
			// and refreshSourceSediment count the SourcePanel and InflowMethodPanel tabs to find
			// where to reinsert.
			scrollPanel = new JScrollPane(basinPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementSource_Tab"), IconResources.getIcon("EX_Source"), scrollPanel, null);

			/*
			 * Inflow tabs.
			 */
			addInflowTabs((Source) element, model, -1);

			/*
			 * Sediment tabs.
			 */
			addSourceSedimentTabs((Source) element, model, -1);

			/*
			 * Options tab.
			 */
			final JPanel optionsPanel = new OptionsPanel(element, model);
			scrollPanel = new JScrollPane(optionsPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementOptions_Tab"), null, scrollPanel, null);

			/*
			 * Select first tab.
			 */
			tabs.setSelectedIndex(0);
		}

		/*
		 * Use diversion tabs.
		 */
		else if (element.getElementType().equals(ElementType.DIVERSION)) {

			/*
			 * Main tab.
			 */
			final JPanel basinPanel = new DiversionPanel(element, model);
			// Diversion tabs come in this order: main, divert, sediment, options. The divert and
			// sediment refreshes count the DiversionPanel and DivertMethodPanel tabs in front of
			// them.
			scrollPanel = new JScrollPane(basinPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementDiversion_Tab"), IconResources.getIcon("EX_Diversion"), scrollPanel, null);

			/*
			 * Divert tabs.
			 */
			addDivertTabs((Diversion) element, model, -1);

			/*
			 * Sediment tabs.
			 */
			addDiversionSedimentTabs((Diversion) element, model, -1);

			/*
			 * Options tab.
			 */
			final JPanel optionsPanel = new OptionsPanel(element, model);
			scrollPanel = new JScrollPane(optionsPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementOptions_Tab"), null, scrollPanel, null);

			/*
			 * Select first tab.
			 */
			tabs.setSelectedIndex(0);
		}

		/*
		 * Use reservoir tabs.
		 */
		else if (element.getElementType().equals(ElementType.RESERVOIR)) {
			/*
			 * Main tab.
			 */
			final JPanel basinPanel = new ReservoirPanel(element, model);
			// Reservoir tabs come in this order: main, route tabs from
			// BasinElementEditor.routeTabs, sediment, options. refreshReservoirRoute relies on the
			// route tabs sitting between index 1 and the sediment or options tab.
			scrollPanel = new JScrollPane(basinPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementReservoir_Tab"), IconResources.getIcon("EX_Reservoir"), scrollPanel, null);

			/*
			 * Outlet, spillway, dam top, pump and release rule tabs.
			 */
			addReservoirRouteTabs();

			/*
			 * Sediment tabs.
			 */
			addReservoirSedimentTabs((Reservoir) element, model, -1);

			/*
			 * Options tab.
			 */
			final JPanel optionsPanel = new OptionsPanel(element, model);
			scrollPanel = new JScrollPane(optionsPanel);
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.addTab(Messages.getString("ElementOptions_Tab"), null, scrollPanel, null);

			/*
			 * Select first tab.
			 */
			tabs.setSelectedIndex(0);
		}

		/*
		 * Build the dialog.
		 */

		tabs.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		// BorderLayout gives the tab pane all the space left over by the button row added to the
		// south edge.
		mainPanel.add(tabs, BorderLayout.CENTER);

		final JPanel actionPanel = new JPanel();

		applyButton = new JButton(Messages.getString("CompEditor_Apply"));
		applyButton.setToolTipText(Messages.getString("CompEditor_Apply_TT"));
		applyButton.addActionListener(new ApplyButtonListener(this));

		// TRAILING alignment puts the buttons at the end of the row, which is the right side in a
		// left-to-right locale.
		final FlowLayout buttonLayout = new FlowLayout(FlowLayout.TRAILING);
		actionPanel.setLayout(buttonLayout);
		actionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 4));

		actionPanel.add(applyButton);

		closeButton = new JButton(Messages.getString("CompEditor_Close"));
		closeButton.setToolTipText(Messages.getString("CompEditor_Close_TT"));
		closeButton.addActionListener(new CloseButtonListener(this));
		actionPanel.add(closeButton);

		mainPanel.add(actionPanel, BorderLayout.SOUTH);

		// The window icon and the bracketed element name in the title are set before the dialog is
		// positioned and shown.
		this.setIconImage(IconResources.getIcon("PROG_16").getImage());
		this.setTitle(buildTitle());

		// use the given location, otherwise center the dialog on the screen
		if (location != null) {
			// A given location is used as it is. The later setSize keeps the top-left corner
			// there, and no re-centering happens.
			this.setLocation(location);
		} else {
			this.setLocationRelativeTo(null);
			// A first position is set here from the size it has at this point. The dialog is
			// centered again after setSize below.
			final Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			// This centers by the size the dialog has before setSize. Example: with a screen
			// center of (960, 540) and a size of 400 by 300, the corner goes to (760, 390).
			this.setLocation(new Point(center.x - this.getSize().width / 2, center.y - this.getSize().height / 2));
		}

		// size follows the main frame's split pane when available
		int width = 14 * 2;
		// The base width is 28 and the base height is 83; the frame's split pane sizes are added
		// to them below.
		int height = 83;

		// If the main frame, its split pane or the bottom component is missing, the lookups throw
		// NullPointerException and fixed sizes are used: width 28 + 315 = 343 and height 83 + 340
		// = 423. With a split pane 800 wide whose bottom component is 500 high, the size is 828 by
		// 583.
		try {
			width += Hms.hmsFrame().getSplitPane().getWidth();
			height += Hms.hmsFrame().getSplitPane().getBottomComponent().getHeight();
		} catch (final NullPointerException npe) {
			width += 336 - 21;
			height += 361 - 21;
		}

		this.setSize(new Dimension(width, height));
		// Centering is repeated only when no location was given, now that the final size is known.
		if (location == null) {
			this.setLocationRelativeTo(null);
		}

		this.setResizable(true);
		// buildUi shows the dialog itself, so the dialog is already visible when the method
		// returns; toFront then raises it above other windows.
		this.setVisible(true);
		this.toFront();
	}

	/**
	 * Updates title bar.
	 */
	protected void updateTitleLater() {
		// The name is read now, on the calling thread, and handed to TitleUpdater. The title
		// therefore shows the name as it was at the time of the call, even though the update runs
		// later on the event dispatch thread.
		final String tempName = element.getName();
		SwingUtilities.invokeLater(new TitleUpdater(this, tempName));
	}

	private String buildTitle() {
		// Appends the element name in brackets to the title text; for an element named Sub-1 the
		// result ends with " [Sub-1]".
		return Messages.getString("CompEditor_Title").concat(" [" + element.getName() + "]");
	}

	/**
	 * Chooses canopy tabs from the canopy mode and from whether the transform is kinematic wave.
	 * Under kinematic wave, SIMPLE and DYNAMIC each give two CanopyModelPanel tabs, for parts 1
	 * and 2. Otherwise SIMPLE, GRIDDED_SIMPLE and DYNAMIC each give one part-1 tab, and any other
	 * mode adds nothing. A pos above 0 inserts at pos and pos + 1; any other pos appends.
	 */
	final void addCanopyTabs(final Subbasin2 basin, final Basin map, int pos) {
		final TransformMethod transform = basin.getTransformMethod();
		final GriddingMode loss = basin.getCanopyMethod();

		if (transform.equals(TransformMethod.KINEMATIC_WAVE)) {
			if (loss.equals(GriddingMode.SIMPLE)) {
				final JPanel canopyPanelPart1 = new CanopyModelPanel(basin, map, 1);
				final JScrollPane canopyScrollPart1 = new JScrollPane(canopyPanelPart1);
				canopyScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Canopy_Tab1"), null, canopyScrollPart1, Messages.getString("CSM_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Canopy_Tab1"), null, canopyScrollPart1, Messages.getString("CSM_Name"));
				}

				final JPanel canopyPanelPart2 = new CanopyModelPanel(basin, map, 2);
				final JScrollPane canopyScrollPart2 = new JScrollPane(canopyPanelPart2);
				canopyScrollPart2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Canopy_Tab2"), null, canopyScrollPart2, Messages.getString("CSM_Name"), pos + 1);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Canopy_Tab2"), null, canopyScrollPart2, Messages.getString("CSM_Name"));
				}
			} else if (loss.equals(GriddingMode.DYNAMIC)) {
				// Under kinematic wave the DYNAMIC mode gives both tabs the same title; only the
				// part number passed to each panel differs.
				final JPanel canopyPanelPart1 = new CanopyModelPanel(basin, map, 1);
				final JScrollPane canopyScrollPart1 = new JScrollPane(canopyPanelPart1);
				canopyScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Canopy_Tab"), null, canopyScrollPart1, Messages.getString("CDY_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Canopy_Tab"), null, canopyScrollPart1, Messages.getString("CDY_Name"));
				}

				final JPanel canopyPanelPart2 = new CanopyModelPanel(basin, map, 2);
				final JScrollPane canopyScrollPart2 = new JScrollPane(canopyPanelPart2);
				canopyScrollPart2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Canopy_Tab"), null, canopyScrollPart2, Messages.getString("CDY_Name"), pos + 1);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Canopy_Tab"), null, canopyScrollPart2, Messages.getString("CDY_Name"));
				}
			}
		} else {
			// Without kinematic wave, each mode gets one tab, whose tooltip names the mode through
			// its message key.
			if (loss.equals(GriddingMode.SIMPLE)) {
				final JPanel canopyPanel = new CanopyModelPanel(basin, map, 1);
				final JScrollPane canopyScroll = new JScrollPane(canopyPanel);
				canopyScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Canopy_Tab"), null, canopyScroll, Messages.getString("CSM_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Canopy_Tab"), null, canopyScroll, Messages.getString("CSM_Name"));
				}
			} else if (loss.equals(GriddingMode.GRIDDED_SIMPLE)) {
				final JPanel canopyPanel = new CanopyModelPanel(basin, map, 1);
				final JScrollPane canopyScroll = new JScrollPane(canopyPanel);
				canopyScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Canopy_Tab"), null, canopyScroll, Messages.getString("CSG_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Canopy_Tab"), null, canopyScroll, Messages.getString("CSG_Name"));
				}
			} else if (loss.equals(GriddingMode.DYNAMIC)) {
				final JPanel canopyPanel = new CanopyModelPanel(basin, map, 1);
				final JScrollPane canopyScroll = new JScrollPane(canopyPanel);
				canopyScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Canopy_Tab"), null, canopyScroll, Messages.getString("CDY_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Canopy_Tab"), null, canopyScroll, Messages.getString("CDY_Name"));
				}
			}
		}

	}

	/**
	 * NONE returns before any panel is built. Unlike the other add methods, this one turns a pos
	 * of 0 or less into the current tab count and always calls insertTab, which at that index is
	 * the same as appending. Example: with 5 tabs and pos -1, the tabs go to indexes 5 and 6.
	 */
	final void addSurfaceTabs(final Subbasin2 basin, final Basin map, int pos) {
		final SurfaceMethod surface = basin.getSurfaceMethod();
		if (SurfaceMethod.NONE.equals(surface)) {
			return;
		}

		final TransformMethod transform = basin.getTransformMethod();

		// Kinematic wave is the only transform that splits the surface into two tabs.
		final boolean twoParts = TransformMethod.KINEMATIC_WAVE.equals(transform);

		if (pos <= 0) {
			pos = tabs.getTabCount();
		}

		final String newtabbase = Messages.getString("ElementSubbasin_Surface_Tab");
		final String newtabname = SurfaceMethod.labelOf(surface);

		final JPanel surfacePanelPart1 = new SurfacePanel(basin, map, 1);
		final JScrollPane surfacePart1Scroll = new JScrollPane(surfacePanelPart1);
		surfacePart1Scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		// Two-part titles add " 1" and " 2" to the base text, while a single tab uses the base
		// text alone. Both tabs share the method label as their tooltip.
		final String title1 = twoParts ? newtabbase + " 1" : newtabbase;
		tabs.insertTab(title1, null, surfacePart1Scroll, newtabname, pos);

		if (twoParts) {
			final JPanel surfacePanelPart2 = new SurfacePanel(basin, map, 2);
			final JScrollPane surfacePart2Scroll = new JScrollPane(surfacePanelPart2);
			surfacePart2Scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			final String title2 = newtabbase + " 2";
			tabs.insertTab(title2, null, surfacePart2Scroll, newtabname, pos + 1);
		}
	}

	/**
	 * The kinematic-wave branch builds two tabs, for part 1 and part 2, for each of its nine
	 * methods. The other branch builds one part-1 tab and is the only one that offers the gridded
	 * methods. A method missing from the branch in use adds no tab. Inserts go to pos and pos + 1;
	 * a pos of 0 or less appends.
	 */
	final void addLossTabs(final Subbasin2 basin, final Basin map, int pos) {
		final TransformMethod transform = basin.getTransformMethod();
		final LossMethodType loss = basin.getLossRateMethod();

		if (transform.equals(TransformMethod.KINEMATIC_WAVE)) {
			if (loss.equals(LossMethodType.DEFICIT_CONSTANT)) {
				final JPanel lossPanelPart1 = new DeficitConstantPanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LDC_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LDC_Name"));
				}
				final JPanel lossPanelPart2 = new DeficitConstantPanel(basin, 2, map);
				final JScrollPane lossScrollPart2 = new JScrollPane(lossPanelPart2);
				lossScrollPart2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LDC_Name"), pos + 1);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LDC_Name"));
				}
			} else if (loss.equals(LossMethodType.LINEAR_DEFICIT_CONSTANT)) {
				// LossParametersPanel takes the part number as its last argument. The
				// method-specific panels such as DeficitConstantPanel take it as the second.
				final JPanel lossPanelPart1 = new LossParametersPanel(basin, map, 1);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LLinearDC_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LLinearDC_Name"));
				}
				final JPanel lossPanelPart2 = new LossParametersPanel(basin, map, 2);
				final JScrollPane lossScrollPart2 = new JScrollPane(lossPanelPart2);
				lossScrollPart2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LLinearDC_Name"), pos + 1);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LLinearDC_Name"));
				}
			} else if (loss.equals(LossMethodType.GREEN_AMPT)) {
				final JPanel lossPanelPart1 = new LossParametersPanel(basin, map, 1);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LAM_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LAM_Name"));
				}
				final JPanel lossPanelPart2 = new LossParametersPanel(basin, map, 2);
				final JScrollPane lossScrollPart2 = new JScrollPane(lossPanelPart2);
				lossScrollPart2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LAM_Name"), pos + 1);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LAM_Name"));
				}
			} else if (loss.equals(LossMethodType.SMITH_PARLANGE)) {
				final JPanel lossPanelPart1 = new SmithParlangePanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("SPG_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("SPG_Name"));
				}
				final JPanel lossPanelPart2 = new SmithParlangePanel(basin, 2, map);
				final JScrollPane lossScrollPart2 = new JScrollPane(lossPanelPart2);
				lossScrollPart2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("SPG_Name"), pos + 1);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("SPG_Name"));
				}
			} else if (loss.equals(LossMethodType.EXPONENTIAL)) {
				final JPanel lossPanelPart1 = new ExponentialLossPanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LEX_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LEX_Name"));
				}
				final JPanel lossPanelPart2 = new ExponentialLossPanel(basin, 2, map);
				final JScrollPane lossScrollPart2 = new JScrollPane(lossPanelPart2);
				lossScrollPart2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LEX_Name"), pos + 1);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LEX_Name"));
				}
			} else if (loss.equals(LossMethodType.INITIAL_CONSTANT)) {
				final JPanel lossPanelPart1 = new InitialConstantPanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LIC_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LIC_Name"));
				}
				final JPanel lossPanelPart2 = new InitialConstantPanel(basin, 2, map);
				final JScrollPane lossScrollPart2 = new JScrollPane(lossPanelPart2);
				lossScrollPart2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LIC_Name"), pos + 1);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LIC_Name"));
				}
			} else if (loss.equals(LossMethodType.SCS_LOSS)) {
				final JPanel lossPanelPart1 = new ScsLossPanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LSC_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LSC_Name"));
				}
				final JPanel lossPanelPart2 = new ScsLossPanel(basin, 2, map);
				final JScrollPane lossScrollPart2 = new JScrollPane(lossPanelPart2);
				lossScrollPart2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LSC_Name"), pos + 1);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LSC_Name"));
				}
			} else if (loss.equals(LossMethodType.SOIL_MOISTURE_ACCOUNT)) {
				final JPanel lossPanelPart1 = new SoilMoisturePanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LSM_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab1"), null, lossScrollPart1, Messages.getString("LSM_Name"));
				}
				final JPanel lossPanelPart2 = new SoilMoisturePanel(basin, 2, map);
				final JScrollPane lossScrollPart2 = new JScrollPane(lossPanelPart2);
				lossScrollPart2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LSM_Name"), pos + 1);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab2"), null, lossScrollPart2, Messages.getString("LSM_Name"));
				}
			} else if (loss.equals(LossMethodType.LAYERED_GREEN_AMPT)) {
				// For layered Green-Ampt both kinematic-wave tabs use the untitled-part text, so
				// the two tabs differ only in the part passed to the panel.
				final JPanel lossPanelPart1 = new LayeredGreenAmptPanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LGR_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LGR_Name"));
				}
				final JPanel lossPanelPart2 = new LayeredGreenAmptPanel(basin, 2, map);
				final JScrollPane lossScrollPart2 = new JScrollPane(lossPanelPart2);
				lossScrollPart2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart2, Messages.getString("LGR_Name"), pos + 1);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart2, Messages.getString("LGR_Name"));
				}
			}
		} else {
			// Outside kinematic wave every loss method gets exactly one part-1 tab, titled with
			// the plain loss-tab text.
			if (loss.equals(LossMethodType.DEFICIT_CONSTANT)) {
				final JPanel lossPanelPart1 = new DeficitConstantPanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LDC_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LDC_Name"));
				}
			} else if (loss.equals(LossMethodType.LINEAR_DEFICIT_CONSTANT)) {
				final JPanel lossPanelPart1 = new LossParametersPanel(basin, map, 1);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LLinearDC_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LLinearDC_Name"));
				}
			} else if (loss.equals(LossMethodType.GREEN_AMPT)) {
				final JPanel lossPanelPart1 = new LossParametersPanel(basin, map, 1);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LAM_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LAM_Name"));
				}
			} else if (loss.equals(LossMethodType.EXPONENTIAL)) {
				final JPanel lossPanelPart1 = new ExponentialLossPanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LEX_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LEX_Name"));
				}
			} else if (loss.equals(LossMethodType.GRIDDED_SCS_LOSS)) {
				final JPanel lossPanelPart1 = new LossParametersPanel(basin, map, 1);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LGS_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LGS_Name"));
				}
			} else if (loss.equals(LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
				final JPanel lossPanelPart1 = new LossParametersPanel(basin, map, 1);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LGM_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LGM_Name"));
				}
			} else if (loss.equals(LossMethodType.GRIDDED_DEFICIT_CONSTANT)) {
				final JPanel lossPanelPart1 = new LossParametersPanel(basin, map, 1);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LGD_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LGD_Name"));
				}
			} else if (loss.equals(LossMethodType.GRIDDED_GREEN_AMPT)) {
				final JPanel lossPanelPart1 = new LossParametersPanel(basin, map, 1);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LAA_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LAA_Name"));
				}
			} else if (loss.equals(LossMethodType.INITIAL_CONSTANT)) {
				final JPanel lossPanelPart1 = new InitialConstantPanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LIC_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LIC_Name"));
				}
			} else if (loss.equals(LossMethodType.LAYERED_GREEN_AMPT)) {
				final JPanel lossPanelPart1 = new LayeredGreenAmptPanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LGR_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LGR_Name"));
				}
			} else if (loss.equals(LossMethodType.SCS_LOSS)) {
				final JPanel lossPanelPart1 = new ScsLossPanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LSC_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LSC_Name"));
				}
			} else if (loss.equals(LossMethodType.SOIL_MOISTURE_ACCOUNT)) {
				final JPanel lossPanelPart1 = new SoilMoisturePanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LSM_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("LSM_Name"));
				}
			} else if (loss.equals(LossMethodType.SMITH_PARLANGE)) {
				final JPanel lossPanelPart1 = new SmithParlangePanel(basin, 1, map);
				final JScrollPane lossScrollPart1 = new JScrollPane(lossPanelPart1);
				lossScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("SPG_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSubbasin_Loss_Tab"), null, lossScrollPart1, Messages.getString("SPG_Name"));
				}
			}
		}
	}

	/**
	 * CLARK and MOD_CLARK share ClarkTransformPanel, and TWO_D_DIFFUSION_WAVE uses
	 * TransformMethodPanel; these take their tooltip from the method's label, while the others use
	 * message keys. Kinematic wave adds five tabs, at pos through pos + 4 when inserting: channel,
	 * collector (part 2), subcollector (part 1), plane 1 and plane 2. A method that is not listed
	 * adds nothing.
	 */
	final void addTransformTabs(final Subbasin2 basin, final Basin map, int pos) {
		final TransformMethod transform = basin.getTransformMethod();

		if (transform.equals(TransformMethod.CLARK) || transform.equals(TransformMethod.MOD_CLARK)) {
			final JPanel genericPanel = new ClarkTransformPanel(basin, map);
			final JScrollPane genericScroll = new JScrollPane(genericPanel);
			genericScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementSubbasin_Tran_Tab"), null, genericScroll, transform.getLabel(), pos);
			} else {
				tabs.addTab(Messages.getString("ElementSubbasin_Tran_Tab"), null, genericScroll, transform.getLabel());
			}
		} else if (transform.equals(TransformMethod.KINEMATIC_WAVE)) {
			// Tab3
			final JPanel transformPanelPart3 = new KinematicChannelPanel(basin, 3, map);
			final JScrollPane transformScrollPart3 = new JScrollPane(transformPanelPart3);
			transformScrollPart3.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				// The kinematic-wave tabs have no tooltip; their titles name the channel,
				// collector, subcollector and plane parts directly.
				tabs.insertTab(Messages.getString("TKW_Channel_Name"), null, transformScrollPart3, null, pos);
			} else {
				tabs.addTab(Messages.getString("TKW_Channel_Name"), null, transformScrollPart3, null);
			}
			// Tab2

			final JPanel transformPanelPart2 = new KinematicCollectorPanel(basin, 2, map);
			final JScrollPane transformScrollPart2 = new JScrollPane(transformPanelPart2);
			transformScrollPart2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("TKW_Collect_Name"), null, transformScrollPart2, null, pos + 1);
			} else {
				tabs.addTab(Messages.getString("TKW_Collect_Name"), null, transformScrollPart2, null);
			}
			// Tab1
			final JPanel transformPanelPart1 = new KinematicCollectorPanel(basin, 1, map);
			final JScrollPane transformScrollPart1 = new JScrollPane(transformPanelPart1);
			transformScrollPart1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("TKW_Subcollect_Name"), null, transformScrollPart1, null, pos + 2);
			} else {
				tabs.addTab(Messages.getString("TKW_Subcollect_Name"), null, transformScrollPart1, null);
			}

			final JPanel transformPanelPart5 = new KinematicPlanePanel(basin, 1, map);
			final JScrollPane transformScrollPart5 = new JScrollPane(transformPanelPart5);
			transformScrollPart5.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			// Plane titles put the plane number after the message text, giving "<text> 1" here and
			// "<text> 2" below.
			String titlename = new String(Messages.getString("TKW_Plane_Name") + " 1");
			if (pos > 0) {
				tabs.insertTab(titlename, null, transformScrollPart5, null, pos + 3);
			} else {
				tabs.addTab(titlename, null, transformScrollPart5, null);
			}

			final JPanel transformPanelPart6 = new KinematicPlanePanel(basin, 2, map);
			final JScrollPane transformScrollPart6 = new JScrollPane(transformPanelPart6);
			transformScrollPart6.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			titlename = new String(Messages.getString("TKW_Plane_Name") + " 2");
			if (pos > 0) {
				tabs.insertTab(titlename, null, transformScrollPart6, null, pos + 4);
			} else {
				tabs.addTab(titlename, null, transformScrollPart6, null);
			}
		} else if (transform.equals(TransformMethod.SCS_TRANSFORM)) {
			final JPanel transformPanel = new ScsTransformPanel(basin, map);
			final JScrollPane transformScroll = new JScrollPane(transformPanel);
			transformScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementSubbasin_Tran_Tab"), null, transformScroll, Messages.getString("TSC_Name"), pos);
			} else {
				tabs.addTab(Messages.getString("ElementSubbasin_Tran_Tab"), null, transformScroll, Messages.getString("TSC_Name"));
			}
		} else if (transform.equals(TransformMethod.SNYDER)) {
			final JPanel transformPanel = new SnyderPanel(basin, map);
			final JScrollPane transformScroll = new JScrollPane(transformPanel);
			transformScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementSubbasin_Tran_Tab"), null, transformScroll, Messages.getString("TSN_Name"), pos);
			} else {
				tabs.addTab(Messages.getString("ElementSubbasin_Tran_Tab"), null, transformScroll, Messages.getString("TSN_Name"));
			}
		} else if (transform.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
			final JPanel transformPanel = new SGraphPanel(basin, map);
			final JScrollPane transformScroll = new JScrollPane(transformPanel);
			transformScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementSubbasin_Tran_Tab"), null, transformScroll, Messages.getString("TSG_Name"), pos);
			} else {
				tabs.addTab(Messages.getString("ElementSubbasin_Tran_Tab"), null, transformScroll, Messages.getString("TSG_Name"));
			}
		} else if (transform.equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
			final JPanel transformPanel = new TransformMethodPanel(basin, map);
			final JScrollPane transformScroll = new JScrollPane(transformPanel);
			transformScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementSubbasin_Tran_Tab"), null, transformScroll, transform.getLabel(), pos);
			} else {
				tabs.addTab(Messages.getString("ElementSubbasin_Tran_Tab"), null, transformScroll, transform.getLabel());
			}
		} else if (transform.equals(TransformMethod.TABULAR_TRANSFORM)) {
			final JPanel transformPanel = new TabularTransformPanel(basin, map);
			final JScrollPane transformScroll = new JScrollPane(transformPanel);
			transformScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementSubbasin_Tran_Tab"), null, transformScroll, Messages.getString("TUH_Name"), pos);
			} else {
				tabs.addTab(Messages.getString("ElementSubbasin_Tran_Tab"), null, transformScroll, Messages.getString("TUH_Name"));
			}
		}
	}

	final void addBaseflowTabs(final Subbasin2 basin, final Basin map, int pos) {
		// Every baseflow tab uses the same title; the tooltip key is what tells the methods apart.
		final BaseflowMethod flow = (basin).getBaseflowMethod();

		if (flow.equals(BaseflowMethod.BOUNDED_RECESSION)) {
			final JPanel basePanel = new BoundedRecessionPanel(basin, map);
			final JScrollPane baseScroll = new JScrollPane(basePanel);
			baseScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementSubbasin_Base_Tab"), null, baseScroll, Messages.getString("BBO_Name"), pos);
			} else {
				tabs.addTab(Messages.getString("ElementSubbasin_Base_Tab"), null, baseScroll, Messages.getString("BBO_Name"));
			}
		} else if (flow.equals(BaseflowMethod.MONTHLY_CONSTANT)) {
			final JPanel basePanel = new MonthlyConstantPanel(basin, map);
			final JScrollPane baseScroll = new JScrollPane(basePanel);
			baseScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementSubbasin_Base_Tab"), null, baseScroll, Messages.getString("BCM_Name"), pos);
			} else {
				tabs.addTab(Messages.getString("ElementSubbasin_Base_Tab"), null, baseScroll, Messages.getString("BCM_Name"));
			}
		} else if (flow.equals(BaseflowMethod.NL_BOUSSINESQ)) {
			final JPanel basePanel = new BoussinesqPanel(basin, map);
			final JScrollPane baseScroll = new JScrollPane(basePanel);
			baseScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementSubbasin_Base_Tab"), null, baseScroll, Messages.getString("BLB_Name"), pos);
			} else {
				tabs.addTab(Messages.getString("ElementSubbasin_Base_Tab"), null, baseScroll, Messages.getString("BLB_Name"));
			}
		} else if (flow.equals(BaseflowMethod.RECESSION)) {
			final JPanel basePanel = new RecessionPanel(basin, map);
			final JScrollPane baseScroll = new JScrollPane(basePanel);
			baseScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementSubbasin_Base_Tab"), null, baseScroll, Messages.getString("BRE_Name"), pos);
			} else {
				tabs.addTab(Messages.getString("ElementSubbasin_Base_Tab"), null, baseScroll, Messages.getString("BRE_Name"));
			}
		} else if (flow.equals(BaseflowMethod.LINEAR_RESERVOIR) || flow.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
			final JPanel basePanel = new LinearReservoirPanel(basin, map);
			final JScrollPane baseScroll = new JScrollPane(basePanel);
			baseScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementSubbasin_Base_Tab"), null, baseScroll, Messages.getString("BLR_Name"), pos);
			} else {
				tabs.addTab(Messages.getString("ElementSubbasin_Base_Tab"), null, baseScroll, Messages.getString("BLR_Name"));
			}
		}
	}

	final void addSnowTabs(final Subbasin2 basin, final Basin map, int pos) {
		// A null subbasin, or a null snow method, makes the Optional empty and turns into
		// UNDEFINED. UNDEFINED, like NONE, returns before any panel is built.
		final SnowMethod snow = Optional.ofNullable(basin).map(Subbasin2::getSnowMethod).orElse(SnowMethod.UNDEFINED);
		if (snow == SnowMethod.NONE || snow == SnowMethod.UNDEFINED) {
			return;
		}
		final SnowModelComponent snowmethod = new SnowModelComponent(basin, map);
		final JScrollPane snowScroll = new JScrollPane(snowmethod);
		snowScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		final String topic = Messages.getString("ElementSubbasin_Snow_Tab");
		// The tooltip is the snow method's display name, while the title is the fixed snow-tab
		// text.
		final String tip = snow.getDisplayName();
		if (pos > 0) {
			tabs.insertTab(topic, null, snowScroll, tip, pos);
		} else {
			tabs.addTab(topic, null, snowScroll, tip);
		}
	}

	private void addInflowTabs(final Source source, final Basin map, int pos) {
		final SourceInflowMethod method = source.getInflowMethod();

		// ZERO_FLOW adds nothing, and so does any method other than GAGE_FLOW or CONSTANT_FLOW.
		if (!method.equals(SourceInflowMethod.ZERO_FLOW)) {
			if (method.equals(SourceInflowMethod.GAGE_FLOW)) {
				final JPanel inflowPanel = new GageFlowPanel(source, map);
				final JScrollPane inflowScroll = new JScrollPane(inflowPanel);
				inflowScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSource_Inflow_Tab"), null, inflowScroll, Messages.getString("SFG_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSource_Inflow_Tab"), null, inflowScroll, Messages.getString("SFG_Name"));
				}
			} else if (method.equals(SourceInflowMethod.CONSTANT_FLOW)) {
				final JPanel inflowPanel = new ConstantFlowPanel(source, map);
				final JScrollPane inflowScroll = new JScrollPane(inflowPanel);
				inflowScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSource_Inflow_Tab"), null, inflowScroll, Messages.getString("SFC_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSource_Inflow_Tab"), null, inflowScroll, Messages.getString("SFC_Name"));
				}
			}
		}
	}

	private void addSourceSedimentTabs(final Source source, final Basin map, int pos) {
		final SourceSedimentMethod sedimentMethod = source.getSedimentMethod();
		// ZERO is the default kept when the type cannot be read.
		SourceSedimentType sedimentType = SourceSedimentType.ZERO;
		// If getType throws NullPointerException, for example when the source has no sediment
		// method, the exception is logged as a warning through the anonymous logger and not the
		// class logger. The type stays ZERO, so no sediment tab is added.
		try {
			sedimentType = sedimentMethod.getType();
		} catch (final NullPointerException npe) {
			Logger.getAnonymousLogger().log(Level.WARNING, npe, npe::getMessage);
		}
		if (!sedimentType.equals(SourceSedimentType.ZERO)) {
			if (sedimentType.equals(SourceSedimentType.ANNUAL_LOAD)) {
				final JPanel sedimentPanel = new AnnualLoadPanel(source, map);
				final JScrollPane sedimentScroll = new JScrollPane(sedimentPanel);
				sedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSource_Sediment_Tab"), null, sedimentScroll, Messages.getString("SSA_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSource_Sediment_Tab"), null, sedimentScroll, Messages.getString("SSA_Name"));
				}
			} else if (sedimentType.equals(SourceSedimentType.GAGE_SEDIMENT)) {
				final JPanel sedimentPanel = new GageSedimentPanel(source, map);
				final JScrollPane sedimentScroll = new JScrollPane(sedimentPanel);
				sedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementSource_Sediment_Tab"), null, sedimentScroll, Messages.getString("SSG_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementSource_Sediment_Tab"), null, sedimentScroll, Messages.getString("SSG_Name"));
				}
			}
		}
	}

	private void addErosionTabs(final Subbasin2 basin, final Basin map, int pos) {
		// Two guards apply: sediment computing must be on, and the erosion method must not be
		// UNSPECIFIED. Either one alone stops the tab.
		if (!basin.isComputeSedimentEnabled()) {
			return;
		}
		final ErosionMethod sedimentType = basin.getErosionMethod();
		if (sedimentType == ErosionMethod.UNSPECIFIED) {
			return;
		}
		// Every erosion method shares the one SedimentTypePanel and the ETST_Name tooltip.
		// removeSedimentTab finds this tab by that panel class.
		final SedimentTypePanel erosionPanel = new SedimentTypePanel(basin, map);
		final JScrollPane erosionScroll = new JScrollPane(erosionPanel);
		erosionScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		if (pos > 0) {
			tabs.insertTab(Messages.getString("ElementSubbasin_Erosion_Tab"), null, erosionScroll, Messages.getString("ETST_Name"), pos);
		} else {
			tabs.addTab(Messages.getString("ElementSubbasin_Erosion_Tab"), null, erosionScroll, Messages.getString("ETST_Name"));
		}
	}

	private void addDivertTabs(final Diversion divert, final Basin map, int pos) {
		// The diversion type comes from findComputationAncestor, and that result alone chooses the
		// tab.
		final DiversionType method = divert.findComputationAncestor();

		// NONE adds no divert tab.
		if (!method.equals(DiversionType.NONE)) {
			if (method.equals(DiversionType.INFLOW_DIVERSION)) {
				final JPanel divertPanel = new InflowDiversionPanel(divert, map);
				final JScrollPane divertScroll = new JScrollPane(divertPanel);
				divertScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementDiversion_Divert_Tab"), null, divertScroll, Messages.getString("DIF_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementDiversion_Divert_Tab"), null, divertScroll, Messages.getString("DIF_Name"));
				}
			} else if (method.equals(DiversionType.LATERAL_WEIR)) {
				final JPanel divertPanel = new LateralWeirPanel(divert, map);
				final JScrollPane divertScroll = new JScrollPane(divertPanel);
				divertScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementDiversion_Divert_Tab"), null, divertScroll, Messages.getString("DLW_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementDiversion_Divert_Tab"), null, divertScroll, Messages.getString("DLW_Name"));
				}
			} else if (method.equals(DiversionType.PUMP)) {
				final JPanel divertPanel = new PumpPanel(divert, map);
				final JScrollPane divertScroll = new JScrollPane(divertPanel);
				divertScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementDiversion_Divert_Tab"), null, divertScroll, Messages.getString("DPU_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementDiversion_Divert_Tab"), null, divertScroll, Messages.getString("DPU_Name"));
				}
			} else if (method.equals(DiversionType.CONSTANT) || method.equals(DiversionType.SPECIFIED)) {
				final JPanel divertPanel = method.equals(DiversionType.CONSTANT) ? new ConstantDiversionPanel(divert, map)
						: new SpecifiedDiversionPanel(divert, map);
				final JScrollPane divertScroll = new JScrollPane(divertPanel);
				divertScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				final String tip = Messages.getString(method.equals(DiversionType.CONSTANT) ? "DCO_Name" : "DSQ_Name");
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementDiversion_Divert_Tab"), null, divertScroll, tip, pos);
				} else {
					tabs.addTab(Messages.getString("ElementDiversion_Divert_Tab"), null, divertScroll, tip);
				}
			}
		}
	}

	private void addDiversionSedimentTabs(final Diversion divert, final Basin map, int pos) {
		// A null result from enableRouting means no sediment tab. UNSPECIFIED and ZERO types also
		// return without a tab.
		final ElementTypeEvent sedimentMethod = divert.enableRouting();
		if (sedimentMethod == null) {
			return;
		}
		final SedimentMethod sedimentType = sedimentMethod.getType();
		if (sedimentType.equals(SedimentMethod.UNSPECIFIED) || sedimentType.equals(SedimentMethod.ZERO)) {
			return;
		} else if (sedimentType.equals(SedimentMethod.EFFICIENCY)) {
			final JPanel sedimentPanel = new EfficiencyPanel(divert, map);
			final JScrollPane sedimentScroll = new JScrollPane(sedimentPanel);
			sedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementDiversion_Sediment_Tab"), null, sedimentScroll, Messages.getString("DPE_Name"), pos);
			} else {
				tabs.addTab(Messages.getString("ElementDiversion_Sediment_Tab"), null, sedimentScroll, Messages.getString("DPE_Name"));
			}
		} else if (sedimentType.equals(SedimentMethod.SPECIFIED_LOAD)) {
			final JPanel sedimentPanel = new SpecifiedLoadPanel(divert, map);
			final JScrollPane sedimentScroll = new JScrollPane(sedimentPanel);
			sedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			if (pos > 0) {
				tabs.insertTab(Messages.getString("ElementDiversion_Sediment_Tab"), null, sedimentScroll, Messages.getString("DSD_Name"), pos);
			} else {
				tabs.addTab(Messages.getString("ElementDiversion_Sediment_Tab"), null, sedimentScroll, Messages.getString("DSD_Name"));
			}
		}
	}

	private void addRouteTabs(final Reach reach, final Basin map, int pos) {
		// MODIFIED_PULS and SECTIONED_CONTINUITY share ModifiedPulsPanel, and the three
		// Muskingum-Cunge variants share MuskingumCungePanel. ROUTE_NONE and any method that is
		// not listed add no route tab.
		final RouteMethod method = reach.getRouteMethod();

		if (!method.equals(RouteMethod.ROUTE_NONE)) {
			if (method.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
				final JPanel reachPanel = new KinematicReachPanel(reach, map);
				final JScrollPane reachScroll = new JScrollPane(reachPanel);
				reachScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HKW_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HKW_Name"));
				}
			} else if (method.equals(RouteMethod.LAG)) {
				final JPanel reachPanel = new LagPanel(reach, map);
				final JScrollPane reachScroll = new JScrollPane(reachPanel);
				reachScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HLG_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HLG_Name"));
				}
			} else if (method.equals(RouteMethod.LAG_AND_K)) {
				final JPanel reachPanel = new LagAndKPanel(reach, map);
				final JScrollPane reachScroll = new JScrollPane(reachPanel);
				reachScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HLK_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HLK_Name"));
				}
			} else if (method.equals(RouteMethod.MODIFIED_PULS) || method.equals(RouteMethod.SECTIONED_CONTINUITY)) {
				final JPanel reachPanel = new ModifiedPulsPanel(reach, map);
				final JScrollPane reachScroll = new JScrollPane(reachPanel);
				reachScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HMP_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HMP_Name"));
				}
			} else if (method.equals(RouteMethod.MUSKINGUM)) {
				final JPanel reachPanel = new MuskingumPanel(reach, map);
				final JScrollPane reachScroll = new JScrollPane(reachPanel);
				reachScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HMU_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HMU_Name"));
				}
			} else if (method.equals(RouteMethod.MUSKINGUM_CUNGE) || method.equals(RouteMethod.MUSK_CUNGE_STD)
					|| method.equals(RouteMethod.MUSK_CUNGE_8PT)) {
				final JPanel reachPanel = new MuskingumCungePanel(reach, map);
				final JScrollPane reachScroll = new JScrollPane(reachPanel);
				reachScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HMC_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HMC_Name"));
				}
			} else if (method.equals(RouteMethod.NORMAL_DEPTH)) {
				final JPanel reachPanel = new NormalDepthPanel(reach, map);
				final JScrollPane reachScroll = new JScrollPane(reachPanel);
				reachScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HND_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HND_Name"));
				}
			} else if (method.equals(RouteMethod.STRADDLE_STAGGER)) {
				final JPanel reachPanel = new StraddleStaggerPanel(reach, map);
				final JScrollPane reachScroll = new JScrollPane(reachPanel);
				reachScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HSS_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementReach_Route_Tab"), null, reachScroll, Messages.getString("HSS_Name"));
				}
			}
		}

	}

	final void addChannelLossTabs(final Reach reach, final Basin map, int pos) {

		// Only CONSTANT and PERCOLATION produce a channel loss tab; NONE and any other type add
		// nothing.
		final ChannelLossGainComponent lossType = reach.getLossType();
		if (!lossType.equals(ChannelLossGainComponent.NONE)) {
			if (lossType.equals(ChannelLossGainComponent.CONSTANT)) {
				final JPanel lossPanel = new ConstantChannelLossPanel(reach, map);
				final JScrollPane lossScroll = new JScrollPane(lossPanel);
				lossScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementReach_ChannelLoss_Tab"), null, lossScroll, Messages.getString("HCC_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementReach_ChannelLoss_Tab"), null, lossScroll, Messages.getString("HCC_Name"));
				}
			} else if (lossType.equals(ChannelLossGainComponent.PERCOLATION)) {
				final JPanel lossPanel = new PercolationPanel(reach, map);
				final JScrollPane lossScroll = new JScrollPane(lossPanel);
				lossScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				if (pos > 0) {
					tabs.insertTab(Messages.getString("ElementReach_ChannelLoss_Tab"), null, lossScroll, Messages.getString("HPL_Name"), pos);
				} else {
					tabs.addTab(Messages.getString("ElementReach_ChannelLoss_Tab"), null, lossScroll, Messages.getString("HPL_Name"));
				}
			}
		}

	}

	private void addReachSedimentTabs(final Reach reach, final Basin map, int pos) {
		// Nothing is added unless sediment is enabled on the reach.
		if (!reach.isSedimentEnabled()) {
			return;
		}
		SedimentRouteMethod method;
		// A NullPointerException while reading the method counts as UNSPECIFIED, which adds no
		// tab.
		try {
			method = reach.getSedimentRouteMethod();
		} catch (final NullPointerException npe) {
			method = SedimentRouteMethod.UNSPECIFIED;
		}
		if (method != SedimentRouteMethod.UNSPECIFIED) {
			final SedimentTypePanel sedimentPanel = new SedimentTypePanel(reach, map);
			final JScrollPane sedimentScroll = new JScrollPane(sedimentPanel);
			sedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			final String topic = Messages.getString("ElementReach_Sediment_Tab");
			// The tooltip is the method's display name, and the title is the fixed reach-sediment
			// text.
			final String tip = method.getDisplayName();
			if (pos > 0) {
				tabs.insertTab(topic, null, sedimentScroll, tip, pos);
			} else {
				tabs.addTab(topic, null, sedimentScroll, tip);
			}
		}
	}

	private void addReservoirSedimentTabs(final Reservoir reach, final Basin map, int pos) {
		if (!reach.isComputeSedimentEnabled()) {
			return;
		}
		SedimentMethodType method;
		try {
			// If getSediment returns null, the chained getMethod throws NullPointerException and
			// the method becomes UNSPECIFIED, so no tab is added.
			method = reach.getSediment().getMethod();
		} catch (final NullPointerException npe) {
			method = SedimentMethodType.UNSPECIFIED;
		}
		if (method != SedimentMethodType.UNSPECIFIED) {
			final SedimentTypePanel sedimentPanel = new SedimentTypePanel(reach, map);
			final JScrollPane sedimentScroll = new JScrollPane(sedimentPanel);
			sedimentScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			final String topic = Messages.getString("ElementReservoir_Sediment_Tab");
			// The reservoir tooltip comes from the method's label, not a display name.
			final String tip = method.getLabel();
			if (pos > 0) {
				tabs.insertTab(topic, null, sedimentScroll, tip, pos);
			} else {
				tabs.addTab(topic, null, sedimentScroll, tip);
			}
		}
	}

	/*
	 * Tab positions used when tabs are rebuilt.
	 */

	final int countOutputTabs() {
		// Passes CanopyMethodPanel, so only the SubbasinPanel tabs in front of it are counted. For
		// a subbasin this is 1.
		return countTabsBefore(CanopyMethodPanel.class);
	}

	final int countSurfaceTabs() {
		// Counts the subbasin, canopy and snow tabs, which is the index where surface tabs are
		// inserted.
		return countTabsBefore(SurfacePanel.class);
	}

	final int countRouteTabs() {
		// Passes LossMethodPanel, so it counts the subbasin, canopy, snow and surface tabs.
		return countTabsBefore(LossMethodPanel.class);
	}

	final int countLossTabs() {
		// Passes TransformMethodPanel, so it counts every group up to and including the loss tabs.
		return countTabsBefore(TransformMethodPanel.class);
	}

	final int countTransformTabs() {
		// Passes BaseflowMethodPanel, so it counts every group up to and including the transform
		// tabs.
		return countTabsBefore(BaseflowMethodPanel.class);
	}

	final int countSnowTabs() {
		// Counts the subbasin and canopy tabs, the groups in front of the snow tab.
		return countTabsBefore(SnowModelComponent.class);
	}

	private int countBaseflowTabs() {
		// Counts every subbasin group up to and including baseflow. refreshErosion inserts the
		// erosion tab at that index.
		return countTabsBefore(SedimentTypePanel.class);
	}

	private int countReachTabs() {
		// Counts ReachPanel tabs. For a reach this is 1, the main tab, so refreshRouteTabs puts
		// the new route tab at index 1.
		int panels = 0;
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel test = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (test instanceof ReachPanel) {
				panels++;
			}
		}
		return panels;
	}

	final int countReachAndSvTabs() {
		// Counts the reach main tab and the route tab. For a reach with a route method the result
		// is 2, the index right after the route tab.
		int panels = 0;
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel test = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (test instanceof ReachPanel) {
				panels++;
			} else if (test instanceof ReachRoutePanel) {
				panels++;
			}
		}
		return panels;
	}

	private int countAllReachTabs() {
		// Counts the main, route and channel loss tabs. Example: with a route tab and a
		// percolation loss tab the result is 3, so the rebuilt sediment tab lands at 3, in front
		// of the options tab.
		int panels = 0;
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel test = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (test instanceof ReachPanel) {
				panels++;
			} else if (test instanceof ReachRoutePanel) {
				panels++;
			} else if (test instanceof ChannelLossMethodPanel) {
				panels++;
			}
		}
		return panels;
	}

	private int countSourceTabs() {
		// Counts SourcePanel tabs, which is 1 for a source, so a rebuilt inflow tab goes to index
		// 1.
		int panels = 0;
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel test = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (test instanceof SourcePanel) {
				panels++;
			}
		}
		return panels;
	}

	private int countSourceAndHoTabs() {
		// Counts the main and inflow tabs, which gives the sediment insert index: 2 with an inflow
		// tab and 1 without one.
		int panels = 0;
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel test = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (test instanceof SourcePanel) {
				panels++;
			} else if (test instanceof InflowMethodPanel) {
				panels++;
			}
		}
		return panels;
	}

	private int countDiversionTabs() {
		// Counts DiversionPanel tabs, giving index 1 for the rebuilt divert tab.
		int panels = 0;
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel test = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (test instanceof DiversionPanel) {
				panels++;
			}
		}
		return panels;
	}

	private int countDiversionAllTabs() {
		// Counts the main and divert tabs, which is where the diversion sediment tab is
		// reinserted.
		int panels = 0;
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel test = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (test instanceof DiversionPanel) {
				panels++;
			} else if (test instanceof DivertMethodPanel) {
				panels++;
			}
		}
		return panels;
	}

	final void refreshOutputs() {
		// Like the other refresh methods that use invokeLater, this queues its refresher so the
		// tab changes run later on the event dispatch thread, not on the caller's thread.
		SwingUtilities.invokeLater(new OutputsRefresher(this));
	}

	final void refreshInputs() {
		SwingUtilities.invokeLater(new InputsRefresher(this));
	}

	final void refreshLosses() {
		SwingUtilities.invokeLater(new LossesRefresher(this));
	}

	final void refreshRoutes() {
		SwingUtilities.invokeLater(new RoutesRefresher(this));
	}

	final void refreshCanopies() {
		SwingUtilities.invokeLater(new CanopiesRefresher(this));
	}

	final void refreshSurfaces() {
		SwingUtilities.invokeLater(new SurfacesRefresher(this));
	}

	final void refreshErosion() {
		// Saves the selection, swaps the sediment tab, then restores the selection. The lambda
		// reads tabs when it runs, not when it is queued.
		SwingUtilities.invokeLater(() -> {
			final int selectedIndex = tabs.getSelectedIndex();
			removeSedimentTab();
			final int n = countBaseflowTabs();
			// Example of the clamp that follows: if tab 8 was selected and the rebuilt pane holds
			// 8 tabs, index 7 is selected.
			addErosionTabs((Subbasin2) element, model, n);
			// If the rebuild lowered the tab count below the saved index, the last tab is selected
			// instead.
			tabs.setSelectedIndex(Math.min(selectedIndex, tabs.getTabCount() - 1));
		});
	}

	final void refreshSourceInflow() {
		// Runs on the calling thread, unlike the queued refreshers. Only the first
		// InflowMethodPanel is removed, and the loop stops right after the removal, so the tab
		// count cached in j is never used on the smaller pane.
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel test = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (test instanceof InflowMethodPanel) {
				test.deactivate();
				tabs.remove(i);
				break;
			}
		}
		// The new inflow tab goes right after the source's main tab. If the count were 0,
		// addInflowTabs would append instead.
		final int n = countSourceTabs();
		addInflowTabs((Source) element, model, n);
	}

	final void refreshSourceSediment() {
		// Same removal pattern as refreshSourceInflow, but it looks for SourceSedimentPanel: one
		// deactivated removal, then the loop stops.
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel test = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (test instanceof SourceSedimentPanel) {
				test.deactivate();
				tabs.remove(i);
				break;
			}
		}
		// Inserts after the main and inflow tabs, so the sediment tab keeps its place in front of
		// the options tab.
		final int n = countSourceAndHoTabs();
		addSourceSedimentTabs((Source) element, model, n);
	}

	final void refreshDivertTabs() {
		// Removes the first DivertMethodPanel tab, deactivating it first, then reinserts after the
		// diversion main tab.
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel test = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (test instanceof DivertMethodPanel) {
				test.deactivate();
				tabs.remove(i);
				break;
			}
		}
		final int n = countDiversionTabs();
		addDivertTabs((Diversion) element, model, n);
	}

	final void refreshDiversionSediment() {
		// Removes the first DiversionSedimentPanel and reinserts after the main and divert tabs,
		// which countDiversionAllTabs counts.
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel test = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (test instanceof DiversionSedimentPanel) {
				test.deactivate();
				tabs.remove(i);
				break;
			}
		}
		final int n = countDiversionAllTabs();
		addDiversionSedimentTabs((Diversion) element, model, n);
	}

	final void refreshRouteTabs() {
		// Removes the first ReachRoutePanel tab and rebuilds the route tab at the index just after
		// the reach main tab.
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel test = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (test instanceof ReachRoutePanel) {
				test.deactivate();
				tabs.remove(i);
				break;
			}
		}

		final int n = countReachTabs();
		addRouteTabs((Reach) element, model, n);

	}

	/**
	 * Makes the reservoir's route tabs again, after its main tab, for the route method it has now.
	 */
	final void refreshReservoirRoute() {
		// Removes the tab at index 1 again and again until that tab holds the sediment or options
		// panel, or only the main tab is left. Each removed panel is deactivated first. Index 0 is
		// never touched, so the main tab stays.
		while (tabs.getTabCount() > 1 && !(tabs.getComponentAt(1) instanceof JScrollPane pane
				&& (pane.getViewport().getComponent(0) instanceof SedimentTypePanel || pane.getViewport().getComponent(0) instanceof OptionsPanel))) {
			((BasePanel) ((JScrollPane) tabs.getComponentAt(1)).getViewport().getComponent(0)).deactivate();
			tabs.remove(1);
		}
		// Fresh route panels are built and inserted from index 1, in front of whatever tab stopped
		// the loop.
		addReservoirRouteTabs();
	}

	/** The outlet, spillway, dam top, pump, evaporation and release rule tabs, after the main tab. */
	private void addReservoirRouteTabs() {
		// Tabs are inserted in the map's iteration order, starting at index 1, so the first entry
		// sits right after the main tab. Each key becomes a tab title with no tooltip, and each
		// call to routeTabs supplies new panels.
		int pos = 1;
		for (final Map.Entry<String, BasePanel> tab : BasinElementEditor.routeTabs((Reservoir) element, model).entrySet()) {
			final JScrollPane scrollPanel = new JScrollPane(tab.getValue());
			scrollPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			tabs.insertTab(tab.getKey(), null, scrollPanel, null, pos++);
		}
	}

	final void refreshChannelLoss() {
		// Queues a ChannelLossRefresher on the event dispatch thread, where the channel loss tab
		// is rebuilt.
		SwingUtilities.invokeLater(new ChannelLossRefresher(this));
	}

	final void refreshReachSediment() {
		// Saves the selection, replaces the sediment tab at the index after the main, route and
		// channel loss tabs, then selects the saved index or the last tab if fewer tabs remain.
		SwingUtilities.invokeLater(() -> {
			final int selectedIndex = tabs.getSelectedIndex();
			removeSedimentTab();
			final int n = countAllReachTabs();
			addReachSedimentTabs((Reach) element, model, n);
			tabs.setSelectedIndex(Math.min(selectedIndex, tabs.getTabCount() - 1));
		});
	}

	final void refreshReservoirSediment() {
		SwingUtilities.invokeLater(() -> {
			final int selectedIndex = tabs.getSelectedIndex();
			removeSedimentTab();
			// The sediment tab goes just before the options tab, which is the last tab once the
			// old sediment tab is removed.
			final int n = tabs.getTabCount() - 1;
			addReservoirSedimentTabs((Reservoir) element, model, n);
			// Clamping keeps the saved index inside the pane when the rebuild adds no sediment
			// tab. Example: 5 tabs before and 4 after, with tab 4 selected, moves the selection to
			// tab 3.
			tabs.setSelectedIndex(Math.min(selectedIndex, tabs.getTabCount() - 1));
		});
	}

	private void removeSedimentTab() {
		// Only the first SedimentTypePanel is removed, after it is deactivated. With none present
		// nothing changes, and the loop stops after a removal so the cached count is not reused.
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			final BasePanel panel = (BasePanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0);
			if (panel instanceof SedimentTypePanel) {
				panel.deactivate();
				tabs.remove(i);
				break;
			}
		}
	}

	/**
	 * Get order of panel classes.
	 * 
	 * @return list of class objects
	 */
	private List<Class<?>> getTabOrder() {
		// Builds a new list on each call, in the same order buildUi adds subbasin tabs. Only
		// subbasin groups are listed, so countTabsBefore works only for subbasin panel classes.
		final List<Class<?>> order = new ArrayList<Class<?>>();

		order.add(SubbasinPanel.class);
		order.add(CanopyMethodPanel.class);
		order.add(SnowModelComponent.class);
		order.add(SurfacePanel.class);
		order.add(LossMethodPanel.class);
		order.add(TransformMethodPanel.class);
		order.add(BaseflowMethodPanel.class);
		order.add(SedimentTypePanel.class);

		return order;
	}

	/**
	 * Gets number of tabs for a given panel class, if one exists.
	 * 
	 * @param tabClass
	 *            panel class
	 * @return number of tabs
	 */
	private int countTabsOf(final Class<?> tabClass) {
		// isInstance also counts subclasses of tabClass. A null from getTabComponent is never an
		// instance of anything, so tabs without a BasePanel are skipped.
		int tabCount = 0;
		for (int i = 0, j = tabs.getTabCount(); i < j; i++) {
			BasePanel tabComponent = getTabComponent(tabs.getComponentAt(i));
			if (tabClass.isInstance(tabComponent)) {
				tabCount++;
			}
		}
		return tabCount;
	}

	/**
	 * Gets component from tabbed pane.
	 * 
	 * @param pane
	 *            component of a tab
	 * @return base panel in scroll, or null if there is none
	 */
	private BasePanel getTabComponent(final Component pane) {
		// Returns null for a tab that is not a JScrollPane, or whose first view component is not a
		// BasePanel. The cast in the else branch does not change the value.
		if (!(pane instanceof JScrollPane)) {
			return null;
		}
		Component panel = ((JScrollPane) pane).getViewport().getComponent(0);
		if (!(panel instanceof BasePanel)) {
			/*
			 * Not a base panel.
			 */
			panel = null;
		} else {
			/*
			 * Extract base panel.
			 */
			panel = (BasePanel) panel;
		}
		return (BasePanel) panel;
	}

	/**
	 * Gets number of tabs in existence previous to panel.
	 * 
	 * @param tabClass
	 *            panel class
	 * @return number of previous tabs
	 */
	private int countTabsBefore(final Class<?> tabClass) {
		// Sums the tab counts of every class listed before tabClass. Example: for SurfacePanel, at
		// position 3, the sublist holds SubbasinPanel, CanopyMethodPanel and SnowModelComponent;
		// with 1, 2 and 1 matching tabs the result is 4, the index where surface tabs are
		// inserted.
		int tabCount = 0;

		// Set list.
		final List<Class<?>> panelClasses = getTabOrder();

		// Use classes until desired.
		int pos = panelClasses.indexOf(tabClass);

		// A class that is not in the order logs a warning and is treated as position 0. The empty
		// sublist then gives 0, which the add methods treat as "append at the end".
		if (pos < 0) {
			logger.warning("Editor Class not found in tab order");
			pos = 0;
		}
		tabCount = panelClasses.subList(0, pos).stream().mapToInt(this::countTabsOf).sum();

		return tabCount;
	}

}
