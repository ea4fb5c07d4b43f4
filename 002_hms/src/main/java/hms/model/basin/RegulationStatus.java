/*
 * Three regulation states: regulated, unregulated, or unknown.
 */
package hms.model.basin;

public enum RegulationStatus {
    REGULATED, UNREGULATED, UNKNOWN;
}
