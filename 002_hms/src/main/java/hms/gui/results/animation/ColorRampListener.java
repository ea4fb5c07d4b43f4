package hms.gui.results.animation;

import hms.map.color.ColorRamp;
import hms.map.colorramp.ColorRampDialog;
import hms.map.colorramp.ColorRampGroup;
import hms.map.colorramp.ColorRampOptions;
import hms.map.spatial.animation.AnimationSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Open the ColorRampDialog to choose a ColorRampManager to use in generating the frames. The
 * callback passed to the ColorRampDialog marks the panel as modified when a ColorRamp is
 * selected.
 */
class ColorRampListener implements ActionListener {
    final AnimationSettingsPanel panel;

    ColorRampListener(AnimationSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final ColorRampDialog chooser = new ColorRampDialog(this.panel.dialog,
                ColorRampOptions.getDialogOptions());

        final ColorRamp cmap = ColorRamp.getInstance();
        final ColorRampGroup cmmap = ColorRampGroup.getInstance();
        final ColorRampOptions cmapOpts = ColorRampOptions.getInstance();

        // The ramp file path is keyed by the settings variable's name. When it is null, no dialog
        // is shown.
        final String rampName = AnimationSettings.getXmlFilePath(this.panel.settings.getVariable().name());

        if (rampName != null) {
            // The callback receives the same ramp instance and name. It reads the chosen manager
            // from them after the dialog confirms.
            chooser.initialize(this.panel.settings.getColorManager(),
                    cmap,
                    cmmap,
                    cmapOpts,
                    rampName,
                    new MapDialogCallback(this, cmap, rampName));

            chooser.setSize(1000, 600);
            chooser.setVisible(true);
        }
    }
}
