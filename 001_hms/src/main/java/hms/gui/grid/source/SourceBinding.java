package hms.gui.grid.source;

import hms.model.data.SourceListener;
import hms.model.data.event.ChangeNotifier;

class SourceBinding extends SourceListener {

    final GridSourcePanel owner;

    SourceBinding(GridSourcePanel owner, ChangeNotifier subject) {
        super(subject);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String value) {
        owner.refreshFileName();
    }

    @Override
    public void onValueChanged(String value) {
        owner.refreshDssPath();
    }
}
