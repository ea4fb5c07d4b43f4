/*
 * Opens the paired-data table editor for the table selected in the explorer tree. actionPerformed
 * first deactivates the explorer's parent component. It takes the table name from the selected
 * node's label and the table type from the label of its parent folder. It fetches the matching
 * PairedData from the registry's PairedDataManager and opens a PairedDataEditor on it. If the
 * folder label is not recognised, or the manager returns null, no editor appears.
 */
package hms.gui.explorer;

import hms.Hms;
import hms.TreeNodeData;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.paired.PairedDataManager;
import hms.model.data.PairedDataType;

import java.awt.event.ActionEvent;

public class PairedDataCopyAction extends BaseExplorerAction
{
	public PairedDataCopyAction()
	{
		super(hms.Strings.getString("PE1_Popup_Paired_Copy"));
	}

	public void actionPerformed(ActionEvent e)
	{
		// The parent component is set inactive before the tree is read; nothing in this method
		// sets it active again.
		getParentComponent().setActive(false);

		ProjectListTreeNode selTreeNode =
			(ProjectListTreeNode)getTree().getSelectionPath().getLastPathComponent();
		TreeNodeData selNodeData = (TreeNodeData)selTreeNode.getUserObject();
		// The selected node must be a table entry whose label is the table's name as the manager
		// knows it.
		String name = selNodeData.getLabel().getText();

		// The direct parent must be the type folder, so the selection sits exactly one level below
		// it.
		ProjectListTreeNode parent = (ProjectListTreeNode)selTreeNode.getParent();

		String s;

		// The label of the parent folder tells the paired data type.
		s = ((TreeNodeData)parent.getUserObject()).getLabel().getText();
		// data stays null unless a folder label matches one of the keys below and the manager
		// finds the named table.
		PairedDataManager pdm = ModelRegistry.getPairedDataManager();
		PairedData data = null;

		// Each branch compares the folder label for exact equality with one localized key and
		// passes the matching PairedDataType to the manager. Some key names differ from their type
		// names. PE1_ElevDis maps to STAGE_FLOW_TABLE, PE1_Hydrographs to UHG_TABLE and PE1_Xsect
		// to DISTANCE_ELEVATION_TABLE. When adding a type, add the key here with the exact label
		// text the folder uses.
		if (s.compareTo(hms.Strings.getString("PE1_StorDis")) == 0)
			data = pdm.getData(name, PairedDataType.STORAGE_OUTFLOW_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_ElevStor")) == 0)
			data = pdm.getData(name, PairedDataType.ELEVATION_STORAGE_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_ElevArea")) == 0)
			data = pdm.getData(name, PairedDataType.ELEVATION_AREA_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_ElevDis")) == 0)
			data = pdm.getData(name, PairedDataType.STAGE_FLOW_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_Hydrographs")) == 0)
			data = pdm.getData(name, PairedDataType.UHG_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_PercentGraph")) == 0)
			data = pdm.getData(name, PairedDataType.PERCENT_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_Xsect")) == 0)
			data = pdm.getData(name, PairedDataType.DISTANCE_ELEVATION_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_InflowLag")) == 0)
			data = pdm.getData(name, PairedDataType.INFLOW_LAG_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_OutflowK")) == 0)
			data = pdm.getData(name, PairedDataType.OUTFLOW_K_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_InfDiv")) == 0)
			data = pdm.getData(name, PairedDataType.INFLOW_DIVERSION_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_ElevWidth")) == 0)
			data = pdm.getData(name, PairedDataType.ELEVATION_WIDTH_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_ElevPerimeter")) == 0)
			data = pdm.getData(name, PairedDataType.ELEVATION_PERIMETER_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_DiamPercent")) == 0)
			data = pdm.getData(name, PairedDataType.DIAMETER_PERCENT_TABLE);
		else if (s.compareTo(hms.Strings.getString("PE1_AreaReduce")) == 0)
			data = pdm.getData(name, PairedDataType.AREA_REDUCTION_FACTOR);
		else if (s.compareTo(hms.Strings.getString("PE1_DurationPrecip")) == 0)
			data = pdm.getData(name, PairedDataType.DURATION_PRECIP);
		else if (s.compareTo(hms.Strings.getString("PE1_AtiMelt")) == 0)
			data = pdm.getData(name, PairedDataType.ATI_MELTRATE);
		else if (s.compareTo(hms.Strings.getString("PE1_AtiCold")) == 0)
			data = pdm.getData(name, PairedDataType.ATI_COLDRATE);
		else if (s.compareTo(hms.Strings.getString("PE1_PercentPattn")) == 0)
			data = pdm.getData(name, PairedDataType.PERCENT_PATTERN);
		else if (s.compareTo(hms.Strings.getString("PE1_StoragePattern")) == 0)
			data = pdm.getData(name, PairedDataType.STORAGE_PATTERN);
		else if (s.compareTo(hms.Strings.getString("PE1_ElevationPattern")) == 0)
			data = pdm.getData(name, PairedDataType.ELEVATION_PATTERN);
		else if (s.compareTo(hms.Strings.getString("PE1_DailyElevationPattern")) == 0)
			data = pdm.getData(name, PairedDataType.DAILY_ELEVATION_PATTERN);
        else if(s.compareTo(hms.Strings.getString("PE1_ParameterPattn")) == 0)
			data = pdm.getData(name, PairedDataType.PARAMETER_VALUE_PATTERN);
        else if(s.compareTo(hms.Strings.getString("PE1_Probability")) == 0)
			data = pdm.getData(name, PairedDataType.PROBABILITY_DISTRIBUTION);
        else if(s.compareTo(hms.Strings.getString("PE1_ParameterValue")) == 0)
			data = pdm.getData(name, PairedDataType.PARAMETER_VALUE);

		// The editor gets the data object returned by the manager; with null data the method ends
		// silently.
		if (data != null) new hms.gui.PairedDataEditor(Hms.hmsFrame(), data).display();
	}
}
