package hms.model.basin.hydraulics;

/**
 * The change of the structure of a hydraulic control, as HydraulicsListenerBase.onStructureChanged
 * is told of it.
 */
public class HydraulicsStructureEvent {
}
