package hms.geo;

/** What holds a latitude or longitude and is told when one of them changes (a gage). */
public interface CoordinateOwner {

    void notifyFlagChanged();
}
