// STAND-IN for an outside plotting class (hec.gfx2d.PlotDefaultsManager), written from the
// project's own calls: the program registers its plot defaults at start. The stand-in keeps them
// but draws with its own fixed defaults.
package hec.gfx2d;

/**
 * Holder of the program's plot defaults.
 */
public final class PlotDefaultsManager {

    private static Object defaults;

    private PlotDefaultsManager() {
    }

    public static void setDefaults(Object plotDefaults) {
        defaults = plotDefaults;
    }

    public static Object getDefaults() {
        return defaults;
    }
}
