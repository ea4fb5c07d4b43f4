// STAND-IN for an outside interface (hec.appInterface.ApplicationModule), written from the
// project's own code: the type of the application module AppDaddy hands out. No members are
// called through it.
package hec.appInterface;

/**
 * An application module hosted by an application host.
 */
public interface ApplicationModule {
}
