/*
 * Empty package-private class in hms.model.basin with no fields or methods.
 */
package hms.model.basin;

class BasinEnumSwitchMaps2 {
}
