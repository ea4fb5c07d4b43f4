/*
 * Validates the grid picked in the project tree. The selected node supplies the grid name and its
 * parent category node supplies the grid type. toGridType compares the parent's name with each
 * category label from Messages and maps it to a GridType, with UNKNOWN as the fallback. The record
 * store then looks the grid up by name and type, and GridChecker.create(grid) supplies the checker
 * shown by a new GridValidationDialog.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.TreeNodeData;
import hms.gui.GridValidationDialog;
import hms.model.data.ModelRegistry;
import hms.model.data.GridType;
import hms.model.data.gridcheck.GridChecker;
import hms.model.data.grid.DataItem;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * This is the action that will be performed when a user needs to perform a
 * grid validation on a current selection.
 */
public class ValidateGridAction extends ExplorerAction {
  /**
   * Creates a new ValidateGridAction object.
   */
  public ValidateGridAction() {
    // The action's label is read from Messages under a fixed key.
    super(Messages.getString("PE1_Popup_Grid_Validate"));
  }

  /**
   * Perform the action of validating a grid contained in the HMS tree.
   *
   * @param evt the action event that caused this method to be called
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    // Get the selected grid node and its parent category node...
    TreePath path = getTree().getSelectionPath();
    // A selection must exist when the action fires, because the selection path is used without a
    // null check.
    ProjectListTreeNode selNode = (ProjectListTreeNode)
        path.getLastPathComponent();
    TreeNodeData nodeData = (TreeNodeData)
        selNode.getUserObject();
    String nodeName = nodeData.getItem().getName();
    // The selected node's parent must be its grid category node. The parent's displayed name, not
    // the grid's own name, decides which GridType is searched for.
    ProjectListTreeNode parentNode =
        (ProjectListTreeNode) selNode.getParent();
    TreeNodeData parentNodeData = (TreeNodeData)
        parentNode.getUserObject();
    String parentName =
        parentNodeData.getItem().getName();

    // Locate our grid...

    DataItem grid = ModelRegistry.getRecordStore().findGrid(
      nodeName, toGridType(parentName));

    // The dialog is created only for its effect; no reference to it is kept.
    new GridValidationDialog(GridChecker.create(grid));
  }

  /**
   * Maps a category name to a GridType by testing it against each label in turn. compareTo(...) ==
   * 0 means exact, case-sensitive string equality, unlike the collator comparisons used elsewhere
   * in the explorer. The first matching label wins, so if two keys had identical text the earlier
   * branch would take it. For example, a parent named exactly as
   * Messages.getString("PE1_Grid_Temp") yields TEMPERATURE. A new grid category needs both a
   * message key and a branch here, or its grids are looked up as UNKNOWN.
   */
  private static GridType toGridType(String parentName) {
    if (parentName.compareTo(Messages.getString("PE1_Grid_Precip")) == 0) {
      return GridType.PRECIPITATION;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_Temp")) == 0) {
      return GridType.TEMPERATURE;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_Radiation")) == 0) {
      return GridType.RADIATION;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_Crops")) == 0) {
      return GridType.CROP_COEFFICIENT;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_StorageCapacity")) == 0) {
      return GridType.STORAGE_CAPACITY;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_PercRate")) == 0) {
      return GridType.PERCOLATION_RATE;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_StorageCoef")) == 0) {
      return GridType.STORAGE_COEFFICIENT;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_MoistureDef")) == 0) {
      return GridType.MOISTURE_DEFICIT;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_Impervious")) == 0) {
      return GridType.IMPERVIOUS_AREA;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_ScsCurve")) == 0) {
      return GridType.SCS_CURVE_NUMBER;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_Elev")) == 0) {
      return GridType.ELEVATION;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_Cold")) == 0) {
      return GridType.COLD_CONTENT;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_ColdAti")) == 0) {
      return GridType.COLD_CONTENT_ATI;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_MeltAti")) == 0) {
      return GridType.MELT_RATE_ATI;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_LiquidWater")) == 0) {
      return GridType.LIQUID_WATER_CONTENT;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_SnowWater")) == 0) {
      return GridType.SNOW_WATER_EQUIVALENT;
    }

    if (parentName.compareTo(Messages.getString("PE1_Grid_WaterContent")) == 0) {
      return GridType.WATER_CONTENT;
    }

    if (parentName.compareTo(Messages.getString("PE1_Grid_WaterPotential")) == 0) {
      return GridType.WATER_POTENTIAL;
    }

    if (parentName.compareTo(Messages.getString("PE1_Grid_AirPressure")) == 0) {
      return GridType.AIR_PRESSURE;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_Humidity")) == 0) {
      return GridType.HUMIDITY;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_Windspeed")) == 0) {
      return GridType.WIND_SPEED;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_Energy")) == 0) {
      return GridType.ENERGY;
    }
    if (parentName.compareTo(Messages.getString("PE1_Grid_Albedo")) == 0) {
      return GridType.ALBEDO;
    }

    if (parentName.compareTo(Messages.getString("PE1_Grid_SnowDepth")) == 0) {
      return GridType.SNOW_DEPTH;
    }

    if (parentName.compareTo(Messages.getString("PE1_Grid_FlowLength")) == 0) {
      return GridType.FLOW_LENGTH;
    }

    if (parentName.compareTo(Messages.getString("PE1_Grid_Slope")) == 0) {
      return GridType.SLOPE;
    }

    if (parentName.compareTo(Messages.getString("PE1_Grid_Aspect")) == 0) {
      return GridType.ASPECT;
    }

    if (parentName.compareTo(Messages.getString("PE1_Grid_PrecipFreq")) == 0) {
      return GridType.PRECIPITATION_FREQUENCY;
    }

    if (parentName.compareTo(Messages.getString("PE1_Grid_PrecipNorm")) == 0) {
      return GridType.PRECIPITATION_NORMAL;
    }

    if (parentName.compareTo(Messages.getString("PE1_Grid_PrecipDuration")) == 0) {
      return GridType.PRECIPITATION_STORM_DURATION;
    }

    if (parentName.compareTo(Messages.getString("PE1_Grid_PrecipTimeToPeak")) == 0) {
      return GridType.PRECIPITATION_STORM_TIME_TO_PEAK;
    }

    if (parentName.compareTo(Messages.getString("PE1_Grid_Roughness")) == 0) {
      return GridType.ROUGHNESS;
    }

    // Reached by any name that matches no label exactly, including one that differs from a label
    // only in letter case.
    return GridType.UNKNOWN;
  }
}
