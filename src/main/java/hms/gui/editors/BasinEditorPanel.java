package hms.gui.editors;

import hms.gui.widget.TrackedTextField;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.met.events.MetEventSource;

import javax.swing.SwingUtilities;

/**
 * A basin editor that shows one value of its element in a text field and keeps it current: an
 * ElementDataListener on the value's met event source calls refreshValue on every parameter
 * event, which shows the value's text again on the event thread (ElementTextUpdate; nothing once
 * the editor is disposed).
 */
@SuppressWarnings("serial")
public abstract class BasinEditorPanel extends BasinPanelBase {

    /** The field showing the value. */
    protected final TrackedTextField textField = new TrackedTextField("", false, 0);

    private ElementDataListener dataListener;

    protected BasinEditorPanel(BasinElement4 model, Basin basin, MetEventSource source) {
        super(model, basin);
        dataListener = new ElementDataListener(this, this, source);
    }

    /** The text of the value the field shows. */
    protected abstract String getValueText();

    /** Shows the value again. */
    public void refreshValue() {
        SwingUtilities.invokeLater(new ElementTextUpdate(this, getValueText()));
    }

    @Override
    public void dispose() {
        disposed = true;
        if (dataListener != null) {
            dataListener.release();
            dataListener = null;
        }
        super.dispose();
    }
}
