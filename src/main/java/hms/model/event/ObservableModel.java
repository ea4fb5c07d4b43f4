package hms.model.event;

/**
 * A model whose parameters can change and that tells the watchers added to it (a distribution's
 * watcher follows the parameter it draws values for).
 */
public interface ObservableModel {
	void addWatcher(ModelWatcher watcher);

	void removeWatcher(ModelWatcher watcher);
}
