package hms;

/** The parts of a kinematic wave transform: two overland flow planes, the collectors and the main channel. */
public enum KinematicWaveElementType {
    KW_PLANE_1,
    KW_PLANE_2,
    KW_SUB_COLLECTOR,
    KW_COLLECTOR,
    KW_CHANNEL
}
