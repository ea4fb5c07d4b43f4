/*
 * Wraps one subbasin as a table row whose editable value is the path of its file-based
 * discretization. The row keeps a pending path apart from the subbasin and reports both its own
 * edits and forwarded subbasin changes through its property support. The path is written back only
 * when saveDiscretization is called.
 */
package hms.gui.basin.discretization;

import hms.gui.diameter.DiscretizationItem;
import hms.model.BasinChangeListener;
import hms.model.basin.Subbasin2;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.FileDiscretization;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.Logger;

public class DiscretizationRow implements DiscretizationItem {
  private static final Logger LOGGER = Logger.getLogger(DiscretizationRow.class.getName());

  private final Subbasin2 basin;
  /**
   * This is the pending path, which can differ from the subbasin's own path until it is saved.
   */
  private String pathToFile;

  final PropertyChangeSupport propertySupport;
  private final BasinChangeListener basinListener;

  public DiscretizationRow(Subbasin2 basin) {
    this.basin = basin;
    // The subbasin must already hold a FileDiscretization, or this cast fails.
    this.pathToFile = ((FileDiscretization)basin.getDiscretization()).getPath();
    this.propertySupport = new PropertyChangeSupport(this);
    // The forwarder relays the subbasin's name and discretization changes to this row's listeners.
    this.basinListener = new BasinChangeForwarder(this, basin);
  }

  @Override
  public String getName() {
    return basin.getName();
  }

  public String getPathToFile() {
    return pathToFile;
  }

  public void setPathToFile(String pathToFile) {
    // A path that does not exist on disk is dropped without notice: the stored path stays and no
    // event fires.
    if (Files.notExists(Paths.get(pathToFile))) {
      return;
    }
    String oldPath = this.pathToFile;
    this.pathToFile = pathToFile;
    this.propertySupport.firePropertyChange("pathToFile", oldPath, pathToFile);
  }

  /**
   * Returns true when the pending path differs from the subbasin's current path, for example after
   * an existing file was entered but not yet saved.
   */
  public boolean isDiscretizationChanged() {
    Discretization discretization = basin.getDiscretization();
    return !pathToFile.equals(discretization.getPath());
  }

  @Override
  public void saveDiscretization() {
    // Replaces the subbasin's discretization with a new file discretization built from the pending
    // path.
    FileDiscretization fileDiscretization = FileDiscretization.builder()
        .setPath(pathToFile)
        .build();
    basin.setDiscretization(fileDiscretization);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    this.propertySupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    this.propertySupport.removePropertyChangeListener(listener);
  }
}
