/*
 * Runs DssMigrator.migrate on a SwingWorker background thread so the Swing event thread is not
 * held during conversion; execute starts it and the result is always null.
 */
package hms.dss.migrate;

import javax.swing.SwingWorker;

class MigrationWorker extends SwingWorker {

  final DssMigrator migrator;
  final MigrateDialog dialog;

  MigrationWorker(MigrateDialog dialog, DssMigrator migrator) {
    super();
    this.dialog = dialog;
    this.migrator = migrator;
  }

  protected Void doMigration() {
    this.migrator.migrate();
    return null;
  }

  @Override
  protected Object doInBackground() throws Exception {
    return doMigration();
  }
}
