/*
 * Holds editable text copies of one Clark transform's parameters for a table row. The constructor
 * snapshots each value as a string, and each setter replaces one copy and fires a named
 * property-change event. Each isXChanged method compares a copy with the transform's current
 * value, so the table can mark edited cells. save writes the copies back into the transform, while
 * ParameterRowListener keeps time of concentration and storage coefficient in step with changes
 * made to the transform.
 */
package hms.gui.basin.discretization;

import hms.gui.diameter.Descriptors;
import hms.gui.diameter.DiscretizationItem;
import hms.gui.diameter.EditorRow;
import hms.gui.diameter.ParameterSink;
import hms.model.BasinChangeListener;
import hms.model.basin.mesh.MeshParameter;
import hms.model.basin.clark.ClarkTransform;
import hms.model.basin.mesh.DiscretizationType;
import hms.model.basin.transform.TransformListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.logging.Logger;
import hec.heclib.util.HecDouble;

public class RoutingParameterRow implements DiscretizationItem, ParameterSink {
  private static final Logger logger = Logger.getLogger(RoutingParameterRow.class.getName());
  private final ClarkTransform basin;
  /**
   * Subbasin name read once at construction; getName and the descriptor lookup in getType both use
   * it.
   */
  String name;
  /**
   * Source of every property-change event. PropertyChangeSupport sends none when the old and new
   * values are equal and non-null, so setting the same text twice notifies listeners once.
   */
  final PropertyChangeSupport changeSupport;
  private String timeOfConcentration;
  private String storageCoefficient;
  private String indexExcess;
  private String concentrationCurve;
  private String storageCurve;
  private String timeAreaMethod;
  private String timeAreaCurve;
  /**
   * Kept for the row's lifetime; it routes model changes into the setters below.
   */
  private final TransformListener rowListener;
  private final BasinChangeListener dataListener;

  public RoutingParameterRow(ClarkTransform m) {
    basin = m;
    name = m.getSubbasin().getName();
    changeSupport = new PropertyChangeSupport(this);
    timeOfConcentration = m.getTimeOfConcentration().toString();
    storageCoefficient = m.getStorageCoefficient().toString();
    indexExcess = m.getIndexExcessValue().toString();
    concentrationCurve = m.getExcessTcCurve();
    storageCurve = m.getExcessRCurve();
    timeAreaMethod = m.getTimeAreaMethod().toString();
    timeAreaCurve = m.getTimeAreaCurve();
    rowListener = new ParameterRowListener(this, basin);
    dataListener = new ClarkVariableNameListener(this, m.getSubbasin());
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * Looks up the row's descriptor by the subbasin name captured at construction.
   */
  @Override
  public EditorRow getType() {
    return Descriptors.find(name);
  }

  public String getTimeOfConcentration() {
    return timeOfConcentration;
  }

  /**
   * Called both by table edits through setParameter and by ParameterRowListener. For example, a
   * change from "1.0" to "2.5" fires timeOfConcentration with those two strings.
   */
  public void setTimeOfConcentration(String newValue) {
    String oldValue = timeOfConcentration;
    timeOfConcentration = newValue;
    changeSupport.firePropertyChange("timeOfConcentration", oldValue, newValue);
  }

  /**
   * Compares text rather than numbers, so two spellings of one value, such as "2.5" and "2.50",
   * count as changed unless the transform prints them the same way.
   */
  public boolean isTimeOfConcentrationChanged() {
    return !timeOfConcentration.equals(basin.getTimeOfConcentration().toString());
  }

  public String getStorageCoefficient() {
    return storageCoefficient;
  }

  public void setStorageCoefficient(String newValue) {
    String oldValue = storageCoefficient;
    storageCoefficient = newValue;
    changeSupport.firePropertyChange("storageCoefficient", oldValue, newValue);
  }

  public boolean isStorageCoefficientChanged() {
    return !storageCoefficient.equals(basin.getStorageCoefficient().toString());
  }

  public String getIndexExcess() {
    return indexExcess;
  }

  public void setIndexExcess(String newValue) {
    String oldValue = indexExcess;
    indexExcess = newValue;
    changeSupport.firePropertyChange("indexExcess", oldValue, newValue);
  }

  public boolean isIndexExcessChanged() {
    return !indexExcess.equals(basin.getIndexExcessValue().toString());
  }

  public String getConcentrationCurve() {
    return concentrationCurve;
  }

  public void setConcentrationCurve(String newValue) {
    String oldValue = concentrationCurve;
    concentrationCurve = newValue;
    changeSupport.firePropertyChange("concentrationCurve", oldValue, newValue);
  }

  public boolean isConcentrationCurveChanged() {
    return !concentrationCurve.equals(basin.getExcessTcCurve());
  }

  public String getStorageCurve() {
    return storageCurve;
  }

  public void setStorageCurve(String newValue) {
    String oldValue = storageCurve;
    storageCurve = newValue;
    changeSupport.firePropertyChange("storageCurve", oldValue, newValue);
  }

  public boolean isStorageCurveChanged() {
    // Either side may be null: a transform names no storage curve until one is chosen.
    return !Objects.equals(storageCurve, basin.getExcessRCurve());
  }

  public String getTimeAreaMethod() {
    return timeAreaMethod;
  }

  public void setTimeAreaMethod(String newValue) {
    String oldValue = timeAreaMethod;
    timeAreaMethod = newValue;
    changeSupport.firePropertyChange("timeAreaMethod", oldValue, newValue);
  }

  public boolean isTimeAreaMethodChanged() {
    return !timeAreaMethod.equals(basin.getTimeAreaMethod().toString());
  }

  public String getTimeAreaCurve() {
    return timeAreaCurve;
  }

  public void setTimeAreaCurve(String newValue) {
    String oldValue = timeAreaCurve;
    timeAreaCurve = newValue;
    changeSupport.firePropertyChange("timeAreaCurve", oldValue, newValue);
  }

  public boolean isTimeAreaCurveChanged() {
    return !timeAreaCurve.equals(basin.getTimeAreaCurve());
  }

  /**
   * The three numeric setters report rejection with a nonzero return. A rejection does not stop
   * the remaining writes, so the curves, time-area method and time-area curve are still passed to
   * the transform.
   */
  @Override
  public void save() {
    // Clear the edited value when the model does not accept it
    if (basin.setTc(new HecDouble(timeOfConcentration)) != 0) {
      // Clearing goes through the setter, so listeners see the rejected text replaced by an empty
      // string. isTimeOfConcentrationChanged then reports a change unless the transform's value
      // prints as empty.
      setTimeOfConcentration("");
    }
    if (basin.setStorage(new HecDouble(storageCoefficient)) != 0) {
      setStorageCoefficient("");
    }
    if (basin.setIndexExcess(new HecDouble(indexExcess)) != 0) {
      setIndexExcess("");
    }
    basin.setExcessTcCurve(concentrationCurve);
    basin.setExcessRCurve(storageCurve);
    // The method is kept as text in the row and turned back into a DiscretizationType by fromName
    // just before writing.
    DiscretizationType method = DiscretizationType.fromName(timeAreaMethod);
    basin.setTimeAreaMethod(method);
    basin.setTimeAreaCurve(timeAreaCurve);
  }

  @Override
  public void addChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removeChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * Accepts only the labels returned by MeshParameter.TC and MeshParameter.R through
   * getLabel(false). Any other name throws IllegalArgumentException, so the remaining fields can
   * be set only through their own setters.
   */
  @Override
  public void setParameter(String parameterName, String value) {
    if (parameterName.equals(MeshParameter.TC.getLabel(false))) {
      setTimeOfConcentration(value);
    } else if (parameterName.equals(MeshParameter.R.getLabel(false))) {
      setStorageCoefficient(value);
    } else {
      throw new IllegalArgumentException("Invalid parameter = " + parameterName);
    }
  }
}
