package hms.dss.migrate;

import hec.heclib.dss.DssStore;

import hms.Messages;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;

/**
 * Converts one data store file to the store form the program writes now: every record is copied
 * into a new file of that form, which then replaces the original. Each file gives one event to
 * the listeners, "Migrated" when it was converted, "Skipped" when the path is not a store file,
 * "Failed" when the conversion stopped; the new value is the message to show.
 */
public class DssFileConverter {

  private final String path;
  private final PropertyChangeSupport changes;

  private DssFileConverter(String path) {
    this.path = path;
    changes = new PropertyChangeSupport(this);
  }

  public static DssFileConverter create(String path) {
    return new DssFileConverter(path);
  }

  public void addListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  public void convert() {
    if (!DssFileChecker.isValidDssFile(path)) {
      fire("Skipped", "MigrateToDss7Skipped", path);
      return;
    }
    var original = new File(path);
    var converted = new File(original.getParentFile(), original.getName() + ".converting.dss");
    DssStore source = null;
    DssStore target = null;
    try {
      source = DssStore.of(path);
      target = DssStore.of(converted.getPath());
      Files.deleteIfExists(converted.toPath());
      target.create();
      for (var pathname : source.pathnames()) {
        target.write(pathname, source.kind(pathname), source.read(pathname));
      }
      source.close();
      source = null;
      target.close();
      target = null;
      Files.move(converted.toPath(), original.toPath(), StandardCopyOption.REPLACE_EXISTING);
      fire("Migrated", "MigrateToDss7Migrated", path);
    } catch (IOException e) {
      closeQuietly(source);
      closeQuietly(target);
      converted.delete();
      fire("Failed", "MigrateToDss7Failed", path + ": " + e.getMessage());
    }
  }

  private static void closeQuietly(DssStore store) {
    if (store == null) {
      return;
    }
    try {
      store.close();
    } catch (Exception ignored) {
      // the original failure is the one reported
    }
  }

  private void fire(String event, String key, String detail) {
    var message = MessageFormat.format(Messages.getString(key), detail);
    changes.firePropertyChange(event, null, message);
  }
}
