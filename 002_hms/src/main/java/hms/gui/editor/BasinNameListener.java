/*
 * Relays basin renames to a panel: each new basin name is set on the panel's basin value label
 * later, on the Swing event thread.
 */
package hms.gui.editor;

import hms.model.basin.BasinListener;
import hms.model.basin.Basin;

import javax.swing.SwingUtilities;

class BasinNameListener extends BasinListener {

    final BasinElementPanel panel;

    BasinNameListener(BasinElementPanel panel, Basin basin) {
        super(basin);
        this.panel = panel;
    }

    @Override
    public void nameChanged(String basinName) {
        SwingUtilities.invokeLater(() -> panel.basinValueLabel.setText(basinName));
    }

}
