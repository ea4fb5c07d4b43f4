package hms.gui.plot;

/**
 * The program's plot defaults, registered with the plotting library when the main window is made
 * (PlotDefaultsManager.setDefaults); the plots take their defaults from the registered object.
 */
public class PlotDefaults {

	public PlotDefaults() {
	}
}
