package hms.gui.basin;

import hms.Category;
import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.PairedDataType;
import hms.model.data.paired.PairedDataManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * The options tab of an element in the element editor: the gage of the flow observed at the
 * element, against which its computed outflow is compared, and the element's stage-flow table
 * (none or one of the project's stage-flow tables), which its StageFlowListener keeps listed as
 * the project's tables are added, deleted and renamed.
 */
@SuppressWarnings("serial")
public class OptionsPanel extends ParameterPanel {

    private final BasinElement4 edited;
    /** The choice of the element's stage-flow table. */
    private final JComboBox<String> stageFlowBox;
    /** Hears the project's stage-flow tables added, deleted and renamed. */
    private StageFlowListener tableListener;

    public OptionsPanel(BasinElement element, Basin basin) {
        BasinElement4 edited = (BasinElement4) element;
        this.edited = edited;
        setEdited(edited);
        addField(Messages.getString("ElementOptions_ObservedFlow_L"), () -> edited.getFlowGageName() == null ? "" : edited.getFlowGageName(),
                edited::setObservedFlowGage);
        stageFlowBox = addChoice(Messages.getString("ElementOptions_StageFlowTable_L"), stageFlowNames(), this::stageFlowName,
                name -> edited.setStageFlowTable(TableOptions.NONE.equals(name) ? "" : name));
        PairedDataManager store = ModelRegistry.getPairedDataManager();
        if (store != null) {
            tableListener = new StageFlowListener(this, this, store);
        }
        updateStagePanel();
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }

    /** The element's stage-flow table as the choice shows it: its name, or none. */
    private String stageFlowName() {
        String name = edited.getStageFlowTableName();
        return name == null || name.isEmpty() ? TableOptions.NONE : name;
    }

    /** None, then the project's stage-flow tables in name order. */
    private static String[] stageFlowNames() {
        List<String> names = new ArrayList<>();
        names.add(TableOptions.NONE);
        List<PairedData> tables = ModelRegistry.listPoints(PairedDataType.STAGE_FLOW_TABLE);
        if (tables != null) {
            tables = new ArrayList<>(tables);
            tables.sort(new PairedDataComparator());
            for (PairedData table : tables) {
                names.add(table.getFullName());
            }
        }
        return names.toArray(new String[0]);
    }

    /** Lists the project's stage-flow tables again, keeping the table chosen while it is listed, else showing the element's. */
    void refreshStageComboLists() {
        Object chosen = stageFlowBox.getSelectedItem();
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(stageFlowNames());
        stageFlowBox.setModel(model);
        stageFlowBox.setSelectedItem(model.getIndexOf(chosen) >= 0 ? chosen : stageFlowName());
    }

    /** Shows the element's observed flow and table again (a table renamed is the element's under its new name). */
    void refreshFlowList() {
        refresh();
    }

    /** The table choice is offered while there is a table to choose and the element may be edited. */
    void updateStagePanel() {
        stageFlowBox.setEnabled(stageFlowBox.getItemCount() > 1 && !edited.isReadOnly());
    }

    @Override
    public void dispose() {
        if (tableListener != null) {
            tableListener.dispose();
            tableListener = null;
        }
        super.dispose();
    }
}
