/*
 * Keeps one selector entry named after its element: a rename is handled on the Swing event thread,
 * where the old name's entry is replaced in place and keeps its selection. dispose clears the
 * selector, so a rename queued before dispose does nothing.
 */
package hms.gui.calib;

import hms.gui.selection.ValueSelector;
import hms.model.BasinChangeListener;
import hms.model.basin.BasinElement2;

import javax.swing.SwingUtilities;

/**
 * Watches one element listed in the forecast calibration dialog's selector: a rename of the
 * element renames its entry.
 */
class SegmentPanel extends BasinChangeListener {

    final ForecastCalibDialog owner;
    private ValueSelector<String> selector;

    SegmentPanel(ForecastCalibDialog owner, ValueSelector<String> selector, BasinElement2 element) {
        super(element);
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public void dispose() {
        super.dispose();
        selector = null;
    }

    @Override
    public void onNameChange(String oldName, String newName) {
        SwingUtilities.invokeLater(() -> {
            // Read once, so the null check and every use below see the same selector.
            ValueSelector<String> s = selector;
            if (s == null) {
                return;
            }
            for (int i = 0; i < s.getItemCount(); i++) {
                if (s.getItemAt(i).equals(oldName)) {
                    boolean selected = i == s.getSelectedIndex();
                    // Inserting before removing keeps the index valid: with the old name at index
                    // 2, the new name goes to 2, the old one shifts to 3 and is removed.
                    s.insertItemAt(newName, i);
                    s.removeItemAt(i + 1);
                    if (selected) {
                        s.setSelectedIndex(i);
                    }
                    return;
                }
            }
        });
    }
}
