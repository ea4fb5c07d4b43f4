package hms.model.data;

/**
 * A store of the project's paired-data tables whose observers ({@link DataStoreObserver}) hear
 * of tables added, deleted and renamed: the project's paired-data manager.
 */
public interface DataStoreSubject {
}
