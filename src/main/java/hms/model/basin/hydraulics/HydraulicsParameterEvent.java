package hms.model.basin.hydraulics;

/**
 * The change of a parameter of a hydraulic control, as HydraulicsListenerBase.onParameterChanged
 * is told of it.
 */
public class HydraulicsParameterEvent {
}
