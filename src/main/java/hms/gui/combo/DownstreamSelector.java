package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.ReservoirElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The chooser of the element downstream of a reservoir that a release rule watches (the
 * downstream control point): the names of the elements the reservoir's outflow reaches, nearest
 * first, after a blank choice for none.
 */
@SuppressWarnings("serial")
public class DownstreamSelector extends SearchableComboBox<String> {

    public DownstreamSelector(ReservoirElement element) {
        List<String> names = new ArrayList<>();
        names.add(BLANK);
        BasinElement next = element.getDownstreamElement();
        while (next != null && next != element && !names.contains(next.getName())) {
            names.add(next.getName());
            next = next instanceof BasinElement4 e ? e.getDownstreamElement() : null;
        }
        setItems(names);
    }
}
