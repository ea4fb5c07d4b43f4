/*
 * Menu action that opens the time-series table for the current forecast result, handing the dialog
 * manager the result's type and name, the current field name and the list of registry field names.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;

public class TimeSeriesTableAction extends AbstractAction {
    

    public TimeSeriesTableAction() {
        super(Messages.get("RM_For_TStable_L"), IconResources.get("EX_TimeSeriesTable"));
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ComputeResult currRes = ModelRegistry.currentResult();
        if (currRes == null || !currRes.getComponentType().equals(ComponentType.FORECAST)) return;
        String[] headers = ModelRegistry.fieldNames();
        // No field names, or an empty array, leaves the action without a table to show.
        if (headers == null || headers.length < 1 )  return;

        List namesList = Arrays.asList(headers);
        String fieldTitle = "";
        if (currRes.getComponentType().equals(ComponentType.FORECAST)) {
            String temp = ModelRegistry.currentFieldName();
            // A null current field name keeps the empty-string title rather than passing null on.
            if (temp != null) fieldTitle = temp;
        }
        Hms.hmsDialogManager().showTimeSeriesTable(currRes.getComponentType(), currRes.getName(), fieldTitle, "", namesList);
    }
}
