/*
 * Edits one mesh boundary connection of a basin in a Swing form and writes the edits back to the
 * connection and to the geometry model. The constructor keeps the geometry model, the connection
 * and the basin, creates three helper editors and then builds the form in initComponents. The form
 * shows name, description, downstream element and connection type rows, followed by rows that
 * depend on the selected type. applyEdits copies the values into the connection, into the mesh
 * boundary whose line name matches it, and into the subbasin's connection map, then has a
 * SubbasinReader update boundaries and connections. The refresh methods reload the widgets from
 * the connection, most of them through the Event Dispatch Thread queue, and release marks the
 * panel disposed so that queued updates do nothing.
 */
package hms.gui.editor;

import hec.model.PairedValues;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.ModelEvent;
import hms.gui.DescriptionEditor;
import hms.gui.ElementChooserDialog;
import hms.gui.PairedDataChooserDialog;
import hms.gui.explorer.ExplorerPane;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.SearchableComboBox;
import hms.gui.components.Layouts;
import hms.gui.components.PathTextField;
import hms.model.basin.BasinElement;
import hms.model.basin.Basin;
import hms.model.basin.ConnectionLink;
import hms.model.basin.BasinElement4;
import hms.model.basin.Subbasin;
import hms.model.basin.mesh.MeshRouting;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.mesh.TwoDConnection;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.UnstructuredDiscretization;
import hms.model.data.ChoiceLists;
import hms.model.data.ModelRegistry;
import hms.model.data.DataGage;
import hms.model.data.GageManager;
import hms.model.data.GageType;
import hms.model.data.PairedDataEvent;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.TableData;
import hms.model.data.PairedDataType;
import hms.model.data.DataComparators;
import hms.model.element.ElementType;
import hms.geometry.GeometryModel;
import hms.geometry.hdf.SubbasinReader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Routes the description and chooser buttons through actionPerformed, using the action command
 * each button is given in initComponents; type changes on the connection type combo use separate
 * lambda listeners.
 */
public class TwoDConnectionPanel extends AbstractEditorPanel implements ActionListener {
  /**
   * Supplies the downstream candidates, the save permission that gates every enabled state, the
   * unit system for the slope labels and the subbasin looked up in applyEdits.
   */
  protected Basin basin;

  /**
   * Provides the boundary map searched in applyEdits, and the unit system and geometry version
   * strings passed to the SubbasinReader.
   */
  private GeometryModel geometryModel;

  /**
   * The connection being edited; almost every method reads it, so it must be set before
   * initComponents and is set to null by release.
   */
  private TwoDConnection connection;

  /**
   * Built in the constructor, disposed and rebuilt around the edit transfer in applyEdits, and
   * disposed for good in release.
   */
  private ConnectionEditor connectionEditor;

  /**
   * Created with this panel as both of its first two arguments and the registry's paired data
   * manager; only release disposes it.
   */
  private RatingCurveEditor ratingCurveEditor;

  /**
   * Created with this panel twice and the registry's series store; only release disposes it.
   */
  private StageEditor stageEditor;

  /**
   * Shows the boundary name and also supplies the title text handed to the description dialog.
   */
  private JLabel nameValueLabel;

  private JLabel nameLabel;

  /**
   * Invisible third cell of the name row, so that every row of the form adds three components.
   */
  private JButton hiddenButton;

  protected PathTextField descriptionField;

  protected JLabel descriptionLabel;

  protected JButton descriptionButton;

  protected SearchableComboBox downstreamCombo;

  protected JLabel downstreamLabel;

  protected JButton downstreamButton;

  private LabeledField connectionTypeLabel;

  private SearchableComboBox connectionTypeCombo;

  /**
   * Invisible third cell of the connection type row, keeping the three-per-row pattern that
   * updateVisibleRows depends on.
   */
  private JButton spacerButton;

  private LabeledField stageLabel;

  private SearchableComboBox stageGageCombo;

  private JButton stageGageButton;

  private LabeledField useInitialStageLabel;

  private SearchableComboBox useInitialStageCombo;

  private LabeledField flowLabel;

  private SearchableComboBox flowGageCombo;

  private JButton flowGageButton;

  private LabeledField energySlopeLabel;

  private PathTextField energySlopeField;

  private LabeledField ratingCurveLabel;

  private SearchableComboBox ratingCurveCombo;

  private JButton ratingCurveButton;

  private LabeledField normalDepthLabel;

  private PathTextField normalDepthField;

  private JButton normalDepthButton;

  private LabeledField baseflowRatioLabel;

  private PathTextField baseflowRatioField;

  /**
   * Set only by release; each queued runnable in this class, except the one in updateEnabledState,
   * returns at once when it is true.
   */
  private boolean disposed = false;

  @Override
  public void actionPerformed(ActionEvent e) {
    // Holds the ancestor four levels up, shared by the three chooser branches.
    Component p4;
    String command = e.getActionCommand();
    // compareTo returning zero is an exact, case-sensitive match with the command string set on
    // the button.
    if (command.compareTo("description") == 0) {
      DescriptionEditor dlg = null;
      // The ancestor four levels up decides which frame owns the dialog: the main application
      // frame inside the explorer, or a frame three levels further up inside a plain panel.
      Component parent = this.getParent().getParent().getParent().getParent();
      if (parent instanceof ExplorerPane) {
        dlg =
            new DescriptionEditor(Hms.hmsFrame(), descriptionField, nameValueLabel.getText(),
                Messages.getString("TDW_TwoDConnection_Description_L"));
      } else if (parent instanceof JPanel) {
        // The cast throws ClassCastException if that ancestor is not a Frame; with any other kind
        // of parent, dlg stays null.
        Frame parentFrame = (Frame) parent.getParent().getParent().getParent();
        dlg =
            new DescriptionEditor(parentFrame, descriptionField, nameValueLabel.getText(),
                Messages.getString("TDW_TwoDConnection_Description_L"));
      }

      try {
        dlg.initialize();
        dlg.display(true);
      } catch (NullPointerException npe) {
        // No dialog is created when the panel has no suitable parent.
      }
    } else if (command.compareTo("downstream_element") == 0) {
      // Maps element name to description in nameOrder, so the chooser lists the candidates sorted
      // the same way as the combo.
      TreeMap downstreamChoices;
      downstreamChoices = new TreeMap(DataComparators.nameOrder());
      // Starts at index 1 because index 0 is always the no-downstream entry that
      // populateDownstreamChoices inserts first.
      for (int i = 1; i < downstreamCombo.getModel().getSize(); ++i) {
        String choice = (String) downstreamCombo.getModel().getElementAt(i);
        // Each remaining combo entry is an element name, which the basin resolves back to the
        // element to read its description.
        BasinElement4 linkingElement = basin.getElement(choice);
        downstreamChoices.put(linkingElement.getName(), linkingElement.getDescription());
      }
      ElementChooserDialog dlg = null;
      Component parent = this.getParent().getParent().getParent().getParent();
      if (parent instanceof ExplorerPane) {
        dlg =
            new ElementChooserDialog(Hms.hmsFrame(), ElementChooserDialog.ELEMENTS,
                downstreamCombo, downstreamChoices);
      } else if (parent instanceof JPanel) {
        Frame parentFrame = (Frame) parent.getParent().getParent().getParent();
        dlg =
            new ElementChooserDialog(parentFrame, ElementChooserDialog.ELEMENTS, downstreamCombo,
                downstreamChoices);
      }

      // dlg is null when the parent is neither an ExplorerPane nor a JPanel; in that case the
      // button does nothing.
      if (dlg != null) {
        dlg.open();
      }
    } else if (command.compareTo("select_discharge_gage") == 0) {
      // Gage chooser entries map gage name to gage description, ordered with nameOrder.
      TreeMap gageChoices = new TreeMap(DataComparators.nameOrder());
      String displayName;
      DataGage gage;
      // Index 0 is skipped because populateFlowGages always inserts the no-gage text there.
      for (int i = 1; i < flowGageCombo.getModel().getSize(); ++i) {
        String choice = (String) flowGageCombo.getModel().getElementAt(i);
        // The name is resolved only among flow gages, which matches the list populateFlowGages
        // built from FLOW_GAGE entries.
        gage = ModelRegistry.getGage(choice, GageType.FLOW_GAGE);
        displayName = gage.getDescription();
        gageChoices.put(gage.getName(), displayName);
      }

      ElementChooserDialog dlg = null;
      // Same frame lookup as the downstream branch, split into single parent steps.
      p4 = getParent().getParent().getParent().getParent();
      if (p4 instanceof ExplorerPane) {
        dlg =
            new ElementChooserDialog(Hms.hmsFrame(), ElementChooserDialog.GAGES,
                flowGageCombo, gageChoices);
      } else if (p4 instanceof JPanel) {
        Component p2 = p4.getParent();
        Component p3 = p2.getParent();
        Frame parentFrame = (Frame) p3.getParent();
        dlg =
            new ElementChooserDialog(parentFrame, ElementChooserDialog.GAGES, flowGageCombo,
                gageChoices);
      }
      if (dlg != null) {
        dlg.open();
      }
    } else if (command.compareTo("select_stage_gage") == 0) {
      // Works like the flow gage branch, but uses stage gages and the stage combo.
      TreeMap gageChoices = new TreeMap(DataComparators.nameOrder());
      String displayName;
      DataGage gage;
      // Index 0 holds the no-stage-gage text from populateStageGages and is skipped.
      for (int i = 1; i < stageGageCombo.getModel().getSize(); ++i) {
        String choice = (String) stageGageCombo.getModel().getElementAt(i);
        // The name is resolved as a stage gage, matching the STAGE_GAGE list the combo was filled
        // from.
        gage = ModelRegistry.getGage(choice, GageType.STAGE_GAGE);
        displayName = gage.getDescription();
        gageChoices.put(gage.getName(), displayName);
      }

      ElementChooserDialog dlg = null;
      p4 = getParent().getParent().getParent().getParent();
      if (p4 instanceof ExplorerPane) {
        dlg =
            new ElementChooserDialog(Hms.hmsFrame(), ElementChooserDialog.GAGES,
                stageGageCombo, gageChoices);
      } else if (p4 instanceof JPanel) {
        Component p2 = p4.getParent();
        Component p3 = p2.getParent();
        Frame parentFrame = (Frame) p3.getParent();
        dlg =
            new ElementChooserDialog(parentFrame, ElementChooserDialog.GAGES, stageGageCombo,
                gageChoices);
      }
      if (dlg != null) {
        dlg.open();
      }
    } else if (command.compareTo("select_rating_curve") == 0) {
      // Unlike the gage choosers, the value stored for each rating curve name is the table's file
      // path, not a description.
      TreeMap ratingCurveChoices = new TreeMap(DataComparators.nameOrder());
      String filePath;
      TableData table;
      // Index 0 holds the no-rating-curve text from populateRatingCurves and is skipped.
      for (int i = 1; i < ratingCurveCombo.getModel().getSize(); ++i) {
        String selection = (String) ratingCurveCombo.getModel().getElementAt(i);
        // Each name is resolved as a stage-flow table, the only paired data type offered in this
        // combo.
        table = ModelRegistry.getPairedDataTable(selection, PairedDataType.STAGE_FLOW_TABLE);
        filePath = table.getFilePath();
        ratingCurveChoices.put(table.getName(), filePath);
      }

      PairedDataChooserDialog dlg = null;
      p4 = getParent().getParent().getParent().getParent();
      if (p4 instanceof ExplorerPane) {
        // The paired data chooser also receives the table type, so it deals with stage-flow tables
        // only.
        dlg =
            new PairedDataChooserDialog(Hms.hmsFrame(), ElementChooserDialog.PAIRED_DATA,
                ratingCurveCombo, ratingCurveChoices, PairedDataType.STAGE_FLOW_TABLE);
      } else if (p4 instanceof JPanel) {
        Component p2 = p4.getParent();
        Component p3 = p2.getParent();
        Frame parentFrame = (Frame) p3.getParent();
        dlg =
            new PairedDataChooserDialog(parentFrame, ElementChooserDialog.PAIRED_DATA,
                ratingCurveCombo, ratingCurveChoices, PairedDataType.STAGE_FLOW_TABLE);
      }
      if (dlg != null) {
        dlg.open();
      }
    }
  }

  /**
   * Constructs a <code>TwoDConnectionPanel</code> that supports editing of a mesh boundary.
   * 
   * @param geometry The geometry model.
   * @param meshElement The mesh boundary connection to be edited.
   * @param basinModel The basin model.
   */
  public TwoDConnectionPanel(GeometryModel geometry, TwoDConnection meshElement,
      Basin basinModel) {
    // When meshElement is null nothing else is set up: the fields and widgets stay null and the
    // panel stays empty.
    super();
    if (meshElement != null) {
      geometryModel = geometry;
      connection = meshElement;
      basin = basinModel;
      // The connection editor is given this panel twice, along with the connection being edited.
      connectionEditor = new ConnectionEditor(this, this, connection);
      PairedDataManager pdm = ModelRegistry.getPairedDataManager();
      // The rating curve helper works with the registry's paired data manager, the same source
      // populateRatingCurves reads.
      ratingCurveEditor = new RatingCurveEditor(this, this, pdm);
      GageManager gageSource = ModelRegistry.getSeriesStore();
      // The stage helper works with the registry's series store, the same store the gage lists are
      // built from.
      stageEditor = new StageEditor(this, this, gageSource);
      // Runs last because initComponents reads the connection and the basin, which are assigned
      // just above.
      initComponents();
    }
  }

  /**
   * Reports whether any field of this panel has been modified by the user.
   * 
   * @param event The event.
   */
  @Override
  public boolean isModified(ModelEvent event) {
    // Only a MODIFIED_QUERY event is answered; every other event type falls through to false.
    if (event.isType(ModelEvent.MODIFIED_QUERY)) {
      // Editor should return true if any field has been
      // modified.
      if (descriptionField.isModified() || downstreamCombo.isModified()
          || connectionTypeCombo.isModified() || stageGageCombo.isModified()
          || flowGageCombo.isModified() || energySlopeField.isModified()
          || ratingCurveCombo.isModified() || normalDepthField.isModified()
          || useInitialStageCombo.isModified() || baseflowRatioField.isModified()) {
        // Any one of the ten editable widgets reporting a change is enough; the name label is not
        // editable and is not checked.
        return true;
      }
    }

    return false;
  }

  /**
   * Transfers the edited values to the connection and to the matching mesh boundary.
   * 
   * @return false if the downstream connection could not be changed.
   */
  @Override
  public boolean applyEdits() {
    // Stays true unless connecting or disconnecting the downstream element returns a nonzero code.
    boolean accepted = true;
    MeshBoundary meshBoundary = null;
    Map boundaryMap;

    // Finds the mesh boundary whose line name matches the connection's boundary name, ignoring
    // case. The first match wins, and when the map is null, empty or has no match, meshBoundary
    // stays null and every boundary update below is skipped.
    boundaryMap = geometryModel.getBoundaryMap();
    if (boundaryMap != null && boundaryMap.size() > 0) {
      Iterator it = boundaryMap.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry mapItem = (Map.Entry) it.next();
        MeshBoundary temp = (MeshBoundary) mapItem.getValue();
        if (temp.getBCLineName().equalsIgnoreCase(connection.getBoundaryName())) {
          meshBoundary = temp;
          break;
        }
      }
    }
    // The connection editor is recreated once the edits have been transferred.
    if (connectionEditor != null) {
      // The editor is disposed before the connection is changed, and a new one is built for the
      // same connection after all values are written.
      connectionEditor.dispose();
      connectionEditor = null;
    }

    // Both values are read before any change; the version string is also used below as the name to
    // look up the subbasin.
    String unitSystem = geometryModel.getUnitSystem();
    String geometryVersion = geometryModel.getGeometryVersion();

    // The description is copied every time, whether or not it was edited.
    connection.setDescription(descriptionField.getText());

    // second, the downstream element
    int err = 0;

    // err keeps the nonzero code from connect or disconnect; it makes applyEdits return false but
    // does not stop the remaining fields from being applied.
    String newValue = (String) downstreamCombo.getSelectedItem();
    String oldValue = "";
    // The current link comes from getUpstream; oldValue ends up as an empty string when there is
    // no such element or it has no name, so the isEmpty tests below mean "nothing linked".
    BasinElement connectingElement = connection.getUpstream();
    if (connectingElement != null) {
      oldValue = connectingElement.getName();

      if (oldValue == null) {
        oldValue = new String();
      }
    } else {
      oldValue = new String();
    }

    // Choosing the no-downstream entry only disconnects when something was linked; with nothing
    // linked it leaves err at zero.
    if (newValue.equalsIgnoreCase(Messages.getString("Element_No_Downstream_Name"))) {
      if (!oldValue.isEmpty()) {
        err = connection.disconnect(connectingElement);
        connection.removeLinkName(connectingElement.getName());
      }
    } else {
      // A name that equals the old one under nameOrder changes nothing. Otherwise the old element
      // is unlinked and the new one is linked. For example, going from Outlet to J1 disconnects
      // Outlet, drops its link name, connects J1 and adds J1's link name, and err takes the result
      // of connect.
      if (DataComparators.nameOrder().compare(newValue, oldValue) != 0) {
        if (!oldValue.isEmpty()) {
          connection.disconnect(connectingElement);
          connection.removeLinkName(connectingElement.getName());
        }

        // The new element is looked up by the selected name, which populateDownstreamChoices took
        // from the basin's own element names.
        connectingElement = basin.getElementByName(newValue);
        err = connection.connect(connectingElement, true);
        connection.addLinkName(connectingElement.getName());
      }
      // else downstream has not changed, nothing done here...
    }

    if (err != 0) {
      accepted = false;
    }

    // The connection type is stored as the displayed, localized string from the combo.
    String connectionType = (String) connectionTypeCombo.getSelectedItem();
    connection.setConnectionType(connectionType);

    // Each block below compares against one localized type string; the combo holds only these
    // five, so exactly one block applies.
    if (connectionType.equals(Messages.getString("TDW_ConnectionTypeMethod_None"))) {
      // check for mesh boundary and set boundary type to UNDEFINED
      if (meshBoundary != null
          && meshBoundary.getBCLineName().equalsIgnoreCase(connection.getBoundaryName())) {
        // A None connection makes the matching boundary UNDEFINED; the values stored for the other
        // types stay on the connection.
        meshBoundary.setBoundaryType(MeshBoundaryType.UNDEFINED);
      }
    }

    // Stage writes the gage name, the initial stage flag and the baseflow ratio to the connection
    // first, and the boundary then reads them back through the connection's getters.
    if (connectionType.equals(Messages.getString("TDW_ConnectionTypeMethod_Stage"))) {
      String selection = (String) stageGageCombo.getSelectedItem();
      connection.setStageGageName(selection);

      selection = (String) useInitialStageCombo.getSelectedItem();
      // Only the Yes text, compared ignoring case, gives "true"; any other selection stores
      // "false".
      if (selection.equalsIgnoreCase(Messages.getString("TDW_StageHydrographUseInitialStage_Yes"))) {
        connection.setUseInitialStage("true");
      } else {
        connection.setUseInitialStage("false");
      }

      selection = baseflowRatioField.getText();
      connection.setBaseflowRatio(selection);

      // Repeats the name match used in the boundary search, so the boundary is updated only when
      // it was found.
      if (meshBoundary != null
          && meshBoundary.getBCLineName().equalsIgnoreCase(connection.getBoundaryName())) {
        meshBoundary.setBoundaryType(MeshBoundaryType.STAGE);
        meshBoundary.setStageGageName(connection.getStageGageName());
        meshBoundary.setUseInitialStage(connection.isUseInitialStage());
        meshBoundary.setRatioOfSubbasinBaseflow(connection.getBaseflowRatio().getValue());
      }
    }
    // Flow stores the gage, the energy slope text and the baseflow ratio, then gives the boundary
    // the FLOW type, the slope, the gage and the ratio.
    if (connectionType.equals(Messages.getString("TDW_ConnectionTypeMethod_Flow"))) {
      String selection = (String) flowGageCombo.getSelectedItem();
      connection.setFlowGageName(selection);

      selection = energySlopeField.getText();
      connection.setEnergySlope(selection);

      selection = baseflowRatioField.getText();
      connection.setBaseflowRatio(selection);

      if (meshBoundary != null
          && meshBoundary.getBCLineName().equalsIgnoreCase(connection.getBoundaryName())) {
        meshBoundary.setBoundaryType(MeshBoundaryType.FLOW);
        meshBoundary.setSlope(connection.getEnergySlope().getValue());
        meshBoundary.setFlowGageName(connection.getFlowGageName());
        meshBoundary.setRatioOfSubbasinBaseflow(connection.getBaseflowRatio().getValue());
      }
    }

    // The rating curve name stored is whatever is selected, including the no-curve entry.
    if (connectionType.equals(Messages.getString("TDW_ConnectionTypeMethod_RatingCurve"))) {
      String ratingCurve = (String) ratingCurveCombo.getSelectedItem();
      connection.setRatingCurveName(ratingCurve);

      String selection = baseflowRatioField.getText();
      connection.setBaseflowRatio(selection);

      // The boundary gets the RATING_CURVE type and the curve name in every case, but new curve
      // arrays only when a stage-flow table of that name exists.
      if (meshBoundary != null
          && meshBoundary.getBCLineName().equalsIgnoreCase(connection.getBoundaryName())) {
        meshBoundary.setBoundaryType(MeshBoundaryType.RATING_CURVE);
        PairedValues col;
        PairedDataManager pdm;
        pdm = ModelRegistry.getPairedDataManager();
        // The curve is pushed to the boundary as x and y arrays from the stage-flow table named in
        // the combo, when a table of that name and type exists.
        if (pdm.getTable(ratingCurve, PairedDataType.STAGE_FLOW_TABLE) != null) {
          col = pdm.getTable(ratingCurve, PairedDataType.STAGE_FLOW_TABLE).getPairedValues(2);
          meshBoundary.setRatingCurve(col.getXArray(), col.getYArray());
        }
        meshBoundary.setRatingCurveName(connection.getRatingCurveName());
        meshBoundary.setRatioOfSubbasinBaseflow(connection.getBaseflowRatio().getValue());
      }

    }

    // Normal depth stores the friction slope text and the ratio; the boundary receives that slope
    // through the same setSlope used for the flow energy slope.
    if (connectionType.equals(Messages.getString("TDW_ConnectionTypeMethod_NormalDepth"))) {
      String selection = normalDepthField.getText();
      connection.setNormalDepthSlope(selection);

      selection = baseflowRatioField.getText();
      connection.setBaseflowRatio(selection);

      if (meshBoundary != null
          && meshBoundary.getBCLineName().equalsIgnoreCase(connection.getBoundaryName())) {
        meshBoundary.setBoundaryType(MeshBoundaryType.NORMAL_DEPTH);
        meshBoundary.setSlope(connection.getNormalDepthSlope().getValue());
        meshBoundary.setRatioOfSubbasinBaseflow(connection.getBaseflowRatio().getValue());
      }
    }

    // Recreate the connection editor for the updated connection.
    connectionEditor = new ConnectionEditor(this, this, connection);

    // Looks the element up by the geometry version string and casts the result to Subbasin before
    // reading its discretization.
    Discretization disc2 =
        ((Subbasin) basin.getElementManager().findElement(geometryVersion)).getDiscretization();
    // Only an unstructured discretization has a connection map to update here; for any other kind
    // this step is skipped.
    if (disc2 instanceof UnstructuredDiscretization) {
      // Replace the stored copy of this connection with the edited one.
      Map connectionMap2 = ((UnstructuredDiscretization) disc2).getConnections();
      if (connectionMap2 != null && connectionMap2.size() > 0) {
        Iterator it2 = connectionMap2.entrySet().iterator();
        while (it2.hasNext()) {
          Map.Entry mapItem2 = (Map.Entry) it2.next();
          TwoDConnection temp = (TwoDConnection) mapItem2.getValue();
          // Entries are matched by boundary name ignoring case, and the loop stops at the first
          // match.
          if (temp.getBoundaryName().equalsIgnoreCase(connection.getBoundaryName())) {
            // Map.replace with three arguments swaps the value only when the entry under the
            // connection's own boundary name currently equals temp.
            connectionMap2.replace(connection.getBoundaryName(), temp, connection);
            break;
          }
        }
      }
    }

    // The reader is built from the unit system and version captured before the edits. It updates
    // boundaries and then connections from the geometry model after every change above has been
    // made.
    SubbasinReader sr2 = SubbasinReader.createBuilder().unitSystem(unitSystem)
        .geometryVersion(geometryVersion).build();
    sr2.updateBoundaries(geometryModel);
    sr2.updateConnections(geometryModel);

    // Only the downstream step can make this false; the type-specific values are applied either
    // way.
    return accepted;
  }

  /**
   * This method must be called by the parent container in order to release the helper editors
   * managed by this class.
   */
  @Override
  public void release() {
    // Each helper is disposed and then nulled, so calling release a second time skips them.
    if (connectionEditor != null) {
      connectionEditor.dispose();
      connectionEditor = null;
    }

    if (stageEditor != null) {
      stageEditor.dispose();
      stageEditor = null;
    }

    if (ratingCurveEditor != null) {
      ratingCurveEditor.dispose();
      ratingCurveEditor = null;
    }

    // Clearing the connection makes any later direct call that reads it, such as refreshAll, fail;
    // queued runnables avoid this by checking disposed first.
    connection = null;
    // From here on, every queued update except the one in updateEnabledState returns without
    // touching the widgets.
    disposed = true;
  }

  /**
   * Builds every widget, fills each combo and then selects the connection's value in it, always in
   * that order, since a selection can only land on an item already in the list. It then adds all
   * rows and lets updateVisibleRows keep only those for the current type. Requires a non-null
   * connection and basin.
   */
  public void initComponents() {
    Font base = getFont();
    // Bold version of the panel's font, used for the name label and the name value.
    Font boldBase = new Font(base.getName(), Font.BOLD, base.getSize());
    // A unit system of 1 selects the English unit text for the two slope labels; any other value
    // selects the metric text.
    int unitSystem = getBasin().getUnitSystem();

    nameLabel = new JLabel(Messages.getString("TDW_TwoDConnection_Name_L"));
    nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    nameLabel.setToolTipText(Messages.getString("TDW_TwoDConnection_Name_TT"));
    nameLabel.setFont(boldBase);

    // The value label shows the boundary name, while refreshAll later sets it from getName.
    nameValueLabel = new JLabel(connection.getBoundaryName());
    nameValueLabel.setHorizontalAlignment(SwingConstants.LEADING);
    nameValueLabel.setFont(boldBase);

    // Never shown; it only fills the third column of the name row.
    hiddenButton = new JButton();
    hiddenButton.setVisible(false);

    descriptionLabel = new JLabel(Messages.getString("TDW_TwoDConnection_Description_L"));
    descriptionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    descriptionLabel.setToolTipText(Messages.getString("TDW_TwoDConnection_Description_TT"));

    // The field starts with the stored description and takes its choice list from
    // ChoiceLists.DESCRIPTIONS.
    descriptionField =
        new PathTextField(connection.getDescription(), ChoiceLists.DESCRIPTIONS.get());
    descriptionButton = new JButton(IconResources.getIcon("DIALOG_OpenEditor"));

    // The button becomes a square as tall as the field at every size hint. For example, a field
    // with a preferred height of 24 gives a 24 by 24 preferred button size; the same pattern is
    // repeated for each chooser button below.
    int height = (int) descriptionField.getMaximumSize().getHeight();
    int Width = height;
    descriptionButton.setMaximumSize(new Dimension(Width, height));

    height = (int) descriptionField.getMinimumSize().getHeight();
    Width = height;
    descriptionButton.setMinimumSize(new Dimension(Width, height));

    height = (int) descriptionField.getPreferredSize().getHeight();
    Width = height;
    descriptionButton.setPreferredSize(new Dimension(Width, height));

    height = (int) descriptionField.getSize().getHeight();
    Width = height;
    descriptionButton.setSize(Width, height);
    descriptionButton.setToolTipText(Messages.getString("TDW_TwoDConnection_Description_TT"));

    // Must match the "description" branch of actionPerformed exactly.
    descriptionButton.setActionCommand("description");
    descriptionButton.addActionListener(this);

    downstreamLabel = new JLabel(Messages.getString("Element_Downstream_L"));
    downstreamLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    downstreamLabel.setToolTipText(Messages.getString("Element_Downstream_TT"));

    // Filling the combo before refreshDownstream lets the current link name be found among the
    // items.
    downstreamCombo = new SearchableComboBox(ChoiceLists.CHOICES.get());
    populateDownstreamChoices();
    // true applies the selection at once on the calling thread instead of queueing it.
    refreshDownstream(true);

    // The chooser button copies the combo's heights the same way the description button copies the
    // field's.
    downstreamButton = new JButton(IconResources.getIcon("DIALOG_ElementChooser"));
    height = (int) downstreamCombo.getMaximumSize().getHeight();
    Width = height;
    downstreamButton.setMaximumSize(new Dimension(Width, height));
    height = (int) downstreamCombo.getMinimumSize().getHeight();
    Width = height;
    downstreamButton.setMinimumSize(new Dimension(Width, height));
    height = (int) downstreamCombo.getPreferredSize().getHeight();
    Width = height;
    downstreamButton.setPreferredSize(new Dimension(Width, height));
    height = (int) downstreamCombo.getSize().getHeight();
    Width = height;
    downstreamButton.setSize(Width, height);
    downstreamButton.setToolTipText(Messages.getString("Element_Downstream_Button_TT"));

    downstreamButton.setActionCommand("downstream_element");
    downstreamButton.addActionListener(this);

    // Create type label and combo box.
    String name = Messages.getString("TDW_ConnectionType_L");
    connectionTypeLabel = new LabeledField(name, false);
    connectionTypeLabel.setToolTipText(Messages.getString("TDW_ConnectionType_TT"));

    // Gets its items from populateConnectionTypes, which depend on whether the connection has
    // inputs.
    connectionTypeCombo = new SearchableComboBox(ChoiceLists.CHOICES.get());
    populateConnectionTypes();
    // refreshConnectionType selects Flow, Stage, Rating Curve, Normal Depth or, for an undefined
    // boundary, None. For any other boundary type, the combo keeps its model's default selection,
    // the first item in the list.
    refreshConnectionType(true);
    // Added after the initial selection, so building the form does not fire them; afterwards every
    // type change rebuilds the visible rows and recomputes which widgets are enabled.
    connectionTypeCombo.addActionListener(e -> updateVisibleRows());
    connectionTypeCombo.addActionListener(e -> updateEnabledState(true));

    // Invisible filler for the third column of the connection type row.
    spacerButton = new JButton();
    spacerButton.setVisible(false);

    // Create the Flow Hydrograph combo. Labels will be added depending on type above.
    name = Messages.getString("TDW_FlowHydrograph");
    flowLabel = new LabeledField(name, true);
    flowLabel.setToolTipText(Messages.getString("TDW_FlowHydrograph_TT"));

    flowGageCombo = new SearchableComboBox(ChoiceLists.CHOICES.get());
    flowGageButton = new JButton(IconResources.getIcon("DIALOG_GageChooser"));
    height = (int) flowGageCombo.getMaximumSize().getHeight();
    Width = height;
    flowGageButton.setMaximumSize(new Dimension(Width, height));
    height = (int) flowGageCombo.getMinimumSize().getHeight();
    Width = height;
    flowGageButton.setMinimumSize(new Dimension(Width, height));
    height = (int) flowGageCombo.getPreferredSize().getHeight();
    Width = height;
    flowGageButton.setPreferredSize(new Dimension(Width, height));
    height = (int) flowGageCombo.getSize().getHeight();
    Width = height;
    flowGageButton.setSize(Width, height);
    flowGageButton.setToolTipText(Messages.getString("TDW_FlowHydrographGage_Chooser_TT"));
    flowGageButton.setActionCommand("select_discharge_gage");

    flowGageButton.addActionListener(this);

    // The gage list must exist before refreshFlowGage can select the stored gage or fall back to
    // the no-gage entry.
    populateFlowGages();
    refreshFlowGage(true);

    // The Energy Grade Slope only applies when Flow is selected. The Normal Depth field below
    // appears when the connection type is Normal Depth, and the Rating Curve is used when the
    // connection type is Rating Curve. Create here, add by connection type selection above.
    name = Messages.getString("TDW_FlowHydrographEnergyGradeSlope");
    // The label gets the unit text in parentheses, for example the slope label followed by the
    // English unit text when unitSystem is 1.
    if (unitSystem == 1) {
      name = name.concat(" (" + connection.getEnergySlope().getEnglishUnits() + ")");
    } else {
      name = name.concat(" (" + connection.getEnergySlope().getMetricUnits() + ")");

    }
    energySlopeLabel = new LabeledField(name, true);
    energySlopeLabel.setToolTipText(Messages.getString("TDW_FlowHydrographEnergyGradeSlope_TT"));

    // The field stays blank unless the slope is positive.
    if (connection.getEnergySlope().getValue().value() > 0.0) {
      // String.valueOf uses the slope's toString to fill the field.
      energySlopeField =
          new PathTextField(String.valueOf(connection.getEnergySlope()), ChoiceLists.NUMBERS.get());
    } else {
      energySlopeField = new PathTextField("", ChoiceLists.NUMBERS.get());
    }
    // Create the Stage Hydrograph combo. Labels will be added depending on type above.
    name = Messages.getString("TDW_StageHydrograph");
    stageLabel = new LabeledField(name, true);
    stageLabel.setToolTipText(Messages.getString("TDW_StageHydrograph_TT"));

    stageGageCombo = new SearchableComboBox(ChoiceLists.CHOICES.get());
    stageGageButton = new JButton(IconResources.getIcon("DIALOG_GageChooser"));
    height = (int) stageGageCombo.getMaximumSize().getHeight();
    Width = height;
    stageGageButton.setMaximumSize(new Dimension(Width, height));
    height = (int) stageGageCombo.getMinimumSize().getHeight();
    Width = height;
    stageGageButton.setMinimumSize(new Dimension(Width, height));
    height = (int) stageGageCombo.getPreferredSize().getHeight();
    Width = height;
    stageGageButton.setPreferredSize(new Dimension(Width, height));
    height = (int) stageGageCombo.getSize().getHeight();
    Width = height;
    stageGageButton.setSize(Width, height);
    stageGageButton.setToolTipText(Messages.getString("TDW_StageHydrographGage_Chooser_TT"));
    stageGageButton.setActionCommand("select_stage_gage");

    stageGageButton.addActionListener(this);

    // Fills the stage gages first, so that refreshStageGage can find the stored name or fall back
    // to the no-gage entry.
    populateStageGages();
    refreshStageGage(true);

    // Use Initial Stage flag applies only with stage hydrograph connection.
    name = Messages.getString("TDW_StageHydrographUseInitialStage");
    useInitialStageLabel = new LabeledField(name, true);
    useInitialStageLabel.setToolTipText(Messages.getString("TDW_StageHydrographUseInitialStage_TT"));

    useInitialStageCombo = new SearchableComboBox(ChoiceLists.CHOICES.get());
    // The combo holds only No and Yes; refreshInitialStage then selects one from the connection's
    // flag.
    populateInitialStageOptions();
    refreshInitialStage(true);

    name = Messages.getString("TDW_RatingCurve");
    ratingCurveLabel = new LabeledField(name, true);
    ratingCurveLabel.setToolTipText(Messages.getString("TDW_RatingCurve_TT"));

    ratingCurveCombo = new SearchableComboBox(ChoiceLists.CHOICES.get());
    ratingCurveButton = new JButton(IconResources.getIcon("DIALOG_PairedDataChooser"));
    height = (int) ratingCurveCombo.getMaximumSize().getHeight();
    Width = height;
    ratingCurveButton.setMaximumSize(new Dimension(Width, height));
    height = (int) ratingCurveCombo.getMinimumSize().getHeight();
    Width = height;
    ratingCurveButton.setMinimumSize(new Dimension(Width, height));
    height = (int) ratingCurveCombo.getPreferredSize().getHeight();
    Width = height;
    ratingCurveButton.setPreferredSize(new Dimension(Width, height));
    height = (int) ratingCurveCombo.getSize().getHeight();
    Width = height;
    ratingCurveButton.setSize(Width, height);
    ratingCurveButton.setToolTipText(Messages.getString("TDW_RatingCurve_Chooser_TT"));
    ratingCurveButton.setActionCommand("select_rating_curve");

    ratingCurveButton.addActionListener(this);

    // The rating curve list is built from stage-flow tables before the stored curve name is
    // selected.
    populateRatingCurves();
    refreshRatingCurve(true);

    name = Messages.getString("TDW_NormalDepthFrictionSlope");
    if (unitSystem == 1) {
      name = name.concat(" (" + connection.getNormalDepthSlope().getEnglishUnits() + ")");
    } else {
      name = name.concat(" (" + connection.getNormalDepthSlope().getMetricUnits() + ")");

    }
    normalDepthLabel = new LabeledField(name, true);
    normalDepthLabel.setToolTipText(Messages.getString("TDW_NormalDepthFrictionSlope_TT"));

    // The field stays blank unless the slope is positive.
    if (connection.getNormalDepthSlope().getValue().value() > 0.0) {
      // As with the energy slope, a zero or negative friction slope leaves the field blank.
      normalDepthField = new PathTextField(String.valueOf(connection.getNormalDepthSlope()),
          ChoiceLists.NUMBERS.get());
    } else {
      normalDepthField = new PathTextField("", ChoiceLists.NUMBERS.get());
    }

    // Hidden button that fills the third column of the normal depth row.
    normalDepthButton = new JButton(IconResources.getIcon("DIALOG_PairedDataChooser"));
    height = (int) normalDepthField.getMaximumSize().getHeight();
    Width = height;
    normalDepthButton.setMaximumSize(new Dimension(Width, height));
    height = (int) normalDepthField.getMinimumSize().getHeight();
    Width = height;
    normalDepthButton.setMinimumSize(new Dimension(Width, height));
    height = (int) normalDepthField.getPreferredSize().getHeight();
    Width = height;
    normalDepthButton.setPreferredSize(new Dimension(Width, height));
    height = (int) normalDepthField.getSize().getHeight();
    Width = height;
    normalDepthButton.setSize(Width, height);
    // Sized like the chooser buttons but never made visible, though updateEnabledState still
    // enables and disables it.
    normalDepthButton.setVisible(false);

    name = Messages.getString("TDW_RatioOfSubbasinBaseflow");
    baseflowRatioLabel = new LabeledField(name, true);
    baseflowRatioLabel.setToolTipText(Messages.getString("TDW_RatioOfSubbasinBaseflow_TT"));

    // The ratio is shown whenever its text is non-empty; unlike the two slopes, no sign test is
    // applied.
    if (!(connection.getBaseflowRatio().toString() == null)
        && !(connection.getBaseflowRatio().toString().isEmpty())) {
      baseflowRatioField =
          new PathTextField(String.valueOf(connection.getBaseflowRatio()), ChoiceLists.NUMBERS.get());
    } else {
      baseflowRatioField = new PathTextField("", ChoiceLists.NUMBERS.get());
    }

    // The grid is declared with 12 rows and 3 columns; the add calls below fill it three
    // components at a time.
    Layouts layout = new Layouts(12, 3);
    layout.setColumnWeight(0, 0.75);
    layout.setColumnWeight(1, 0.5);
    layout.setColumnWeight(2, 1.0);

    layout.setColumnAlignment(0, Layouts.TOP);
    layout.setColumnAlignment(1, Layouts.LEFT);
    layout.setColumnAlignment(2, Layouts.CENTER);

    layout.setRowAlignment(0, Layouts.MIDDLE);
    layout.setRowAlignment(1, Layouts.MIDDLE);
    layout.setRowAlignment(2, Layouts.MIDDLE);
    layout.setRowAlignment(3, Layouts.MIDDLE);
    layout.setRowAlignment(4, Layouts.MIDDLE);
    layout.setRowAlignment(5, Layouts.MIDDLE);
    layout.setRowAlignment(6, Layouts.MIDDLE);
    layout.setRowAlignment(7, Layouts.MIDDLE);
    layout.setRowAlignment(8, Layouts.MIDDLE);
    layout.setRowAlignment(9, Layouts.MIDDLE);
    layout.setRowAlignment(10, Layouts.MIDDLE);
    layout.setRowAlignment(11, Layouts.MIDDLE);

    layout.setPadding(12, 4, 4, 4);

    layout.setColumnGroup(2);
    layout.setRowGroup(4);

    layout.setCellAlignment(0, 0, Layouts.FILL);
    layout.setCellAlignment(1, 0, Layouts.FILL);
    layout.setCellAlignment(2, 0, Layouts.FILL);
    layout.setCellAlignment(3, 0, Layouts.FILL);
    layout.setCellAlignment(4, 0, Layouts.FILL);
    layout.setCellAlignment(5, 0, Layouts.FILL);
    layout.setCellAlignment(6, 0, Layouts.FILL);
    layout.setCellAlignment(7, 0, Layouts.FILL);
    layout.setCellAlignment(8, 0, Layouts.FILL);
    layout.setCellAlignment(9, 0, Layouts.FILL);
    layout.setCellAlignment(10, 0, Layouts.FILL);
    layout.setCellAlignment(11, 0, Layouts.FILL);

    layout.setCellFill(0, 0, Layouts.FILL);
    layout.setRowWeight(0, 0.0);
    layout.setRowWeight(1, 1.0);
    layout.setRowWeight(2, 0.0);

    // Set the layout and add components to the panel.
    setLayout(layout);

    // Every row adds exactly three components, so the name, description, downstream and type rows
    // make up the first 12 components. updateVisibleRows keeps those 12 and rebuilds everything
    // after them.
    add(nameLabel);
    add(nameValueLabel);
    add(hiddenButton);

    add(descriptionLabel);
    add(descriptionField);
    add(descriptionButton);

    add(downstreamLabel);
    add(downstreamCombo);
    add(downstreamButton);

    add(connectionTypeLabel);
    add(connectionTypeCombo);
    add(spacerButton);

    // These type-dependent rows are added only so the first updateVisibleRows call has something
    // to remove; it strips them and adds back only the current type's rows.
    add(flowLabel);
    add(flowGageCombo);
    add(flowGageButton);

    add(energySlopeLabel);
    add(energySlopeField);
    add(createSpacer());

    add(stageLabel);
    add(stageGageCombo);
    add(stageGageButton);
    add(useInitialStageLabel);
    add(useInitialStageCombo);
    add(createSpacer());

    add(ratingCurveLabel);
    add(ratingCurveCombo);
    add(ratingCurveButton);

    add(normalDepthLabel);
    add(normalDepthField);
    add(normalDepthButton);

    add(baseflowRatioLabel);
    add(baseflowRatioField);
    add(createSpacer());

    // Trims the form to the rows of the selected type, for example down to the four fixed rows
    // when the type is None.
    updateVisibleRows();
    // Sets the initial enabled state on the calling thread, since the type listeners were not
    // fired during construction.
    updateEnabledState(true);
  }

  /**
   * Enables/Disables the components of this panel according to the edit permission of the basin
   * and the selected connection type.
   * 
   * @param immediately true to update now, false to schedule the update on the 'Event Dispatch
   *        Thread' of the JRE.
   */
  public void updateEnabledState(boolean immediately) {
    // Permission is read on the calling thread; the queued version uses this captured value, not
    // one read later.
    boolean editingAllowed = basin.savePermitted();

    if (immediately) {
      if (editingAllowed) {
        // With permission but a null connection, which happens after release, no widget is
        // changed.
        if (this.connection != null) {
          descriptionField.setEnabled(true);
          descriptionButton.setEnabled(true);

          // More than one item means at least one real element besides the no-downstream entry at
          // index 0; a connection with inputs gets only that entry, so the combo and its button
          // are disabled.
          if (downstreamCombo.getModel().getSize() > 1) {
            downstreamCombo.setEnabled(true);
            downstreamButton.setEnabled(true);
          } else {
            downstreamCombo.setEnabled(false);
            downstreamButton.setEnabled(false);
          }

          connectionTypeCombo.setEnabled(true);
          // The type string chosen here decides which value widgets are enabled; the matching is
          // done ignoring case.
          String type = (String) connectionTypeCombo.getSelectedItem();
          if (type.equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_None"))) {
            flowGageCombo.setEnabled(false);
            flowGageButton.setEnabled(false);
            energySlopeField.setEnabled(false);
            normalDepthField.setEnabled(false);
            normalDepthButton.setEnabled(false);
            ratingCurveCombo.setEnabled(false);
            ratingCurveButton.setEnabled(false);
            stageGageCombo.setEnabled(false);
            stageGageButton.setEnabled(false);
            useInitialStageCombo.setEnabled(false);
            baseflowRatioField.setEnabled(false);
          } else if (type.equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_Flow"))) {
            // Enable all fields with modifiable value.
            if (connection.getInputs() != null && !connection.getInputs().isEmpty()) {
              // The flow gage cannot be chosen while the connection has inputs.
              flowGageCombo.setEnabled(false);
              flowGageButton.setEnabled(false);
            } else {
              flowGageCombo.setEnabled(true);
              flowGageButton.setEnabled(true);
            }
            // Flow enables the energy slope and the baseflow ratio; the gage itself follows the
            // inputs rule just above.
            energySlopeField.setEnabled(true);
            normalDepthField.setEnabled(false);
            normalDepthButton.setEnabled(false);
            ratingCurveCombo.setEnabled(false);
            ratingCurveButton.setEnabled(false);
            stageGageCombo.setEnabled(false);
            stageGageButton.setEnabled(false);
            useInitialStageCombo.setEnabled(false);
            baseflowRatioField.setEnabled(true);
          } else if (type.equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_Stage"))) {
            // Enable all fields with modifiable value.
            flowGageCombo.setEnabled(false);
            flowGageButton.setEnabled(false);
            energySlopeField.setEnabled(false);
            normalDepthField.setEnabled(false);
            normalDepthButton.setEnabled(false);
            ratingCurveCombo.setEnabled(false);
            ratingCurveButton.setEnabled(false);

            // A stage connection that has a downstream link cannot have its stage gage chosen;
            // without one, the gage combo and its button are enabled.
            if (this.connection.getDownstreamLink() != null) {
              stageGageCombo.setEnabled(false);
              stageGageButton.setEnabled(false);
            } else {
              stageGageCombo.setEnabled(true);
              stageGageButton.setEnabled(true);
            }

            useInitialStageCombo.setEnabled(true);
            baseflowRatioField.setEnabled(true);
          } else if (type.equalsIgnoreCase(Messages
              .getString("TDW_ConnectionTypeMethod_RatingCurve"))) {
            // Enable all fields with modifiable value.
            flowGageCombo.setEnabled(false);
            flowGageButton.setEnabled(false);
            energySlopeField.setEnabled(false);
            normalDepthField.setEnabled(false);
            normalDepthButton.setEnabled(false);
            ratingCurveCombo.setEnabled(true);
            ratingCurveButton.setEnabled(true);
            stageGageCombo.setEnabled(false);
            stageGageButton.setEnabled(false);
            useInitialStageCombo.setEnabled(false);
            baseflowRatioField.setEnabled(true);
          } else if (type.equalsIgnoreCase(Messages
              .getString("TDW_ConnectionTypeMethod_NormalDepth"))) {
            // Enable all fields with modifiable value.
            flowGageCombo.setEnabled(false);
            flowGageButton.setEnabled(false);
            energySlopeField.setEnabled(false);
            normalDepthField.setEnabled(true);
            normalDepthButton.setEnabled(true);
            ratingCurveCombo.setEnabled(false);
            ratingCurveButton.setEnabled(false);
            stageGageCombo.setEnabled(false);
            stageGageButton.setEnabled(false);
            useInitialStageCombo.setEnabled(false);
            baseflowRatioField.setEnabled(true);
          } else {
            // Any selected text other than the five type strings throws, so the type combo must
            // only ever hold the items from populateConnectionTypes.
            throw new IllegalArgumentException("Unknown boundary type: " + type);
          }
        }
      } else {
        // Editing is prohibited.
        descriptionField.setEnabled(false);
        descriptionButton.setEnabled(false);

        downstreamCombo.setEnabled(false);
        downstreamButton.setEnabled(false);

        connectionTypeCombo.setEnabled(false);

        flowGageCombo.setEnabled(false);
        flowGageButton.setEnabled(false);
        energySlopeField.setEnabled(false);
        normalDepthField.setEnabled(false);
        normalDepthButton.setEnabled(false);
        ratingCurveCombo.setEnabled(false);
        ratingCurveButton.setEnabled(false);
        stageGageCombo.setEnabled(false);
        stageGageButton.setEnabled(false);
        useInitialStageCombo.setEnabled(false);
        baseflowRatioField.setEnabled(false);
      }
    } else {
      // The following automatically performs updates on the 'Event Dispatch Thread' of the JRE.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          // Same decision tree as the immediate branch, run on the Event Dispatch Thread. This
          // runnable does not test disposed, but after release the null connection skips the
          // permitted branch.
          if (editingAllowed) {
            if (connection != null) {
              descriptionField.setEnabled(true);
              descriptionButton.setEnabled(true);

              if (downstreamCombo.getModel().getSize() > 1) {
                downstreamCombo.setEnabled(true);
                downstreamButton.setEnabled(true);
              } else {
                downstreamCombo.setEnabled(false);
                downstreamButton.setEnabled(false);
              }

              connectionTypeCombo.setEnabled(true);
              String type = (String) connectionTypeCombo.getSelectedItem();
              if (type.equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_None"))) {
                // No boundary type; none of the value fields are enabled.
                flowGageCombo.setEnabled(false);
                flowGageButton.setEnabled(false);
                energySlopeField.setEnabled(false);
                normalDepthField.setEnabled(false);
                normalDepthButton.setEnabled(false);
                ratingCurveCombo.setEnabled(false);
                ratingCurveButton.setEnabled(false);
                stageGageCombo.setEnabled(false);
                stageGageButton.setEnabled(false);
                useInitialStageCombo.setEnabled(false);
                baseflowRatioField.setEnabled(false);
              } else if (type
                  .equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_Flow"))) {
                // Enable all fields with modifiable value.
                if (connection.getInputs() != null && !connection.getInputs().isEmpty()) {
                  // The flow gage cannot be chosen while the connection has inputs.
                  flowGageCombo.setEnabled(false);
                  flowGageButton.setEnabled(false);
                } else {
                  flowGageCombo.setEnabled(true);
                  flowGageButton.setEnabled(true);
                }
                energySlopeField.setEnabled(true);
                normalDepthField.setEnabled(false);
                normalDepthButton.setEnabled(false);
                ratingCurveCombo.setEnabled(false);
                ratingCurveButton.setEnabled(false);
                stageGageCombo.setEnabled(false);
                stageGageButton.setEnabled(false);
                useInitialStageCombo.setEnabled(false);
                baseflowRatioField.setEnabled(true);
              } else if (type
                  .equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_Stage"))) {
                // Enable all fields with modifiable value.
                flowGageCombo.setEnabled(false);
                flowGageButton.setEnabled(false);
                energySlopeField.setEnabled(false);
                normalDepthField.setEnabled(false);
                normalDepthButton.setEnabled(false);
                ratingCurveCombo.setEnabled(false);
                ratingCurveButton.setEnabled(false);

                // The stage gage rule is applied here too, reading the downstream link at the time
                // the runnable runs.
                if (connection.getDownstreamLink() != null) {
                  stageGageCombo.setEnabled(false);
                  stageGageButton.setEnabled(false);
                } else {
                  stageGageCombo.setEnabled(true);
                  stageGageButton.setEnabled(true);
                }

                useInitialStageCombo.setEnabled(true);
                baseflowRatioField.setEnabled(true);
              } else if (type.equalsIgnoreCase(Messages
                  .getString("TDW_ConnectionTypeMethod_RatingCurve"))) {
                // Enable all fields with modifiable value.
                flowGageCombo.setEnabled(false);
                flowGageButton.setEnabled(false);
                energySlopeField.setEnabled(false);
                normalDepthField.setEnabled(false);
                normalDepthButton.setEnabled(false);
                ratingCurveCombo.setEnabled(true);
                ratingCurveButton.setEnabled(true);
                stageGageCombo.setEnabled(false);
                stageGageButton.setEnabled(false);
                useInitialStageCombo.setEnabled(false);
                baseflowRatioField.setEnabled(true);
              } else if (type.equalsIgnoreCase(Messages
                  .getString("TDW_ConnectionTypeMethod_NormalDepth"))) {
                // Enable all fields with modifiable value.
                flowGageCombo.setEnabled(false);
                flowGageButton.setEnabled(false);
                energySlopeField.setEnabled(false);
                normalDepthField.setEnabled(true);
                normalDepthButton.setEnabled(true);
                ratingCurveCombo.setEnabled(false);
                ratingCurveButton.setEnabled(false);
                stageGageCombo.setEnabled(false);
                stageGageButton.setEnabled(false);
                useInitialStageCombo.setEnabled(false);
                baseflowRatioField.setEnabled(true);
              } else {
                // Thrown on the Event Dispatch Thread, not to the caller who queued the update.
                throw new IllegalArgumentException("Unknown boundary type: " + type);
              }
            }
          } else {
            // Editing is prohibited.
            descriptionField.setEnabled(false);
            descriptionButton.setEnabled(false);

            downstreamCombo.setEnabled(false);
            downstreamButton.setEnabled(false);

            connectionTypeCombo.setEnabled(false);

            flowGageCombo.setEnabled(false);
            flowGageButton.setEnabled(false);
            energySlopeField.setEnabled(false);
            normalDepthField.setEnabled(false);
            normalDepthButton.setEnabled(false);
            ratingCurveCombo.setEnabled(false);
            ratingCurveButton.setEnabled(false);
            stageGageCombo.setEnabled(false);
            stageGageButton.setEnabled(false);
            useInitialStageCombo.setEnabled(false);
            baseflowRatioField.setEnabled(false);
          }
        }
      });
    }
  }

  /**
   * Shows a new connection name.
   * 
   * @param name The name to show.
   */
  public void setConnectionName(String name) {
    // The following automatically performs updates on the
    // 'Event Dispatch Thread' of the JRE.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // A name queued before release is dropped instead of being written to a disposed panel.
        if (disposed) {
          return;
        }

        nameValueLabel.setText(name);
      }
    });
  }

  /**
   * Shows a new connection description.
   * 
   * @param description The description to show.
   */
  protected void setDescription(String description) {
    // The following automatically performs updates on the
    // 'Event Dispatch Thread' of the JRE.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (disposed) {
          return;
        }
        // setPath replaces the field text with the description captured when the update was
        // queued.
        descriptionField.setPath(description);
      }
    });
  }

  /**
   * Reloads the energy grade slope field from the connection.
   */
  private void refreshEnergySlope() {
    // The field is cleared when the slope is not specified. The test here is isSpecified, while
    // initComponents fills the field only for a positive value.
    String fractionString = "";
    if (connection.getEnergySlope().isSpecified()) {
      fractionString = connection.getEnergySlope().toString();
    }
    // The text is computed on the calling thread; only writing it to the field is queued.
    final String stored = fractionString;
    // The following automatically performs updates on the
    // 'Event Dispatch Thread' of the JRE.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (disposed) {
          return;
        }
        energySlopeField.setPath(stored);
      }
    });
  }

  /**
   * Reloads the normal depth friction slope field from the connection.
   */
  private void refreshNormalDepth() {
    // Same pattern as refreshEnergySlope, applied to the normal depth friction slope.
    String fractionString = "";
    if (connection.getNormalDepthSlope().isSpecified()) {
      fractionString = connection.getNormalDepthSlope().toString();
    }
    final String stored = fractionString;
    // The following automatically performs updates on the
    // 'Event Dispatch Thread' of the JRE.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (disposed) {
          return;
        }
        normalDepthField.setPath(stored);
      }
    });
  }

  /**
   * Reloads the baseflow ratio field from the connection.
   */
  private void refreshBaseflowRatio() {
    // An unspecified ratio clears the field; otherwise the field gets the ratio's string form.
    String ratioString = "";
    if (connection.getBaseflowRatio().isSpecified()) {
      ratioString = connection.getBaseflowRatio().toString();
    }
    final String stored = ratioString;
    // The following automatically performs updates on the
    // 'Event Dispatch Thread' of the JRE.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (disposed) {
          return;
        }
        baseflowRatioField.setPath(stored);
      }
    });
  }

  /**
   * Reloads all components on this panel from the connection.
   */
  @Override
  public void refreshAll() {
    // Every step is queued rather than applied at once, and invokeLater runs queued tasks in the
    // order they were posted. So updateEnabledState, posted last, sees the type selection made by
    // refreshConnectionType. The choice lists themselves are not rebuilt here.
    setConnectionName(connection.getName());
    setDescription(connection.getDescription());
    // false queues the selection on the Event Dispatch Thread; the link name is read now.
    refreshDownstream(false);

    refreshConnectionType(false);

    refreshStageGage(false);

    refreshInitialStage(false);

    refreshFlowGage(false);

    refreshEnergySlope();

    refreshRatingCurve(false);

    refreshNormalDepth();

    refreshBaseflowRatio();

    // Queued last, so enabling reflects the refreshed type, gage and downstream selections.
    updateEnabledState(false);
  }

  /**
   * Fills the downstream combo box with the basin elements this connection can link to. No
   * elements are offered while the connection has inputs.
   */
  protected void populateDownstreamChoices() {
    // Builds the candidate list from the basin's elements: none at all while the connection has
    // inputs, otherwise every element except those already flowing into it, sources, and subbasins
    // that lack a kinematic wave transform with kinematic routing.
    BasinElement4 element;

    // Names only; the list is sorted with nameOrder before the no-downstream entry is put in
    // front.
    Vector<String> choices = new Vector<String>();
    String choice;

    // When the combo has not been created yet, the model is left untouched.
    if (downstreamCombo != null) {
      if (connection.getInputs() == null || connection.getInputs().isEmpty()) {
        // UNSPECIFIED is passed to get the elements of every type, which are then filtered one by
        // one.
        List elements = basin.getElements(ElementType.UNSPECIFIED);
        int size = elements.size();
        for (int i = 0; i < size; i++) {
          element = (BasinElement4) elements.get(i);
          // Elements flowing into this connection and source elements are never offered.
          if (connection.isConnectedTo(element.getName())
              || element.getElementType().equals(ElementType.SOURCE)) {
            // Skipping elements that flow into this connection keeps a direct two-element loop out
            // of the choices.
            continue;
          }

          // A subbasin is offered only with a kinematic wave transform and kinematic routing.
          if (element.getElementType().equals(ElementType.SUBBASIN)) {
            Subbasin sub = (Subbasin) element;
            // The routing is cast to MeshRouting before isKinematic is read, so only subbasins
            // passing both tests are offered.
            if (sub.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)
                && ((MeshRouting) sub.getRouting()).isKinematic()) {
              choice = element.getName();
              choices.add(choice);
            }
          } else {
            // For all other subclasses of basin elements, add them
            // to the list of possibilities.
            choice = element.getName();
            choices.add(choice);
          }
        }

        // Sorting happens before the no-downstream entry is inserted, so that entry always stays
        // at index 0.
        Collections.sort(choices, DataComparators.nameOrder());
      }

      // In any case, construct the No Downstream choice and insert it
      // at the front of the model.
      String noDownstream = Messages.getString("Element_No_Downstream_Name");
      // Index 0 is the entry that actionPerformed skips and that applyEdits treats as a request to
      // disconnect.
      choices.add(0, noDownstream);

      // A new model replaces the old one, so any previous selection is lost until
      // refreshDownstream sets it again.
      DefaultComboBoxModel downstreamChoices = new DefaultComboBoxModel(choices);
      downstreamCombo.setModel(downstreamChoices);
    }
  }

  /**
   * Selects the downstream link's name, or the no-downstream entry when there is no link, when the
   * name is empty, or when the name could not be selected. true applies this at once on the
   * calling thread; false queues it.
   */
  protected void refreshDownstream(boolean waitForUi) {
    // The selection comes from getDownstreamLink, while applyEdits compares against getUpstream.
    ConnectionLink link = connection.getDownstreamLink();

    String downOn;
    if (link != null) {
      downOn = link.getName();
    } else {
      downOn = "";
    }

    final String name = downOn;
    if (waitForUi) {
      if (name.length() > 0) {
        // setSelectedItem and setValue are both called each time, keeping the selection and the
        // combo's value together.
        downstreamCombo.setSelectedItem(name);
        downstreamCombo.setValue(name);
        // A null selection after the attempt means the name could not be selected, so the
        // no-downstream entry is used instead.
        if (downstreamCombo.getSelectedItem() == null) {
          downstreamCombo.setSelectedItem(Messages.getString("Element_No_Downstream_Name"));
          downstreamCombo.setValue(Messages.getString("Element_No_Downstream_Name"));
        }
      } else {
        downstreamCombo.setSelectedItem(Messages.getString("Element_No_Downstream_Name"));
        downstreamCombo.setValue(Messages.getString("Element_No_Downstream_Name"));
      }
    } else {
      // The following automatically performs updates on the 'Event
      // Dispatch Thread' of the JRE.
      SwingUtilities.invokeLater(new Runnable() {
        // The link name was captured before queueing, so the runnable does not read the connection
        // again.
        @Override
        public void run() {
          if (disposed) {
            return;
          }

          if (name.length() > 0) {
            downstreamCombo.setSelectedItem(name);
            downstreamCombo.setValue(name);
            if (downstreamCombo.getSelectedItem() == null) {
              downstreamCombo.setSelectedItem(Messages.getString("Element_No_Downstream_Name"));
              downstreamCombo.setValue(Messages.getString("Element_No_Downstream_Name"));
            }
          } else {
            downstreamCombo.setSelectedItem(Messages.getString("Element_No_Downstream_Name"));
            downstreamCombo.setValue(Messages.getString("Element_No_Downstream_Name"));
          }
        }
      });
    }
  }

  /**
   * A connection with inputs is offered only Stage and Flow; otherwise Rating Curve and Normal
   * Depth are added as well. Stage is first and None is last in both lists.
   */
  private void populateConnectionTypes() {
    Vector choices = new Vector();
    if (connectionTypeCombo != null) {
      if (connection.getInputs() != null && !connection.getInputs().isEmpty()) {
        choices.add(Messages.getString("TDW_ConnectionTypeMethod_Stage"));
        choices.add(Messages.getString("TDW_ConnectionTypeMethod_Flow"));
      } else {
        choices.add(Messages.getString("TDW_ConnectionTypeMethod_Stage"));
        choices.add(Messages.getString("TDW_ConnectionTypeMethod_Flow"));
        choices.add(Messages.getString("TDW_ConnectionTypeMethod_RatingCurve"));
        choices.add(Messages.getString("TDW_ConnectionTypeMethod_NormalDepth"));
      }
      // In any case, construct the None choice and insert it
      // at the end of the model.
      choices.add(Messages.getString("TDW_ConnectionTypeMethod_None"));
    }
    // A new model resets the selection to its first item, Stage, until refreshConnectionType runs.
    DefaultComboBoxModel theChoices = new DefaultComboBoxModel(choices);
    connectionTypeCombo.setModel(theChoices);
  }

  /**
   * Maps the connection's boundary type to the matching display string. The selection is changed
   * only when it differs from the current one, while setValue is applied every time. true applies
   * this at once and false queues it.
   */
  private void refreshConnectionType(boolean immediately) {
    if (immediately) {
      // Both reads happen before any change, so the comparison is made against the selection the
      // model currently holds.
      MeshBoundaryType mbType = connection.getBoundaryType();
      String selection = (String) connectionTypeCombo.getSelectedItem();
      if (mbType.equals(MeshBoundaryType.FLOW)) {
        if (!selection.equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_Flow"))) {
          connectionTypeCombo.setSelectedItem(Messages.getString("TDW_ConnectionTypeMethod_Flow"));
        }

        connectionTypeCombo.setValue(Messages.getString("TDW_ConnectionTypeMethod_Flow"));
      } else if (mbType.equals(MeshBoundaryType.STAGE)) {
        if (!selection.equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_Stage"))) {
          connectionTypeCombo.setSelectedItem(Messages.getString("TDW_ConnectionTypeMethod_Stage"));
        }

        connectionTypeCombo.setValue(Messages.getString("TDW_ConnectionTypeMethod_Stage"));
      } else if (mbType.equals(MeshBoundaryType.RATING_CURVE)) {
        if (!selection
            .equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_RatingCurve"))) {
          connectionTypeCombo
              .setSelectedItem(Messages.getString("TDW_ConnectionTypeMethod_RatingCurve"));
        }

        connectionTypeCombo.setValue(Messages.getString("TDW_ConnectionTypeMethod_RatingCurve"));
      } else if (mbType.equals(MeshBoundaryType.NORMAL_DEPTH)) {
        if (!selection
            .equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_NormalDepth"))) {
          connectionTypeCombo
              .setSelectedItem(Messages.getString("TDW_ConnectionTypeMethod_NormalDepth"));
        }

        connectionTypeCombo.setValue(Messages.getString("TDW_ConnectionTypeMethod_NormalDepth"));
      } else if (mbType.equals(MeshBoundaryType.UNDEFINED)) {
        // For an undefined boundary, None is selected without first comparing it to the current
        // selection.
        connectionTypeCombo.setSelectedItem(Messages.getString("TDW_ConnectionTypeMethod_None"));
        connectionTypeCombo.setValue(Messages.getString("TDW_ConnectionTypeMethod_None"));
      }
    } else {
      // The following automatically performs updates on the 'Event Dispatch Thread' of the JRE.
      final MeshBoundaryType mbType = connection.getBoundaryType();

      // The boundary type was captured before queueing; the current selection is read inside the
      // runnable.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          if (disposed) {
            return;
          }

          // The comparisons below use the selection at the time the runnable runs, which may
          // differ from the one when it was queued.
          String selection = (String) connectionTypeCombo.getSelectedItem();
          if (mbType.equals(MeshBoundaryType.FLOW)) {
            if (!selection.equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_Flow"))) {
              connectionTypeCombo
                  .setSelectedItem(Messages.getString("TDW_ConnectionTypeMethod_Flow"));
            }

            connectionTypeCombo.setValue(Messages.getString("TDW_ConnectionTypeMethod_Flow"));
          } else if (mbType.equals(MeshBoundaryType.STAGE)) {
            if (!selection
                .equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_Stage"))) {
              connectionTypeCombo
                  .setSelectedItem(Messages.getString("TDW_ConnectionTypeMethod_Stage"));
            }

            connectionTypeCombo.setValue(Messages.getString("TDW_ConnectionTypeMethod_Stage"));
          } else if (mbType.equals(MeshBoundaryType.RATING_CURVE)) {
            if (!selection
                .equalsIgnoreCase(Messages.getString("TDW_ConnectionTypeMethod_RatingCurve"))) {
              connectionTypeCombo.setSelectedItem(Messages
                  .getString("TDW_ConnectionTypeMethod_RatingCurve"));
            }

            connectionTypeCombo
                .setValue(Messages.getString("TDW_ConnectionTypeMethod_RatingCurve"));
          } else if (mbType.equals(MeshBoundaryType.NORMAL_DEPTH)) {
            if (!selection.equalsIgnoreCase(Messages
                .getString("TDW_ConnectionTypeMethod_NormalDepth"))) {
              connectionTypeCombo.setSelectedItem(Messages
                  .getString("TDW_ConnectionTypeMethod_NormalDepth"));
            }

            connectionTypeCombo
                .setValue(Messages.getString("TDW_ConnectionTypeMethod_NormalDepth"));
          }
        }
      });
    }
  }

  /**
   * Populates the list of possible flow gages.
   */
  protected void populateFlowGages() {
    // Gage names are taken from the series store's flow gages; the no-gage text is inserted at
    // index 0 after sorting.
    List elements = ModelRegistry.getSeriesStore().getGages(GageType.FLOW_GAGE);

    Vector choices = new Vector();
    int size = elements.size();
    DataGage gage;

    for (int i = 0; i < size; i++) {
      gage = (DataGage) elements.get(i);
      choices.add(gage.getName());
    }

    Collections.sort(choices, DataComparators.nameOrder());
    String noDataAvailable = Messages.getString("TDW_FlowHydrographGage_None");
    // The no-gage entry at index 0 is what refreshFlowGage falls back to and what actionPerformed
    // skips.
    choices.add(0, noDataAvailable);

    // The old model and its selection are discarded; callers reselect afterwards.
    DefaultComboBoxModel flowChoices = new DefaultComboBoxModel(choices);
    flowGageCombo.setModel(flowChoices);
  }

  /**
   * Selects the stored flow gage name, or the no-gage entry when the name is null or empty, cannot
   * be selected, or the connection has inputs.
   */
  private void refreshFlowGage(boolean waitForUi) {
    if (waitForUi) {
      String gID = connection.getFlowGageName();

      // With inputs the gage is always shown as none, whatever name is stored; updateEnabledState
      // also disables the combo in that case.
      if (connection.getInputs() != null && !connection.getInputs().isEmpty()) {
        flowGageCombo.setSelectedItem(Messages.getString("TDW_FlowHydrographGage_None"));
        flowGageCombo.setValue(Messages.getString("TDW_FlowHydrographGage_None"));
      } else {
        if (gID == null || gID.isEmpty()) {
          flowGageCombo.setSelectedItem(Messages.getString("TDW_FlowHydrographGage_None"));
          flowGageCombo.setValue(Messages.getString("TDW_FlowHydrographGage_None"));
        } else {
          flowGageCombo.setSelectedItem(gID);
          flowGageCombo.setValue(gID);
          // A null selection means the stored gage is not in the current list, so the no-gage
          // entry is shown instead.
          if (flowGageCombo.getSelectedItem() == null) {
            flowGageCombo.setSelectedItem(Messages.getString("TDW_FlowHydrographGage_None"));
            flowGageCombo.setValue(Messages.getString("TDW_FlowHydrographGage_None"));
          }
        }
      }
    } else {
      // The following automatically performs updates on the
      // 'Event Dispatch Thread' of the JRE.
      final String gID = connection.getFlowGageName();

      // The gage name is captured now, but the inputs test is done inside the runnable against the
      // connection at that later time.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          if (disposed) {
            return;
          }
          if (connection.getInputs() != null && !connection.getInputs().isEmpty()) {
            flowGageCombo.setSelectedItem(Messages.getString("TDW_FlowHydrographGage_None"));
            flowGageCombo.setValue(Messages.getString("TDW_FlowHydrographGage_None"));
          } else {
            if (gID == null || gID.isEmpty()) {
              flowGageCombo.setSelectedItem(Messages.getString("TDW_FlowHydrographGage_None"));
              flowGageCombo.setValue(Messages.getString("TDW_FlowHydrographGage_None"));
            } else {
              flowGageCombo.setSelectedItem(gID);
              flowGageCombo.setValue(gID);
              if (flowGageCombo.getSelectedItem() == null) {
                flowGageCombo.setSelectedItem(Messages.getString("TDW_FlowHydrographGage_None"));
                flowGageCombo.setValue(Messages.getString("TDW_FlowHydrographGage_None"));
              }
            }
          }
        }
      });
    }
  }

  /**
   * Populates the list of possible stage gages.
   */
  protected void populateStageGages() {
    // Same construction as populateFlowGages, using stage gages and the stage no-gage text.
    List elements = ModelRegistry.getSeriesStore().getGages(GageType.STAGE_GAGE);
    Vector choices = new Vector();
    int size = elements.size();
    DataGage gage;
    for (int i = 0; i < size; i++) {
      gage = (DataGage) elements.get(i);
      choices.add(gage.getName());
    }

    Collections.sort(choices, DataComparators.nameOrder());
    String noDataAvailable = Messages.getString("TDW_StageHydrographGage_None");
    // Index 0 is what refreshStageGage falls back to and what the stage chooser skips.
    choices.add(0, noDataAvailable);

    DefaultComboBoxModel stageChoices = new DefaultComboBoxModel(choices);
    stageGageCombo.setModel(stageChoices);
  }

  /**
   * Selects the stored stage gage, falling back to the no-gage entry when the name is missing or
   * cannot be selected; there is no inputs rule here.
   */
  private void refreshStageGage(boolean waitForUi) {
    if (waitForUi) {
      String gID = connection.getStageGageName();
      if (gID != null && gID.length() > 0) {
        stageGageCombo.setSelectedItem(gID);
        stageGageCombo.setValue(gID);
        if (stageGageCombo.getSelectedItem() == null) {
          stageGageCombo.setSelectedItem(Messages.getString("TDW_StageHydrographGage_None"));
          stageGageCombo.setValue(Messages.getString("TDW_StageHydrographGage_None"));
        }
      } else {
        stageGageCombo.setSelectedItem(Messages.getString("TDW_StageHydrographGage_None"));
        stageGageCombo.setValue(Messages.getString("TDW_StageHydrographGage_None"));
      }
    } else {
      // The following automatically performs updates on the
      // 'Event Dispatch Thread' of the JRE.
      final String gID = connection.getStageGageName();
      // The stage gage name is captured before queueing; the disposed check runs when the update
      // executes.
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          if (disposed) {
            return;
          }

          if (gID != null && gID.length() > 0) {
            stageGageCombo.setSelectedItem(gID);
            stageGageCombo.setValue(gID);
            if (stageGageCombo.getSelectedItem() == null) {
              stageGageCombo.setSelectedItem(Messages.getString("TDW_StageHydrographGage_None"));
              stageGageCombo.setValue(Messages.getString("TDW_StageHydrographGage_None"));
            }
          } else {
            stageGageCombo.setSelectedItem(Messages.getString("TDW_StageHydrographGage_None"));
            stageGageCombo.setValue(Messages.getString("TDW_StageHydrographGage_None"));
          }
        }
      });
    }
  }

  /**
   * Populates the list of possible initial stage values for the connection with the value of
   * "No/Yes".
   */
  protected void populateInitialStageOptions() {
    // No is put at index 0 and Yes at index 1; applyEdits treats anything other than Yes as false.
    Vector choices = new Vector();
    String noDataAvailable = Messages.getString("TDW_StageHydrographUseInitialStage_No");
    choices.add(0, noDataAvailable);

    noDataAvailable = Messages.getString("TDW_StageHydrographUseInitialStage_Yes");
    choices.add(1, noDataAvailable);

    // Replacing the model discards any previous selection, which refreshInitialStage then
    // restores.
    DefaultComboBoxModel useInitialChoices = new DefaultComboBoxModel(choices);
    useInitialStageCombo.setModel(useInitialChoices);
  }

  /**
   * Shows Yes when the connection's flag is true and No otherwise, and falls back to No if Yes
   * cannot be selected.
   */
  private void refreshInitialStage(boolean waitForUi) {
    if (waitForUi) {
      Boolean useInitialStage;

      // The Boolean result is unboxed in the if test that follows.
      useInitialStage = connection.isUseInitialStage();
      if (useInitialStage) {
        useInitialStageCombo
            .setSelectedItem(Messages.getString("TDW_StageHydrographUseInitialStage_Yes"));
        useInitialStageCombo.setValue(Messages.getString("TDW_StageHydrographUseInitialStage_Yes"));
        if (useInitialStageCombo.getSelectedItem() == null) {
          useInitialStageCombo.setSelectedItem(Messages
              .getString("TDW_StageHydrographUseInitialStage_No"));
          useInitialStageCombo.setValue(Messages.getString("TDW_StageHydrographUseInitialStage_No"));
        }
      } else {
        useInitialStageCombo
            .setSelectedItem(Messages.getString("TDW_StageHydrographUseInitialStage_No"));
        useInitialStageCombo.setValue(Messages.getString("TDW_StageHydrographUseInitialStage_No"));
      }
    } else {
      // The following automatically performs updates on the
      // 'Event Dispatch Thread' of the JRE.
      final Boolean useInitialStage = connection.isUseInitialStage();

      // The flag was captured before queueing, so a later change to the connection is not seen by
      // this update.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          if (disposed) {
            return;
          }

          if (useInitialStage) {
            useInitialStageCombo.setSelectedItem(Messages
                .getString("TDW_StageHydrographUseInitialStage_Yes"));
            useInitialStageCombo
                .setValue(Messages.getString("TDW_StageHydrographUseInitialStage_Yes"));
            if (useInitialStageCombo.getSelectedItem() == null) {
              useInitialStageCombo.setSelectedItem(Messages
                  .getString("TDW_StageHydrographUseInitialStage_No"));
              useInitialStageCombo
                  .setValue(Messages.getString("TDW_StageHydrographUseInitialStage_No"));
            }
          } else {
            useInitialStageCombo.setSelectedItem(Messages
                .getString("TDW_StageHydrographUseInitialStage_No"));
            useInitialStageCombo
                .setValue(Messages.getString("TDW_StageHydrographUseInitialStage_No"));
          }
        }
      });
    }
  }

  /**
   * Populates the list of possible rating curves.
   */
  protected void populateRatingCurves() {
    // Only stage-flow tables are listed, matching the type used when the curve is applied in
    // applyEdits.
    List elements = ModelRegistry.getPairedDataManager().getTables(PairedDataType.STAGE_FLOW_TABLE);

    // Each table is read only for its name; the names are then sorted, and the no-curve text is
    // inserted at index 0.
    Vector choices = new Vector(elements.size());
    int size = elements.size();
    PairedDataEvent element;
    for (int i = 0; i < size; i++) {
      element = (PairedDataEvent) elements.get(i);
      choices.add(element.getName());
    }

    Collections.sort(choices, DataComparators.nameOrder());
    String none = Messages.getString("TDW_RatingCurve_None");
    choices.add(0, none);

    DefaultComboBoxModel ratingCurveChoices = new DefaultComboBoxModel(choices);
    ratingCurveCombo.setModel(ratingCurveChoices);
  }

  /**
   * Selects the stored rating curve name, or the no-curve entry when the name is empty or no
   * longer in the list.
   */
  private void refreshRatingCurve(boolean waitForUi) {
    if (waitForUi) {
      String name = connection.getRatingCurveName();
      if (name != null && name.length() > 0) {
        ratingCurveCombo.setSelectedItem(name);
        ratingCurveCombo.setValue(name);
        if (ratingCurveCombo.getSelectedItem() == null) {
          ratingCurveCombo.setSelectedItem(Messages.getString("TDW_RatingCurve_None"));
          ratingCurveCombo.setValue(Messages.getString("TDW_RatingCurve_None"));
        }
      } else {
        ratingCurveCombo.setSelectedItem(Messages.getString("TDW_RatingCurve_None"));
        ratingCurveCombo.setValue(Messages.getString("TDW_RatingCurve_None"));
      }
    } else {
      // The following automatically performs updates on the
      // 'Event Dispatch Thread' of the JRE.
      final String name = connection.getRatingCurveName();

      // The name is read before queueing, and the runnable stops if the panel has been released by
      // then.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          if (disposed) {
            return;
          }
          if (name != null && name.length() > 0) {
            ratingCurveCombo.setSelectedItem(name);
            ratingCurveCombo.setValue(name);
            if (ratingCurveCombo.getSelectedItem() == null) {
              ratingCurveCombo.setSelectedItem(Messages.getString("TDW_RatingCurve_None"));
              ratingCurveCombo.setValue(Messages.getString("TDW_RatingCurve_None"));
            }
          } else {
            ratingCurveCombo.setSelectedItem(Messages.getString("TDW_RatingCurve_None"));
            ratingCurveCombo.setValue(Messages.getString("TDW_RatingCurve_None"));
          }
        }
      });
    }
  }

  /**
   * Reloads the flow gage choices on the 'Event Dispatch Thread', keeping the current selection
   * and typed text where possible.
   */
  final void refreshFlowGageChoices() {
    // The following automatically performs updates on the
    // 'Event Dispatch Thread' of the JRE.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // The whole reload runs on the Event Dispatch Thread. It captures the selection and the
        // typed text, rebuilds the list, then restores them.
        if (disposed) {
          return;
        }

        String currentValue;
        String oldData;
        // Captured before populateFlowGages, which replaces the model and loses the selection.
        currentValue = (String) flowGageCombo.getSelectedItem();
        oldData = flowGageCombo.getText();
        populateFlowGages();

        // An item that is still in the new list is reselected; a removed one gives the no-gage
        // entry.
        if (currentValue != null && currentValue.length() > 0) {
          flowGageCombo.setSelectedItem(currentValue);

          if (flowGageCombo.getSelectedItem() == null) {
            flowGageCombo.setSelectedItem(Messages.getString("TDW_FlowHydrographGage_None"));
            flowGageCombo.setValue(Messages.getString("TDW_FlowHydrographGage_None"));
          }
        } else {
          flowGageCombo.setSelectedItem(Messages.getString("TDW_FlowHydrographGage_None"));
          flowGageCombo.setValue(Messages.getString("TDW_FlowHydrographGage_None"));
        }

        // The typed text is put back last, so it overrides the value set by the no-gage fallback.
        // For example, with G2 typed and then removed from the gage list, the no-gage entry is
        // selected but the text still reads G2.
        if (oldData != null && oldData.length() > 0) {
          flowGageCombo.setValue(oldData);
        }
      }
    });
  }

  /**
   * Reloads the stage gage choices on the 'Event Dispatch Thread', keeping the current selection
   * and typed text where possible.
   */
  final void refreshStageGageChoices() {
    // The following automatically performs updates on the
    // 'Event Dispatch Thread' of the JRE.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (disposed) {
          return;
        }

        String currentValue;
        String oldData;
        // Same sequence as refreshFlowGageChoices: capture, rebuild with populateStageGages,
        // reselect, then restore the text.
        currentValue = (String) stageGageCombo.getSelectedItem();
        oldData = stageGageCombo.getText();
        populateStageGages();

        if (currentValue != null && currentValue.length() > 0) {
          stageGageCombo.setSelectedItem(currentValue);

          if (stageGageCombo.getSelectedItem() == null) {
            stageGageCombo.setSelectedItem(Messages.getString("TDW_StageHydrographGage_None"));
            stageGageCombo.setValue(Messages.getString("TDW_StageHydrographGage_None"));
          }
        } else {
          stageGageCombo.setSelectedItem(Messages.getString("TDW_StageHydrographGage_None"));
          stageGageCombo.setValue(Messages.getString("TDW_StageHydrographGage_None"));
        }

        // The earlier text wins over the fallback value, as in the flow gage reload.
        if (oldData != null && oldData.length() > 0) {
          stageGageCombo.setValue(oldData);
        }
      }
    });
  }

  /**
   * Reloads the rating curve choices on the 'Event Dispatch Thread', keeping the current
   * selection and typed text where possible.
   */
  final void refreshRatingCurveChoices() {
    // The following automatically performs updates on the
    // 'Event Dispatch Thread' of the JRE.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (disposed) {
          return;
        }

        String currentValue;
        String oldData;
        currentValue = (String) ratingCurveCombo.getSelectedItem();
        oldData = ratingCurveCombo.getText();
        // Rebuilding the rating curves resets the model, so the captured selection and text are
        // restored after it.
        populateRatingCurves();

        if (currentValue != null && currentValue.length() > 0) {
          ratingCurveCombo.setSelectedItem(currentValue);

          if (ratingCurveCombo.getSelectedItem() == null) {
            ratingCurveCombo.setSelectedItem(Messages.getString("TDW_RatingCurve_None"));
            ratingCurveCombo.setValue(Messages.getString("TDW_RatingCurve_None"));
          }
        } else {
          ratingCurveCombo.setSelectedItem(Messages.getString("TDW_RatingCurve_None"));
          ratingCurveCombo.setValue(Messages.getString("TDW_RatingCurve_None"));
        }

        // Restores the text the user had typed, even when the selection fell back to the no-curve
        // entry.
        if (oldData != null && oldData.length() > 0) {
          ratingCurveCombo.setValue(oldData);
        }
      }
    });
  }

  /**
   * Rebuilds the rows below the connection type for the selected type, matched case-sensitively
   * against the localized strings. Stage gets three rows, Flow three, Rating Curve and Normal
   * Depth two each, and None none.
   */
  private void updateVisibleRows() {
    String type;
    int length = getComponentCount();

    // The first 12 components are the four fixed rows, so anything beyond them is type-specific.
    if (length > 12) {
      // Remove everything below the connection type row.
      for (int i = length; i > 12; i--) {
        // Removing index 12 repeatedly shrinks the list from the end of the fixed rows. For
        // example, the 33 components added by initComponents take 21 removals to get back to 12.
        remove(12);
      }
    }

    type = (String) connectionTypeCombo.getSelectedItem();
    // Each type adds whole rows of three components; the baseflow ratio row ends every type except
    // None.
    if (type.equals(Messages.getString("TDW_ConnectionTypeMethod_Stage"))) {
      add(stageLabel);
      add(stageGageCombo);
      add(stageGageButton);

      add(useInitialStageLabel);
      add(useInitialStageCombo);
      add(createSpacer());

      add(baseflowRatioLabel);
      add(baseflowRatioField);
      add(createSpacer());

    } else if (type.equals(Messages.getString("TDW_ConnectionTypeMethod_Flow"))) {
      add(flowLabel);
      add(flowGageCombo);
      add(flowGageButton);
      add(energySlopeLabel);
      add(energySlopeField);
      add(createSpacer());

      add(baseflowRatioLabel);
      add(baseflowRatioField);
      add(createSpacer());

    } else if (type.equals(Messages.getString("TDW_ConnectionTypeMethod_RatingCurve"))) {
      add(ratingCurveLabel);
      add(ratingCurveCombo);
      add(ratingCurveButton);

      add(baseflowRatioLabel);
      add(baseflowRatioField);
      add(createSpacer());

    } else if (type.equals(Messages.getString("TDW_ConnectionTypeMethod_NormalDepth"))) {
      add(normalDepthLabel);
      add(normalDepthField);
      add(normalDepthButton);

      add(baseflowRatioLabel);
      add(baseflowRatioField);
      add(createSpacer());

    }

    // Invalidating and validating re-runs the layout for the new set of rows, and repaint draws
    // the result.
    invalidate();
    validate();
    repaint();
  }

  /**
   * Used by initComponents to read the unit system for the slope labels.
   */
  public Basin getBasin() {
    return basin;
  }

}
