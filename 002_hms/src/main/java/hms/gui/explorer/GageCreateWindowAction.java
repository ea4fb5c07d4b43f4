package hms.gui.explorer;

import hms.Hms;
import hms.NodeData;
import hms.NodeEvent;
import hms.gui.gage.GageWindow;
import hms.model.data.DataManager;
import hms.model.data.Gage;
import hms.model.data.GageDataType;

import java.awt.event.ActionEvent;

/**
 * Explorer popup action that opens a GageWindow for the selected gage, or for the gage above a
 * selected entry.
 */
public class GageCreateWindowAction extends BaseExplorerAction
{
	public GageCreateWindowAction()
	{
		super(hms.Strings.getString("PE1_Popup_Gage_CreateWindow"));
	}

	public void actionPerformed(ActionEvent e)
	{
		ProjectListTreeNode selTreeNode =
			(ProjectListTreeNode)getTree().getSelectionPath().getLastPathComponent();
		NodeData selNodeData = (NodeData)selTreeNode.getUserObject();
		String name = "";
		// The selection must carry EVENT_1 or EVENT_2. Only those two branches set parent2, and
		// the type lookup below needs it.
		ProjectListTreeNode parent1, parent2 = null;


		// An entry below a gage: the parent is the gage, the grandparent the gage type folder.
		if (selNodeData.getEvent().includes(NodeEvent.EVENT_1))
		{
			parent1 = (ProjectListTreeNode)selTreeNode.getParent();
			name = ((NodeData)parent1.getUserObject()).getLabel().getText();
			parent2 = (ProjectListTreeNode)parent1.getParent();
		}
		// A gage itself: the parent is the gage type folder.
		else if (selNodeData.getEvent().includes(NodeEvent.EVENT_2))
		{
			parent1 = selTreeNode;
			name = selNodeData.getLabel().getText();
			parent2 = (ProjectListTreeNode)selTreeNode.getParent();
		}


		String s = ((NodeData)parent2.getUserObject()).getLabel().getText();
		// A folder label that matches none of the keys leaves the type UNKNOWN. That value is
		// still passed to getGageData.
		GageDataType ot = GageDataType.UNKNOWN;

		if (s.compareTo(hms.Strings.getString("PE1_Precip")) == 0)
			ot = GageDataType.PRECIP_GAGE;
		else if (s.compareTo(hms.Strings.getString("PE1_Discharge")) == 0)
			ot = GageDataType.FLOW_GAGE;
		else if (s.compareTo(hms.Strings.getString("PE1_Temp")) == 0)
			ot = GageDataType.TEMPERATURE_GAGE;
		else if (s.compareTo(hms.Strings.getString("PE1_Radiation")) == 0)
			ot = GageDataType.SOLAR_RADIATION;
		else if (s.compareTo(hms.Strings.getString("PE1_Wind")) == 0)
			ot = GageDataType.WINDSPEED;
		else if (s.compareTo(hms.Strings.getString("PE1_Crop")) == 0)
			ot = GageDataType.CROP_COEFFICIENT;
		else if (s.compareTo(hms.Strings.getString("PE1_Stage")) == 0)
			ot = GageDataType.STAGE_GAGE;
		else if (s.compareTo(hms.Strings.getString("PE1_Swe")) == 0)
			ot = GageDataType.SWE_GAGE;
		else if (s.compareTo(hms.Strings.getString("PE1_Sediment")) == 0)
			ot = GageDataType.SEDIMENT_LOAD;
		else if (s.compareTo(hms.Strings.getString("PE1_Concentration")) == 0)
			ot = GageDataType.CONCENTRATION;
		else if (s.compareTo(hms.Strings.getString("PE1_AirPressure")) == 0)
			ot = GageDataType.AIR_PRESSURE;
		else if (s.compareTo(hms.Strings.getString("PE1_Humidity")) == 0)
			ot = GageDataType.HUMIDITY;
		else if (s.compareTo(hms.Strings.getString("PE1_Altitude")) == 0)
			ot = GageDataType.ALTITUDE;
		else if (s.compareTo(hms.Strings.getString("PE1_Percent")) == 0)
			ot = GageDataType.PERCENT;
		else if (s.compareTo(hms.Strings.getString("PE1_Evapotrans")) == 0)
			ot = GageDataType.ET_GAGE;
		else if (s.compareTo(hms.Strings.getString("PE1_Sunshine")) == 0)
			ot = GageDataType.SUNSHINE_HOURS;

		Gage gage = DataManager.getGageData(name, ot);

		// No window opens when no gage is found for this name and type.
		if (gage != null)
		{
			GageWindow gw = new GageWindow(Hms.hmsFrame(),
							gage);
			// The window is centred on the explorer component, not on the frame that owns it.
			gw.setLocationRelativeTo(getParentComponent());
			gw.display();
		}
	}
}
