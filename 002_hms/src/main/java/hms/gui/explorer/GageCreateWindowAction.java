/*
 * Opens the gage editor window for the gage selected in the explorer tree, or for the gage that
 * owns a selected time-window entry. actionPerformed reads the gage name from tree labels and
 * finds the gage type by matching the label of the folder above the gage against localized
 * strings. It then asks ModelRegistry for that gage's data and shows a GageWindow only when data
 * comes back. Both name and type come from the tree's gage-type folder, gage, time-window nesting.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.TreeNodeData;
import hms.Category;
import hms.gui.gage.GageWindow;
import hms.model.data.ModelRegistry;
import hms.model.data.DataGage;
import hms.model.data.GageType;

import java.awt.event.ActionEvent;

public class GageCreateWindowAction extends BaseExplorerAction
{
	public GageCreateWindowAction()
	{
		// The menu text comes from the localized string table, the same table whose entries
		// identify the folder labels below.
		super(hms.Strings.getString("PE1_Popup_Gage_CreateWindow"));
	}

	public void actionPerformed(ActionEvent e)
	{
		// The action needs a current selection; its last path component is the node that was
		// clicked.
		ProjectListTreeNode selTreeNode =
			(ProjectListTreeNode)getTree().getSelectionPath().getLastPathComponent();
		TreeNodeData selNodeData = (TreeNodeData)selTreeNode.getUserObject();
		// The name stays empty only if neither branch below runs.
		String name = "";
		// The selection must be a time window or a gage. Only those two branches set parent2, and
		// the type lookup below needs it.
		ProjectListTreeNode parent1, parent2 = null;


		// An entry below a gage: the parent is the gage, the grandparent the gage type folder.
		if (selNodeData.getCategory() == Category.TIME_WINDOW)
		{
			parent1 = (ProjectListTreeNode)selTreeNode.getParent();
			name = ((TreeNodeData)parent1.getUserObject()).getLabel().getText();
			parent2 = (ProjectListTreeNode)parent1.getParent();
		}
		// A gage itself: the parent is the gage type folder.
		else if (selNodeData.getCategory() == Category.GAGE)
		{
			parent1 = selTreeNode;
			name = selNodeData.getLabel().getText();
			parent2 = (ProjectListTreeNode)selTreeNode.getParent();
		}


		String s = ((TreeNodeData)parent2.getUserObject()).getLabel().getText();
		// UNKNOWN is kept when the folder label matches none of the names below, and the lookup
		// still runs with it.
		GageType ot = GageType.UNKNOWN;

		// compareTo(...) == 0 is exact, case-sensitive equality, so folder labels must be built
		// from these same Strings keys. For example, a folder labelled with the text of
		// PE1_Discharge gives FLOW_GAGE.
		if (s.compareTo(hms.Strings.getString("PE1_Precip")) == 0)
			ot = GageType.PRECIP_GAGE;
		else if (s.compareTo(hms.Strings.getString("PE1_Discharge")) == 0)
			ot = GageType.FLOW_GAGE;
		else if (s.compareTo(hms.Strings.getString("PE1_Temp")) == 0)
			ot = GageType.TEMPERATURE_GAGE;
		else if (s.compareTo(hms.Strings.getString("PE1_Radiation")) == 0)
			ot = GageType.SOLAR_RADIATION;
		else if (s.compareTo(hms.Strings.getString("PE1_Wind")) == 0)
			ot = GageType.WINDSPEED;
		else if (s.compareTo(hms.Strings.getString("PE1_Crop")) == 0)
			ot = GageType.CROP_COEFFICIENT;
		else if (s.compareTo(hms.Strings.getString("PE1_Stage")) == 0)
			ot = GageType.STAGE_GAGE;
		else if (s.compareTo(hms.Strings.getString("PE1_Swe")) == 0)
			ot = GageType.SWE_GAGE;
		else if (s.compareTo(hms.Strings.getString("PE1_Sediment")) == 0)
			ot = GageType.SEDIMENT_LOAD;
		else if (s.compareTo(hms.Strings.getString("PE1_Concentration")) == 0)
			ot = GageType.CONCENTRATION;
		else if (s.compareTo(hms.Strings.getString("PE1_AirPressure")) == 0)
			ot = GageType.AIR_PRESSURE;
		else if (s.compareTo(hms.Strings.getString("PE1_Humidity")) == 0)
			ot = GageType.HUMIDITY;
		else if (s.compareTo(hms.Strings.getString("PE1_Altitude")) == 0)
			ot = GageType.ALTITUDE;
		else if (s.compareTo(hms.Strings.getString("PE1_Percent")) == 0)
			ot = GageType.PERCENT;
		else if (s.compareTo(hms.Strings.getString("PE1_Evapotrans")) == 0)
			ot = GageType.ET_GAGE;
		else if (s.compareTo(hms.Strings.getString("PE1_Sunshine")) == 0)
			ot = GageType.SUNSHINE_HOURS;

		// The registry is asked by both name and type; a null result means no window opens and
		// nothing is reported.
		DataGage gage = ModelRegistry.getGageData(name, ot);

		if (gage != null)
		{
			GageWindow gw = new GageWindow(Hms.hmsFrame(),
							gage);
			// The window is placed relative to the explorer's parent component before it is shown.
			gw.setLocationRelativeTo(getParentComponent());
			gw.display();
		}
	}
}
