/*
 * Runs when the colour ramp dialog reports a choice. It looks up the colour manager stored under
 * the ramp name, installs it in the settings, and rechecks which range fields may be edited.
 */
package hms.gui.results.animation;

import hms.map.color.ColorRamp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class MapDialogCallback implements ActionListener {
    final ColorRamp colorRamp;
    final String rampName;
    final ColorRampListener parent;

    MapDialogCallback(ColorRampListener parent, ColorRamp colorRamp, String rampName) {
        this.parent = parent;
        this.colorRamp = colorRamp;
        this.rampName = rampName;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final ColorRamp c2 = this.colorRamp;
        final String name2 = this.rampName;

        // The lookup and install run later on the event thread, but modified is set at once, so
        // isModified reports true even before the new manager is installed.
        SwingUtilities.invokeLater(() -> {
            this.parent.panel.settings.setColorManager(c2.getColorManager(name2));
            this.parent.panel.updateEnabledState();
        });

        this.parent.panel.modified = true;
    }
}
