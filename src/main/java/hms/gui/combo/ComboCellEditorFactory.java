package hms.gui.combo;

import hms.Messages;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.data.paired.PairedDataManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The combo box of a table cell that names a user depth-area reduction table: the no-table entry
 * first, then the stored area-reduction tables in name order. The list is read again from the
 * paired data store each time it opens, so tables added meanwhile are offered.
 */
public class ComboCellEditorFactory extends JComboBox<String> {

    public ComboCellEditorFactory() {
        super();
        setBorder(BorderFactory.createEmptyBorder());
        reload();
        addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                Object selected = getSelectedItem();
                reload();
                setSelectedItem(selected);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    private void reload() {
        List<String> names = new ArrayList<>();
        PairedDataManager store = ModelRegistry.getPointStore();
        if (store != null) {
            for (TableData table : store.listPoints(PairedDataType.AREA_REDUCTION_FACTOR)) {
                names.add(table.getName());
            }
        }
        names.sort(DataComparators.byName());
        names.add(0, Messages.get("Frequency_ARUser_None"));
        setModel(new DefaultComboBoxModel<>(names.toArray(new String[0])));
    }
}
