package hms.model.data;

import hms.model.data.event.ChangeNotifier;

/**
 * A ChangeListener on a grid's data source: registers with the source when constructed, and
 * subclasses override onNameChanged and onValueChanged to react until detach.
 */
public class SourceListener extends ChangeListener {

    public SourceListener(ChangeNotifier source) {
        super(source);
    }
}
