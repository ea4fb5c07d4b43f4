/*
 * Builds and shows the window for editing one method category's settings across a basin. The
 * constructor ties a DiscretizationPresenter to the basin. A filter panel and sort combo change
 * what the presenter's table shows and in what order. Apply pushes edits to the model, and Close
 * goes through the window's closing listener. An optional Calculate button opens an expression
 * dialog and runs a CalculationWorker behind a modal progress dialog. Component and window
 * listeners save position and size and handle closing.
 */
package hms.gui.basin.discretization;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.gui.BasinTreePanel;
import hms.gui.ViewWindow;
import hms.gui.WindowAware;
import hms.gui.combo.ModelEnumComboBox;
import hms.gui.expression.ExpressionCalculatorDialog;
import hms.gui.filter.Filter;
import hms.gui.filter.SelectionFilter;
import hms.expr.ParamRef;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.basin.BasinCloser;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.mesh.TransformMethod;
import hms.model.element.ElementType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The helper listeners and the calculation worker read the basin, frame, presenter and progress
 * bar fields directly, and progressBar is replaced on every calculation run.
 */
public class DiscretizationFrame implements ViewWindow, WindowAware {

  final Basin basin;
  final JFrame frame;
  final DiscretizationPresenter presenter;

  JProgressBar progressBar;

  /**
   * All layout and wiring happen here, and the last step makes the frame visible, so constructing
   * one shows a window. The builder supplies the basin proxy, the category and the initially
   * selected ids.
   */
  DiscretizationFrame(DiscretizationFrameBuilder builder) {
    BasinModel basinProxy = builder.proxy;
    BasinCloser closeHandler = new BasinCloseHandler(this, basinProxy);
    basin = basinProxy.getModel();

    ModelCategory category = builder.category;
    // The category must wrap a MethodCategory or the cast fails. The element type derived here
    // decides whether Calculate is offered and what the expression dialog targets.
    ElementType elementType = toModelType((MethodCategory) category.getCategory());

    presenter = DiscretizationPresenter.builder()
        .model(basin)
        .category(category)
        .build();

    String basinName = basin.name();
    frame = new JFrame();

    SelectionFilter selectionFilter = SelectionFilter.builder()
        .setSelectedIds(builder.selectedIds)
        .build();
    presenter.setSelection(selectionFilter);

    FilterPanel selector = new FilterPanel(basinName, selectionFilter);
    // Only events whose new value is a Filter replace the presenter's filter; any other event is
    // ignored.
    selector.addPropertyChangeListener(ev -> { // apply new filter to presentation
      Object newValue = ev.getNewValue();
      if (newValue instanceof Filter) {
        presenter.setFilter((Filter) newValue);
      }
    });
    // Hydrologic order is the starting sort before the user touches the sort combo.
    presenter.sortHydrologic();

    JPanel pnlSouth2 = new JPanel();
    pnlSouth2.add(selector);


    JLabel sortMethodLbl = new JLabel(hms.Messages.get("Global_Sort_Method_L"));
    sortMethodLbl.setHorizontalTextPosition(SwingConstants.RIGHT);
    sortMethodLbl.setToolTipText(hms.Messages.get("Global_Sort_Method_TT"));
    final ModelEnumComboBox cmbSortMethod = new ModelEnumComboBox();
    // The selection is compared by its string form with the localized labels, and an item matching
    // neither leaves the order as it is. The order is reset before each sort.
    cmbSortMethod.addActionListener(actionEvent -> {
      String sortMethod = String.valueOf(cmbSortMethod.getSelectedItem());
      if (sortMethod.equals(hms.Messages.get("Global_Sort_Alphabetic"))) {
        presenter.resetOrder();
        presenter.sortAlphabetic();
      }
      if (sortMethod.equals(hms.Messages.get("Global_Sort_Hydrologic"))) {
        presenter.resetOrder();
        presenter.sortHydrologic();
      }
    });

    JPanel cmbPanel = new JPanel();
    cmbPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
    cmbPanel.add(sortMethodLbl);
    cmbPanel.add(cmbSortMethod);

    // Every element of the category is cast to Subbasin2, so the category must hold only
    // subbasins.
    List<Subbasin2> subs = basin.getElements(category)
        .stream()
        .map(hmsElement -> (Subbasin2)hmsElement)
        .collect(Collectors.toList());

    // At most one plane selector is added: the loop stops at the first kinematic wave subbasin,
    // and none is added when there is no such subbasin.
    for (Subbasin2 sub : subs) {
      if (sub.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
        //plane choices
        JComboBox cmbPlane = new JComboBox();
        Integer[] planeList = new Integer[]{1, 2};
        cmbPlane.setModel(new DefaultComboBoxModel(planeList));
        cmbPlane.addActionListener(actionEvent2 -> {
          if (cmbPlane.getSelectedIndex() == 1) {
            presenter.selectPlaneOne();
          } else {
            presenter.selectPlaneTwo();
          }
        });

        JPanel planePanel = new JPanel();
        planePanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        planePanel.add(new JLabel(Messages.get("Global_Plane_Select")));
        planePanel.add(cmbPlane);

        pnlSouth2.add(planePanel);
        break;
      }
    }
    JPanel pnlNorth = new JPanel(new BorderLayout());
    pnlNorth.setBorder(BorderFactory.createEmptyBorder(10, 6, 0, 6));
    pnlNorth.add(pnlSouth2, BorderLayout.WEST);
    pnlNorth.add(cmbPanel, BorderLayout.EAST);

    // build south panel for buttons
    JButton applyBtn = new JButton(Messages.get("Global_Apply"));
    applyBtn.setToolTipText(Messages.get("Global_Apply_TT"));
    applyBtn.setEnabled(true);
    // The handler pushes the presenter's edits to the model, then invalidates and repaints the
    // frame so the table shows the result.
    applyBtn.addActionListener(ev -> { // apply edits to model
      presenter.apply();
      frame.invalidate();
      frame.repaint();
    });

    JButton cancelBtn = new JButton(Messages.get("Global_Close"));
    cancelBtn.setToolTipText(Messages.get("Global_Close_TT"));
    cancelBtn.setEnabled(true);
    cancelBtn.addActionListener(ev -> {
      // Closing is routed through a WINDOW_CLOSING event, so WindowCloseListener runs just as it
      // does for the title-bar close.
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
      SwingUtilities.invokeLater(frame::dispose); // dispose after the closing event is handled
    });

    JPanel actionButtons = new JPanel();
    actionButtons.setLayout(new BoxLayout(actionButtons, BoxLayout.LINE_AXIS));
    actionButtons.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
    actionButtons.add(Box.createHorizontalGlue());                    // glue apply
    actionButtons.add(applyBtn);                                        // apply
    actionButtons.add(Box.createRigidArea(new Dimension(10, 0)));  // sep
    actionButtons.add(cancelBtn);                                      // close

    // build pnlCenter
    JPanel pnlCenter = new JPanel(new BorderLayout());
    pnlCenter.setBorder(BorderFactory.createEmptyBorder(0, 6, 10, 0));
    pnlCenter.add(new BasinTreePanel(basinProxy), BorderLayout.CENTER);

    JPanel pnlCenterSouth = new JPanel(new FlowLayout(FlowLayout.CENTER));
    final JButton calculateBtn = new JButton(hms.Messages.get("Global_Calculate"));
    // Each click creates a new expression dialog for the items selected at that moment. Choosing
    // an expression in it starts a calculation.
    calculateBtn.addActionListener(actionEvent -> {
      ExpressionCalculatorDialog dialog = new ExpressionCalculatorDialog(
          elementType, presenter.getSelectedItems());
      dialog.addChangeListener(evt -> {
        if (evt.getPropertyName().equals("expression")) {
          ParamRef expression = (ParamRef)evt.getNewValue();

          // UIManager defaults are global, so these colours apply to every progress bar created
          // afterwards in the application.
          UIManager.put("ProgressBar.background", Color.ORANGE);
          UIManager.put("ProgressBar.foreground", Color.BLUE);
          // The dialog is modal, so setVisible(true) below blocks this handler until the worker's
          // done or error path disposes it.
          JDialog progressDialog = new JDialog(dialog.getDialog(), "Calculating...", true);
          progressDialog.setIconImage(IconResources.get("PROG_16").getImage());

          // progressBar is assigned to the field so CalculationWorker can update it. It stays
          // indeterminate until the first progress event.
          progressBar = new JProgressBar(0, 100);
          progressBar.setPreferredSize(new Dimension(400, 24));
          progressBar.setStringPainted(false);
          progressBar.setIndeterminate(true);

          JPanel panelForProgressBar = new JPanel();
          panelForProgressBar.setLayout(new GridBagLayout());
          panelForProgressBar.add(progressBar);
          progressDialog.add(BorderLayout.CENTER, panelForProgressBar);

          progressDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
          progressDialog.setSize(525, 175);
          progressDialog.setLocationRelativeTo(dialog.getDialog());

          // The worker is started before the modal dialog is shown, because showing the dialog
          // blocks this thread.
          CalculationWorker worker = new CalculationWorker(this, expression, progressDialog, dialog);
          worker.execute();

          progressDialog.setVisible(true);
        }
      });
      dialog.setDialogVisible(true);
    });
    // Calculate is placed in the panel only when the basin reports the element type as calculable.
    if (basin.isCalculable(elementType)) {
      pnlCenterSouth.add(calculateBtn);
    }
    // When the presenter starts with no selected items, the panel is left out, which hides
    // Calculate even for a calculable type.
    if (!presenter.getSelectedItems().isEmpty()) {
      pnlCenter.add(pnlCenterSouth, BorderLayout.EAST);
    }

    JPanel pnlSouth = new JPanel(new BorderLayout());
    pnlSouth.add(pnlCenter, BorderLayout.WEST);
    pnlSouth.add(actionButtons, BorderLayout.EAST);

    // build center panel for parameter entry table
    JPanel pnlTabOuter = new JPanel();
    pnlTabOuter.setLayout(new BoxLayout(pnlTabOuter, BoxLayout.PAGE_AXIS));
    pnlTabOuter.add(presenter.getComponent());
    pnlTabOuter.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // set up window
    Container contentPane = frame.getContentPane();
    contentPane.add(pnlNorth, BorderLayout.PAGE_START);
    contentPane.add(pnlTabOuter, BorderLayout.CENTER);
    contentPane.add(pnlSouth, BorderLayout.PAGE_END);
    frame.addComponentListener(new FrameMoveListener(this)); // remember position and size
    Hms.hmsDialogManager().register(this);
    // Closing is handed to WindowCloseListener together with the close handler, the filter panel
    // and the basin proxy.
    frame.addWindowListener(new WindowCloseListener(this, closeHandler, selector, basinProxy));

    // With no saved location, the window is offset by 225 and 150 pixels from the main frame: a
    // main frame at (100, 50) places this one at (325, 200).
    Point location = savedLocation(); // set location and size
    if (location != null) {
      frame.setLocation(location);
    } else {
      Point locRel = Hms.hmsFrame().getLocation();
      frame.setLocation(locRel.x + 225, locRel.y + 150);
    }
    Dimension dim = savedSize();
    if (dim != null) {
      // A saved size becomes the frame's preferred size, which pack below then uses.
      frame.setPreferredSize(dim);
    }
    // The title is the category name followed by the basin name in brackets, for example
    // "Transform [Upper]".
    frame.setTitle(String.format("%s [%s]", category.getName(), basinName));
    frame.setIconImage(IconResources.get("EX_Basin").getImage());
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
  }

  public static DiscretizationFrameBuilder createBuilder() {
    return new DiscretizationFrameBuilder();
  }

  @Override
  public Component getComponent() {
    return frame;
  }


  /**
   * Refreshing makes the same presenter call as the Apply button.
   */
  public void refresh() {
    presenter.apply();
  }


  /**
   * Maps a method category to the element type it configures. The seven subbasin methods map to
   * SUBBASIN, both channel methods to REACH, reservoir and diversion to their own types, and any
   * other category to UNSPECIFIED.
   */
  private static ElementType toModelType(MethodCategory category) {
    switch (category) {
      case DISCRETIZATION:
      case CANOPY:
      case SURFACE:
      case LOSS_RATE:
      case TRANSFORM:
      case BASEFLOW:
      case EROSION:
        return ElementType.SUBBASIN;
      case CHANNEL_ROUTE:
      case CHANNEL_LOSS_GAIN:
        return ElementType.REACH;
      case RESERVOIR:
        return ElementType.RESERVOIR;
      case DIVERSION:
        return ElementType.DIVERSION;
      default:
        return ElementType.UNSPECIFIED;
    }
  }
}
