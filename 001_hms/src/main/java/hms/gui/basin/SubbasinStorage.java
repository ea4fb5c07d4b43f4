/*
 * Holds editable string copies of a subbasin's initial surface storage and storage capacity,
 * seeded from its SurfaceElement and written back by applyChanges. Every setter fires a property
 * change on basin. A SubbasinStorageListener on the element copies model changes back into these
 * strings. The change flags compare the strings with the element's current values, so text equal
 * to the model reads as unmodified.
 */
package hms.gui.basin;

import hms.model.basin.surface.SurfaceElement;
import hms.model.basin.surface.SurfaceElementListener;
import hms.model.basin.surface.SurfaceModelElement;
import hms.model.basin.surface.SurfaceStorageParam;

/** 
 * Wrapper class to set and store the surface storage strings shown in the surface table.
 */
public class SubbasinStorage extends ElementWrapper 
{
  final SurfaceElement element;

  private final SurfaceElementListener listener;
  private String initialStorage;
  private String maximumStorage;

  public SubbasinStorage(final SurfaceModelElement modelElement) {
    super(modelElement);
    // The model element must be a SurfaceElement; both strings are set before the listener exists,
    // so it cannot report changes into unset fields.
    element = (SurfaceElement) modelElement;
    setInitialStorage(element.getInitialStorage().toString());
    setMaximumStorage(element.getStorageCapacity().toString());
    listener = new SubbasinStorageListener(this,element);
  }

  @Override
  public void refreshFromModel() {
    listener.refresh();
  }

  /**
   * Only the two SurfaceStorageParam keys named by getName(false) are accepted, the same keys
   * SurfaceTableModel2.getParameterKeys lists; any other key throws IllegalArgumentException.
   */
  @Override
  public void setParameter(final String key,final String value)
  {
    if(key.equals(SurfaceStorageParam.INITIAL_STORAGE.getName(false))) {
      setInitialStorage(value);
    } else if(key.equals(SurfaceStorageParam.STORAGE_CAPACITY.getName(false))) {
      setMaximumStorage(value);
    } else {
      throw new IllegalArgumentException("Invalid parameter = " + key);
    }
  }

  @Override
  public void applyChanges()
  {
    // The source is applied before the storage values. When the element rejects a value with a
    // non-zero status, the string is cleared; for example, a rejected capacity leaves "" here,
    // which is flagged as changed unless the element's own value is also empty.
    setSource(key);
    element.setSource(toSource(key));
    // a non-zero status means the value was rejected
    if(element.setInitialStorage(initialStorage) != 0){
      setInitialStorage("");
    }
    if(element.setStorageCapacity(maximumStorage) != 0){
      setMaximumStorage("");
    }
  }

  /**
   * The old value is kept so the property change carries both old and new text.
   */
  void setInitialStorage(String initialStorage) {
    String oldVal = this.initialStorage;
    this.initialStorage = initialStorage;
    basin.firePropertyChange("initialStorage", oldVal, initialStorage);
  }

  void setMaximumStorage(String maximumStorage) {
    String oldVal = this.maximumStorage;
    this.maximumStorage = maximumStorage;
    basin.firePropertyChange("maximumStorage", oldVal, maximumStorage);
  }

  String getInitialStorage()
  {
    return initialStorage;
  }

  String getMaximumStorage()
  {
    return maximumStorage;
  }

  /**
   * Compares against the element's value text freshly on every call, so a model change shows up
   * immediately.
   */
  boolean isInitialStorageChanged()
  {
    return !initialStorage.equals(element.getInitialStorage().toString());
  }

  boolean isMaximumStorageChanged()
  {
    return !maximumStorage.equals(element.getStorageCapacity().toString());
  }

  /**
   * True when the selected key differs from the name of the element's current source type.
   */
  @Override
  boolean isSourceChanged()
  {
    return !key.equals(element.getSource().getType().getName());
  }
}
