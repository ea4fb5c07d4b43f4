package hms.gui.plot;

/**
 * The program's plot defaults, registered with the plotting library when the main window is made
 * (PlotDefaultsManager.setDefaults). It holds no settings: the plots draw with the library's own.
 */
public class PlotDefaults {

	public PlotDefaults() {
	}
}
