/*
 * Runs DssFileConverter over each given path in turn and relays its events to listeners as
 * numbered "Processed" events, then fires one "Complete" summary event and logs it. Listeners must
 * be added before migrate runs, or they miss these events.
 */
package hms.dss.migrate;

import hec.heclib.dss.HecDataManager;

import hms.Messages;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class DssMigrator {

  private static final Logger logger = Logger.getLogger(DssMigrator.class.getName());

  private final Set<String> paths;
  private final PropertyChangeSupport changes;

  private DssMigrator(Set<String> paths) {
    this.paths = paths;
    changes = new PropertyChangeSupport(this);
  }

  public static DssMigrator create(Set<String> paths) {
    return new DssMigrator(paths);
  }

  public void migrate() {
    // Open HEC-DSS files are closed before any conversion starts.
    HecDataManager.closeAllFiles();
    var total = paths.size();
    // Atomic counters let the listener lambda, which can only capture effectively final locals,
    // update them; migrated counts only events named "Migrated".
    var migrated = new AtomicInteger();
    var scanned = new AtomicInteger();
    var start = Instant.now();
    for (var path : paths) {
      var basin = DssFileConverter.create(path);
      basin.addListener(
          event -> {
            if (event.getPropertyName().equals("Migrated")) {
              migrated.incrementAndGet();
            }
            // scanned counts every event, not every file: with 3 paths the first event reads
            // "(1/3) " followed by its message.
            var percent = "(" + scanned.incrementAndGet() + "/" + total + ") ";
            var message = percent + event.getNewValue();
            changes.firePropertyChange("Processed", null, message);
          });
      basin.convert();
    }
    var end = Instant.now();
    // toSeconds truncates, so a run of 1.9 s reports 1.
    var seconds = Duration.between(start, end).toSeconds();
    Object[] args = {migrated.get(), seconds};
    var pattern = Messages.getString("MigrateToDss7SummaryMessage");
    var message = MessageFormat.format(pattern, args);
    changes.firePropertyChange("Complete", null, message);
    logger.info(() -> message);
  }

  public void addListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }
}
