package hms.model.data;

import hms.geo.Coordinate;
import hms.model.met.frequency.PrecipSource;

/**
 * An observer of one gage (DataGage) that is told, by name, what changed on it: name,
 * description, station, DSS file and pathname, data, interval, manual entry,
 * source type, data source and unit system. Making one registers it with the gage;
 * release, disconnect and dispose take it off again. Each callback does nothing here; a listener
 * overrides the ones it needs. dataChanged also tells onDataReset, the name some listeners use.
 */
public class DataSetListener extends TimeObserver {

    public DataSetListener(DataGage gage) {
        super(gage);
    }

    /** The gage listened to; null once detached. */
    public DataGage getGage() {
        return (DataGage) getSubject();
    }

    public DataGage getDataGage() {
        return getGage();
    }

    public void release() {
        detach();
    }

    public void disconnect() {
        detach();
    }

    public void dispose() {
        detach();
    }

    public void nameChanged(String newName) {
    }

    public void descriptionChanged(String description) {
    }

    public void stationIdChanged(String stationId) {
    }

    public void dssFileChanged(String fileName) {
    }

    public void dssPathChanged(String pathname) {
    }

    public void dssFileAndPathChanged(String fileName, String pathname) {
    }

    public void dataChanged() {
        onDataReset();
    }

    public void intervalChanged(int interval) {
    }

    public void manualEntryChanged(boolean manualEntry) {
    }

    public void sourceTypeChanged(GridEntryType type) {
    }

    public void dataSourceFileChanged(String fileName) {
    }

    public void dataSourceChanged(String first, String second) {
    }

    public void dataSourceUpdated(String first, String second) {
    }

    public void unitSystemChanged(int unitSystem) {
    }

    public void precipTypeChanged(PrecipSource type) {
    }

    public void locationChanged(Coordinate latitude, Coordinate longitude) {
    }

    // Names other listeners of a gage's data sets, rows and states override; the gage itself
    // sends none of these.

    public void onDataReset() {
    }

    public void dataSetAdded(String name) {
    }

    public void dataSetRemoved(String name) {
    }

    public void dataSetRenamed(String newName, String oldName) {
    }

    public void rowAdded(int row) {
    }

    public void rowRemoved(int row) {
    }

    public void labelAdded(String label) {
    }

    public void labelRemoved(String label) {
    }

    public void labelRenamed(String oldLabel, String newLabel) {
    }

    public void stateChanged(int index) {
    }

    public void stateReset(int index) {
    }

    public void onNameChanged(String name) {
    }

    public void onNameRemoved(String name) {
    }

    public void onNameSwapped(String oldName, String newName) {
    }

    public void onIndexChanged(int index) {
    }

    public void onIndexRemoved(int index) {
    }
}
