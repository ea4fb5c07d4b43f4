package hms.model.met.frequency;

import hms.model.data.DataContext;

/**
 * Settings the precipitation methods share. The data context carries no data of its own (see
 * DataContext): each call gives a new one.
 */
final class MetSettings {

    private MetSettings() {
    }

    static DataContext getDataContext() {
        return new DataContext();
    }
}
