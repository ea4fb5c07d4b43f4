// STAND-IN for an outside class (hec.appInterface.AppDaddy), written from the project's own calls:
// the host that gives the current application module. This program runs on its own, not inside
// such a host, so there is no module.
package hec.appInterface;

/**
 * The application host.
 */
public final class AppDaddy {

    private AppDaddy() {
    }

    /** The current application module; null, since the program runs without a host. */
    public static ApplicationModule getApp() {
        return null;
    }
}
