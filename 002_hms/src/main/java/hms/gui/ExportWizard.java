/*
 * Runs a two-page modal wizard that exports one kind of basin data to a shapefile. The first page
 * offers only the export kinds the current basin can supply, judged from element counts, saved
 * subbasin statistics and the stream, flow and elevation files. The second page takes a
 * destination path. The field step tracks the visible card, and the Back and Next handlers keep
 * it, the title and the card in step. Finish runs the chosen export, which always closes the
 * dialog afterwards. Closing the window by any route goes through close(), so the dialog manager
 * is told every time.
 */
package hms.gui;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.core.BasinFiles;
import hms.flowpath.FlowPathJob;
import hms.flowpath.JunctionExporter;
import hms.subbasin.export.SubbasinStatisticsReader;
import hms.gui.util.ColumnFlowLayout;
import hms.model.basin.BasinFileManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.GageLink;
import hms.model.basin.JunctionElement;
import hms.model.data.ModelRegistry;
import hms.model.data.ExportSettings;
import hms.model.element.ElementType;
import hms.tasks.ShapefileExportTask;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ExportWizard extends BaseDialog {
  private Container cards;
  private CardLayout cardLayout;
  /**
   * Index of the visible card: 0 is the element type page, 1 is the destination page.
   */
  private int step;

  private JPanel elementTypePage;
  private JPanel fileNamePage;

  private JComboBox elementTypeCombo;
  private JTextField destinationField;

  private JButton browseButton;
  private JButton backButton;
  private JButton nextButton;
  private JButton cancelButton;

  /**
   * Window events are enabled in each constructor so processWindowEvent receives them even when no
   * listener is registered.
   */
  ExportWizard() { enableEvents(AWTEvent.WINDOW_EVENT_MASK); }

  ExportWizard(final Frame frame) {
    super(frame);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }
  ExportWizard(final Dialog dialog) {
    super(dialog);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }

  /**
   * All building runs later on the event thread. setModal(true) comes before setVisible(true), so
   * the final setVisible call blocks inside that runnable until the dialog is closed.
   */
  public void buildWizard() {
    SwingUtilities.invokeLater(() -> {
      setTitle(Messages.get("GisExportWiz_TitleStep1"));
      // With no parent the dialog sits at screen point (200, 100); with a parent at (50, 40) it
      // sits at (250, 140).
      if (getParent() == null)  setLocation(new Point(200, 100));
      else {
        Point location = getParent().getLocation();
        setLocation(new Point(location.x + 200, location.y + 100));
      }

      setSize(500, 350);
      setResizable(true);
      setModal(true);

      cards = new Container();
      cardLayout = new CardLayout();
      cards.setLayout(cardLayout);

      //region Element Type card
      elementTypePage = new JPanel();
      elementTypePage.setLayout(new BorderLayout());
      elementTypePage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      JTextArea elementTypeInfo = new JTextArea(Messages.get("GisExportWiz_ElemType_InfoImport"));
      elementTypeInfo.setEditable(false);
      elementTypeInfo.setFont(getFont());
      elementTypeInfo.setForeground(Color.BLACK);
      elementTypeInfo.setBackground(getBackground());
      elementTypeInfo.setLineWrap(true);
      elementTypeInfo.setWrapStyleWord(true);

      List<String> choices = new ArrayList<>();

      boolean addFlowPathsFeatures = false;
      boolean processStreams = false;
      int subbasinCount;
      int reachCount;
      int reservoirCount;
      int junctionElementsCount;

      // The basin proxy is read inside try/finally so it is released even if counting or reading
      // the statistics throws.
      BasinModel basinProxy = ModelRegistry.currentBasin();
      try {
        Basin basinModel = basinProxy.getModel();
        subbasinCount = basinModel.countElements(ElementType.SUBBASIN);
        reachCount = basinModel.countElements(ElementType.REACH);
        reservoirCount = basinModel.countElements(ElementType.RESERVOIR);

        junctionElementsCount = basinModel.countElements(ElementType.JUNCTION);

        final String sbPath = BasinFiles.databasePath(basinModel).toString();

        // Flow path choices are offered only when the subbasin statistics read from the basin's
        // database come back non-empty.
        addFlowPathsFeatures = !SubbasinStatisticsReader.builder().setDatabasePath(sbPath).build().read().isEmpty();
        // Stream identification needs all three inputs: a stream file, flow files and a DEM file.
        processStreams = basinModel.getFileManager().hasStreamFile() && basinModel.getFileManager().hasFlowFiles() && basinModel.getFileManager().hasDemFile();
      } finally {
        basinProxy.release();
      }

      JLabel elementTypeLabel = new JLabel(Messages.get("GisExportWiz_ElemType_Label"));
      elementTypeLabel.setFont(getFont());
      elementTypeLabel.setToolTipText(Messages.get("GisExportWiz_ElemType_LabelTT"));

      elementTypeCombo = new JComboBox();

      // Combo items are the localized labels themselves; runExport picks the export by comparing
      // the selected item with the same message keys, so both places must use matching keys.
      if (subbasinCount > 0)  choices.add(Messages.get("GisExportWiz_ElemType_Subbasins"));
      if (reachCount > 0)  choices.add(Messages.get("GisExportWiz_ElemType_Reaches"));
      if (reservoirCount > 0) {
        // Reservoirs need both at least one reservoir element and the registry reporting
        // reservoirs available.
        if (ModelRegistry.reservoirsAvailable()) choices.add(Messages.get("GisExportWiz_ElemType_Reservoirs"));
      }

      if (junctionElementsCount > 0) {
        choices.add(Messages.get("GisExportWiz_ElemType_Junctions"));
      }

      if (addFlowPathsFeatures) {
        choices.add(Messages.get("GisExportWiz_ElemType_LongestPath"));
        choices.add(Messages.get("GisExportWiz_ElemType_TenEightyFivePath"));
        choices.add(Messages.get("GisExportWiz_ElemType_CentroidalPath"));
        choices.add(Messages.get("GisExportWiz_ElemType_Centroid"));
      }

      if (processStreams) {
        choices.add(Messages.get("GisExportWiz_ElemType_IdentifyStreams"));
      }

      elementTypeCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(choices)));
      // With an empty list nothing is selected, and runExport's requireNonNull would then fail on
      // the null selection.
      if (!choices.isEmpty()) elementTypeCombo.setSelectedIndex(0);
      elementTypeLabel.setLabelFor(elementTypeCombo);

      JPanel elementTypeView = new JPanel();
      elementTypeView.setLayout(new FlowLayout(FlowLayout.LEADING));
      elementTypeView.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
      elementTypeView.add(elementTypeLabel);
      elementTypeView.add(elementTypeCombo);

      JTextArea elementTypeContinue = new JTextArea(Messages.get("GisExportWiz_ElemType_ContinueExport"));
      elementTypeContinue.setEditable(false);
      elementTypeContinue.setFont(getFont());
      elementTypeContinue.setForeground(Color.BLACK);
      elementTypeContinue.setBackground(getBackground());
      elementTypeContinue.setLineWrap(true);
      elementTypeContinue.setWrapStyleWord(true);

      elementTypePage.add(elementTypeInfo, BorderLayout.NORTH);
      elementTypePage.add(elementTypeView, BorderLayout.CENTER);
      elementTypePage.add(elementTypeContinue, BorderLayout.SOUTH);
      cards.add("ElementType", elementTypePage);
      //endregion Element Type card ...

      //region Specify Feature File card
      fileNamePage = new JPanel();
      fileNamePage.setLayout(new BorderLayout());
      fileNamePage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      JTextArea destinationInfo = new JTextArea(Messages.get("GisExportWiz_Destination_Info"));
      destinationInfo.setEditable(false);
      destinationInfo.setFont(getFont());
      destinationInfo.setForeground(Color.BLACK);
      destinationInfo.setBackground(getBackground());
      destinationInfo.setLineWrap(true);
      destinationInfo.setWrapStyleWord(true);

      JLabel destinationLabel = new JLabel(Messages.get("GisExportWiz_Destination_Label"));
      destinationLabel.setFont(getFont());
      destinationLabel.setToolTipText(Messages.get("GisExportWiz_Destination_LabelTT"));

      // Starts from the stored export destination setting.
      destinationField = new JTextField(ExportSettings.destination.get());
      destinationLabel.setLabelFor(destinationField);

      browseButton = new JButton(IconResources.get("DIALOG_OpenFile"));

      int cx, mx, nx, sx;

      // The browse button is made square, with each side taken from the matching height of the
      // text field, so it lines up with the field in every size state.
      mx = (int)destinationField.getMaximumSize().getHeight();
      nx = (int)destinationField.getMinimumSize().getHeight();
      sx = (int)destinationField.getPreferredSize().getHeight();
      browseButton.setMaximumSize(new Dimension(mx, mx));
      browseButton.setMinimumSize(new Dimension(nx, nx));
      browseButton.setPreferredSize(new Dimension(sx, sx));

      // getSize is read before the dialog is shown, so this height is often zero until layout has
      // happened.
      cx = (int)destinationField.getSize().getHeight();
      browseButton.setSize(cx, cx);
      browseButton.setToolTipText(Messages.get("GisExportWiz_Destination_Button"));
      browseButton.setAlignmentX(0.5f);
      browseButton.setAlignmentY(0.5f);

      browseButton.addActionListener(event -> {
        browseDestination();
      });

      JPanel p1 = new JPanel();
      p1.setLayout(new GridBagLayout());

      GridBagConstraints   gbc = new GridBagConstraints();

      p1.setBorder(BorderFactory.createEmptyBorder( 10, 15, 0, 10 ));

      // The label keeps its natural width, the field absorbs all extra width (weightx 1, fill
      // BOTH), and the button stays at its square size on the right.
      gbc.gridx   = 0;  gbc.gridy   = 0;
      gbc.weightx = 0;  gbc.fill    = GridBagConstraints.NONE;
      gbc.anchor  = GridBagConstraints.WEST;
      gbc.insets  = new Insets( 0, 0, 0, 0 );

      p1.add(destinationLabel, gbc);

      gbc.gridx   = 1;  gbc.fill    = GridBagConstraints.BOTH;
      gbc.weightx = 1;  gbc.anchor  = GridBagConstraints.CENTER;
      gbc.insets  = new Insets( 0, 5, 0, 5 );
      p1.add(destinationField, gbc);

      gbc.gridx   = 2;  gbc.fill    = GridBagConstraints.NONE;
      gbc.weightx = 0;  gbc.anchor  = GridBagConstraints.EAST;
      gbc.insets  = new Insets( 0, 0, 0, 20 );
      p1.add(browseButton, gbc);

      JPanel p = new JPanel();
      p.setLayout(new BorderLayout());
      p.add(p1, BorderLayout.NORTH);

      JTextArea destinationContinue = new JTextArea(Messages.get("GisExportWiz_Destination_Continue"));
      destinationContinue.setEditable(false);
      destinationContinue.setFont(getFont());
      destinationContinue.setForeground(Color.BLACK);
      destinationContinue.setBackground(getBackground());
      destinationContinue.setLineWrap(true);
      destinationContinue.setWrapStyleWord(true);

      fileNamePage.add(destinationInfo, BorderLayout.NORTH);
      fileNamePage.add(p, BorderLayout.CENTER);
      fileNamePage.add(destinationContinue, BorderLayout.SOUTH);
      cards.add("FileName", fileNamePage);
      //endregion Specify Feature File card ...

      //region Button Panel
      JPanel buttonPanel = new JPanel();
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 0));
      buttonPanel.setLayout(new ColumnFlowLayout(new Dimension(3, 1), 4, 2));

      backButton = new JButton(Messages.get("GisExportWizBack"));
      backButton.setFont(getFont());
      backButton.setToolTipText(Messages.get("GisExportWizBackTT"));
      backButton.addActionListener(event -> {
        goBack();
      });

      nextButton = new JButton(Messages.get("GisExportWizNext"));
      nextButton.setFont(getFont());
      nextButton.setToolTipText(Messages.get("GisExportWizNextTT"));
      nextButton.addActionListener(event -> {
        goNext();
      });

      cancelButton = new JButton(Messages.get("GisExportWizCancel"));
      cancelButton.setFont(getFont());
      cancelButton.setToolTipText(Messages.get("GisExportWizCancelTT"));
      cancelButton.addActionListener(event -> {
        close();
      });

      // The wizard always opens on the first card with Back disabled.
      backButton.setEnabled(false);
      step = 0;

      buttonPanel.add(backButton, new Rectangle(0, 0, 1, 1));
      buttonPanel.add(nextButton, new Rectangle(1, 0, 1, 1));
      buttonPanel.add(cancelButton, new Rectangle(2, 0, 1, 1));
      //endregion Button Panel ...

      JPanel p0 = new JPanel();
      p0.setLayout(new ColumnFlowLayout(new Dimension(3, 6), 2, 4));
      p0.add(cards, new Rectangle(0, 0, 3, 5));
      p0.add(buttonPanel, new Rectangle(0, 5, 3, 1));
      getContentPane().add(p0);
      setVisible(true);
    });
  }

  /**
   * Opens a save dialog in the last directory used. On approval the chosen path goes into the
   * field without an extension, and its parent becomes the new last directory. Cancel leaves both
   * unchanged.
   */
  private void browseDestination() {
    String basinDir = ModelRegistry.getLastDirectory();

    JFileChooser chooser =
        new JFileChooser(basinDir);

    chooser.setDialogTitle(Messages.get("GisExportWiz_Destination_ChooserTitle"));

    Dimension dim = new Dimension(600, 400);
    chooser.setMinimumSize(dim);
    chooser.setPreferredSize(dim);

    int choice = chooser.showSaveDialog(this);
    if (choice == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      String path = file.getPath();

      destinationField.setText(path);
      ModelRegistry.setLastDirectory(file.getParent());
    }
  }

  /**
   * Called only while Back is enabled, which is when step is 1, so step returns to 0, the title
   * and the disabled Back button are restored, and Next gets its label back from Finish.
   */
  private void goBack() {
    step--;

    if (step == 0) {
      backButton.setEnabled(false);
      setTitle(Messages.get("GisExportWiz_TitleStep1"));
    }

    if (step == 1)
      setTitle(Messages.get("GisExportWiz_TitleStep2"));

    nextButton.setText(Messages.get("GisExportWizNext"));
    nextButton.setToolTipText(Messages.get("GisExportWizNextTT"));

    cardLayout.previous(cards);
  }

  /**
   * Pressing Finish on the destination page (step 1) runs the export first; runExport closes and
   * disposes the dialog before the step advance below. From step 0, Next becomes Finish and the
   * title moves to step 2.
   */
  private void goNext() {
    if (step == 1) runExport();

    step++;

    if (step == 1) {
      nextButton.setText(Messages.get("GisExportWizFinish"));

      setTitle(Messages.get("GisExportWiz_TitleStep2"));
      nextButton.setToolTipText(Messages.get("GisExportWizFinishTT"));
    }

    backButton.setEnabled(true);
    cardLayout.next(cards);
  }

  /**
   * All three buttons are disabled and the busy state is set before export begins. The finally
   * block clears busy, closes the dialog and releases the proxy on every path, including the early
   * return and any exception.
   */
  private void runExport() {
    backButton.setEnabled(false);
    nextButton.setEnabled(false);
    cancelButton.setEnabled(false);

    setBusy(true);

    BasinModel basinProxy = null;
    try {
      basinProxy = ModelRegistry.currentBasin();
      Basin basinModel = basinProxy.getModel();

      BasinFileManager     fileManager = basinModel.getFileManager();
      String streamFile = fileManager.getStreamPath();
      String fdrOrTiff = fileManager.getFlowDirectionPath();
      String demFile = fileManager.getDemPath();

      // The spatial properties' WKT is kept under this name and passed as the CRS to the junction
      // exporter.
      String epsgCode = basinModel.getSpatialProperties().getWkt();
      GageLink gageLink = basinModel.getGageLink();

      final String sbPath = BasinFiles.getSubbasinFile(basinProxy).toString();

      String selected = (String)elementTypeCombo.getSelectedItem();
      // Stream identification and junction export do not read the subbasin feature file; every
      // other choice does, so only those need a non-empty feature path.
      boolean usesFeatures = !Messages.get("GisExportWiz_ElemType_IdentifyStreams").equals(selected)
          && !Messages.get("GisExportWiz_ElemType_Junctions").equals(selected);
      // The error return still passes through finally, so the wizard closes without exporting.
      if (usesFeatures && (sbPath == null || sbPath.isEmpty())) {
        JOptionPane.showMessageDialog(this,
          "No subbasin features found in basin.", "Subbasin Features Error", JOptionPane.ERROR_MESSAGE);
        return;
      }

      StringBuilder sb = new StringBuilder(destinationField.getText());
      // ".shp" is appended unless the text already ends with it: "C:/out/basins" becomes
      // "C:/out/basins.shp", while "C:/out/basins.shp" is left as it is.
      if (!sb.toString().endsWith(".shp")) {
        sb.append(".shp");
      }

      String choice = Objects.requireNonNull((String)elementTypeCombo.getSelectedItem());
      // Each feature choice exports the same feature file and differs only in the layer name
      // passed to the task.
      if (choice.equals(Messages.get("GisExportWiz_ElemType_Subbasins"))) {
        // Create feature
        ShapefileExportTask.builder().setFeatures(sbPath).setLayerName("subbasin2d").setDestination(sb.toString()).build().run();
      } else if (choice.equals(Messages.get("GisExportWiz_ElemType_Reaches"))) {
        ShapefileExportTask.builder().setFeatures(sbPath).setLayerName("reach2d").setDestination(sb.toString()).build().run();
      } else if (choice.equals(Messages.get("GisExportWiz_ElemType_Reservoirs"))) {
        ShapefileExportTask.builder().setFeatures(sbPath).setLayerName("reservoir2d").setDestination(sb.toString()).build().run();
      } else if (choice.equals(Messages.get("GisExportWiz_ElemType_LongestPath"))) {
        ShapefileExportTask.builder().setFeatures(sbPath).setLayerName("longest_flowpath").setDestination(sb.toString()).build().run();
      } else if (choice.equals(Messages.get("GisExportWiz_ElemType_TenEightyFivePath"))) {
        ShapefileExportTask.builder().setFeatures(sbPath).setLayerName("teneightyfive_flowpath").setDestination(sb.toString()).build().run();
      } else if (choice.equals(Messages.get("GisExportWiz_ElemType_CentroidalPath"))) {
        ShapefileExportTask.builder().setFeatures(sbPath).setLayerName("centroidal_flowpath").setDestination(sb.toString()).build().run();
      } else if (choice.equals(Messages.get("GisExportWiz_ElemType_Centroid"))) {
        ShapefileExportTask.builder().setFeatures(sbPath).setLayerName("centroid").setDestination(sb.toString()).build().run();
      } else if (choice.equals(Messages.get("GisExportWiz_ElemType_IdentifyStreams"))) {
        // Stream identification traces streams from the stream, flow direction and DEM files and
        // writes straight to the destination.
        FlowPathJob.builder()
          .setStreamPath(streamFile)
          .setFlowDirectionPath(fdrOrTiff)
          .setElevationPath(demFile)
          .setDestinationPath(sb.toString())
          .build().process();
      } else if (choice.equals(Messages.get("GisExportWiz_ElemType_Junctions"))) {
        // Junctions are taken from the gage link, not the feature file, and each element is cast
        // to JunctionElement.
        List<JunctionElement> junctions = gageLink.getElements(ElementType.JUNCTION).stream()
          .map(o -> (JunctionElement)o).collect(Collectors.toList());

        JunctionExporter.builder()
          .setElements(junctions)
          .setDestinationPath(sb.toString())
          .setCrs(epsgCode)
          .build().export();
      }
    } finally {
      setBusy(false);
      close();
      // The null check covers a failure in currentBasin before any proxy was obtained.
      if (basinProxy != null) basinProxy.release();
    }
  }

  /**
   * Hides the dialog, notifies the dialog manager, then disposes it; every close path, including
   * Cancel and the window close box, comes here.
   */
  protected void close() {
    setVisible(false);
    Hms.hmsDialogManager().exportWizardClosed();

    dispose();
  }

  @Override
  public void processWindowEvent(WindowEvent event) {
    // On activation the wizard and each visible window it owns are brought to the front, so an
    // open file chooser is not hidden behind it.
    if (event.getID() == WindowEvent.WINDOW_ACTIVATED) {
      toFront();

      Window[] children = getOwnedWindows();
      if (children.length > 0)
        for (Window aChildren : children) {
          Window w = aChildren;
          if (w.isVisible()) w.toFront();
        }

      super.processWindowEvent(event);
    } else if (event.getID() == WindowEvent.WINDOW_CLOSING) close();
    else super.processWindowEvent(event);
  }
}
